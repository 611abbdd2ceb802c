/*
 * Keeps the app's state for the screens. Login and user fields, shop and city, delivery type and
 * server config are read from and written straight to PreferenceManager, while the tab host, badge
 * view, chosen address, delivery data, update flag and pending-jump flags live only in this
 * object. Cart calls go to a ShopCartDao, and cart, shop and "more" changes are announced on
 * EventBus or RxBus rather than returned. PreferenceManager.init must have run before any Session
 * is made.
 */
package com.jallenor.cn;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallenor.cn.event.EventNumber;
import com.jallenor.cn.event.EventTrigger;
import com.jallenor.cn.event.MainDatasEvent;
import com.jallenor.cn.listener.MianTaskManager;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.listener.RxBus;
import com.jallenor.cn.response.DeliveryCommonBean;
import com.jallenor.cn.response.ShopGoodsEntity;
import com.jallenor.cn.utils.ShopCartDao;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

/**
 * The app's state. Persistent values live in PreferenceManager under the keys that other screens
 * also read directly, so a second Session made with new Session(context) sees the same values.
 * Screen state (tab host, badge, pending jumps) is kept in the shared instance from get(Context).
 */
public class Session extends Observable {

    /**
     * The shared instance, made lazily by get and dropped by close; both hold the Session.class
     * lock.
     */
    private static Session instance;

    private final PreferenceManager mPreference;
    /** 本地购物车 */
    private ShopCartDao mShopCartDao;

    /**
     * Screen references handed in through the setters; close sets them and deliveryCommonBean to
     * null, so this object stops holding them.
     */
    private FragmentTabHost fragmenttabHost;
    private TextView textViewNumber;
    private DeliveryCommonBean deliveryCommonBean;
    /**
     * Memory only, unlike the preference-backed values; a Session made after close starts again
     * with an empty string.
     */
    private String addressID = "";
    private boolean clickShopCart;
    private boolean clickMore;
    /**
     * Category value of the last setClickMore call, also passed on in its EventTrigger.
     */
    private String moreTriggerValue = "";
    private boolean quitUpdate;

    // Pending jumps from the ad page or a push: X is cleared when its screen opens, XProce makes
    // that screen's back go to HomeTabActivity.
    private boolean advToCouponWebView;
    private boolean advToCouponWebViewProce;
    private boolean advToWebViewShopDetail;
    private boolean advToWebViewShopDetailProce;
    private boolean pushToMyCoupon;
    private boolean pushToMyCouponProce;
    private boolean pushToOrderTimeLine;
    private boolean pushToOrderTimeLineProce;

    /**
     * Throws the RuntimeException from PreferenceManager.getInstance when init has not run yet.
     * The DAO is given the application context, so it is never handed an activity from here.
     */
    public Session(Context context) {
        mPreference = PreferenceManager.getInstance();
        mShopCartDao = new ShopCartDao(context.getApplicationContext());
    }

    /**
     * Static synchronized, so it locks Session.class just as close does; context is used only when
     * no instance exists, and the contexts of later callers are ignored.
     */
    public static synchronized Session get(Context context) {
        if (instance == null) {
            instance = new Session(context);
        }
        return instance;
    }

