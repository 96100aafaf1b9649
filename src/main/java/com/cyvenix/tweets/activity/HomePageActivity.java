/*
 * Runs the app's main screen: four tab containers at the bottom, each holding its own fragment,
 * with one container shown at a time. initData adds all four fragments once, and onClick switches
 * tabs only by changing container visibility and tab icons, so fragments are not rebuilt on a
 * switch. Each onStart posts a version request to the server; a successful reply is compared with
 * the installed versionName and may lead to a storage permission request or an update dialog.
 * Pressing back twice within two seconds ends the process.
 */
package com.cyvenix.tweets.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyvenix.tweets.R;
import com.cyvenix.tweets.application.MyApplication;
import com.cyvenix.tweets.fragment.DataFragment;
import com.cyvenix.tweets.fragment.HomePageFragment;
import com.cyvenix.tweets.fragment.IndexFragment;
import com.cyvenix.tweets.fragment.MyFragment;
import com.cyvenix.tweets.http.HttpUtil;
import com.cyvenix.tweets.info.ConfigInfo;
import com.cyvenix.tweets.util.DialogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 首页
 */
public class HomePageActivity extends BaseActivity {

    // 底部四个Layout
    private FrameLayout frameLayoutHome, frameLayoutData, frameLayoutIndex, frameLayoutMy;

    /**
     * All four managers come from getSupportFragmentManager, so they are the same activity
     * manager; each transaction is begun, given one replace and committed once in initData.
     */
    private FragmentManager fragmentManagerHome, fragmentManagerData, fragmentManagerIndex, fragmentManagerMy;
    private FragmentTransaction fragmentTransactionHome, fragmentTransactionData, fragmentTransactionIndex, fragmentTransactionMy;
    /**
     * Kept as fields so onClick can call onStart on the data and index fragments each time their
     * tab is chosen.
     */
    Fragment dataFragment;
    Fragment indexFragment;
    Fragment myFragment;

    LinearLayout llRecommend, llData, llIndex, llMy;
    ImageView imgRecommend, imgData, imgIndex, imgMy;

    /**
     * Built as non-cancelable in loadContentView and passed, with the handler, to the update
     * dialog in getData.
     */
    ProgressDialog aboutDialog;
    ClipboardManager clipboard = null;
    public static HomePageActivity homePageActivity;
    /**
     * The only message code the handler's switch matches; any other code falls through to the
     * empty default.
     */
    private final static int MSG_SET_ALIAS = 1001;

    @Override
    protected void loadContentView() {
        setEnableGesture(false);
        // mContext is also used later by the getData callbacks for the permission check and the
        // update dialog, so it must be set before onStart runs.
        mContext = this;
        setContentView(R.layout.activity_homepage);
        aboutDialog = new ProgressDialog(mContext);
        aboutDialog.setCancelable(false);
        aboutDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initView() {
        frameLayoutHome = (FrameLayout) findViewById(R.id.frame_layout_home);
        frameLayoutData = (FrameLayout) findViewById(R.id.frame_layout_data);
        frameLayoutIndex = (FrameLayout) findViewById(R.id.frame_layout_index);
        frameLayoutMy = (FrameLayout) findViewById(R.id.frame_layout_my);

        llRecommend = (LinearLayout) findViewById(R.id.ll_recommend);
        llData = (LinearLayout) findViewById(R.id.ll_data);
        llIndex = (LinearLayout) findViewById(R.id.ll_index);
        llMy = (LinearLayout) findViewById(R.id.ll_my);

        imgRecommend = (ImageView) findViewById(R.id.img_recommend);
        imgMy = (ImageView) findViewById(R.id.img_my);
        imgIndex = (ImageView) findViewById(R.id.img_index);
        imgData = (ImageView) findViewById(R.id.img_data);
        // Runtime permission prompts exist only from API 23 (M); on older versions the manifest
        // grant applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission();
            // 保存文件需要获取权限
        }
    }

