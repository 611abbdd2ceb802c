/*
 * Holds the app's shared fixed values in one interface. These are integer codes that tag activity
 * results, permission requests, handler messages and bus events; string keys for intent extras,
 * preferences, broadcasts and configuration; and fixed user-facing Chinese text. Every field is
 * implicitly public, static and final, and each is a compile-time constant, so its value is copied
 * into the code that reads it. Changing one therefore means rebuilding every user. Integer codes
 * are matched by plain equality, so any two codes that reach the same receiver must keep different
 * values.
 */
package com.jallenor.cn.constant;

/**
 * A class that implements this interface can use these names without a prefix. Any other class
 * reads them as ConstantApi.NAME.
 */
public interface ConstantApi {
    /**
     * From here through RESULT_RESFRESH_STORE the codes climb by one from 200, with gaps at 201
     * and 215. Further down, HANDLER_WHAT_TABHOST_TIMESPEED takes 201, so check a new code against
     * the whole file and not just this run.
     */
    int NEEDPERMISSIONS = 200;
    int MORE_TIMESPEED = 202;
    int MORE_NEXTDAY = 203;
    int MORE_WEBVIEW = 204;
    int RESULT_ADDRESS_EDIT = 205;
    String RESULT_ADDRESS_STRING = "result_address";
    int RESULT_HOME_TAB_TITLE = 206;
    String RESULT_HOME_TAB_TITLE_STRING = "resulttitle_string";
    String RESULT_EDITORADD_ADDRESS = "result__editoradd_address";
    int RESULT_ADDRESS_LOCATION = 207;
    int GO_HOME = 208;
    int GO_GUIDE = 209;
    int RESULT_POI_SEARCH = 210;
    int NOTIFYDATASET_CHANGED_HOME = 211;
    int RESULT_COUPON_SELECT = 212;
    int RESULT_SHOPADDRESS_CODE = 213;
    int UPDATE_INFO_ADD = 214;
    int LOCATION_CITY = 216;
    int ICON_DELIVERY = 217;
    int ICON_COUPON = 218;
    int ICON_ORDER = 219;
    int GETSHOPINFO = 220;
    int HANDLER_STORE_LOCATION = 221;
    int RESULT_ADDRESS_REFRESH= 222;
    int ICON_CURRENTLY = 223;
    int RESULT_RESFRESH_STORE = 224;
    int COUPON_BUNDLE_REFRESH = 225;
    int MAINDATASEVENT = 226;
    int HANDLER_WHAT_TABHOST_SHOPCART = 227;
    int ADAPTEREVENT = 228;
    int MAINDATASEVENTFAILSYSTEMCONFIG = 229;
    int EVENT_LOGIN_DELIVERY = 230;
    /**
     * The four sub-codes are the parent code 230 followed by one more digit: 230 × 10 + 1 = 2301
     * for the home case, up to 2304 for the cart's settle button. This keeps them apart from the
     * 231–243 series below.
     */
    int EVENT_LOGIN_DELIVERY_HOME = 2301;
    int EVENT_LOGIN_DELIVERY_TIMESPEED = 2302;
    int EVENT_LOGIN_DELIVERY_NEXTDAY = 2303;
    int EVENT_LOGIN_DELIVERY_SHOPCART = 2304;//EVENTBUS 购物车执行 【结算】 按钮
    int EVENT_LOGIN_RECEIPT = 231;
    int EVENT_LOGIN_PAYACCOUNT = 232;
    int EVENT_LOGIN_COUPON = 233;
    int EVENT_LOGIN_ADDADDRESS = 234;
    int EVENT_LOGIN_ADDORMODIFYADDRESS = 235;
    int EVENT_LOGIN_DELETEADDRESS = 236;
    int EVENT_LOGIN_PAYMENTCONFIRM = 237;
    int EVENT_LOGIN_ORDER = 238;
    int EVENT_LOGIN_ORDER_PAYMENT = 239;
    int EVENT_LOGIN_ORDER_RECEIPT = 240;
    int EVENT_LOGIN_ORDER_COMPLETE = 241;
    int EVENT_LOGIN_ORDER_SERVICE = 242;
    int EVENT_LOGIN_ORDER_DETAIL = 243;
    int EVENT_NODATA_TO_LOCAITON = 244;
    int EVENT_LOGIN_ORDER_BUTTONCLICKLISTENER = 245;
    int EVENT_NODATA_TO_SETTING = 246;
    int EVENT_LOGIN_TO_SHOPCART = 247;
    int EVENT_LOGIN_TO_SHOPCARTGAINDATAS = 248;
    int RESULT_HOME_TAB_LOGIN = 249;
    int RESULT_HOME_TAB_LOGIN_VALUE = 251;
    int RESULT_HOME_TAB_WEBHOME = 252;
    int RESULT_HOME_TAB_WEBMINE = 253;
    /**
     * The values here are not in declaration order. 249 and 251–253 sit above, while 250 and 254
     * are declared below, so sort the codes by value before picking a free one.
     */
    int EVENT_LOGIN_FINISH_COMMON = 257;

