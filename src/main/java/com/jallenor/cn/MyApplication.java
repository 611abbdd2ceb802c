package com.jallenor.cn;

import android.app.Application;

import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.listener.PreferenceManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's start: sets up the preferences, the URLs and the image loader before any screen.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Constants reads the preferences when it is made, so they come first.
        PreferenceManager.init(this);
        Constants.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
