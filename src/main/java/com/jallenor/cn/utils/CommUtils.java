/*
 * Holds static helpers shared by the screens: feedback, view setup, input checks, navigation, HTTP
 * failure handling, the delivery title, the local cart and the start-up requests. The failure
 * handlers turn a status code into a toast, a no-data or network-error view, or, on 401, a cleared
 * login plus the login screen. The delivery title is written to and read from PreferenceManager
 * under TITLE_KEYS. The cart helpers change the Session's cart and then call back an
 * AfterListener. getSystemConfig starts the start-up chain: it stores the host's prefixes in the
 * preferences and in Constants, posts a result code through the Session, and goes on to getToken
 * only on success; ClearAllOutData reruns it after wiping the old host's data.
 */
package com.jallenor.cn.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.listener.AfterListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.response.BaseResponse;
import com.jallenor.cn.response.CouponBean;
import com.jallenor.cn.response.DeliveryCommonBean;
import com.jallenor.cn.response.ShopGoodsBean;
import com.jallenor.cn.response.ShopGoodsEntity;
import com.jallenor.cn.response.Shuffling;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.ui.ErrorActivity;
import com.jallenor.cn.ui.FragmentClamour;
import com.jallenor.cn.ui.WebviewActivity;
import com.jallenor.cn.ui.coupon.CouponWebViewActivity;
import com.jallenor.cn.ui.delivery.DeliveryActivity;
import com.jallenor.cn.ui.shopcart.WebViewShopDetailActivity;
import com.jallenor.cn.ui.usercenter.LoginActivity;
import com.jallenor.cn.views.ProgressHUD;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mimerel.chiefsteward.R;

import org.apache.http.Header;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.UUID;

/**
 * 公共工具: toasts, the waiting dialog, the failure handling of the HTTP callbacks, navigation,
 * the delivery title, the local cart and the start-up requests.
 */
public final class CommUtils {

    /** The delivery-title preferences that handler_saveTitleSharedpreferences writes. */
    private static final String[] TITLE_KEYS = {"pref_title_deverid", "pref_title_deverparentid",
            "pref_title_deverlatitude", "pref_title_deverlongitude", "pref_title_devercity",
            "pref_title_devercityname", "pref_title_deverunitnumber", "pref_title_deverconsigneename",
            "pref_title_deversexuality", "pref_title_deverdistrict", "pre_title_deverdetailaddress",
            "pref_title_deverphonenumber", "pref_title_deverbussinesstime", "pref_title_deverdistance"};

    /**
     * Private, so the class, whose members are all static, cannot be instantiated from outside.
     */
    private CommUtils() {
    }

    // ---------------- feedback ----------------

    public static void displayToastShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void displayToastLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** Shows and returns the waiting dialog; checkDialog closes it. */
    public static ProgressHUD waitingDialog(Context context) {
        return ProgressHUD.show(context, "加载中...", true, null);
    }

    public static void checkDialog(Context context, ProgressHUD progressHUD) {
        // Dismisses only a dialog that is still showing, and not while its Activity is finishing;
        // a callback that arrives after the user left, or a second call for the same dialog, does
        // nothing.
        if (progressHUD != null && progressHUD.isShowing()
                && !(context instanceof Activity && ((Activity) context).isFinishing())) {
            progressHUD.dismiss();
        }
    }

