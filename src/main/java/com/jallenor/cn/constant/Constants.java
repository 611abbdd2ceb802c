/*
 * Holds the app's storage paths and builds its server endpoint URLs by appending a fixed path to
 * one of three base prefixes: a public one, a common one for logged-in calls, and a security one
 * used by the two pay/wechat builders. init(Context) creates the single instance, and
 * getInstance() returns it but throws until init has run. Each prefix can be set at runtime. When
 * a builder finds its prefix empty, it first copies in the value read from PreferenceManager under
 * the matching key when the instance was built. Only getSystemConfig ignores the prefixes and
 * picks between the two constant hosts by the debug flag.
 */
package com.jallenor.cn.constant;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.jallenor.cn.listener.PreferenceManager;

public class Constants {

    /**
     * Resolved once when the class loads, by joining the external storage root with the folder
     * name, so it keeps that value for the life of the process.
     */
    public static final String APP_DATA_PATH = Environment
            .getExternalStorageDirectory() + "/JalleNorZone";

    /**
     * A relative segment with a slash on both sides, so it can sit between a base directory and a
     * file name without adding separators.
     */
    public static final String DOWNLOADAPP = "/downloadapp/";

    /**
     * A relative segment with slashes on both ends, in the same form as DOWNLOADAPP.
     */
    public static final String PIC_DIR = "/JalleNorPicture/";

    // wx app id
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    // 测试的域名
    public static final String NOTNEED_LOGIN_TEST = "https://test.api.shop.example/v1/";
    // 正式的域名
    public static final String NOTNEED_LOGIN_OFFICIAL = "https://api.shop.example/v1/";

    /**
     * The in-memory base prefixes start empty and stay empty until a setter is called or the
     * matching fill_ method copies in the stored fallback. An empty value is what triggers that
     * fallback.
     */
    private String public_url_prefix = "";
    private String need_login_url_common_prefix = "";
    private String need_login_url_security_prefix = "";

    /**
     * These snapshots of the stored prefixes default to an empty string and are read only while
     * the instance is built, so this instance never sees a preference written later.
     * PreferenceManager must already be usable when init is called.
     */
    private String public_url_prefix_p = PreferenceManager.getInstance()
            .getSaveStringData("public_url_prefix", "");
    private String need_login_url_common_prefix_p = PreferenceManager
            .getInstance().getSaveStringData(
                    "need_login_url_common_prefix", "");
    private String need_login_url_security_prefix_p = PreferenceManager
            .getInstance().getSaveStringData(
                    "need_login_url_security_prefix", "");

    /**
     * Starts true; getSystemConfig is its only reader here.
     */
    private boolean isDebug = true;

    public String getSystemConfig() {
        // The host comes from the two constants, not from a prefix field. True gives
        // NOTNEED_LOGIN_OFFICIAL and false gives NOTNEED_LOGIN_TEST, so with the default flag the
        // result is NOTNEED_LOGIN_OFFICIAL followed by app/systemConfig/getSystemConfig.
        String url = isDebug() ? NOTNEED_LOGIN_OFFICIAL
                : NOTNEED_LOGIN_TEST;
        url += "app/systemConfig/getSystemConfig";
        return url;
    }

    public boolean isDebug() {
        return isDebug;
    }

    /**
     * Only getSystemConfig calls made after this see the change; strings already returned keep the
     * old host.
     */
    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    /**
     * Returns the field as it stands, without the preference fallback. Before any setter or public
     * builder has run it is empty, even when a prefix is stored.
     */
    public String getPublic_url_prefix() {
        return public_url_prefix;
    }

    /**
     * A non-empty value wins over the stored prefix for every public builder called afterwards.
     * Passing null or an empty string lets the next builder copy the stored value back in.
     */
    public void setPublic_url_prefix(String public_url_prefix) {
        this.public_url_prefix = public_url_prefix;
    }

    /**
     * Like getPublic_url_prefix, this skips the fallback and can return empty before any logged-in
     * builder has run.
     */
    public String getNeed_login_url_common_prefix() {
        return need_login_url_common_prefix;
    }

    public void setNeed_login_url_common_prefix(
            String need_login_url_common_prefix) {
        this.need_login_url_common_prefix = need_login_url_common_prefix;
    }

    public String getNeed_login_url_security_prefix() {
        return need_login_url_security_prefix;
    }