    int EVENT_BACKDOOR = 258;

    int EVENT_LOGIN_TO_COUPONWEB = 250;
    int EVENT_LOGIN_TO_COUPONWEBVIEW = 254;
    int EVENT_LOGIN_NORMALLOGIC = 260;
    int EVENT_LOGIN_FEEDBACK = 269;

    int EXIT_THE_SOFT_KEYBOARD = 259;
    int EVENT_SINGLE_SHOP = 262;
    int EVENT_SINGLE_SHOPFLAG = 263;

    int EVENT_LOGIN_TEMAITOSHOPCART = 270;
    int CLOSE_CURACTIVITY = 271;

    int TIMEINFOONFAIL = 265;
    int TIMEINFOONSUCCESS = 266;
    int WEIXIN_ERR_OK = 267;
    int EVENT_LOGIN_ORDER_TOPAY = 281;
    int LOCATION_FAIL = 282;
    int EVENTPAY_ONSUCCESS = 283;
    int EVENTPAY_FAILURE = 284;


    /**
     * 268 fills the slot between WEIXIN_ERR_OK (267) and EVENT_LOGIN_FEEDBACK (269), which are
     * declared elsewhere in the file.
     */
    int NOTIFYDATASET_CHANGED_HOMEDATAS = 268;
    String REFUND_TIMEOUT= "refund_timeout";

    String POINTER_SHOPID = "shopid";
    String POINTER_PARENTID = "parentid";

    /**
     * TITLESHOPCART is display text (the cart title), not a key. Changing it changes what the user
     * sees.
     */
    String TITLESHOPCART = "购物车";

    String PAYMENTTYPE = "paymenttype";
    /**
     * PAYMENTTYPE names the extra, and the next two fields are its values: 1 for next-day and 0
     * for time-speed. A reader that falls back to 0 when the value is missing therefore lands on
     * the time-speed case.
     */
    int PAYMENTTYPE_NEXTDAY = 1;
    int PAYMENTTYPE_TIMESPEED = 0;
    String PAYMENTREMARK = "paymentremark";
    String PAYMENTDELIVERIES = "paymentdeliveries";

    /**
     * These three strings are only keys. The values stored under them come from the code that
     * writes them.
     */
    String PAYMENTCARTINFOISBIGSHOPID = "paymentcartinfoisbigshopid";

    String PAYMENTCARTINFOADDRESSID = "paymentcartinfoaddressid";

    String PAYMENTCARTINFOISBIGSHOPPRODUCTTYPE = "cartinfoisbigshopproducttype";


    int VALUE_JUMPFROM_TIMEINFO = 261;
    String ISJUMPFROM_MOREHOME = "isjumpfrom_morehome";