    public static LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    /** px */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 隐藏软键盘 */
    public static void hideIM(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view or a missing input service skips the call instead of failing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setText(TextView textView, String text) {
        // Null and empty both set "", so callers may pass values straight from the Session or the
        // server.
        textView.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    public static void setTextMoney(TextView textView, String price) {
        textView.setText("¥" + price);
    }

    public static void setTextMoneyTotal(TextView textView, String totalPrice) {
        textView.setText("合计:¥" + totalPrice);
    }

    /** Two decimals; "" for null. */
    public static String DecimalFormat(BigDecimal value) {
        // The pattern 0.00 always gives two decimals and no grouping: 2.5 becomes "2.50" and
        // 1234.5 becomes "1234.50".
        return value == null ? "" : new java.text.DecimalFormat("0.00").format(value);
    }

    /** 市场价: "¥" and struck through. */
    public static void textViewYangJiao(Context context, TextView textView, String marketPrice) {
        textView.setText("¥" + marketPrice);
        textViewPain(textView);
    }

    /** 中划线 */
    public static void textViewPain(TextView textView) {
        // setFlags replaces all of the paint's flags with strike-through plus anti-aliasing,
        // dropping any other flags it had.
        textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    public static void setViewGone(View view) {
        view.setVisibility(View.GONE);
    }

    public static void setViewVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /** No highlight on a tapped row. */
    public static void setSelector(AbsListView listView) {
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Makes a list inside a scrolling parent as tall as all its rows. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        // Each row is built through the adapter and measured with 0 specs, which is MeasureSpec
        // UNSPECIFIED, so it reports its natural height.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: three rows of 100 px with a 2 px divider give 300 + 2 ×
        // 2 = 304 px.
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /** The pull labels of a refresh list. */
    public static void setIoading(PullToRefreshListView listView) {
        // (true, false) selects the pull-down header and (false, true) the pull-up footer, so the
        // first set of labels is for refresh and the second for load-more.
        ILoadingLayout startLoading = listView.getLoadingLayoutProxy(true, false);
        startLoading.setPullLabel("下拉刷新");
        startLoading.setRefreshingLabel("正在加载...");
        startLoading.setReleaseLabel("释放即可刷新");
        ILoadingLayout endLoading = listView.getLoadingLayoutProxy(false, true);
        endLoading.setPullLabel("上拉加载更多");
        endLoading.setRefreshingLabel("正在加载...");
        endLoading.setReleaseLabel("释放即可加载");
    }

    /** JavaScript and DOM storage on; isCache keeps the web cache, else pages always reload. */
    public static void SetWebView(Context context, Activity activity, WebView webView, boolean isCache) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // LOAD_DEFAULT lets cached pages be used as their HTTP headers allow; LOAD_NO_CACHE
        // fetches every page from the network.
        settings.setCacheMode(isCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
    }

    /** couponType 0 全场通用, 1 指定商品, 2 指定店铺 */
    public static void method_coupon(CouponBean couponBean, TextView textView) {
        // The type is compared as text; null or any value other than "1" and "2" falls through to
        // 全场通用.
        String couponType = couponBean.getCouponType();
        if (TextUtils.equals(couponType, "1")) {
            textView.setText("限指定商品使用");
        } else if (TextUtils.equals(couponType, "2")) {
            textView.setText("仅限" + couponBean.getShopName() + "使用");
        } else {
            textView.setText("全场通用");
        }
    }

    /** "0" 男, "1" 女 (AddAddressActivity) */
    public static String handler_sexuality(String sex) {
        // Any other value, null included, gives "", so no title is shown.
        if (TextUtils.equals(sex, "0")) {
            return "先生";
        } else if (TextUtils.equals(sex, "1")) {
            return "女士";
        }
        return "";
    }

    public static String handler_detailAddress(String flagContractor, String address) {
        // Null or empty parts are dropped rather than appended: (null, "3号楼") gives "3号楼".
        return (TextUtils.isEmpty(flagContractor) ? "" : flagContractor) + (TextUtils.isEmpty(address) ? "" : address);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The name is "" if the package lookup fails.
            return "";
        }
    }

    /** Also the version of the cart database (MydbHelper). */
    public static int getVersionCodeInt(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to 1 if the lookup fails.
            return 1;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, or no active network, counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 11 digits */
    public static boolean isMobileNumber(String phone) {
        // Only the length and the digits are checked, so "12345678901" is true here while
        // isMobileNO rejects it.
        return phone != null && phone.matches("\\d{11}");
    }

    /** A mainland mobile number: 1[3-9] and nine digits. */
    public static boolean isMobileNO(String phone) {
        // matches needs the whole string to fit: "13800000000" passes, while "12800000000" and any
        // 12-digit string do not.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    // ---------------- HTTP failures ----------------

    /**
     * 400 with code "-100" or "400": flag 0 toasts the error, 1 and 2 show it in the no-data view.
     * 401: the login is gone, so it is cleared and login opens (257 reloads the screens after it).
     * 500 is OnFailFiveHundred's.
     */
    public static void OnFailure(Activity activity, ErrorActivity errorActivity, int statusCode,
                                 JSONObject errorResponse, int flag, int imageId, String defaultMsg) {
        // 401 is handled first and ignores errorResponse; a 400 without a body, and every other
        // status, does nothing here.
        if (statusCode == 401) {
            ClearLoginOutData(activity);
            intentToLogin(activity, 257);
        } else if (statusCode == 400 && errorResponse != null) {
            OnFailureFourHundredActivity(activity, errorActivity, errorResponse, flag, imageId, defaultMsg);
        }
    }

    public static void OnFailureFourHundredActivity(Activity activity, ErrorActivity errorActivity,
                                                    JSONObject errorResponse, int flag, int imageId, String defaultMsg) {
        // null means the body's code is neither "-100" nor "400", and then nothing is shown at
        // all.
        String error = getFourHundredError(errorResponse);
        if (error == null) {
            return;
        }
        // Flag 0 toasts; any other flag goes to the no-data view with imageId.
        if (flag == 0) {
            toastErrorOrDefault(activity, error, defaultMsg);
        } else {
            checkCurrently(errorActivity, imageId, error, defaultMsg);
        }
    }

    public static void OnFailureFragment(Context context, FragmentClamour fragment, int statusCode,
                                         JSONObject errorResponse, int flag, int imageId, String defaultMsg) {
        if (statusCode == 401) {
            // The context is cast to Activity, so a 401 handled here needs an Activity context.
            ClearLoginOutData((Activity) context);
            intentToLogin((Activity) context, 257);
        } else if (statusCode == 400 && errorResponse != null) {
            String error = getFourHundredError(errorResponse);
            if (error == null) {
                return;
            }
            if (flag == 0) {
                toastErrorOrDefault(context, error, defaultMsg);
            } else {
                checkCurrently(fragment, imageId, error, defaultMsg);
            }
        }
    }

    /** The error text of a "-100" or "400" answer ("" when it has none), else null. */
    private static String getFourHundredError(JSONObject errorResponse) {
        SingleObjectTools tools = SingleObjectTools.getSingleObject(errorResponse.toString());
        // A null parse result or an unlisted code returns null; a listed code with no error text
        // returns "", which callers replace with their default message.
        if (tools != null && (TextUtils.equals(tools.getCode(), "-100") || TextUtils.equals(tools.getCode(), "400"))) {
            return tools.getError() == null ? "" : tools.getError();
        }
        return null;
    }

    private static void toastErrorOrDefault(Context context, String error, String defaultMsg) {
        // The server's text wins; if both it and defaultMsg are empty, no toast appears.
        String message = TextUtils.isEmpty(error) ? defaultMsg : error;
        if (!TextUtils.isEmpty(message)) {
            displayToastShort(context, message);
        }
    }

    /** 500: the network-error view with its retry button. */
    public static void OnFailFiveHundred(ErrorActivity errorActivity, int statusCode) {
        // Any status but 500 is ignored.
        if (statusCode == 500) {
            errorActivity.netWorkError();
        }
    }

    public static void OnFailFiveHundredFragment(FragmentClamour fragment, int statusCode) {
        if (statusCode == 500) {
            fragment.netWorkError();
        }
    }

    /** The no-data view with the server's message, or defaultMessage. */
    public static void checkCurrently(ErrorActivity errorActivity, int imageId, String errorMessage, String defaultMessage) {
        errorActivity.fillNullDataView(TextUtils.isEmpty(errorMessage) ? defaultMessage : errorMessage, imageId);
    }

    public static void checkCurrently(FragmentClamour fragment, int imageId, String errorMessage, String defaultMessage) {
        fragment.fillNullDataView(TextUtils.isEmpty(errorMessage) ? defaultMessage : errorMessage, imageId);
    }

    /** A failure that took longer than the connect time-out. */
    public static void timeOutHandler(Context context, long timeStart) {
        // The milliseconds elapsed since timeStart are compared with the client's connect
        // time-out: with 10000 ms, a failure 12000 ms after the start toasts and one after 3000 ms
        // does not.
        if (System.currentTimeMillis() - timeStart > HttpUtil.getClient().getConnectTimeout()) {
            displayToastShort(context, "连接超时，请稍后重试");
        }
    }

    // ---------------- navigation ----------------

    /** LoginActivity posts EventLogin(indexFlag) after the login. */
    public static void intentToLogin(Activity activity, int indexFlag) {
        // Every login launch in this class goes through CouponWebViewActivity.intentToLogin, with
        // the flag passed on unchanged.
        CouponWebViewActivity.intentToLogin(activity, indexFlag);
    }

    /** The address picker on the tab last chosen; HomeTabActivity takes the result (206). */
    public static void MethodIntentToDelivery(Activity activity) {
        Intent intent = new Intent(activity, DeliveryActivity.class);
        // The tab last chosen is read with default 0 when none was ever saved.
        intent.putExtra("pref_title_devertype_flag",
                PreferenceManager.getInstance().getSaveIntData("pref_title_devertype_flag", 0));
        activity.startActivityForResult(intent, 206);
    }

    /** trigger 0: home address (the home tab reloads), 1: store (setShopid already told the tabs). */
    public static void commonTitleAndRefreshHomeFragment(int trigger, Activity activity, DeliveryCommonBean bean) {
        // The title is saved before the result is set, so the caller that reads trigger in
        // onActivityResult already finds the new address in the preferences.
        handler_saveTitleSharedpreferences(bean);
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("trigger", trigger));
        activity.finish();
    }

    public static void intentToDetail(Activity activity, ShopGoodsBean shopGoodsBean, String jumpFrom) {
        Intent intent = new Intent(activity, WebViewShopDetailActivity.class);
        intent.putExtra("shopgood_bean", shopGoodsBean);
        intent.putExtra("extra_jumpfrom_where", jumpFrom);
        activity.startActivity(intent);
    }

    /** 特卖 */
    public static void Method_teMai(String appLink, Activity activity) {
        Intent intent = new Intent(activity, CouponWebViewActivity.class);
        // Flag 1 with the app link; IntentToBanner uses flag 3, with no link, for the coupon page.
        intent.putExtra("extra_webview_flag", 1);
        intent.putExtra("extra_temai_applink", appLink);
        activity.startActivity(intent);
    }

    /** A banner or the ad: scrollType 1 the coupon page, 2 the goods detail, else its web page. */
    public static void IntentToBanner(int from, Shuffling shuffling, Context context, Activity activity) {
        int scrollType = shuffling.getScrollType();
        String value = shuffling.getScrollValue();
        if (scrollType == 1) {
            Intent intent = new Intent(activity, CouponWebViewActivity.class);
            intent.putExtra("extra_webview_flag", 3);
            activity.startActivity(intent);
        } else if (scrollType == 2) {
            // Only the product id is filled in; the detail screen gets an otherwise empty bean and
            // an empty jumpFrom.
            ShopGoodsBean shopGoodsBean = new ShopGoodsBean();
            shopGoodsBean.setProductId(value);
            intentToDetail(activity, shopGoodsBean, "");
        } else if (!TextUtils.isEmpty(value)) {
            Intent intent = new Intent(activity, WebviewActivity.class);
            intent.putExtra("webviewrequestFlag", "isjumpfrom_morehome");
            intent.putExtra("extra_has_applink", value);
            intent.putExtra("extra_has_applink_title", "");
            activity.startActivity(intent);
        }
    }

    public static Intent callThePhoneNum(String phoneNumber) {
        // ACTION_CALL dials at once and needs the CALL_PHONE permission; the intent is returned
        // for the caller to start.
        return new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
    }

    /** The last of several numbers in a shop's phone text, e.g. "010-1234567/13800000000". */
    public static String getLastNumber(String phone) {
        // Separators are /, commas, 、 and semicolons in either width, and a run of them counts as
        // one: "010-1234567，，13800000000 " splits into two parts and returns "13800000000"; a text
        // without a separator comes back whole, trimmed.
        String[] numbers = phone.split("[/,，、;；]+");
        return numbers[numbers.length - 1].trim();
    }

    // ---------------- delivery title ----------------

    public static void handler_saveTitleSharedpreferences(DeliveryCommonBean bean) {
        // values must stay in the same order as TITLE_KEYS, since entry i is saved under key i; a
        // null field is stored as "".
        String[] values = {bean.getDeverID(), bean.getDeverParentID(), bean.getDeverLatitude(),
                bean.getDeverLongitude(), bean.getDeverCity(), bean.getDeverCityName(),
                bean.getDeverUnitNumber(), bean.getDeverConsigneeName(), bean.getDeverSexuality(),
                bean.getDeverDistrict(), bean.getDeverDetailAddress(), bean.getDeverPhoneNumber(),
                bean.getDeverBussinessTime(), bean.getDeverDistance()};
        for (int i = 0; i < TITLE_KEYS.length; i++) {
            PreferenceManager.getInstance().saveData(TITLE_KEYS[i], values[i] == null ? "" : values[i]);
        }
    }

    public static void handler_clearTitleSharedPreferences() {
        // Removes exactly the keys that the save writes, so nothing of an old address survives.
        for (String key : TITLE_KEYS) {
            PreferenceManager.getInstance().remove(key);
        }
    }

    /** The store's name for 到店自提, else the place (district and unit). */
    public static void fill_title(Activity activity, TextView textView) {
        PreferenceManager preference = PreferenceManager.getInstance();
        Session session = Session.get(activity);
        String title;
        // The store name is used only for delivery type 1 while isLocation_logic is false;
        // otherwise district then unit, so "朝阳区" and "3号楼" give "朝阳区3号楼". An empty result shows
        // 请选择收货地址.
        if (session.getDeliveryType() == 1 && !session.isLocation_logic()) {
            title = preference.getSaveStringData("pref_title_deverconsigneename", "");
        } else {
            title = preference.getSaveStringData("pref_title_deverdistrict", "")
                    + preference.getSaveStringData("pref_title_deverunitnumber", "");
        }
        textView.setText(TextUtils.isEmpty(title) ? "请选择收货地址" : title);
    }

    /** state 0 locating, 1 failed */
    public static void handler_locationTitle(Activity activity, TextView textView, int state) {
        // Any state other than 0 shows 定位失败.
        textView.setText(state == 0 ? "定位中..." : "定位失败");
    }

    public static void unHandler_title(String title, Activity activity, TextView textView) {
        textView.setText(title);
    }

    /** Registers the cart tab's badge with the session and draws the count. */
    public static void fill_textViewTotalNumber(Activity activity, Session session, TextView textView) {
        session.setTextViewNumber(textView);
        int counter = session.getTotalNumber();
        // A count of 0 or less leaves the badge's visibility as it was; from 100 up it reads
        // "99+", so 100 and 250 both show "99+".
        if (counter > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setBackgroundResource(R.drawable.shoppingcaricon);
            textView.setText(counter >= 100 ? "99+" : String.valueOf(counter));
        }
    }

    // ---------------- local cart ----------------

    /** One more piece, up to the stock; then the badge and the listener. */
    public static void MethodAddListener(Context context, String productId, int isBigShopProduct, int storeNumber,
                                         Session session, AfterListener listener) {
        ShopGoodsEntity entity = session.getShopCartEntity(productId);
        int number = entity == null ? 0 : entity.getNumber();
        // A missing entry counts as 0. With storeNumber 3 and 3 already in the cart, the toast
        // appears and nothing changes; a storeNumber of 0 blocks even the first piece.
        if (number >= storeNumber) {
            displayToastShort(context, "该商品最大库存为" + storeNumber);
            return;
        }
        // The first piece inserts a new entry of 1; later pieces update the stored count in place.
        if (entity == null) {
            entity = new ShopGoodsEntity();
            entity.setProductid(productId);
            entity.setNumber(1);
            entity.setIsbigshopproduct(isBigShopProduct);
            session.insertShopCar(entity, context);
        } else {
            entity.setNumber(number + 1);
            session.updateShopCar(entity, false, context);
        }
        // Runs after the cart write and before the listener, so the listener sees the session as
        // it is after this piece.
        session.setTotalNumber(session.getTotalNumber());
        listener.afterListener(session);
    }

    /** One piece less; the last one leaves the cart. */
    public static void MethodRemoveListener(Context context, String productId, Session session, AfterListener listener) {
        ShopGoodsEntity entity = session.getShopCartEntity(productId);
        // A product that is not in the cart is ignored, and the listener is not called.
        if (entity == null) {
            return;
        }
        // Above 1 the count drops by one; at 1 the whole entry is deleted rather than kept at 0.
        if (entity.getNumber() > 1) {
            entity.setNumber(entity.getNumber() - 1);
            session.updateShopCar(entity, false, context);
        } else {
            session.deleteShopCart(productId, context);
        }
        session.setTotalNumber(session.getTotalNumber());
        listener.afterListener(session);
    }

    // ---------------- login data ----------------

    /** Another user logged in: the previous user's cart goes. */
    public static void SwitchUserPhone(Activity activity) {
        Session.get(activity).deleteShopCarAll(true);
    }

    /** The login is over (401 or logout). The phone stays, so SwitchUserPhone can tell users apart. */
    public static void ClearLoginOutData(Activity activity) {
        Session session = Session.get(activity);
        // Only the login state and profile fields are reset; the cart, the delivery title and
        // P_token stay.
        session.setLogin(false);
        session.setCustomerId("");
        session.setNickName("");
        session.setPhotoUrl("");
        session.setUploadDeviceToken(false);
    }

    /** After the host switch: everything of the old host goes and the config is asked again. */
    public static void ClearAllOutData(Activity activity) {
        Session session = Session.get(activity);
        // Order matters: the removals run before getSystemConfig, whose success writes the new
        // host's prefixes to the same keys; if it were called first, the new values would be
        // wiped.
        ClearLoginOutData(activity);
        PreferenceManager preference = PreferenceManager.getInstance();
        preference.remove("public_url_prefix");
        preference.remove("need_login_url_common_prefix");
        preference.remove("need_login_url_security_prefix");
        preference.remove("P_token");
        handler_clearTitleSharedPreferences();
        session.setShopid("", "", true);
        getSystemConfig(activity, session);
    }

    // ---------------- start-up ----------------

    /** AboutMeActivity's host switch, stored under "key": true is the official host. */
    public static void judgeBackDoor(Context context, Session session) {
        // The stored value must be a Boolean, as the cast requires; when nothing is stored the
        // default is true.
        Constants.getInstance().setDebug((Boolean) SharePreferecesUtils.getData(context, "key", true));
    }

    /**
     * Asks the host for the URL prefixes and the app's settings. The prefixes go to the prefs and
     * to Constants (which read the prefs only when made), then the tabs load on MainDatasEvent
     * 226; 229 tells them it failed. Then the device asks for its userToken (sent by HttpUtil).
     */
    public static void getSystemConfig(final Context context, final Session session) {
        HttpUtil.sendNoParamsGet(context, Constants.getInstance().getSystemConfig(), new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // A non-200 code or a missing data object counts as failure, just like a transport
                // error, and 229 is posted.
                if (!TextUtils.equals(response.optString("code"), "200") || data == null) {
                    session.postMainDatas(229);
                    return;
                }
                PreferenceManager preference = PreferenceManager.getInstance();
                String[] keys = {"public_url_prefix", "need_login_url_common_prefix", "need_login_url_security_prefix",
                        "allOrder", "finishOrder", "unpaidOrder", "undeliveryOrder", "refund_timeout", "isOpenSubscribe"};
                for (String key : keys) {
                    // Only keys present in data are overwritten, so an absent key keeps the value
                    // already stored, or stays unset after ClearAllOutData.
                    if (data.has(key)) {
                        preference.saveData(key, data.optString(key));
                    }
                }
                String url = "app.update.android.download.url";
                // Before the new download URL is saved, the last path part of the previous one is
                // kept as p_downloadurlpre: "a/b/c.apk" gives "c.apk", a value without a slash is
                // kept whole, and nothing stored gives "".
                String urlPre = preference.getSaveStringData(url, "");
                preference.saveData("p_downloadurlpre", urlPre.substring(urlPre.lastIndexOf("/") + 1));
                preference.saveData(url, data.optString(url));
                Constants constants = Constants.getInstance();
                // Constants is fed from the preferences just written rather than from data, so a
                // prefix missing from this answer falls back to the stored one.
                constants.setPublic_url_prefix(preference.getSaveStringData(keys[0], ""));
                constants.setNeed_login_url_common_prefix(preference.getSaveStringData(keys[1], ""));
                constants.setNeed_login_url_security_prefix(preference.getSaveStringData(keys[2], ""));
                // 226 is posted before the token request starts, so loading does not wait for the
                // token.
                session.postMainDatas(226);
                // getToken runs only on this success path, after Constants has the new prefixes.
                getToken(context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                session.postMainDatas(229);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                session.postMainDatas(229);
            }
        });
    }

    /** "user/token/" + this device's id (made once, kept as "p_uuid"); the answer's customerToken is "P_token". */
    private static void getToken(Context context) {
        final PreferenceManager preference = PreferenceManager.getInstance();
        String uuid = preference.getSaveStringData("p_uuid", "");
        // The id is made once and reused, so the device asks with the same id on every start.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            preference.saveData("p_uuid", uuid);
        }
        HttpUtil.sendNoParamsGet(context, Constants.getInstance().getToken() + uuid, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseResponse token = new Gson().fromJson(response.toString(), BaseResponse.class);
                // An empty or missing customerToken leaves the stored token in place; failures are
                // not overridden here, so they leave it too.
                if (token != null && !TextUtils.isEmpty(token.customerToken)) {
                    preference.saveData("P_token", token.customerToken);
                }
            }
        });
    }
}
