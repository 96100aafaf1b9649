/*
 * Implements a settings screen that shows the installed version name, answers an update tap with a
 * fixed "already latest" toast, and logs out. Logging out writes an empty string to each stored
 * user and session key and then closes the screen. An empty OPENID is what SearchActivity's
 * judgeLogin treats as logged out.
 */
package com.cyvenix.tweets.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.cyvenix.tweets.R;
import com.cyvenix.tweets.util.ToastUtil;

public class SettingActivity extends BaseActivity {
    TextView tvOut;
    TextView tvUpdate;

    @Override
    protected void loadContentView() {
        mContext = this;
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initView() {
        initTitlebar("设置", R.mipmap.go_back, 0, "");
        tvOut = (TextView) findViewById(R.id.tv_out);
        tvUpdate = (TextView) findViewById(R.id.tv_update);

        // The version text doubles as the update button.
        tvUpdate.setText(getVersionInfo());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        tvOut.setOnClickListener(this);
        tvUpdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_left:
                this.finish();
                break;
            case R.id.tv_update:

                ToastUtil.ToastMsgShort(mContext, "当前已是最新版本");
                break;
            case R.id.tv_out:
//                退出登录，清空个人信息
                shareUtils.setParam("USER_ID", "");
                shareUtils.setParam("nickname", "");
                shareUtils.setParam("headimgurl", "");

                shareUtils.setParam("PERSONAL_TOKEN", "");
                shareUtils.setParam("REFRESH_TOKEN", "");

                shareUtils.setParam("OPENID", "");
                shareUtils.setParam("UNIONID", "");

                this.finish();
                break;
        }
    }


    //    获取版本信息
    private String getVersionInfo() {
        String version = "";
        PackageManager packageManager = this.getPackageManager();
        String packageName = this.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            version = packageInfo.versionName;
        }
        return version;
    }
}