    String ISJUMPFROMWALLET = "isjumpfromwallet";
    String ISJUMPFROMWALLET_RECHARGE = "isjumpfromwallet_recharge";
    String ISJUMPFROMWALLET_PASSWORD = "isjumpfromwallet_password";


    String MINECURSTATE = "minecurstate";

    String ISREQUESTFEEDBACK = "isfeedbackurl";
    String ISREQUESTCOUPONURL = "iscouponurl";

    /**
     * 201 fills the gap in the first run near the top. 311 and 312 come before 313, even though
     * NEXTDAY (313) is declared first.
     */
    int HANDLER_WHAT_TABHOST_TIMESPEED = 201;
    int HANDLER_WHAT_TABHOST_NEXTDAY = 313;
    int MORE_TIMESPEED_HOME = 311;
    int MORE_NEXTDAY_HOME = 312;
    /**
     * The request and permission codes run from 297 to 310, and 309 is unused. Each code must
     * differ from the others, because a result is told apart only by its code.
     */
    int REQUEST_CODE_SETTING = 300;
    int NEEDPERMISSIONS_STOREFROMMENT = 301;
    int NEEDPERMISSIONS_ORDERDETAIL = 302;
    int NEEDPERMISSIONS_STOREFROMMENTPHONE = 303;
    int NEEDPERMISSIONS_LOCATION = 304;
    int NEEDPERMISSIONS_SHOPCART = 305;
    int NEEDPERMISSIONS_UUID = 306;
    int NEEDPERMISSIONS_PAIZHAO = 307;

    int NEEDPERMISSIONS_XIANGCE = 308;
    int NEEDPERMISSIONS_SDCARD = 310;
    int NEEDPERMISSIONS_HOME = 297;
    int NEEDPERMISSIONS_ADV = 298;
    int NEEDPERMISSIONS_HELPCENTER = 299;
    String ISOPENSUBSCRIBE = "isOpenSubscribe";

    String SHOPGOOD_BEAN = "shopgood_bean";
    /**
     * 285–288 tag the four login routes. 289–293 tag the third-party auth callbacks that follow,
     * and 294 and 295 sit just above them. Keep new codes outside 285–296 unless they belong to
     * this group.
     */
    int RXBUS_LOGIN_BYPASSWORD = 285;
    int RXBUS_LOGIN_BYQQ = 286;
    int RXBUS_LOGIN_BYSINA = 287;
    int RXBUS_LOGIN_BYWECHART = 288;

    int RXBUS_PAYCARDMINEACTIVITY = 295;

    int UMDELAUTHLISTENER = 289;
    int UMAUTHLISTENER_QQ = 290;
    int UMAUTHLISTENER_SINA = 291;
    int UMAUTHLISTENER_WECHART = 292;
    int UMDELAUTHLISTENER_REFRESHLIST = 293;

    /**
     * These are user-facing status texts for authorising, unbinding and bind state. They are shown
     * as they stand, not used as keys.
     */
    String AUTHSUCCESSED = "授权成功";
    String AUTHFAILURE = "授权失败";
    String AUTHCANCEL = "授权取消";
    String AUTHUNBINDSUCCESED = "解绑成功";
    String AUTHUNBINDFAILURE = "解绑失败";
    String AUTHUNBINDCANCEL = "解绑取消";
    String HASBIND = "已绑定";
    String HASNOBIND = "未绑定";
    String EXTRA_CATEGORY_TITLE = "category_title";
    String EXTRA_CATEGORY_ID = "extra_category_id";

    String BRADCAST_TIMEINFO = "bradcast.timeinfo";
    String PREF_IS_LOCATION_LOGIC = "pref_is_location_logic";//是不是显示位置逻辑
    String EXTRA_CITYPASS = "extra_citypass";

    int COUPON_HIME = 294;

    String CLOSE_SOFT_KEYBOARD = "close_soft_keyboard";

