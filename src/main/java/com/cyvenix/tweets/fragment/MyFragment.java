/*
 * Builds the profile screen: it shows the signed-in user's avatar, name, phone, counts and
 * membership end time, and routes taps to other screens. A non-empty OPENID preference counts as
 * logged in. With it, onStart fetches the profile through getData; without it, onStart fills
 * placeholder values and stores MEMBER as 0. getData is static and writes into static views and
 * the static userInfo, so the static handler can trigger a reload without holding an instance.
 * Membership is active when end_time, read as seconds, times 1000 is later than the current time
 * in milliseconds. The payment, wallet and ad-template taps branch on that test.
 */
package com.cyvenix.tweets.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyvenix.tweets.R;
import com.cyvenix.tweets.activity.AdTemplateActivity;
import com.cyvenix.tweets.activity.CollectionListActivity;
import com.cyvenix.tweets.activity.ForwardListActivity;
import com.cyvenix.tweets.activity.HistoryListActivity;
import com.cyvenix.tweets.activity.LoginActivity;
import com.cyvenix.tweets.activity.MyQRCodeActivity;
import com.cyvenix.tweets.activity.SettingActivity;
import com.cyvenix.tweets.activity.WalletActivityNew;
import com.cyvenix.tweets.activity.WebPaymentActivtiy;
import com.cyvenix.tweets.http.HttpUtil;
import com.cyvenix.tweets.info.Article;
import com.cyvenix.tweets.info.UserInfo;
import com.cyvenix.tweets.listener.ConfirmCleanListener;
import com.cyvenix.tweets.util.DateUtils;
import com.cyvenix.tweets.util.DialogUtil;
import com.cyvenix.tweets.util.ImageUntil;
import com.cyvenix.tweets.util.PhoneUtil;
import com.cyvenix.tweets.util.SharePreferenceUtil;
import com.cyvenix.tweets.util.ToastUtil;
import com.cyvenix.tweets.view.CircleImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

