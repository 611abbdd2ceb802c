/*
 * Shows a full-screen ad image before the home screen and counts down to skipping it. onCreate
 * reads a Shuffling ad from the launch extras, then either loads its image at once or first asks
 * for storage and phone-state permissions; mPermissionListener loads the image whichever way the
 * user answers request 298. When the image arrives, a Timer posts the remaining seconds to
 * mHandler once a second, and at zero breakThisActivity cancels the timer, opens HomeTabActivity
 * and finishes. A tap on the image stops the timer, sets Session flags by scroll type and opens
 * the ad's target instead. No network, no ad or a failed load all go straight home.
 */
package com.jallenor.cn.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.response.Shuffling;
import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 广告页面
 */
public class AdvertiseMentImageActivity extends ErrorActivity {
    private ImageView imageViewAdver;
    private RelativeLayout layoutseconds;
    private TextView textViewSecondes;
    /**
     * Seconds left on the countdown. It starts at 3, is replaced by the ad's own time, and is
     * decremented on the Timer thread after each tick is posted.
     */
    private int TIMEFLAG = 3;
    private Timer timerMain;
    private TimerTask timerTaskMain;
    private DisplayImageOptions optionsAdver;// 广告图片
    private String adverimageurl;// 广告url
    private Shuffling adverimage;
    private Bundle bundle;
    private Session mSession;
    /**
     * Requested together under request code 298. The image loads before this request is answered
     * only if all three are already granted.
     */
    private String[] needpermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    //生成内部Handler类
    private Handler mHandler = new Handler() {
        // Runs on the thread that created the activity, because the no-argument Handler binds to
        // that thread's looper, so views can be touched here. msg.obj holds the count captured
        // before the timer decremented it: starting at 3, ticks carry 3, 2, 1 and then 0, and the
        // fourth tick, about three seconds after the first, ends the ad.
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                int secondes = (Integer) msg.obj;
                if (secondes > 0) {
                    textViewSecondes.setText(String.valueOf(secondes) + "秒后跳过广告");
                } else {
                    // Zero or a negative count leaves the page, so a negative time from the ad
                    // ends it on the first tick.
                    breakThisActivity();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSession = Session.get(this);
        // Without a connection the ad is skipped entirely and the layout is never inflated.
        if (CommUtils.isNetworkAvailable(this)) {
            setContentView(R.layout.advertisementimageactivity);
            // 广告的属性
            optionsAdver = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
                    .showStubImage(R.color.transparent).showImageForEmptyUri(R.color.transparent)
                    .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(1000)
                    .showImageOnFail(R.drawable.icon_error_square).cacheInMemory(true)
                    .displayer(new FadeInBitmapDisplayer(200)).cacheOnDisc(true).build();
            imageViewAdver = (ImageView) findViewById(R.id.adverImage);
            imageViewAdver.setOnClickListener(new ClickEvent());
            layoutseconds = (RelativeLayout) findViewById(R.id.layoutseconds);
            // The countdown widgets stay hidden until an image has loaded, so a page whose image
            // never arrives shows no timer.
            layoutseconds.setVisibility(View.GONE);
            textViewSecondes = (TextView) findViewById(R.id.textViewSecondes);
            textViewSecondes.setVisibility(View.GONE);
            bundle = getIntent().getExtras();
            // Without extras or an ad, nothing is loaded and the page goes home at once.
            if (bundle != null) {
                adverimage = bundle.getParcelable("adverimageurl");
                if (adverimage != null) {
                    // The ad's own time replaces the default before any load starts, so the
                    // countdown uses it.
                    TIMEFLAG = adverimage.getTime();
                    adverimageurl = adverimage.getImageUrl();
                    // With every permission already granted the image loads now; otherwise loading
                    // waits for mPermissionListener.
                    if(AndPermission.hasPermission(this, needpermissions)){
                        if (adverimageurl != null) {
                            loadImage(adverimageurl);
                        }
                    }else {
                        // When the system asks for a rationale, AndPermission's rationale dialog
                        // is shown for the request.
                        AndPermission
                                .with(this)
                                .requestCode(298)
                                .permission(needpermissions)
                                .rationale(new RationaleListener() {
                                    @Override
                                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                                        AndPermission.rationaleDialog(AdvertiseMentImageActivity.this,rationale).show();
                                    }
                                })
                                .send();
                    }

                } else {
                    // Reached only with extras but no ad. The default is set, but the check below
                    // still leaves the page.
                    TIMEFLAG = 3;// 默认3秒
                }
            }
            if (adverimage == null) {
                breakThisActivity();
            }

        } else {
            breakThisActivity();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's result to AndPermission, which calls onSucceed or onFailed on
        // mPermissionListener with the same request code.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, mPermissionListener);
    }
    /**
     * Either outcome of request 298 loads the image. Other request codes load nothing.
     */
    private PermissionListener mPermissionListener=new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            switch (requestCode) {
                case 298: {// 广告页发过来的
                    if (adverimageurl != null) {
                        loadImage(adverimageurl);
                    }
                    break;
                }
            }
        }

