/*
 * Stand-in for the WeChat app on the phone. The open SDK's sendReq starts WeChat's entry
 * activity (com.tencent.mm/.plugin.base.stub.WXEntryActivity) with the request in its
 * extras; this reads that request and answers the calling app's wxapi.WXEntryActivity the
 * way WeChat does, through the SDK's MMessageActV2: an authorisation gets a SendAuth.Resp
 * with a fresh code from WeChatApiStub (or a cancel or a denial), a share gets a
 * SendMessageToWX.Resp (success or cancel).
 */
package com.cyvenix.stubserver.wechat;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.robolectric.Shadows;

import java.lang.reflect.Field;

public class WeChatAppStub {
    /** What the user does in WeChat. */
    public enum Outcome {
        OK(BaseResp.ErrCode.ERR_OK), CANCEL(BaseResp.ErrCode.ERR_USER_CANCEL), DENIED(BaseResp.ErrCode.ERR_AUTH_DENIED);

        final int errCode;

        Outcome(int errCode) {
            this.errCode = errCode;
        }
    }

    private final WeChatApiStub api;

    public WeChatAppStub(WeChatApiStub api) {
        this.api = api;
    }

    /**
     * Makes WeChat installed: package com.tencent.mm signed with WeChat's certificate, which
     * the SDK checks before sending when the app made its IWXAPI with checkSignature true.
     */
    public static void install(Context context) throws ReflectiveOperationException {
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = MMessageActV2.MM_ENTRY_PACKAGE_NAME;
        info.signatures = new Signature[] {new Signature((String) certificate.get(null))};
        Shadows.shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Answers the request intent the SDK started towards WeChat; returns the intent WeChat
     * starts in return, to be given to the app's WXEntryActivity.
     */
    public Intent answer(Context context, Intent request, Outcome outcome) {
        Bundle extras = request.getExtras();
        if (extras == null || !MMessageActV2.MM_ENTRY_PACKAGE_NAME.equals(request.getComponent().getPackageName())) {
            throw new IllegalArgumentException("not a request to WeChat: " + request);
        }
        String appid = Uri.parse(extras.getString(ConstantsAPI.CONTENT)).getQueryParameter("appid");
        BaseResp resp;
        switch (extras.getInt("_wxapi_command_type")) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                SendAuth.Req auth = new SendAuth.Req(extras);
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.state = auth.state;
                authResp.lang = "zh_CN";
                authResp.country = "CN";
                if (outcome == Outcome.OK) {
                    authResp.code = api.issueCode(appid, auth.scope);
                }
                resp = authResp;
                resp.transaction = auth.transaction;
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                resp = new SendMessageToWX.Resp();
                resp.transaction = new SendMessageToWX.Req(extras).transaction;
                break;
            default:
                throw new IllegalArgumentException("request WeChat stand-in does not answer: " + extras);
        }
        resp.errCode = outcome.errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = extras.getString(ConstantsAPI.APP_PACKAGE);
        args.targetClassName = args.targetPkgName + MMessageActV2.DEFAULT_ENTRY_CLASS_NAME;
        args.content = "weixin://sendresp?appid=" + appid;
        args.bundle = bundle;
        args.launchMode = 1; // started directly, not through a PendingIntent
        // WeChat starts the app's entry activity; keep the intent for the caller to start.
        final Intent[] started = new Intent[1];
        MMessageActV2.send(new ContextWrapper(context) {
            @Override
            public void startActivity(Intent intent) {
                started[0] = intent;
            }
        }, args);
        return started[0];
    }
}
