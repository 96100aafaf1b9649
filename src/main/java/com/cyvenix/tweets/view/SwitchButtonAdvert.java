/*
 * Draws an on/off switch from a track bitmap and a knob bitmap, with the knob's left edge in
 * mSlidLeft kept between 0 and mMaxLeft. onTouchEvent drags the knob with the finger and, on
 * release, sums the movement: under 5 pixels marks the gesture a tap, otherwise the knob snaps to
 * the nearer end. Taps are finished by the OnClickListener, which the base onTouchEvent triggers
 * after the release and which reads the isClick flag set just before. Both paths swap the knob
 * image, redraw and report the new state to any listener.
 */
package com.cyvenix.tweets.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvenix.tweets.R;

public class SwitchButtonAdvert extends View {

    private Bitmap mSwitchBitmap;
    private Bitmap mSlidBitmap;
    private int mSlidLeft = 0;
    private int mStartX;
    private int mMaxLeft;
    private boolean isRight = false;//记录开关的状态
    private boolean isClick = false;//点击事件的响应
    private int moveX;//记录滑动的距离
    private OnCheckChangeListener mOnCheckChangeListener;

    public SwitchButtonAdvert(Context context) {
        this(context, null);
    }

    public SwitchButtonAdvert(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // isRight is still false when this runs, so the knob starts at the left.
        if (isRight){//居右开关
            mSlidLeft = mMaxLeft;
        } else {
            mSlidLeft = 0;
        }
    }

    public SwitchButtonAdvert(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    private void init() {
        //获取开关背景的图片
        mSwitchBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.switch_background);
        //获取可以滑动的Button
        mSlidBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.slide_button_left);
        //获取左上角的最大距离
        mMaxLeft = mSwitchBitmap.getWidth() - mSlidBitmap.getWidth();
        //添加点击事件的监听，处理开关状态
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a tap flips the switch here; after a drag the state was already settled in
                // onTouchEvent, so the two paths never both toggle.
                if (isClick) {
                    if (isRight) {//如果true时点击到左边
                        mSlidLeft = 0;
                        mSlidBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.slide_button_left);
                    } else {//false时点击到右边
                        mSlidLeft = mMaxLeft;
                        mSlidBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.slide_button_right);
                    }
                    isRight = !isRight;
                    invalidate();//执行onDraw（）
                    //把当前的状态返回出去，让使用者可以自定义
                    if (mOnCheckChangeListener != null){
                        mOnCheckChangeListener.onCheckChanged(isRight);
                    }
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Size is always the track bitmap's, whatever the parent offers.
        setMeasuredDimension(mSwitchBitmap.getWidth(),mSwitchBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mSwitchBitmap, 0, 0, null);
        // Centres the knob vertically; a 40-px-high track and a 30-px knob draw it at y = 5.
        canvas.drawBitmap(mSlidBitmap, mSlidLeft, (mSwitchBitmap.getHeight()-mSlidBitmap.getHeight())/2, null);
    }

    /**
     * 定义接口，把状态返回，以便使用者定义。
     */
    public interface OnCheckChangeListener{
        void onCheckChanged(boolean isCheck);
    }

    /**
     * 把接口的实现类暴露给外界
     */
    public void setOnCheckChangeListener(OnCheckChangeListener listener){
        mOnCheckChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                mStartX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int endX = (int) event.getX();
                //偏移量
                int distanceX = endX - mStartX;
                // Sums absolute steps, so +3 then -3 counts as 6 and is treated as a drag even
                // though the knob ends where it began.
                moveX += Math.abs(distanceX);
                mSlidLeft = mSlidLeft + distanceX;
                //左像素进行边界值处理
                if (mSlidLeft < 0){
                    mSlidLeft = 0;
                }
                //右边像素进行边界值处理
                if (mSlidLeft > mMaxLeft){
                    mSlidLeft = mMaxLeft;
                }
                // Moving the reference point makes each move event add only its own delta.
                mStartX = endX;
                invalidate();//滑块跟着手指走
                break;
            // Cancel is handled like release: the movement decides tap or drag, and a drag still
            // snaps to an end.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                //手机滑动距离忽略不计即点击事件
                if (moveX < 5){
                    isClick = true;
                } else {
                    isClick = false;
                }
                moveX = 0;

                if (!isClick){
                    // With mMaxLeft 60, the critical point is 30: a knob at 29 snaps left and one
                    // at 30 snaps right.
                    int critical = mMaxLeft/2;
                    if (mSlidLeft < critical){
                        mSlidLeft = 0;
                        isRight = false;
                        mSlidBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.slide_button_left);
                    } else {
                        mSlidLeft = mMaxLeft;
                        isRight = true;
                        mSlidBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.slide_button_right);
                    }
                    invalidate();//调用onDraw()
                    //把当前的状态返回出去，让使用者可以自定义
                    if (mOnCheckChangeListener != null){
                        mOnCheckChangeListener.onCheckChanged(isRight);
                    }
                }
                break;
        }

        // The base class runs the click handling that reaches onClick, so isClick must already be
        // set above.
        return super.onTouchEvent(event);
    }
}