    /**
     * 1首页 2门店过来
     */
    String EXTRA_JUMPFROM_WHERE = "extra_jumpfrom_where";

    /**
     * Twenty items per page. Any paging arithmetic built on this value shifts if it changes.
     */
    int PAGESIZEPASS = 20;

    String EXTRA_WEBVIEW_FLAG = "extra_webview_flag";//传递webview样式

    String EXTRA_WEBVIEW_PARAMETER = "extra_webview_parameter";

    String ISJUMPFROMPARTNERSHIP = "isjumpfrompartnership";
    String ISJUMPFROMPAYMENTWALLET = "isjumpfrompaymentwallet";

    String CITYNODATA = "城市列表获取失败~";
    /**
     * The text "99+" and the number 100 are kept side by side. 100 is the first count above the 99
     * spelled in the text.
     */
    String TOTAL99 = "99+";
    int TOTAL100 = 100;

    /**
     * 3000, read as milliseconds as the name says, is three seconds.
     */
    int SPLASH_DELAY_MILLIS = 3000;


    /**
     * The P_ strings are preference keys. Keys are case-sensitive and P_TOKEN's stored key starts
     * with a capital P, unlike its siblings, so every read and write should go through the
     * constant rather than a retyped literal.
     */
    String P_ISFIRSTIN = "p_isfirstin";//是否是第一次进入APP
    String P_CURCITY = "p_curcity";//当前城市
    String P_ISDEBUG = "p_isdebug";
    String P_TOKEN = "P_token";//获取口令
    String P_TOKENEXPIRETIME = "p_tokenexpiretime";
    String P_UUID = "p_uuid";//p_uuid
    String P_ISLOGIN= "p_islogin";//是否登录
    String P_CUSTOMERID = "p_customerid";//顾客ID
    String P_PHOTOURL = "p_photourl";//头像
    String P_NICKNAME = "p_nickname";//昵称
    String P_SHOPID = "p_shopid";//门店ID
    String P_PARENTID = "p_parentId";//商品分类ID
    String P_USERNAME = "p_username";//登录用户邮箱
    String P_USERPHONE = "p_userphone";//登录用户电话
    String P_TOTALNUMBER = "p_totalnumber";//购物车商品总数
    String P_DELIVERYTYPE_FLAG = "p_deliverytype_flag";
    /**
     * Home is 0 and store is 1 here, as they are in TRIGGER_ and PREF_VALUE_DEVERTYPE_.
     * DELIVERYTYPE_ below uses the strings "1" and "2" instead, so these int flags cannot be
     * passed where those strings are expected without mapping.
     */
    int PREF_TAB_DELIVERY_HOME = 0;//门店首页配送时效
    int PREF_TAB_DELIVERY_STORE = 1;
    //pregerence
    String PREF_TITLE_DEVERID = "pref_title_deverid";//配送地址唯一ID
    String PREF_TITLE_DEVERPARETID = "pref_title_deverparentid";//配送地址上层选择地址ID
    String PREF_TITLE_DEVERLATITUDE = "pref_title_deverlatitude";//配送地址纬度
    String PREF_TITLE_DEVERLONGITUDE = "pref_title_deverlongitude";//配送地址经度
    String PREF_TITLE_DEVERCITY = "pref_title_devercity";//配送地址市编号
    String PREF_TITLE_DEVERCITYNAME = "pref_title_devercityname";//配送地址市名称
    String PREF_TITLE_DEVERUNITNUMBER = "pref_title_deverunitnumber";//配送地址楼号
    String PREF_TITLE_DEVERCONSIGNEENAME = "pref_title_deverconsigneename";//配送地址收件人姓名
    String PREF_TITLE_DEVERSEXUALITY = "pref_title_deversexuality";//配送地址收件人性别
    String PREF_TITLE_DEVERDISTRICT = "pref_title_deverdistrict";//配送地址区
    /**
     * The stored key starts with "pre_" where its neighbours use "pref_". Stored data is found
     * only under that exact string.
     */
    String PREF_TITLE_DEVERDETAILADDRESS = "pre_title_deverdetailaddress";//配送地址详细地址
    String PREF_TITLE_DEVERPHONENUMBER = "pref_title_deverphonenumber";//配送地址电话号码
    String PREF_TITLE_DEVERBUSSINESSTIME = "pref_title_deverbussinesstime";//配送地址营业时间
    String PREF_TITLE_DEVERDISTANCE = "pref_title_deverdistance";//配送地址距离
    /**
     * This key holds one of the two int values declared next, 0 for home and 1 for store.
     */
    String PREF_TITLE_DEVERTYPE_FLAG = "pref_title_devertype_flag";
    int PREF_VALUE_DEVERTYPE_HOME = 0;//首页进来 此时MainActivity->Homeleftvirtualfragment
    int PREF_VALUE_DEVERTYPE_STORE = 1;//门店进来 此时MainActivity->【Storeleftvirtualfragment】or【Mapstorefragment】
    String PREF_IS_NOT_FILL_ADDRESS = "pref_is_not_fill_address";//locationactivity进来判断是否地址都填了如果不是在头部显示刷新地址按钮
    /**
     * These keys name server-side configuration values, such as URL prefixes and a timeout. The
     * values themselves arrive at run time.
     */
    String  APP_CUSTOMER_HTML5_PREFIX = "app_customer_html5_prefix";
    String  PUBLIC_URL_PREFIX = "public_url_prefix";
    String  NEED_LOGIN_URL_COMMON_PREFIX = "need_login_url_common_prefix";
    String  NEED_LOGIN_URL_SECURITY_PREFIX = "need_login_url_security_prefix";
    String  SYSTEMCONFIG_TIME_OUT = "systemconfig_time_out";