    /**
     * A fragment that keeps its root view hands it back from onCreateView; the view must leave
     * its old parent first.
     */
    public static void handlerFragment(View view) {
        // A null view, or one whose parent is not a ViewGroup, is left as it is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** The activity is finished with the others when the app exits. */
    public static void pushOneActivity(Activity activity) {
        // The WeakReference means the task manager's list does not keep a finished activity from
        // being garbage collected.
        MianTaskManager.getInstance(activity).pushOneActivity(new WeakReference<Activity>(activity));
    }

    /** Drops the screen references; the next get(Context) makes a new Session. */
    public void close() {
        fragmenttabHost = null;
        textViewNumber = null;
        deliveryCommonBean = null;
        // Same lock as get; the identity check keeps an old Session's close from wiping an
        // instance that get has already made after it.
        synchronized (Session.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    // ---------------- login / user ----------------

    public boolean isLogin() {
        // The preference-backed getters return false, or an empty string, until a setter has
        // stored a value.
        return mPreference.getSaveBooleanData("p_islogin", false);
    }

    public void setLogin(boolean isLogin) {
        mPreference.saveData("p_islogin", isLogin);
    }

    public String getCustomerId() {
        return mPreference.getSaveStringData("p_customerid", "");
    }

    public void setCustomerId(String customerId) {
        mPreference.saveData("p_customerid", customerId);
    }

    public String getUsername() {
        return mPreference.getSaveStringData("p_username", "");
    }

    public void setUsername(String username) {
        mPreference.saveData("p_username", username);
    }

    public String getUserPhone() {
        return mPreference.getSaveStringData("p_userphone", "");
    }

    public void setUserPhone(String userPhone) {
        mPreference.saveData("p_userphone", userPhone);
    }

    /**
     * Reads the same "p_nickname" key that setNickName writes.
     */
    public String getNiceName() {
        return mPreference.getSaveStringData("p_nickname", "");
    }

    public void setNickName(String nickName) {
        mPreference.saveData("p_nickname", nickName);
    }

    public String getPhotoUrl() {
        return mPreference.getSaveStringData("p_photourl", "");
    }

    public void setPhotoUrl(String photoUrl) {
        mPreference.saveData("p_photourl", photoUrl);
    }

    public boolean isUploadDeviceToken() {
        return mPreference.getSaveBooleanData("p_isuploaddevicetoken", false);
    }

    public void setUploadDeviceToken(boolean isUpload) {
        mPreference.saveData("p_isuploaddevicetoken", isUpload);
    }

    // ---------------- shop / address ----------------

    public String getShopId() {
        return mPreference.getSaveStringData("p_shopid", "");
    }

    public String getParentId() {
        return mPreference.getSaveStringData("p_parentId", "");
    }

    /**
     * Stores the shop and tells every tab through MainDatasEvent 226, unless isSilent.
     */
    public void setShopid(String parentId, String shopId, boolean isSilent) {
        // Both ids are written before the event because postMainDatas reads them back; apply
        // updates the in-memory preferences at once, so the event carries the new ids.
        mPreference.saveData("p_parentId", parentId);
        mPreference.saveData("p_shopid", shopId);
        if (!isSilent) {
            postMainDatas(226);
        }
    }

    /** MainDatasEvent with the stored "parentid" and "shopid". */
    public void postMainDatas(int msg) {
        // The map keys are "parentid" and "shopid", not the preference keys, and receivers look
        // the ids up under these names.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("parentid", getParentId());
        map.put("shopid", getShopId());
        MainDatasEvent event = new MainDatasEvent();
        event.setMsg(msg);
        event.setShopID(map);
        EventBus.getDefault().post(event);
    }

    public String getCurCity() {
        return mPreference.getSaveStringData("p_curcity", "");
    }

    public void setCurCity(String curCity) {
        mPreference.saveData("p_curcity", curCity);
    }

    /** 0 送货上门, 1 到店自提 */
    public int getDeliveryType() {
        // Defaults to 0 when nothing has been stored.
        return mPreference.getSaveIntData("p_deliverytype_flag", 0);
    }

    public void setDeliveryType(int deliveryType) {
        mPreference.saveData("p_deliverytype_flag", deliveryType);
    }

    public boolean isLocation_logic() {
        return mPreference.getSaveBooleanData("pref_is_location_logic", false);
    }

    public void setLocation_logic(boolean location_logic) {
        mPreference.saveData("pref_is_location_logic", location_logic);
    }

    /**
     * Memory only: the chosen address is lost when a new Session replaces this one.
     */
    public String getAddressID() {
        return addressID;
    }

    public void setAddressID(String addressID) {
        this.addressID = addressID;
    }

    public DeliveryCommonBean getDeliveryCommonBean() {
        return deliveryCommonBean;
    }

    public void setDeliveryCommonBean(DeliveryCommonBean deliveryCommonBean) {
        this.deliveryCommonBean = deliveryCommonBean;
    }

    // ---------------- local cart ----------------

    /** null when the product is not in the cart */
    public ShopGoodsEntity getShopCartEntity(String productId) {
        return mShopCartDao.get(productId);
    }

    public boolean insertShopCar(ShopGoodsEntity entity, Context context) {
        return mShopCartDao.insert(entity, context);
    }

    /** isUpdateTotal also redraws the badge. */
    public boolean updateShopCar(ShopGoodsEntity entity, boolean isUpdateTotal, Context context) {
        // The badge event is posted even when the DAO update returns false.
        boolean result = mShopCartDao.update(entity, context);
        if (isUpdateTotal) {
            setTotalNumber(getTotalNumber());
        }
        return result;
    }

    public boolean deleteShopCart(String productId, Context context) {
        return mShopCartDao.delete(productId, context);
    }

    /** isUpdateTotal also redraws the badge. */
    public void deleteShopCarAll(boolean isUpdateTotal) {
        mShopCartDao.deleteAll();
        if (isUpdateTotal) {
            // The argument makes no difference here; the posted event is the same as for any other
            // count.
            setTotalNumber(0);
        }
    }

    public List<ShopGoodsEntity> getShopCarAll() {
        return mShopCartDao.getAll();
    }

    /** The number of pieces in the local cart. */
    public int getTotalNumber() {
        // Sums each entry's number, so entries with numbers 2 and 3 give 5; an empty cart gives 0.
        // The whole cart is read from the DAO on each call.
        int total = 0;
        for (ShopGoodsEntity entity : mShopCartDao.getAll()) {
            total += entity.getNumber();
        }
        return total;
    }

    /**
     * Called after the cart changed; HomeTabActivity redraws the badge from getTotalNumber() on
     * EventNumber 214.
     */
    public void setTotalNumber(int totalNumber) {
        // totalNumber is not put in the event; receivers get the count by calling getTotalNumber()
        // themselves.
        EventBus.getDefault().post(new EventNumber(214));
    }

    public TextView getTextViewNumber() {
        return textViewNumber;
    }

    public void setTextViewNumber(TextView textViewNumber) {
        this.textViewNumber = textViewNumber;
    }

    // ---------------- tabs ----------------

    public FragmentTabHost getFragmenttabHost() {
        return fragmenttabHost;
    }

    public void setFragmenttabHost(FragmentTabHost fragmenttabHost) {
        this.fragmenttabHost = fragmenttabHost;
    }

    public boolean isClickShopCart() {
        return clickShopCart;
    }

    public void setClickShopCart(boolean clickShopCart) {
        this.clickShopCart = clickShopCart;
    }

    public boolean isClickMore() {
        return clickMore;
    }

    public String getMoreTriggerValue() {
        return moreTriggerValue;
    }

    /**
     * A "more" link of the home list: 201 opens 管家到家 (frag_2) and posts EventTrigger 202, 313
     * opens 管家预订 (frag_3) and posts 203; the tab then selects the category value. false only
     * clears it.
     */
    public void setClickMore(boolean isClickMore, int what, String value) {
        // With isClickMore false, value still replaces moreTriggerValue, but no tab switch and no
        // event follow.
        this.clickMore = isClickMore;
        this.moreTriggerValue = value;
        if (isClickMore) {
            // Without a stored tab host the tab stays as it is, but the EventTrigger below is
            // still posted.
            if (fragmenttabHost != null) {
                // Any what other than 201 picks frag_3 and message 203, so 313 and every other
                // code behave alike.
                fragmenttabHost.setCurrentTabByTag(what == 201 ? "frag_2" : "frag_3");
            }
            EventTrigger eventTrigger = new EventTrigger();
            eventTrigger.setMessage(what == 201 ? 202 : 203);
            eventTrigger.setTriggerValue(value);
            RxBus.getInstance().post(eventTrigger);
        }
    }

    // ---------------- system config (written by CommUtils.getSystemConfig) ----------------

    public String getAllOrder() {
        // Order counts are kept as strings and read as "0" until a config has been stored.
        return mPreference.getSaveStringData("allOrder", "0");
    }

    public String getFinishOrder() {
        return mPreference.getSaveStringData("finishOrder", "0");
    }

    public String getUnpaidOrder() {
        return mPreference.getSaveStringData("unpaidOrder", "0");
    }

    public String getUndeliveryOrder() {
        return mPreference.getSaveStringData("undeliveryOrder", "0");
    }

    /** hours */
    public String getRefund_timeout() {
        return mPreference.getSaveStringData("refund_timeout", "0");
    }

    /** "1": 管家预订 is open */
    public String getIsOpenSubscribe() {
        // Defaults to "1", so the feature counts as open before any config arrives.
        return mPreference.getSaveStringData("isOpenSubscribe", "1");
    }

    /** The file name of the download URL known before the last config. */
    public String getDownloadurlPre() {
        return mPreference.getSaveStringData("p_downloadurlpre", "");
    }

    public String getDownloadurlCurrent() {
        // Read under the config's own key name rather than a "p_" key.
        return mPreference.getSaveStringData("app.update.android.download.url", "");
    }

    public boolean isQuitUpdate() {
        // Memory only; a new Session starts with false.
        return quitUpdate;
    }

    public void setQuitUpdate(boolean quitUpdate) {
        this.quitUpdate = quitUpdate;
    }

    // ---------------- pending jumps ----------------

    public boolean isAdvToCouponWebView() {
        // Each jump flag is memory only and starts false in every new Session.
        return advToCouponWebView;
    }

    public void setAdvToCouponWebView(boolean advToCouponWebView) {
        this.advToCouponWebView = advToCouponWebView;
    }

    public boolean isAdvToCouponWebViewProce() {
        return advToCouponWebViewProce;
    }

    public void setAdvToCouponWebViewProce(boolean advToCouponWebViewProce) {
        this.advToCouponWebViewProce = advToCouponWebViewProce;
    }

    public boolean isAdvToWebViewShopDetail() {
        return advToWebViewShopDetail;
    }

    public void setAdvToWebViewShopDetail(boolean advToWebViewShopDetail) {
        this.advToWebViewShopDetail = advToWebViewShopDetail;
    }

    public boolean isAdvToWebViewShopDetailProce() {
        return advToWebViewShopDetailProce;
    }

    public void setAdvToWebViewShopDetailProce(boolean advToWebViewShopDetailProce) {
        this.advToWebViewShopDetailProce = advToWebViewShopDetailProce;
    }

    public boolean isPushToMyCoupon() {
        return pushToMyCoupon;
    }

    public void setPushToMyCoupon(boolean pushToMyCoupon) {
        this.pushToMyCoupon = pushToMyCoupon;
    }

    public boolean isPushToMyCouponProce() {
        return pushToMyCouponProce;
    }

    public void setPushToMyCouponProce(boolean pushToMyCouponProce) {
        this.pushToMyCouponProce = pushToMyCouponProce;
    }

    public boolean isPushToOrderTimeLine() {
        return pushToOrderTimeLine;
    }

    public void setPushToOrderTimeLine(boolean pushToOrderTimeLine) {
        this.pushToOrderTimeLine = pushToOrderTimeLine;
    }

    public boolean isPushToOrderTimeLineProce() {
        return pushToOrderTimeLineProce;
    }

    public void setPushToOrderTimeLineProce(boolean pushToOrderTimeLineProce) {
        this.pushToOrderTimeLineProce = pushToOrderTimeLineProce;
    }
}