    @Override
    protected void onStart() {
        // getData runs before super.onStart and on every start, so the version check repeats each
        // time the screen comes back into view, not only on first launch.
        getData();
        super.onStart();
    }

    @Override
    protected void initData() {
        // The four blocks each place one fragment into its own container, and all four stay
        // attached afterwards; onClick relies on this because it only toggles visibility and never
        // adds fragments.
        fragmentManagerHome = getSupportFragmentManager();
        fragmentTransactionHome = fragmentManagerHome.beginTransaction();
        Fragment homePageFragement = new HomePageFragment(this);
        fragmentTransactionHome.replace(R.id.frame_layout_home, homePageFragement);
        fragmentTransactionHome.commit();

        fragmentManagerData = getSupportFragmentManager();
        fragmentTransactionData = fragmentManagerData.beginTransaction();
        dataFragment = new DataFragment(this);
        fragmentTransactionData.replace(R.id.frame_layout_data, dataFragment);
        fragmentTransactionData.commit();

        fragmentManagerIndex = getSupportFragmentManager();
        fragmentTransactionIndex = fragmentManagerIndex.beginTransaction();
        indexFragment = new IndexFragment(this);
        fragmentTransactionIndex.replace(R.id.frame_layout_index, indexFragment);
        fragmentTransactionIndex.commit();

        fragmentManagerMy = getSupportFragmentManager();
        fragmentTransactionMy = fragmentManagerMy.beginTransaction();
        myFragment = new MyFragment(this);
        fragmentTransactionMy.replace(R.id.frame_layout_my, myFragment);
        fragmentTransactionMy.commit();

    }

    @Override
    protected void setListener() {
        llRecommend.setOnClickListener(this);
        llMy.setOnClickListener(this);
        llData.setOnClickListener(this);
        llIndex.setOnClickListener(this);
    }

    /**
     * Each case sets one tab icon to its blue variant and the other three to their gray ones, then
     * shows exactly one container and hides the rest.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_recommend:
                imgRecommend.setImageResource(R.mipmap.icon_recommend_blue);
                imgData.setImageResource(R.mipmap.icon_shuju_hui);
                imgIndex.setImageResource(R.mipmap.icon_index_hui);
                imgMy.setImageResource(R.mipmap.icon_my_gray);
                frameLayoutHome.setVisibility(View.VISIBLE);
                frameLayoutData.setVisibility(View.GONE);
                frameLayoutIndex.setVisibility(View.GONE);
                frameLayoutMy.setVisibility(View.GONE);
                break;
            case R.id.ll_data:
                // Calls the fragment's onStart directly and then sends message code 2 through the
                // static DataFragment.handler, which must already exist when this tab is tapped.
                dataFragment.onStart();
                imgRecommend.setImageResource(R.mipmap.icon_recommend_gray);
                imgData.setImageResource(R.mipmap.icon_shuju_blue);
                imgIndex.setImageResource(R.mipmap.icon_index_hui);
                imgMy.setImageResource(R.mipmap.icon_my_gray);
                frameLayoutHome.setVisibility(View.GONE);
                frameLayoutData.setVisibility(View.VISIBLE);
                frameLayoutIndex.setVisibility(View.GONE);
                frameLayoutMy.setVisibility(View.GONE);

                Message message = new Message();
                message.what = 2;
                DataFragment.handler.sendMessage(message);

                break;
            case R.id.ll_index:
                // As with the data tab, onStart is called by hand to refresh the index fragment on
                // every switch, while the home and my tabs are only made visible.
                indexFragment.onStart();
                imgRecommend.setImageResource(R.mipmap.icon_recommend_gray);
                imgData.setImageResource(R.mipmap.icon_shuju_hui);
                imgIndex.setImageResource(R.mipmap.icon_index_blue);
                imgMy.setImageResource(R.mipmap.icon_my_gray);
                frameLayoutHome.setVisibility(View.GONE);
                frameLayoutData.setVisibility(View.GONE);
                frameLayoutIndex.setVisibility(View.VISIBLE);
                frameLayoutMy.setVisibility(View.GONE);
                break;
            case R.id.ll_my:
                imgRecommend.setImageResource(R.mipmap.icon_recommend_gray);
                imgData.setImageResource(R.mipmap.icon_shuju_hui);
                imgIndex.setImageResource(R.mipmap.icon_index_hui);
                imgMy.setImageResource(R.mipmap.icon_my_blue);
                frameLayoutHome.setVisibility(View.GONE);
                frameLayoutData.setVisibility(View.GONE);
                frameLayoutIndex.setVisibility(View.GONE);
                frameLayoutMy.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    // 获取存储权限
    public void requestStoragePermission() {

        // Asks only when the permission is not yet granted, using request code 1, the same code
        // that getData uses.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, perms, 1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to exitBy2Click; the method returns false for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    /**
     * Static, so the flag is shared by all instances; it is cleared on the Timer's own thread, not
     * on the main thread.
     */
    private static Boolean isExit = false;