@SuppressLint({"NewApi", "ValidFragment"})
public class MyFragment extends Fragment implements View.OnClickListener {
    private View view = null;
    LinearLayout llPay;
    TextView tvForward;
    TextView tvCollection;
    TextView tvAdvertisement;
    // These views are static so the static getData can write to them; they hold the views from the
    // most recently inflated layout.
    static TextView tvUsername;
    static TextView tvCollectNum;
    static TextView tvReleaseNum;
    static TextView tvMobile;
    static TextView tvLookNum;
    ImageView imgSetting;
    TextView tvHistory;
    TextView tvMyCode;
    TextView tvMyWallet;
    LinearLayout llCallwe;
    static TextView tvPayTime;
    public static Context mContext;
    static CircleImageView imgAvatar;
    protected static SharePreferenceUtil shareUtils = null;
    // Last profile parsed by getData. It stays null until a reply with code 200 arrives, and while
    // it is null the membership-gated taps open nothing.
    static  UserInfo userInfo;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating, finding views and wiring listeners happen only on the first call; later calls
        // return the same view with its existing bindings.
        if (view == null) {
            view = inflater.inflate(R.layout.fragement_my, null);
            initView();
            setListener();
        }
        return view;
    }

    // A message whose what is 1 reloads the profile through the static getData; any other value is
    // ignored.
    public static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    getData();
                    break;
                default:
                    break;
            }
        }
    };

    // Must run after view has been inflated, since every lookup reads from it.
    private void initView() {
        llPay = (LinearLayout) view.findViewById(R.id.ll_pay);
        tvPayTime = (TextView) view.findViewById(R.id.tv_pay_time);
        tvForward = (TextView) view.findViewById(R.id.tv_forward);
        tvCollection = (TextView) view.findViewById(R.id.tv_collection);
        tvAdvertisement = (TextView) view.findViewById(R.id.tv_advertisement);
        tvUsername = (TextView) view.findViewById(R.id.tv_username);
        tvCollectNum = (TextView) view.findViewById(R.id.tv_collect_num);
        tvReleaseNum = (TextView) view.findViewById(R.id.tv_release_num);
        tvMobile = (TextView) view.findViewById(R.id.tv_mobile);
        tvLookNum = (TextView) view.findViewById(R.id.tv_look_num);
        tvHistory = (TextView) view.findViewById(R.id.tv_history);
        tvMyCode = (TextView) view.findViewById(R.id.tv_my_code);
        tvMyWallet = (TextView) view.findViewById(R.id.tv_my_wallet);
        llCallwe = (LinearLayout) view.findViewById(R.id.ll_callwe);
        imgSetting = (ImageView) view.findViewById(R.id.img_setting);
        imgAvatar = (CircleImageView) view.findViewById(R.id.img_avatar);
    }

    public MyFragment(Context context) {
        this.mContext = context;
        shareUtils = new SharePreferenceUtil(context);
    }

    public MyFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        shareUtils = new SharePreferenceUtil(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        // An empty OPENID means no login. Instead of calling the server, the fields are reset to
        // placeholders and MEMBER is stored as 0.
        if (!shareUtils.getParam("OPENID", "").equals("")) {
            getData();
        } else {
            shareUtils.setParam("MEMBER", "0");
            ImageUntil.loadAvatarImage(mContext, "", imgAvatar);
            tvUsername.setText("未登录");
            tvMobile.setText("点击绑定手机");
            tvCollectNum.setText("0");
            tvReleaseNum.setText("0");
            tvLookNum.setText("0");
            tvPayTime.setText("");
        }
    }

    // Registers this fragment as the click handler for every tappable view; onClick dispatches on
    // the view id.
    private void setListener() {
        llPay.setOnClickListener(this);
        tvForward.setOnClickListener(this);
        tvHistory.setOnClickListener(this);
        tvMyCode.setOnClickListener(this);
        tvMyWallet.setOnClickListener(this);
        tvCollection.setOnClickListener(this);
        imgSetting.setOnClickListener(this);
        imgAvatar.setOnClickListener(this);
        tvMobile.setOnClickListener(this);
        tvAdvertisement.setOnClickListener(this);
        llCallwe.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forward:
                // judgeLogin already opens the login screen when it returns false, so each case
                // only handles the logged-in path.
                if (judgeLogin()) {
                    Intent intentForward = new Intent(mContext, ForwardListActivity.class);
                    startActivity(intentForward);
                }
                break;
            // Avatar and mobile taps share the same flow. The dialog title depends on whether
            // tvMobile still shows the unbound placeholder, and a confirmed entry is sent through
            // setPhone.
            case R.id.img_avatar:
                if (judgeLogin()) {
                    String title;
                    if (tvMobile.getText().toString().equals("点击绑定手机")) {
                        title = "完善手机号";
                    } else {
                        title = "修改手机号";
                    }
                    DialogUtil.setPhone(mContext, title, new ConfirmCleanListener() {
                        @Override
                        public void confirm(Article article) {
                        }

                        @Override
                        public void confirm(String text) {
                            setPhone(text);
                        }

                        @Override
                        public void clean(Article article) {
                        }
                    });
                }
                break;
            case R.id.img_setting:
                Intent intent = new Intent(mContext, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_mobile:
                if (judgeLogin()) {
                    String title;
                    if (tvMobile.getText().toString().equals("点击绑定手机")) {
                        title = "完善手机号";
                    } else {
                        title = "修改手机号";
                    }
                    DialogUtil.setPhone(mContext, title, new ConfirmCleanListener() {
                        @Override
                        public void confirm(Article article) {
                        }

                        @Override
                        public void confirm(String text) {
                            setPhone(text);
                        }

                        @Override
                        public void clean(Article article) {
                        }
                    });
                }
                break;
            case R.id.ll_pay:
                if (judgeLogin()) {
                    // Nothing opens until a userInfo with an end_time has been loaded.
                    if(userInfo!=null&&userInfo.end_time!=null){
                        // end_time is in seconds
                        if(Long.parseLong(userInfo.end_time)*1000>System.currentTimeMillis()) {
                            Intent intentPayment = new Intent(mContext, WebPaymentActivtiy.class);
                            intentPayment.putExtra("tip", "no");
                            intentPayment.putExtra("member", "1");
                            startActivity(intentPayment);
                        }else {
                            Intent intentPayment = new Intent(mContext, WebPaymentActivtiy.class);
                            intentPayment.putExtra("tip", "no");
                            intentPayment.putExtra("member", "0");
                            startActivity(intentPayment);
                        }
                    }
                }
                break;
            case R.id.tv_my_wallet:
                if (judgeLogin()){
                    if(userInfo!=null&&userInfo.end_time!=null){
                        // Active members go to the wallet; the others go to payment with tip "yes"
                        // and no member extra.
                        if(Long.parseLong(userInfo.end_time)*1000>System.currentTimeMillis()) {
                            Intent intentHistory = new Intent(mContext, WalletActivityNew.class);
                            startActivity(intentHistory);
                        }else {
                            Intent intentPayment = new Intent(mContext, WebPaymentActivtiy.class);
                            intentPayment.putExtra("tip", "yes");
                            startActivity(intentPayment);
                        }
                    }
                }
                break;
            case R.id.tv_collection:
                if (judgeLogin()) {
                    Intent intentCollection = new Intent(mContext, CollectionListActivity.class);
                    startActivity(intentCollection);
                }
                break;
            case R.id.tv_advertisement:
                if (judgeLogin()) {
                    if(userInfo!=null&&userInfo.end_time!=null){
                        // Active members open the ad templates; expired ones go to payment with
                        // tip "yes" and member "0".
                        if(Long.parseLong(userInfo.end_time)*1000>System.currentTimeMillis()) {
                            Intent intentAdTemplate = new Intent(mContext, AdTemplateActivity.class);
                            startActivity(intentAdTemplate);
                        }else {
                            Intent intentPayment = new Intent(mContext, WebPaymentActivtiy.class);
                            intentPayment.putExtra("tip", "yes");
                            intentPayment.putExtra("member","0");
                            startActivity(intentPayment);
                        }
                    }
                }
                break;
            case R.id.tv_history:
                if (judgeLogin()) {
                    Intent intentHistory = new Intent(mContext, HistoryListActivity.class);
                    startActivity(intentHistory);
                }
                break;
            case R.id.tv_my_code:
                if (judgeLogin()) {
                    Intent intentMyCode = new Intent(mContext, MyQRCodeActivity.class);
                    startActivity(intentMyCode);
                }
                break;
            case R.id.ll_callwe:
                // Starts a call through PhoneUtil to the fixed number, with no login check.
                PhoneUtil.call(getActivity(),mContext,"000-00000000");
                break;
        }
    }

    // Posts the stored OPENID as usercode. On a 200 reply it fills userInfo and the static views
    // and records MEMBER. It depends on onCreateView having assigned the static views and on
    // shareUtils having been set. Any exception during parsing or display is caught, which leaves
    // the later fields unchanged.
    private static void getData() {
        Gson gson = new Gson();
        try {
            RequestParams rq = new RequestParams();
            rq.put("usercode", "" + shareUtils.getParam("OPENID", ""));
            HttpUtil.post("https://api.example/recommend/api/actions/user.php?a=getUserInfo", rq, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        Log.i("mylog", "获取个人资料" + response.toString());
                        if (response != null && response.getString("code").equals("200")) {
                            userInfo = gson.fromJson(response.getString("data"), UserInfo.class);
                            ImageUntil.loadAvatarImage(mContext, userInfo.thumb, imgAvatar);
                            tvUsername.setText(userInfo.nickname);
                            // An empty mobile shows the placeholder text that onClick compares
                            // against when choosing the dialog title.
                            if(userInfo.mobile.equals("")){
                                tvMobile.setText("点击绑定手机");
                            }else {
                                tvMobile.setText(userInfo.mobile);
                            }
                            tvPayTime.setText("到期时间:" + DateUtils.timedate(userInfo.end_time));
                            // Same seconds-to-milliseconds test as in onClick; the result is saved
                            // in preferences as MEMBER "1" or "0".
                            if(Long.parseLong(userInfo.end_time)*1000>System.currentTimeMillis()){
                                shareUtils.setParam("MEMBER","1");
                            }else {
                                shareUtils.setParam("MEMBER","0");
                            }
                            // send_num is displayed in the collect count field.
                            tvCollectNum.setText(userInfo.send_num);
                            tvReleaseNum.setText(userInfo.release_num);
                            tvLookNum.setText(userInfo.look_num);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, response);
                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    super.onFailure(e, errorResponse);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } catch (Exception e) {

        }
    }
    // Sends OPENID and the entered phone number to the server. Only a 200 reply updates tvMobile,
    // which makes the next dialog use the change title instead of the bind title; the server's msg
    // is shown as a toast in both cases.
    private void setPhone(String phone){
        Gson gson = new Gson();
        try {
            RequestParams rq = new RequestParams();
            rq.put("usercode", ""+shareUtils.getParam("OPENID",""));
            rq.put("mobile", phone);
            HttpUtil.post("https://api.example/recommend/api/actions/user.php?a=updateUserMobile", rq, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        Log.i("mylog","更新用户手机号"+ response.toString());
                        if(response!=null&&response.getString("code").equals("200")){
                            tvMobile.setText(phone);
                            ToastUtil.ToastMsgShort(mContext,response.getString("msg"));
                        }else {
                            ToastUtil.ToastMsgShort(mContext,response.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, response);
                }
                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    super.onFailure(e, errorResponse);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } catch (Exception e) {

        }
    }
    // Returns false and opens the login screen when OPENID is empty; otherwise it returns true and
    // does nothing else.
    boolean judgeLogin() {
        boolean isLogin = true;
        if (shareUtils.getParam("OPENID", "").equals("")) {
            isLogin = false;
            Intent intentLogin = new Intent(mContext, LoginActivity.class);
            startActivity(intentLogin);
        }
        return isLogin;
    }
}