    /**
     * Only getPrePayOrder and getOrderStates read the value set here.
     */
    public void setNeed_login_url_security_prefix(
            String need_login_url_security_prefix) {
        this.need_login_url_security_prefix = need_login_url_security_prefix;
    }

    /**
     * Re-reads the same three preference keys into the snapshot fields after the field
     * initializers have run. It is private, so init is the only way to create an instance.
     */
    private Constants(Context mContext) {
        public_url_prefix_p = PreferenceManager.getInstance()
                .getSaveStringData("public_url_prefix", "");
        need_login_url_common_prefix_p = PreferenceManager.getInstance()
                .getSaveStringData("need_login_url_common_prefix", "");
        need_login_url_security_prefix_p = PreferenceManager.getInstance()
                .getSaveStringData("need_login_url_security_prefix", "");
    }

    /**
     * Every public-prefix builder fills the prefix, then appends its path with no separator. If
     * the stored prefix is a string P, the result is P followed by user/token/, so P must end with
     * a slash. If both are empty, only user/token/ comes back.
     */
    public String getToken() {
        fill_public_url_prefix();
        return public_url_prefix + "user/token/";
    }

    public String getSecurityCode() {
        fill_public_url_prefix();
        return public_url_prefix + "user/securityCode/";
    }

    public String getLogin() {
        fill_public_url_prefix();
        return public_url_prefix + "user/login";
    }

    public String getBanners() {
        fill_public_url_prefix();
        return public_url_prefix + "app/home/getBanners";
    }

    public String getPromotionList() {
        fill_public_url_prefix();
        return public_url_prefix + "app/home/getPromotionList/";
    }

    public String getTeMai() {
        fill_public_url_prefix();
        return public_url_prefix + "app/promotion/getPromotionProductList/";
    }

    public String getHomeProductList() {
        fill_public_url_prefix();
        return public_url_prefix + "app/home/getHomeProductList/";
    }

    public String getHomeCategory() {
        fill_public_url_prefix();
        return public_url_prefix + "v210/app/home/category/getHomeCategory";
    }

    public String getShopinfo() {
        fill_public_url_prefix();
        return public_url_prefix + "app/lbs/getShopinfo";
    }

    public String getCityList() {
        fill_public_url_prefix();
        return public_url_prefix + "app/city/cityList";
    }

    public String getShopinfoList() {
        fill_public_url_prefix();
        return public_url_prefix + "app/lbs/getShopinfoList";
    }

    public String getCategoryForStore() {
        fill_public_url_prefix();
        return public_url_prefix + "v210/shopProCategory/getCategoryForStore/";
    }

    public String getShopProductinfoList() {
        fill_public_url_prefix();
        return public_url_prefix + "v210/shopProductInfo/getPageList";
    }

    public String getCategoryLevelOneList() {
        fill_public_url_prefix();
        return public_url_prefix
                + "app/shopProCategory/getCategoryLevelOneList/";
    }

    public String getCategoryLevelTwoList() {
        fill_public_url_prefix();
        return public_url_prefix
                + "app/shopProCategory/getCategoryLevelTwoList/";

    }

    public String getParentShopProductList() {
        fill_public_url_prefix();
        return public_url_prefix
                + "app/shopProductinfo/getParentShopProductList/";
    }

