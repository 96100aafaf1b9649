/*
 * Wraps a title-less Dialog around dialog_custom_progress, with a text line that is hidden when
 * empty. Instances come only from createDialog because the constructor is private. Touching
 * outside does not dismiss it.
 */
package com.cyvenix.tweets.loadingbar;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyvenix.tweets.R;

/**
 * 加载框：转圈加一行提示文字
 */
public class CustomProgressDialog extends Dialog {
    private TextView tvMsg;

    private CustomProgressDialog(Context context) {
        super(context);
        // requestWindowFeature must run before setContentView; Dialog throws if a feature is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_progress);
        setCanceledOnTouchOutside(false);
        tvMsg = (TextView) findViewById(R.id.tv_loading_msg);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }

    /**
     * 设置提示文字，空则只显示转圈
     */
    public void setMessage(String msg) {
        tvMsg.setText(msg);
        tvMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
    }
}
