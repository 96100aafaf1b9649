/*
 * Starts WeChat authorization. initData creates and registers an IWXAPI, and tapping the login
 * text sends a SendAuth request for snsapi_userinfo. The static activity field exposes the live
 * instance to other classes. onDestroy clears that field only while it still points at this
 * instance, so destroying an older login page does not clear a newer one.
 */
package com.cyvenix.tweets.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cyvenix.tweets.R;
import com.cyvenix.tweets.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录：授权结果由WXEntryActivity处理，保存用户后关闭本页
 */
public class LoginActivity extends BaseActivity {
    public static Activity activity;
    IWXAPI api;
    TextView tvWechatLogin;

    @Override
    protected void loadContentView() {
        mContext = this;
        activity = this;
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        initTitlebar("登录", R.mipmap.go_back, 0, "");
        tvWechatLogin = (TextView) findViewById(R.id.tv_wechat_login);
    }

    @Override
    protected void initData() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void setListener() {
        tvWechatLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                finish();
                break;
            case R.id.tv_wechat_login:
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // WeChat returns state unchanged in its reply, which lets the reply be matched to
                // this login request.
                req.state = "tweets_login";
                // sendReq returns false when the request could not be handed to WeChat, and that
                // case is reported as WeChat not being installed.
                if (!api.sendReq(req)) {
                    ToastUtil.ToastMsgShort(mContext, "请先安装微信");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps a second LoginActivity, created before this one was destroyed,
        // registered in the static field.
        if (activity == this) {
            activity = null;
        }
    }
}