    /**
     * Logged-in builders follow the same pattern with the common prefix and its own stored
     * fallback. The public prefix is not consulted here.
     */
    public String getAddressList() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "acceptAddress/addressList/";
    }

    public String getAcceptAddress() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "acceptAddress";
    }

    /**
     * Same acceptAddress stem as getAcceptAddress, but with a trailing slash.
     */
    public String deleteAcceptAddress() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "acceptAddress/";
    }

    public String getCustomerCouponListV2() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "v210/coupon/getCustomerCouponList/";
    }

    public String getCouponStatus() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "v213/coupon/getCouponStatus";
    }

    public String getOffLineCoupon() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "coupon/saveOffLineCoupon";
    }

    /**
     * One of only two builders that use the security prefix. getWechat appends the same
     * pay/wechat/prePayOrder/ path to the common prefix, so the two URLs match only when both
     * prefixes are equal.
     */
    public String getPrePayOrder() {
        fill_need_login_url_security_prefix();
        return need_login_url_security_prefix
                + "pay/wechat/prePayOrder/";
    }

    public String getOrderStates() {
        fill_need_login_url_security_prefix();
        return need_login_url_security_prefix
                + "pay/wechat/orderStates/";
    }

    /**
     * Cart and delivery checks use the public prefix, while billing and every order URL below use
     * the common prefix.
     */
    public String getShopCart() {
        fill_public_url_prefix();
        return public_url_prefix + "app/cart";
    }

    public String getCheckDeliveries() {
        fill_public_url_prefix();
        return public_url_prefix + "app/cart/checkDeliveries";
    }

    public String getBilling() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "cart/billing";
    }

    public String getOrder() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "order";
    }

    public String getOrderList() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "order/orderList/";
    }

    /**
     * The bare order/ stem, shared as a head by the longer order paths around it.
     */
    public String getOrderListRefresh() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "order/";
    }

    public String getTimeLine() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "order/timeline/";
    }

    public String getOrderDetail() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "order/detail/";
    }

    public String getPayPage() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "order/payPage";
    }

    public String getTabList() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "order/tabList";
    }

    public String getOrderServiceList() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "v213/order/service/list";
    }

    public String serviceApplay() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "v213/order/service/apply";
    }

    public String getLoginOut() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "user/logout";
    }

    public String getPayToken() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "pay/payToken";
    }

    /**
     * Same orderStates/ tail as getOrderStates, but without the wechat segment and under the
     * common prefix.
     */
    public String getOrderStateResult() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "pay/orderStates/";
    }

    public String getAlipayInfo() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "pay/alipay/payInfo/";
    }

    public String getWechat() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "pay/wechat/prePayOrder/";
    }

    public String getProductinfoDetailsPage() {
        fill_public_url_prefix();
        return public_url_prefix
                + "app/shopProductinfo/gotoProductinfoDetailsPage/";
    }

    public String getProblemPage() {
        fill_public_url_prefix();
        return public_url_prefix + "app/problem/gotoProblemPage";
    }

    public String gotoFeedBackPage() {
        fill_public_url_prefix();
        return public_url_prefix + "app/suggest/gotoFeedBackPage";
    }

    public String getCouponUseRulePage() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "coupon/gotoCouponUseRulePage";
    }

    public String getCouponPage() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "v210/coupon/gotoCouponPage";
    }

    public String getSpecialProductsPage() {
        fill_public_url_prefix();
        return public_url_prefix
                + "app/promotion/gotoSpecialProductsPage/";
    }

    public String getSearchProductList() {
        fill_public_url_prefix();
        return public_url_prefix + "app/search/getProductList";
    }

    /**
     * Differs from getSearchProductList only by the v201 segment after app/.
     */
    public String getSearchProductList201() {
        fill_public_url_prefix();
        return public_url_prefix + "app/v201/search/getProductList";
    }

    public String customerDevice() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "user/device";
    }

    /**
     * 社交账号登录信息注册入库
     */
    public String socialLogin() {
        // Social sign-in, phone binding and the password and code calls below all use the public
        // prefix. Listing, binding and unbinding social accounts further down use the common
        // prefix.
        fill_public_url_prefix();
        return public_url_prefix + "social/socialLogin";
    }

    /**
     * 帐号未注册时绑定手机号完成注册
     */
    public String bindPhone() {
        fill_public_url_prefix();
        return public_url_prefix + "social/bindPhone";
    }

    /**
     * 忘记密码
     */
    public String forgotPassword() {
        fill_public_url_prefix();
        return public_url_prefix + "user/forgotPassword";
    }

    /**
     * 发送验证码
     */
    public String forgotCode() {
        fill_public_url_prefix();
        return public_url_prefix + "user/forgotCode";
    }

    /**
     * 校验验证码
     */
    public String forgotCodeValid() {
        // Builds exactly the same URL as forgotCode().
        fill_public_url_prefix();
        return public_url_prefix + "user/forgotCode";
    }

    /**
     * 登录(密码)
     */
    public String loginByPassword() {
        fill_public_url_prefix();
        return public_url_prefix + "user/loginByPassword";
    }

    /**
     * 检查验证码是否输入正确
     */
    public String checkCode() {
        fill_public_url_prefix();
        return public_url_prefix + "user/checkCode";
    }

    /**
     * 重置密码
     */
    public String resetPassword() {
        fill_public_url_prefix();
        return public_url_prefix + "user/resetPassword";
    }

    /**
     * 获取第三方账号绑定列表
     */
    public String bindedSocialPlatform() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "social/bindedSocialPlatform";
    }

    /**
     * 社交账号绑定手机号
     */
    public String social() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "social";
    }

    /**
     * 解除社交账号绑定
     */
    public String unsocial() {
        // Builds exactly the same URL as social().
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "social";
    }

    /**
     * 钱包首页
     */
    public String walletHome() {
        // Every wallet URL, including recharge and password further down, uses the common prefix
        // under pay/wallet.
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "pay/wallet/app/home";
    }

    /**
     * 钱包支付
     */
    public String walletPay() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "pay/wallet/pay";
    }

    /**
     * 钱包校验
     */
    public String walletCheck() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "pay/wallet/check";
    }

    public String getAdImage() {
        fill_public_url_prefix();
        return public_url_prefix + "v210/app/home/getAdImage";
    }

    /**
     * 充值
     */
    public String walletRecharge() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "pay/wallet/app/card";
    }

    /**
     * 钱包密码
     */
    public String walletPassword() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "pay/wallet/app/password";
    }

    /**
     * 获取首页的广告图片
     */
    public String getHomeAdPicture() {
        fill_public_url_prefix();
        return public_url_prefix + "v210/app/home/ad/getHomeAdPicture";
    }

    /**
     * 更新用户信息
     */
    public String updateCustomer() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix + "v210/customer/updateCustomer";
    }

    /**
     * 更新头像
     */
    public String uploadPhotoUrl() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix +"v210/customer/uploadPhotoUrl";
    }

    /**
     * 获取商品收藏列表
     */
    public String getCollectionProductList() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix
                + "app/collectionProduct/getCollectionProductList";
    }


    /**
     * 删除商品收藏列表
     */
    public String deleteCollectionProductList() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix
                + "app/collectionProduct/deleteCollectionProductList";
    }

    /**
     * 获取优惠券分享链接
     */
    public String getCouponShareUrl() {
        fill_need_login_url_common_prefix();
        return need_login_url_common_prefix
                + "coupon/getCouponShareUrl";
    }

    /**
     * 预申请退换货
     */
    public String preAppllay() {
        fill_need_login_url_common_prefix();
        // Sits beside service/list and service/apply under the v213/order/service path.
        return need_login_url_common_prefix +"v213/order/service/preApply";
    }
    /**
     * Set once by init and kept for the life of the process. getInstance relies on it being
     * non-null.
     */
    private static Constants mInstance;

    /**
     * The method is synchronized and checks for null, so only the first call builds the instance.
     * Later calls, with any context, leave it unchanged.
     */
    public static synchronized void init(Context mContext) {
        if (mInstance == null) {
            mInstance = new Constants(mContext);
        }
    }

    /**
     * Throws a RuntimeException rather than returning null when init has not run, so a missing
     * init shows up at the first lookup.
     */
    public static synchronized Constants getInstance() {
        if (mInstance == null) {
            throw new RuntimeException(
                    "please init first!");
        } else {
            return mInstance;
        }
    }

    // Falls back to the prefix stored in preferences when none has been set
    private void fill_public_url_prefix() {
        // TextUtils.isEmpty counts both null and an empty string as empty. Once copied, a
        // non-empty prefix stays until a setter replaces it. If the snapshot is also empty, the
        // field stays empty and is checked again on the next call.
        if (TextUtils.isEmpty(this.public_url_prefix)) {
            this.public_url_prefix = public_url_prefix_p;
        }
    }

    /**
     * The same fallback for the common prefix of logged-in URLs, using its own snapshot.
     */
    private void fill_need_login_url_common_prefix() {
        if (TextUtils.isEmpty(this.need_login_url_common_prefix)) {
            this.need_login_url_common_prefix = need_login_url_common_prefix_p;
        }
    }

    /**
     * The same fallback for the security prefix, reached only from getPrePayOrder and
     * getOrderStates.
     */
    private void fill_need_login_url_security_prefix() {
        if (TextUtils.isEmpty(this.need_login_url_security_prefix)) {
            this.need_login_url_security_prefix = need_login_url_security_prefix_p;
        }
    }

}
