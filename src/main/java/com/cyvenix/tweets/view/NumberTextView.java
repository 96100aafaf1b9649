/*
 * Turns a TextView into a 6-second countdown button that keeps white text throughout. countDown()
 * disables clicks, fixes the width and posts a Runnable that decrements a shared counter, shows
 * the seconds left and reposts itself every second. When the counter reaches zero or below, the
 * Runnable restores the text read at construction and re-enables clicks. uncountDown() makes the
 * next run end the count, and detaching drops pending runs.
 */
package com.cyvenix.tweets.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvenix.tweets.R;

/**
 * 计时按钮
 *
 */

public class NumberTextView extends TextView {
    private final Handler mHandler = new Handler();
    private String orginalText;
    private int countDown;
    public NumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        orginalText =getText().toString();
    }
    @Override
    protected void onDetachedFromWindow() {            // 从窗口分离
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(runnable);                    //删除runnable,停止倒计时
    }
    private Runnable runnable = new Runnable(){ //实现计时功能
        @SuppressLint("ResourceAsColor")
        @Override
        public void run() {
            // Decrementing first means a counter zeroed by uncountDown() hits -1 and ends the
            // count.
            countDown -- ;
            if(countDown > 0) {
                setText(countDown+" s");
                setTextColor(getResources().getColor(R.color.white));
                mHandler.postDelayed(runnable,1000);        //延时1s后执行runnable
            }
            else{                                            //计时结束
                setClickable(true);                    //按钮可再次点击
                setText(orginalText);                //恢复按钮原来的文字
                setTextColor(getResources().getColor(R.color.white));
            }
        }};
    public void countDown(){                    //计时开始
        this.setClickable(false);                        //不可点击
        // With the immediate first run, 6 shows 5 s down to 1 s, and the original text comes back
        // about 5 seconds after the call.
        countDown = 6;
        ViewGroup.LayoutParams params = getLayoutParams();
        // Pins the width to the current size so the view does not resize as the label changes.
        params.width = getWidth();
        setLayoutParams(params);
        mHandler.post(runnable);
    }
    public void uncountDown(){                    //下一次计时时结束
        countDown = 0;
    }
}