        //拒绝..
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // The settings prompt below runs for any request code, not only 298, whenever a denied
            // permission was marked as never to be asked again.
            switch (requestCode) {
                case 298: {
                    // On denial the image is still loaded, so the countdown can start.
                    CommUtils.displayToastShort(AdvertiseMentImageActivity.this,"授权读取手机权限失败");
                    if (adverimageurl != null) {
                        loadImage(adverimageurl);
                    }
                    break;
                }
            }

            // 用户拒绝授权这里会回调。
            // 是否有不再提示并拒绝的选项
            if (AndPermission.hasAlwaysDeniedPermission(AdvertiseMentImageActivity.this, deniedPermissions)) {
                // 用默认的提示语。
                AndPermission.defaultSettingDialog(AdvertiseMentImageActivity.this, 300);
            }
        }
    };


    /**
     * Empty or null URLs do nothing. The countdown starts only in onLoadingComplete, so a failed
     * load goes home at once and a cancelled load never starts it.
     */
    private void loadImage(String adverimageurl) {
        // Image url
        if (!TextUtils.isEmpty(adverimageurl)) {
            /**
             * 广告图片
             */
            ImageLoader.getInstance().displayImage(adverimageurl, imageViewAdver, optionsAdver,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            breakThisActivity();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (layoutseconds.getVisibility() == View.GONE) {
                                layoutseconds.setVisibility(View.VISIBLE);
                            }
                            if (textViewSecondes.getVisibility() == View.GONE) {
                                textViewSecondes.setVisibility(View.VISIBLE);
                            }
                            imageViewAdver.setImageBitmap(loadedImage);
                            // 开始任务
                            textViewSecondes.setText(String.valueOf(TIMEFLAG) + "秒");
                            // Because the Timer is stored before the zero check, stopMaintask in
                            // breakThisActivity also cancels it on the no-countdown path.
                            timerMain = new Timer();
                            timerTaskMain = new TimerTask() {
                                @Override
                                public void run() {
                                    // Runs on the Timer's background thread, so the view update is
                                    // posted to mHandler instead of being done here.
                                    Message message = mHandler.obtainMessage();
                                    message.what = 1;
                                    // The current count is sent before the decrement, so the first
                                    // message carries the full time.
                                    message.obj = TIMEFLAG;
                                    mHandler.sendMessage(message);
                                    TIMEFLAG--;
                                }
                            };
                            // A time of 0 skips the ad without any tick. A negative time is still
                            // scheduled and ends on the first tick.
                            if (TIMEFLAG == 0) {
                                // 无倒计时，直接跳过广告
                                breakThisActivity();
                                return;
                            }
                            // The first tick fires with no delay and the next ones every 1000 ms,
                            // so with TIMEFLAG 3 ticks come at 0, 1, 2 and 3 seconds.
                            timerMain.schedule(timerTaskMain, 0, 1000);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }
    }

    /**
     * Handles taps on the ad image. The switch on the view id means only adverImage acts, and only
     * when an ad was read from the extras.
     */
    private class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int mark = v.getId();
            switch (mark) {
                case R.id.adverImage:// 点击广告
                    if (adverimage != null) {
                        // Type 1 sets the coupon Session flags and type 2 the shop-detail flags.
                        // Any other type sets none before navigating.
                        int scrollttype = adverimage.getScrollType();
                        // 优惠券
                        if (scrollttype == 1) {
                            mSession.setAdvToCouponWebView(true);
                            mSession.setAdvToCouponWebViewProce(true);
                        } else if (scrollttype == 2) {// 店铺
                            mSession.setAdvToWebViewShopDetail(true);
                            mSession.setAdvToWebViewShopDetailProce(true);
                        }
                        // Stopping the timer first keeps a later tick from calling
                        // breakThisActivity and opening HomeTabActivity over the ad's target.
                        stopMaintask();
                        // This path leaves through CommUtils.IntentToBanner instead of
                        // method_goHome, so the home screen is not started here.
                        CommUtils.IntentToBanner(1, adverimage, AdvertiseMentImageActivity.this,
                                AdvertiseMentImageActivity.this);
                        if (!AdvertiseMentImageActivity.this.isFinishing()) {
                            AdvertiseMentImageActivity.this.finish();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * ErrorActivity's abstract methods need bodies. This page never calls initloading, so these
     * three stay empty.
     */
    @Override
    public void onClickNodata(View v) {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void gainDatas() {

    }

    /**
     * 停止广告任务
     */
    private void stopMaintask() {
        if (timerMain != null) {
            if (timerTaskMain != null) {
                timerTaskMain.cancel();
                timerTaskMain = null;
            }
            timerMain.cancel();
            timerMain = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running timer so no further ticks are scheduled once the page is gone.
        stopMaintask();
    }

    /**
     * 结束广告逻辑
     */
    private void breakThisActivity() {
        // The timer is cancelled first so no later tick calls back into this method.
        stopMaintask();
        method_goHome();
        // method_goHome has already called finish, so this guard skips a second finish call.
        if (!this.isFinishing()) {
            this.finish();
        }
    }

    /**
     * 跳至首页
     */
    private void method_goHome() {
        // Starts HomeTabActivity with an explicit class and finishes this page, so back does not
        // return to the ad.
        Intent intentToHome = new Intent();
        intentToHome.setClass(this, HomeTabActivity.class);
        this.startActivity(intentToHome);
        this.finish();
    }
}