    String APP_UPDATE_ANDROID_DOWNLOAD_URL = "app.update.android.download.url";


    /**
     * 广播相关地址
     */
    String BROADCAST_FINISHSACTIVITY= "finish.shopdetail.activity";
    String BROADCAST_CHENAGE_TITLE="chenage.title";
    String BROADCAST_REFRESHCOUPONWEB= "refresh.webview";

    String BROADCAST_HOME_DATAS= "broadcast.home.datas";

    String INTENT_ACTION_SHOP_DETAIL = "intent_action_shop_detail";
    String INTENT_ACTION_SHOP_NUM = "intent_action_shop_num";


    /**
     * 2891 is 289 × 10 + 1, the same extra-digit pattern as 2301–2304. It stays distinct from
     * UMDELAUTHLISTENER (289).
     */
    int NICENAMEBUSACTION=2891;

    //购物车惯用语
    //无购无卖
    String WUGOUWU="亲，购物车空空的耶，赶紧去挑好吃的吧~";
    //查看广广
    String QUGUANGUANG="去逛逛";
    String EXTRA_CREATTIME="extra_creattime";
    String EXTRA_ORDERID="extra_orderid";
    String EXTRA_ORDERNUMBER="extra_ordernumber";

    String EXTRA_JUMPFROM_ORDERDETAIL="extra_jumpfrom_orderdetail";//订单详情来的
    String EXTRA_JUMPFROM_COLLECTION="extra_jumpfrom_collection";//收藏里面来的
    String EXTRA_JUMPFROM_AFTERSERVICE="extra_jumpfrom_afterservice";//售后里面来的
    String EXTRA_JUMPFROM_SHOPCARTLIST="extra_jumpfrom_shopcartlist";//购物车里面来的
    String EXTRA_JUMPFROM_TIMEINFO="extra_jumpfrom_timeinfo";
    String EXTRA_ISJUMPFROMFROGETPSD="extra_isjumpfromfrogetpsd";
    String EXTRA_ISJUMPFROMORDERADAPTER="extra_isjumpfromorderadapter";
    String EXTRA_ISJUMPFROMORDERADAPTERNO="extra_isjumpfromorderadapterno";
    String EXTRA_ISJUMPFROMORDERADAPAYTYPE="extra_isjumpfromorderadapaytype";
    String EXTRA_ISJUMPFROMORDER="extra_isjumpfromorder";
    String EXTRA_ISJUMPFROMFHOMENEARSTORE="extra_isjumpfromfhomenearstore";
    String EXTRA_ISJUMPFROMORDER_TOTAL="extra_isjumpfromorder_total";
    String EXTRA_ISJUMPFROMORDER_TOTALDETAIL="extra_isjumpfromorder_totaldetail";
    String EXTRA_ISJUMPFROMORDER_AUTOSHOPOID="extra_isjumpfromorder_autoshopoid";
    String ISHTML5JUMPTOSHOPCARTTYPE="ishtml5jumptoshopcarttype";


