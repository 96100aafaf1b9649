/*
 * Sets up process-wide services at startup. Android calls attachBaseContext before onCreate, so
 * the SophixManager engine is configured and initialized, with a listener that only logs each load
 * result, before onCreate asks it for a new patch. onCreate also stores the application Context in
 * a static field and configures the Universal Image Loader singleton. The static fields and
 * getContext give other classes shared state without a reference to this object.
 */
package com.cyvenix.tweets.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

import java.io.File;

public class MyApplication extends Application {

    //定义全局Context
	@SuppressLint("StaticFieldLeak")
	private static Context mContext = null;
    
    public static Handler handler = new Handler();
    public static int bgid = 0;
    public static String body = "";
    public static boolean isUpdata = true;
    @Override
    public void onCreate() {
        mContext = getApplicationContext(); //全局获取Context
        super.onCreate();
        initImagloader(getApplicationContext());
        // This query relies on initialize() having already run in attachBaseContext.
        SophixManager.getInstance().queryAndLoadNewPatch();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        SophixManager.getInstance().setContext(this)
                .setAppVersion("1.0.1")
                .setAesKey(null)
                .setEnableDebug(false)
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    @Override
                    public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion) {
                        // 补丁加载回调通知
                        Log.i("code","mode = " + mode + "info = " + info );
                        // Each branch only writes a log line, so no load result changes how the
                        // app behaves here.
                        if (code == 1) {
                            // 表明补丁加载成功
                            Log.i("code","表明补丁加载成功");
                        } else if (code == 12) {
                            // 表明新补丁生效需要重启
                            Log.i("code","用户可以监听进入后台事件, 然后应用自杀");
                        } else if (code == 13) {
                            // 内部引擎异常, 推荐此时清空本地补丁, 防止失败补丁重复加载
                            Log.i("code","内部引擎异常, 推荐此时清空本地补丁, 防止失败补丁重复加载");
                        } else {
                            // 其它错误信息, 查看PatchStatus类说明
                            Log.i("code"," 其它错误信息, 查看PatchStatus类说明");
                        }
                    }
                }).initialize();
    }


    /**
     * 返回全局的context
     */
    public static Context getContext() {
        return mContext;
    }
    
    private void initImagloader(Context context) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "photoview/Cache");

        // Three loader threads run at NORM_PRIORITY - 2 (5 - 2 = 3). LIFO serves the newest
        // request first, and weak references let the garbage collector drop cached bitmaps. Only
        // one decoded size per image is kept in memory, and disk files are named by an MD5 of the
        // URI with no size limit.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)//线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(new WeakMemoryCache())//内存缓冲
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCache(new UnlimitedDiskCache(cacheDir))
                .writeDebugLogs()
                .build();

        // Must run before any other class displays an image through ImageLoader.getInstance(),
        // because the singleton refuses to work until it is configured.
        ImageLoader.getInstance().init(config);
    }
    
}