    /**
     * Example: a back press at 0 s sets the flag and shows the toast; a second press at 1.5 s
     * finishes and exits, while a press at 2.5 s finds the flag cleared and starts the two-second
     * window again.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
            // After finish, System.exit(0) ends the whole process rather than only this activity.
            System.exit(0);
        }
    }


    /**
     * Created with no Looper argument during field setup, so it binds to the main thread; it is
     * handed to DialogUtil.showUpdateDialog.
     */
    Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Set<String> tags = new HashSet<String>();
                    tags.add("android");

                    break;

                default:
            }
        }
    };

    /**
     * 判断是否更新
     */
    private void getData() {
        // Created once per call and captured by the anonymous response handler for parsing the
        // data field.
        Gson gson = new Gson();
        try {
            RequestParams params = new RequestParams();
            HttpUtil.post("https://app.example/recommend/api/actions/user.php?a=getAndroidVersion", params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject jsonObj) {
                            try {
                                Log.i("mylog", "获取版本更新" + jsonObj.toString());
                                if (jsonObj != null) {
                                    // The server's code is read as a string and must equal "200"
                                    // exactly; any other value skips the update logic silently.
                                    if (jsonObj.getString("code").equals("200")) {

                                        ConfigInfo configInfo = gson.fromJson(jsonObj.getString("data"), ConfigInfo.class);

                                        if (configInfo != null) {
                                            // Any difference counts, not only a newer version: a
                                            // server version of 2.0 against an installed 2.1 still
                                            // triggers this branch.
                                            if (!configInfo.version.equals(getVersionInfo())) {
                                                // 保存文件需要获取权限
                                                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                        != PackageManager.PERMISSION_GRANTED) {
                                                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                                    ActivityCompat.requestPermissions(HomePageActivity.this, perms, 1);
                                                } else if (MyApplication.isUpdata) {
                                                    DialogUtil.showUpdateDialog(mContext, configInfo.url,
                                                            configInfo.version, aboutDialog, handler);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Reached even when parsing threw, because the catch only prints the
                            // stack trace.
                            super.onSuccess(statusCode, jsonObj);
                        }

                        @Override
                        public void onFailure(Throwable throwable, JSONObject jsonObj) {
                            super.onFailure(throwable, jsonObj);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });

        } catch (Exception e) {

        }

    }

    /**
     * 获取版本号
     */
    private String getVersionInfo() {
        // Returns the installed versionName, or the empty string when the package lookup fails.
        String version = "";
        PackageManager packageManager = getPackageManager();
        String packageName = getPackageName();
        // Flag 0 asks for no optional package details; only versionName is read.
        int flag = 0;
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName,
                    flag);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            version = packageInfo.versionName;
        }
        return version;
    }

}