    String TRIGGER="trigger";
    int TRIGGER_HOME=0;
    int TRIGGER_STORE=1;




    /**
     * Delivery types are the strings "1" and "2" here, not the 0/1 ints used by the tab and
     * trigger flags above. Compare them with equals.
     */
    String DELIVERYTYPE_HOME="1";
    String DELIVERYTYPE_STORE="2";

    String EXTRA_ISSHOPCART_FLAG="extra_isshopcart_flag";
    String EXTRA_ISSHOPCART_DELIVERYTYPE="extra_isshopcart_deliverytype";

    String QUANTITYTOTAL="quantityTotal";

    int ACTIONSECONDS=540;

    /**
     * The data-fetch tags are 255, 256 and 296. They share their number space with the event codes
     * above, so reuse neither range.
     */
    int GAINBANNERS=255;
    int GAINPROMOTIONLIST=256;
    int GAINHOMEADVLIST=296;




    /**
     * These order-filter values are camelCase, unlike the lower_snake keys elsewhere, and must be
     * passed exactly as written.
     */
    String UNPAIDORDER= "unpaidOrder";
    String FINISHORDER= "finishOrder";
    String ALLORDER= "allOrder";
    String UNDELIVERYORDER= "undeliveryOrder";

    String EXTRA_SHOPFLAG="extra_shopflag";
    String EXTRA_SHOPIDINFO="extra_shopidinfo";
    String EXTRA_REFRESHSTORE="extra_refreshstore";
    String EXTRA_LONGITUDE="extra_longitude";
    String EXTRA_LATITUDE="extra_latitude";
    String EXTRA_SELECT_CITY="extra_select_city";
    /**
     * 首页顶部tab
     */
    String EXTRA_TABSENTITY="extra_tabsentity";

    String EXTRA_HAS_APPLINK="extra_has_applink";

    String EXTRA_HAS_APPLINK_TITLE="extra_has_applink_title";

    String EXTRA_TEMAI_APPLINK="extra_temai_applink";

    //分享需要
    String EXTRA_TITLE="extra_title";

    String ACCOUNTBEANPWEIXIN = "wechart";
    String ACCOUNTBEANPSINA = "sina";
    String ACCOUNTBEANPQQ = "qq";
    String ACCOUNTBEANPHONE = "phone";
    String CURRENTLYNODATA = "目前暂无数据";
    String CURCITY = "curcity";
    String CITY_ALREADYOPEND = "city_alreadyopend";
    String SEARCHNOTFINDTEXT = "您输入的地址无法识别，请修改后重试";
    /**
     * The END labels are for pulling up at the bottom to load more, and the START labels are for
     * pulling down at the top to refresh. Both "refreshing" labels carry the same text.
     */
    String ENDPULLLABEL="上拉加载更多";
    String ENDREFRESHINGLABEL="正在加载...";
    String ENDRELEASELABEL="释放即可加载";


    String STARTPULLLABEL="下拉刷新";
    String STARTREFRESHINGLABEL="正在加载...";
    String STARTRELEASELABEL="释放即可刷新";




