/*
 * Sets up each app process at start. It stores the application instance in a static field and
 * stops early in two named auxiliary processes. In any other process it copies the package's
 * version code and name into AppConfig, sends a wake-up broadcast and configures the shared
 * ImageLoader. Any exception inside onCreate is logged and swallowed, so a failure skips the
 * remaining steps without stopping the app. Logger setup lives in the configureLog4j override of
 * the base class.
 */
package com.velritix.family;

import android.content.Intent;
import android.text.TextUtils;

import com.nordatra.logservice.Log4jApplication;
import com.nordatra.logservice.log.Log4jHelper;
import com.velritix.family.util.MLog;
import com.velritix.family.util.Util;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class GlobalApplication extends Log4jApplication {
    public static final String TAG = GlobalApplication.class.getSimpleName();
    /**
     * Assigned first thing inside onCreate's try block, so it is set even in the auxiliary
     * processes that return early.
     */
    public static GlobalApplication mApp = null;
    /**
     * Assigned only in initImageLoader, so it stays null in the auxiliary processes or when
     * onCreate throws before that call. It is a separate cache object over the same directory as
     * the disc cache given to ImageLoader.
     */
    public static UnlimitedDiscCache DiscCache = null;



    @Override
    public void onCreate() {
        super.onCreate();
        try {
            mApp = this;
            try {
                // Class.forName initializes the class, so AsyncTask's static setup runs here on
                // the thread running onCreate rather than on whichever thread first uses it.
                Class.forName("android.os.AsyncTask");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            // An empty or null name skips the check below and setup continues as in the main
            // process.
            String currentProcessName=Util.getCurProcessName(this);
            // Skip app setup in the auxiliary service processes
            if(!TextUtils.isEmpty(currentProcessName)) {
                if(currentProcessName.equals(getPackageName()+":bdservice_v1")
                        || currentProcessName.equals(getPackageName()+":remote")){
                    return;
                }
            }
            // A missing package raises a checked exception, and the outer catch then skips the
            // broadcast and the ImageLoader setup.
            AppConfig.CLIENT_VERSION_CODE = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            AppConfig.CLIENT_VERSION_NAME = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Intent intent = new Intent("com.velritix.action.WakeMeUp");
            mApp.sendBroadcast(intent);

            initImageLoader();
        } catch (Exception exception) {
            // getMessage() may be null; the throwable itself is still passed along.
            MLog.loge(TAG, exception.getMessage(), exception);
            exception.printStackTrace();
        }
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Reads mApp, so it needs onCreate to have set it first.
     */
    public void initImageLoader() {
        File cacheDir = StorageUtils.getCacheDirectory(mApp);

        DiscCache = new UnlimitedDiscCache(cacheDir);

        // Three loader threads at priority 4 (NORM_PRIORITY 5 minus 1), FIFO queue. 50 * 1024 *
        // 1024 = 52,428,800 bytes of disc cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mApp)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSizePercentage(13)
                .discCache(new TotalSizeLimitedDiscCache(cacheDir, new HashCodeFileNameGenerator(), 50 * 1024 * 1024)) // cache directory
                .discCacheSize(50 * 1024 * 1024) // in bytes
                .discCacheFileCount(100) // files quantity in cache directory
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(mApp))
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration
        ImageLoader.getInstance().init(config);
    }

    @Override
    protected void configureLog4j() {
        try {
            // The pattern writes date and time with milliseconds, the level padded to 5
            // characters, the caller location and the message. A failure is only printed.
            Log4jHelper.getLogger("365Family", "365Family.log", "%d{yyyy-MM-dd HH:mm:ss,SSS} %-5p %l - %m").info("Logger init success");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
