/*
 * Handles results that WeChat sends back to this app after a login, share or pay request, then
 * usually closes itself. onCreate passes the launching intent to the SDK, which delivers the
 * result to onResp. Share results become a Message, with what 1 for success and 2 for cancel or
 * denial, sent to the static handler of ForwardArticleActivity or ArticleActivity as chosen by
 * isSend. A login result starts an asynchronous chain: getAccessToken stores tokens and ids in
 * SharePreferenceUtil, getUserInfo reads them back to fetch nickname and avatar, and
 * insertUserInfo posts everything to the app server.
 */
package com.cyvenix.tweets.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.cyvenix.tweets.R;
import com.cyvenix.tweets.activity.ArticleActivity;
import com.cyvenix.tweets.activity.ForwardArticleActivity;
import com.cyvenix.tweets.activity.LoginActivity;
import com.cyvenix.tweets.http.HttpUtil;
import com.cyvenix.tweets.util.SharePreferenceUtil;
import com.cyvenix.tweets.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    /**
     * Created and registered in onCreate before handleIntent, so the SDK can dispatch the returned
     * result to this activity.
     */
    IWXAPI api;
    /** 1代表登录 */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    /** 2代表分享 */
    private static final int RETURN_MSG_TYPE_SHARE = 2;
    /**
     * Assigned after handleIntent in onCreate; the login chain in onResp touches it only inside
     * HTTP response callbacks, never directly.
     */
    protected SharePreferenceUtil shareUtils = null;
    
    /**
     * Never assigned in this class; true routes share results to ForwardArticleActivity's handler,
     * false to ArticleActivity's.
     */
    public static boolean isSend=false;
    /**
     * When true, a successful share sends no Message to either handler, while cancel and denial
     * still do.
     */
    public static boolean isBitmap=false;//是否为文章分享的 图文

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("mylog", "WXEntryActivity onCreate");
            // Creating the handle with the app id and registering it before handleIntent lets the
            // SDK parse the returned intent and call onReq or onResp here.
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
            api.registerApp("YOUR_WECHAT_APP_ID");
            api.handleIntent(getIntent(), this);
            shareUtils=new SharePreferenceUtil(this);
    }

    /**
     * Requests that WeChat starts are ignored; only responses to this app's own requests are acted
     * on.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    	
    }

	/**
	 * Shows a pay-result dialog first when the type is a pay command, then dispatches on errCode;
	 * for a share, type 2, cancel and denial send what 2 and success sends what 1.
	 */
	@Override
	public void onResp(BaseResp resp) {
        //用于微信支付 回调
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_tip);
            builder.setMessage(getString(R.string.pay_result_callback_msg, String.valueOf(resp.errCode)));
            builder.show();
        }
		
		// Cancel and denial get identical handling; only ERR_OK tells login apart from share.
		switch (resp.errCode) {
		//用户取消
		case BaseResp.ErrCode.ERR_USER_CANCEL:
            // Both stay flags are cleared whichever screen started the request, so neither keeps
            // waiting on WeChat.
            ArticleActivity.isStayWeChat=false;
            ForwardArticleActivity.isStayWeChat=false;
			if (RETURN_MSG_TYPE_SHARE == resp.getType()) {
		        ToastUtil.ToastMsgShort(WXEntryActivity.this, "分享失败");
                // isSend picks the screen whose handler is told the share failed.
                if(isSend){
                    Message message =new Message();
                    message.what=2;
                    ForwardArticleActivity.handler.sendMessage(message);
                }else {
                    Message message =new Message();
                    message.what=2;
                    ArticleActivity.handler.sendMessage(message);
                }
			} else {
				ToastUtil.ToastMsgShort(WXEntryActivity.this, "登录失败");
			}
			finish();
			break;
        // Same steps as a cancel: flags cleared, failure Message for a share, failure toast
        // otherwise, then finish.
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            ArticleActivity.isStayWeChat=false;
            ForwardArticleActivity.isStayWeChat=false;
            if (RETURN_MSG_TYPE_SHARE == resp.getType()) {
                ToastUtil.ToastMsgShort(WXEntryActivity.this, "分享失败");
                if(isSend){
                    Message message =new Message();
                    message.what=2;
                    ForwardArticleActivity.handler.sendMessage(message);
                }else {
                    Message message =new Message();
                    message.what=2;
                    ArticleActivity.handler.sendMessage(message);
                }
            } else {
                ToastUtil.ToastMsgShort(WXEntryActivity.this, "登录失败");
            }
            finish();
            break;
		//用户确认
		case BaseResp.ErrCode.ERR_OK:
			switch (resp.getType()) {
			case RETURN_MSG_TYPE_LOGIN://登录回调
				//用户换取access_token的code，仅在ErrCode为0时有效
				String code = ((SendAuth.Resp) resp).code;
                // Only starts the asynchronous token chain; the success toast and finish below run
                // at once, before any network result arrives.
                getAccessToken(code);
				ToastUtil.ToastMsgShort(WXEntryActivity.this, "登录成功");
                finish();
				break;
			case RETURN_MSG_TYPE_SHARE://分享回调
					ToastUtil.ToastMsgShort(WXEntryActivity.this, "微信分享成功");
                ArticleActivity.isStayWeChat=false;
                    ForwardArticleActivity.isStayWeChat=false;
                // With isBitmap set, the share is reported only by the toast above.
                if(!isBitmap){
                    if(isSend){
                        Message message =new Message();
                        // what 1 tells the originating screen the share succeeded.
                        message.what=1;
                        ForwardArticleActivity.handler.sendMessage(message);
                    }else {
                        Message message =new Message();
                        message.what=1;
                        ArticleActivity.handler.sendMessage(message);
                    }
                }

				finish();
				break;
			default:
				break;
			}
		// Other error codes end here with no toast, no Message and no finish, so the activity
		// stays open.
		default:
			break;

		}
	}

    //*****************************************微信登录**********************************************
    /**
     *授权、通过code获取access_token
     * */
    private void getAccessToken(String code){
        // Exchanges the one-time login code for access and refresh tokens; exceptions raised while
        // building or sending the request are swallowed silently.
        try
        {
            RequestParams params = new RequestParams();
            // Every parameter travels in the query string, so params stays empty.
            String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" +
                    "YOUR_WECHAT_APP_ID" + "&secret="+ "YOUR_WECHAT_APP_SECRET" + "&code=" + code +"&grant_type=authorization_code";
            HttpUtil.get(url, params, new JsonHttpResponseHandler()
            {

                /**
                 * 请求成功后的操作
                 * @param statusCode
                 * @param jsonObj
                 */
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj)
                {
                    try{
                        Log.i("mylog","登录");
                        // optString yields an empty string for a missing key, so an error reply
                        // stores empty values instead of throwing, and getUserInfo still runs.
                        shareUtils.setParam("PERSONAL_TOKEN", jsonObj.optString("access_token").toString());
                        shareUtils.setParam("REFRESH_TOKEN", jsonObj.optString("refresh_token").toString());
                        shareUtils.setParam("OPENID", jsonObj.optString("openid").toString());
                        shareUtils.setParam("UNIONID", jsonObj.optString("unionid").toString());
                        // getUserInfo reads PERSONAL_TOKEN and OPENID back from the store, so it
                        // is called only after they are written above.
                        getUserInfo();
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    super.onSuccess(statusCode, jsonObj);
                }

                /**
                 * 请求出错后的操作
                 * @param throwable
                 * @param jsonObj
                 */
                @Override
                public void onFailure(Throwable throwable, JSONObject jsonObj)
                {
                    // No retry and no message on failure; the login chain stops here.
                    super.onFailure(throwable, jsonObj);
                }

                /**
                 * 请求完成后的操作
                 */
                @Override
                public void onFinish()
                {
                    super.onFinish();
                }

            });
        }
        catch (Exception e)
        {
        }

    };
    /**
     * 刷新access_token
     * */
    private void refreshToken(){
        // Uses the stored REFRESH_TOKEN to obtain a new access token and rewrites PERSONAL_TOKEN,
        // REFRESH_TOKEN and OPENID, leaving UNIONID as it was; with nothing stored, the default
        // empty string is sent.
        try
        {
            RequestParams params = new RequestParams();
            String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=" +
                    "YOUR_WECHAT_APP_ID" + "&grant_type=" + "refresh_token" + "&refresh_token=" +shareUtils.getParam("REFRESH_TOKEN", "");
            HttpUtil.get(url, params, new JsonHttpResponseHandler()
            {

                /**
                 * 请求成功后的操作
                 * @param statusCode
                 * @param jsonObj
                 */
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj)
                {

                    try {
                        Log.i("mylog", "刷新AccessToken");
                        // Same keys as getAccessToken, so a later getUserInfo call picks up the
                        // refreshed token.
                        shareUtils.setParam("PERSONAL_TOKEN",jsonObj.optString("access_token").toString());
                        shareUtils.setParam("REFRESH_TOKEN", jsonObj.optString("refresh_token").toString());
                        shareUtils.setParam("OPENID", jsonObj.optString("openid").toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, jsonObj);
                }

                /**
                 * 请求出错后的操作
                 * @param throwable
                 * @param jsonObj
                 */
                @Override
                public void onFailure(Throwable throwable, JSONObject jsonObj)
                {
                    super.onFailure(throwable, jsonObj);
                }

                /**
                 * 请求完成后的操作
                 */
                @Override
                public void onFinish()
                {
                    super.onFinish();
                }

            });
        }
        catch (Exception e)
        {
        }
    }
    /**
     * 获取微信用户信息
     * */
    private void getUserInfo(){
        // Fetches the nickname and avatar URL for the stored token and openid, then continues to
        // insertUserInfo.
        try
        {
            RequestParams params = new RequestParams();
            String url = "https://api.weixin.qq.com/sns/userinfo?access_token="+String.valueOf(shareUtils.getParam("PERSONAL_TOKEN",""))
                    + "&openid=" + shareUtils.getParam("OPENID","");
            HttpUtil.get(url, params, new JsonHttpResponseHandler()
            {

                /**
                 * 请求成功后的操作
                 * @param statusCode
                 * @param jsonObj
                 */
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj)
                {

                    try{
                        Log.i("mylog","获取微信用户信息"+jsonObj.toString());
                        shareUtils.setParam("nickname", jsonObj.optString("nickname").toString());
                        shareUtils.setParam("headimgurl", jsonObj.optString("headimgurl").toString());

                        // Called after nickname and headimgurl are stored, because insertUserInfo
                        // reads all four profile keys from the store.
                        insertUserInfo();

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, jsonObj);
                }

                /**
                 * 请求出错后的操作
                 * @param throwable
                 * @param jsonObj
                 */
                @Override
                public void onFailure(Throwable throwable, JSONObject jsonObj)
                {
                    // A failed lookup ends the chain before the app server learns of the login.
                    super.onFailure(throwable, jsonObj);
                }

                /**
                 * 请求完成后的操作
                 */
                @Override
                public void onFinish()
                {
                    super.onFinish();
                }

            });
        }
        catch (Exception e)
        {
        }
    };
    /**
     * 新增用户资料
     * */
    private void insertUserInfo(){
        // Posts the stored openid, unionid, nickname and avatar URL as form fields to the app
        // server's user endpoint.
        try
        {
            RequestParams params = new RequestParams();
            // Prefixing with an empty string turns each stored value into a String for the form
            // body.
            params.put("usercode",""+shareUtils.getParam("OPENID",""));
            params.put("unionid",""+shareUtils.getParam("UNIONID",""));
            params.put("nickname",""+shareUtils.getParam("nickname",""));
            params.put("thumb",""+shareUtils.getParam("headimgurl",""));
            // Mobile is always sent empty from this path.
            params.put("mobile","");


            String url =  "https://app.example/recommend/api/actions/user.php?a=insertUserInfo1";
            Log.i("mylog","新增用户"+String.valueOf(shareUtils.getParam("OPENID",""))+String.valueOf(shareUtils.getParam("UNIONID",""))+"----"+String.valueOf(shareUtils.getParam("nickname",""))
            +"----"+String.valueOf(shareUtils.getParam("headimgurl","")));

            HttpUtil.post(url, params, new JsonHttpResponseHandler() {

                /**
                 * 请求成功后的操作
                 * @param statusCode
                 * @param jsonObj
                 */
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj)
                {

                    try{
                        Log.i("mylog","新增用户"+jsonObj.toString());
                        // Success needs the body's code field to equal the string 200, not just an
                        // HTTP 200; a body without code throws JSONException, which the catch
                        // below only logs.
                        if(null!=jsonObj&&jsonObj.getString("code").equals("200")){
                            //登陆成功
                            //设置本地缓存
                            shareUtils.setParam("USER_ID",jsonObj.getString("data"));
                            // USER_ID is saved from the data field before the login screen is
                            // closed through its static activity reference.
                            LoginActivity.activity.finish();
                        }else{
                            // Any other code shows the server's msg text as a toast.
                            ToastUtil.ToastMsgShort(WXEntryActivity.this, jsonObj.getString("msg"));
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, jsonObj);
                }

                /**
                 * 请求出错后的操作
                 * @param throwable
                 * @param jsonObj
                 */
                @Override
                public void onFailure(Throwable throwable, JSONObject jsonObj)
                {
                    // Network or parse failures show nothing and leave USER_ID as it was.
                    super.onFailure(throwable, jsonObj);
                }

                /**
                 * 请求完成后的操作
                 */
                @Override
                public void onFinish()
                {
                    super.onFinish();
                }

            });
        }
        catch (Exception e)
        {
        }
    };
}