    String TEXTVIEWEDIT="编辑";
    String TEXTVIEWCANEL="完成";
    String TEXTVIEWNOORDERS="您还没有相关订单哦~";
    String  NETWORKTIMEOUT="连接超时，请稍后重试";
    String  NETWORKFAIL="网络连接失败，请稍后重试";
    /**
     * 登陆状态
     */
    String  LOGIN_STATE="loginState";
    /**
     * 登陆
     */
    String  EXTRA_LOGINKEY="loginkey";
    String PAYMENTERROR="结算错误";
    String SHOWPROGRESSFLAG="showprogressflag";
    String ISUPDATE="isupdate";
    String EXTRA_LOGIN_INDEX_FLAG="extra_login_index_flag";
    String EXTRA_COUPON="extra_coupon";
    String NOUSEDCOUPON="您还没有已使用优惠券哦~";
    String HASNOCOUPONNUMBER="请输入优惠券号码";


    /**
     * These status codes are strings, so compare them with equals() against text codes; == on
     * strings compares references. REQUEST_ERROR, "-100", is not an HTTP status.
     */
    String REQUEST_SUCCESS = "200";
    String REQUEST_NOTFOUND = "404";
    //keyworks
    String KEYWORDS = "keywords";//获取配置项的key

    String REQUEST_FAILURE = "400";
    String REQUEST_ERROR = "-100";

    /**
     * These are the int forms, for comparing against numeric status codes. Only 400 has both a
     * string and an int constant.
     */
    int REQUEST_FOURHUNDRED = 400;
    int REQUEST_FOURHUNDRED_ONE = 401;
    int REQUEST_FIVEHUNDRED = 500;

    String ACTION = "com.mimerel.chiefsteward.pollingservice";
    String UTF8 = "utf-8";


    /**
     * 30 * 1000 is folded into 30000 when compiled.
     */
    int TIMEOUT = 30 * 1000;//超时时间

    String EXTRA_COUPON_CUSTOMERDISCOUNTCOUPONID="extra_coupon_customerdiscountcouponid";



   /**
    * These are fixed user-facing messages for an address with no service or no goods. SYMBOL is
    * the yuan sign on its own.
    */
   String  WEIKAITONG="抱歉,当前地址尚未开通服务,敬请期待哦~";
   String  WEISHANGPIN="抱歉,当前地址暂无商品,敬请期待哦~";
   String  SYMBOL="¥";
   String  PHONECODE="phonecode";


    /**
     * These three keys mark how a page was reached after paying, placing an order or sharing. The
     * texts after them are shown to the user.
     */
    String EXTRA_ORDER_ISPAYSUCCESS ="extra_order_ispaysuccess";
    String EXTRA_ORDER_ISPLACESUCCESS ="extra_order_isplacesuccess";
    String EXTRA_ORDER_ISPAYSHARE ="extra_order_ispayshare";
    String SHARE_ONSUCCESS="分享成功";
    String SHARE_ONERROR="分享失败";

    String SHARE_ONCANCEL="分享取消";

    String SHARE_ONCOLLECTION="收藏成功";

    //支付方式
    String PAY_TOKEN= "pay_token"; //获取token
    String PAY_ALIPAY= "alipay"; //支付宝
    String PAY_WECHAT= "wechat"; //微信
    String PAY_JALLENOR = "jallenor"; // 大管家

    /**
     * WEBVIEWURL and WEBVIEWREQUESTFLAG are keys, unlike the two coupon messages that follow,
     * which are display text.
     */
    String WEBVIEWURL= "webviewurl";
    String WEBVIEWREQUESTFLAG= "webviewrequestFlag";
    String NONOUSECOUPON="您还没有未使用的优惠券哦~";
    String NOOVERCOUPON="您还没有已过期的优惠券哦~";

    String QIEHUAN = "切换地址";
}
