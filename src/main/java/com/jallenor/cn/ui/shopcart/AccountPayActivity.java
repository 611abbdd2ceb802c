/*
 * Builds the bill screen from one server request, then drives ordering and payment through a chain
 * of requests that share ordersNo, curShop and curPayType. onCreate reads the extras, lays out the
 * views, subscribes to the coupon RxBus event and to EventBus, and loads the bill; fillDatas draws
 * the bill and sets curShop. The pay button runs method_payClick, which places the order when
 * there is no ordersNo yet and then calls method_pay. That method branches to the wallet check,
 * the password dialog and the wallet payment, or to WeChat, whose result returns through
 * onEventMainThreadEventPay. Every request goes through a PayHandler, which passes on only bodies
 * with code "200".
 */
package com.jallenor.cn.ui.shopcart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.event.CouponBus;
import com.jallenor.cn.event.EventLogin;
import com.jallenor.cn.event.EventPay;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.listener.RxBus;
import com.jallenor.cn.response.AccountCartInfo;
import com.jallenor.cn.response.AccountItemOrFailItem;
import com.jallenor.cn.response.AccountShopList;
import com.jallenor.cn.response.BaseServiceBean;
import com.jallenor.cn.response.MemberCardBean;
import com.jallenor.cn.response.MemberCardListTools;
import com.jallenor.cn.response.OrderDetailsInfoFeeEnitity;
import com.jallenor.cn.response.OrderPassDetail;
import com.jallenor.cn.response.PayTypeList;
import com.jallenor.cn.response.ShopCartAddress;
import com.jallenor.cn.response.ShopCartPickUpAddress;
import com.jallenor.cn.response.ShopGoodsEntity;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.ui.ErrorActivity;
import com.jallenor.cn.ui.WebviewActivity;
import com.jallenor.cn.ui.adapter.FeeInfoAdapter;
import com.jallenor.cn.ui.adapter.PayTypeAdapter;
import com.jallenor.cn.ui.coupon.CouponActivity;
import com.jallenor.cn.ui.order.OrderStatusActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.EncryptUtils;
import com.jallenor.cn.utils.TopBar;
import com.jallenor.cn.views.OnPasswordInputFinish;
import com.jallenor.cn.views.PopwindowNaviTime;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 确认订单/支付: the bill of one cart group (cart/billing) or of an unpaid order (order/payPage).
 * From the cart it places the order (order) and then pays it by the chosen pay type: the wallet
 * (a member card's balance, with its password) or WeChat. It ends in OrderStatusActivity.
 */
public class AccountPayActivity extends ErrorActivity {

    /**
     * PayTypeList.type: 1 the wallet, 2 WeChat. Any other type is paid on delivery, so placing the
     * order is all there is to do.
     */
    private static final int PAYTYPE_WALLET = 1;
    private static final int PAYTYPE_WECHAT = 2;

    /**
     * The session holds the local cart: the bill request reads all of it, and a placed order
     * removes its rows from it.
     */
    private Session mSession;
    // 1 when the order list opens this screen to pay an unpaid order, 0 from the cart
    private int isJumpFromOrder;
    // The order's number: given by the order list, or answered when this screen places the order
    private String ordersNo;
    /**
     * Sent as "deliveries" by both the bill request and the order request; 0 when the extra is
     * missing.
     */
    private int paymentDeliveries;
    /**
     * Sent as "type"; together with shopId and addressId it names the cart group that is billed
     * and ordered.
     */
    private String productType;
    private String shopId;
    private String addressId;
    /**
     * Null until CouponBus 212 supplies a coupon; from then on it is sent with every bill and
     * order request.
     */
    private String customerDiscountCouponId;
    /**
     * deliveryDate and deliveryTime are set only by the time popup; an empty deliveryTime stops a
     * new order from being placed.
     */
    private String deliveryDate;
    private String deliveryTime;
    /**
     * The first shop block of the last bill; while it is null, taps on pay and on the coupon row
     * do nothing.
     */
    private AccountShopList curShop;
    /**
     * Set only through the pay type adapter's listener and cleared whenever a new pay type list is
     * drawn; while it is null, the pay button asks for a pay type.
     */
    private PayTypeList curPayType;

    private TextView textViewAddressTitle;
    private TextView textViewConsignee;
    private TextView textViewAddress;
    private ListView listViewGoods;
    private TextView textViewDeliveryTime;
    private TextView textViewCoupon;
    private EditText editTextRemark;
    private ListView listViewPayType;
    private ListView listViewFee;
    private TextView textViewTotal;
    private PopwindowNaviTime popwindowNaviTime;
    /**
     * Holds the RxBus coupon subscription so that onDestroy can end it.
     */
    private CompositeSubscription mSubscription = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_pay);
        mSession = Session.get(this);
        // Must run before initTopBar and initViews, which both read isJumpFromOrder to choose the
        // title and the layout.
        processExtraData();
        initTopBar();
        initloading();
        initViews();
        // CouponNoUseFragment sends the chosen coupon back; the bill is asked again with it.
        mSubscription.add(RxBus.getInstance().toObserverable(CouponBus.class).subscribe(new Action1<CouponBus>() {
            @Override
            public void call(CouponBus couponBus) {
                // Only message 212 carries a chosen coupon; other CouponBus messages are ignored.
                if (couponBus.getMessage() == 212) {
                    customerDiscountCouponId = couponBus.getCustomerDiscountCouponId();
                    CommUtils.setText(textViewCoupon, "-¥" + couponBus.getCurPriceLimitString());
                    // A new bill is needed because the coupon changes the fees and the final
                    // amount, which only the server computes.
                    gainDatas();
                }
            }
        }));
        // EventBus rejects a second registration of the same subscriber with an exception, so the
        // check comes first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The first load of the bill; onClickNodata repeats it after a failure.
        gainDatas();
    }

    private void processExtraData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras every field keeps its default: isJumpFromOrder 0 selects the cart path
        // and the ids stay null.
        if (bundle != null) {
            isJumpFromOrder = bundle.getInt("extra_isjumpfromorderadapter", 0);
            ordersNo = bundle.getString("extra_isjumpfromorderadapterno");
            paymentDeliveries = bundle.getInt("paymentdeliveries");
            productType = bundle.getString("cartinfoisbigshopproducttype");
            shopId = bundle.getString("paymentcartinfoisbigshopid");
            addressId = bundle.getString("paymentcartinfoaddressid");
        }
    }

    private void initTopBar() {
        TopBar.createTopBar(this, new View[]{findViewById(R.id.top_bar_back),
                        findViewById(R.id.top_bar_titlemiddle), findViewById(R.id.buttonRight)},
                new int[]{View.VISIBLE, View.VISIBLE, View.GONE}, isJumpFromOrder == 1 ? "订单支付" : "确认订单");
        ImageView imageViewBack = (ImageView) findViewById(R.id.top_bar_back);
        imageViewBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
        // ClickEvent maps both the back layout and the back image to the same close action.
        findViewById(R.id.layoutbuttonback).setOnClickListener(new ClickEvent());
        imageViewBack.setOnClickListener(new ClickEvent());
    }

    @Override
    public void initViews() {
        textViewAddressTitle = (TextView) findViewById(R.id.textViewAddressTitle);
        textViewConsignee = (TextView) findViewById(R.id.textViewConsignee);
        textViewAddress = (TextView) findViewById(R.id.textViewAddress);
        listViewGoods = (ListView) findViewById(R.id.listViewAccountGoods);
        textViewDeliveryTime = (TextView) findViewById(R.id.textViewDeliveryTime);
        textViewCoupon = (TextView) findViewById(R.id.textViewCoupon);
        editTextRemark = (EditText) findViewById(R.id.editTextRemark);
        listViewPayType = (ListView) findViewById(R.id.listViewPayType);
        listViewFee = (ListView) findViewById(R.id.listViewFee);
        textViewTotal = (TextView) findViewById(R.id.textViewTotal);
        TextView textViewPay = (TextView) findViewById(R.id.textViewPay);
        textViewPay.setOnClickListener(new ClickEvent());
        // Only the value 1 selects the payPage path; any other value is treated as the cart path.
        if (isJumpFromOrder == 1) {
            // The order is placed: its time, coupon and remark are settled.
            CommUtils.setViewGone(findViewById(R.id.layoutDeliveryTime));
            CommUtils.setViewGone(findViewById(R.id.layoutCoupon));
            editTextRemark.setEnabled(false);
            textViewPay.setText("去支付");
        } else {
            editTextRemark.setText(getIntent().getStringExtra("paymentremark"));
            findViewById(R.id.layoutDeliveryTime).setOnClickListener(new ClickEvent());
            findViewById(R.id.layoutCoupon).setOnClickListener(new ClickEvent());
        }
    }

    private final class ClickEvent implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A tap that DoubleClickListener reports as a fast double click is dropped before any
            // action, so a repeated tap on pay sends no second request.
            if (DoubleClickListener.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.layoutbuttonback:
                case R.id.top_bar_back:
                    // The soft keyboard may still be open for the remark field, so it is hidden
                    // before the screen closes.
                    CommUtils.hideIM(AccountPayActivity.this, editTextRemark);
                    finish();
                    break;
                case R.id.layoutDeliveryTime:
                    method_deliveryTime();
                    break;
                case R.id.layoutCoupon:
                    method_coupon();
                    break;
                case R.id.textViewPay:
                    method_payClick();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClickNodata(View v) {
        gainDatas();
    }

    @Override
    public void gainDatas() {
        // When offline, no request is sent and the network error view is shown instead.
        if (CommUtils.isNetworkAvailable(this)) {
            getBillingDatas();
        } else {
            netWorkError();
        }
    }

    /**
     * The cart's bill: the group's delivery mode, shop, product type, address and coupon, with the
     * whole local cart as {itemId, num} rows (the server keeps the rows of this group). An unpaid
     * order's bill: its number.
     */
    private void getBillingDatas() {
        Map<String, Object> jsonobject = new HashMap<>();
        String requestUrl;
        if (isJumpFromOrder == 1) {
            requestUrl = Constants.getInstance().getPayPage();
            jsonobject.put("ordersNo", ordersNo);
        } else {
            requestUrl = Constants.getInstance().getBilling();
            putCartParams(jsonobject);
            ArrayList<Map<String, Object>> itemList = new ArrayList<>();
            // Example: a local cart of A×2 and B×1 gives itemList
            // [{itemId:A,num:2},{itemId:B,num:1}].
            for (ShopGoodsEntity shopGoodsEntity : mSession.getShopCarAll()) {
                itemList.add(itemMap(shopGoodsEntity.getProductid(), shopGoodsEntity.getNumber()));
            }
            jsonobject.put("itemList", itemList);
        }
        // isLoad is true, so a failure here replaces the screen with the error view rather than
        // showing a toast.
        HttpUtil.sendJsonParams(this, requestUrl, jsonobject, new PayHandler(true) {
            @Override
            void onCodeSuccess(String response) {
                loadingGone();
                // getData unwraps the bill; a reply without data passes null, which fillDatas
                // turns into the error view.
                fillDatas(AccountPayActivity.<BillingData>getData(response, new TypeToken<BaseServiceBean<BillingData>>() {
                }));
            }
        });
    }

    /**
     * Shared by the bill request and the order request so that both name the same group, address
     * and coupon; null values go into the map as they are.
     */
    private void putCartParams(Map<String, Object> jsonobject) {
        jsonobject.put("deliveries", paymentDeliveries);
        jsonobject.put("shopId", shopId);
        jsonobject.put("type", productType);
        jsonobject.put("addressId", addressId);
        jsonobject.put("customerDiscountCouponId", customerDiscountCouponId);
    }

    private static Map<String, Object> itemMap(String itemId, int num) {
        Map<String, Object> item = new HashMap<>();
        item.put("itemId", itemId);
        item.put("num", num);
        return item;
    }

    /**
     * The caller passes an anonymous TypeToken subclass, which keeps the concrete T that erasure
     * would otherwise remove inside this generic method.
     */
    private static <T> T getData(String json, TypeToken<BaseServiceBean<T>> typeToken) {
        BaseServiceBean<T> serviceBean = new Gson().fromJson(json, typeToken.getType());
        return serviceBean.getData();
    }

    private void fillDatas(BillingData billingData) {
        // A missing bill, a missing shop list or an empty one shows the "结算错误" error view with
        // code 219, and nothing else is drawn.
        if (billingData == null || billingData.getShopList() == null || billingData.getShopList().isEmpty()) {
            fillNullDataView("结算错误", 219);
            return;
        }
        // Only the first shop block is shown and paid; any further blocks in the bill are not
        // used.
        curShop = billingData.getShopList().get(0);
        ShopCartAddress address = billingData.address;
        ShopCartPickUpAddress pickUpAddress = billingData.pickUpAddress;
        // A delivery address takes priority over a pick-up store; when both are absent, the
        // address views keep their layout text.
        if (address != null) {
            CommUtils.setText(textViewAddressTitle, "收货地址");
            CommUtils.setText(textViewConsignee, address.getConsignee() + " "
                    + CommUtils.handler_sexuality(address.getSex()) + " " + address.getMobilePhone());
            CommUtils.setText(textViewAddress, CommUtils.handler_detailAddress(address.getFlagContractor(), address.getAddress()));
        } else if (pickUpAddress != null) {
            CommUtils.setText(textViewAddressTitle, "自提门店");
            CommUtils.setText(textViewConsignee, pickUpAddress.getShopName() + " " + pickUpAddress.getShopPhone());
            CommUtils.setText(textViewAddress, pickUpAddress.getAddress() + " "
                    + pickUpAddress.getBusinessHoursStart() + "-" + pickUpAddress.getBusinessHoursEnd());
        }
        listViewGoods.setAdapter(new AccountPayAdapter(this, this, curShop.getItemList()));
        CommUtils.setListViewHeightBasedOnChildren(listViewGoods);
        listViewFee.setAdapter(new FeeInfoAdapter(this, this, billingData.feeList));
        CommUtils.setListViewHeightBasedOnChildren(listViewFee);
        // On the payPage path the remark comes from the placed order, not from the intent.
        if (isJumpFromOrder == 1) {
            CommUtils.setText(editTextRemark, curShop.getRemark());
        }
        // Without a pay type list, the old list and curPayType stay as they were.
        if (billingData.payTypeList != null) {
            // A new bill (after a coupon) keeps the pay type already chosen.
            PayTypeAdapter payTypeAdapter = new PayTypeAdapter(this, this, billingData.payTypeList,
                    curPayType != null ? Integer.valueOf(curPayType.getType()) : billingData.payType);
            // The old PayTypeList belongs to the list being replaced; curPayType is set again only
            // when the adapter calls its listener.
            curPayType = null;
            payTypeAdapter.setPayTypeListener(new PayTypeAdapter.PayTypeListener() {
                @Override
                public void payType(PayTypeList _payTypeList) {
                    curPayType = _payTypeList;
                }

                @Override
                public void setPayTypeList(PayTypeList _payTypeList) {
                    curPayType = _payTypeList;
                }
            });
            listViewPayType.setAdapter(payTypeAdapter);
            CommUtils.setListViewHeightBasedOnChildren(listViewPayType);
        }
        // The total shown is the server's finalAmount as formatted by CommUtils, not a sum made on
        // the device.
        CommUtils.setTextMoneyTotal(textViewTotal, CommUtils.DecimalFormat(billingData.finalAmount));
    }

    /**
     * The day and slot come back as "明天--09:00-10:00".
     */
    private void method_deliveryTime() {
        // A new popup is built on each tap, anchored to the screen's root layout, and kept in a
        // field so that onDestroy can dismiss it.
        popwindowNaviTime = new PopwindowNaviTime(this, this, findViewById(R.id.layoutaccountpayall));
        popwindowNaviTime.setPopNavigationListener(new PopwindowNaviTime.PopNavigationTimeListener() {
            @Override
            public void buttonConfirm(String reason) {
                // Example: "明天--09:00-10:00" splits into "明天" and "09:00-10:00"; the single dash
                // inside the slot is not a separator.
                String[] dayAndTime = reason.split("--");
                deliveryDate = dayAndTime[0];
                deliveryTime = dayAndTime[1];
                CommUtils.setText(textViewDeliveryTime, deliveryDate + " " + deliveryTime);
                popwindowNaviTime.dismiss();
            }

            @Override
            public void buttonCancel() {
                popwindowNaviTime.dismiss();
            }
        });
    }

    /**
     * CouponActivity lists the coupons that fit these products and this total.
     */
    private void method_coupon() {
        // Before a bill has loaded there are no rows to match coupons against, so the tap is
        // ignored.
        if (curShop == null || curShop.getItemList() == null) {
            return;
        }
        ArrayList<OrderPassDetail> orderPassDetails = new ArrayList<>();
        for (AccountItemOrFailItem item : curShop.getItemList()) {
            OrderPassDetail orderPassDetail = new OrderPassDetail();
            orderPassDetail.setProductId(item.getItemId());
            // The count travels as text in OrderPassDetail.
            orderPassDetail.setNumber(String.valueOf(item.getNum()));
            orderPassDetails.add(orderPassDetail);
        }
        Intent intent = new Intent(this, CouponActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("extra_isjumpfromorder", 1);
        bundle.putString("extra_isjumpfromorder_autoshopoid", shopId);
        // The shop block's total price is passed as text.
        bundle.putString("extra_isjumpfromorder_total", String.valueOf(curShop.getTotalPrice()));
        bundle.putParcelableArrayList("extra_isjumpfromorder_totaldetail", orderPassDetails);
        intent.putExtras(bundle);
        // The chosen coupon comes back as CouponBus 212 over RxBus, not as an activity result.
        startActivity(intent);
    }

    /**
     * An order placed already (from the order list, or by an earlier tap) is only paid again.
     */
    private void method_payClick() {
        // Until a bill has loaded there is nothing to order or pay.
        if (curShop == null) {
            return;
        }
        // The checks run in this order: a pay type is required first, then an existing ordersNo
        // skips the delivery time check, and only a new order needs a delivery time.
        if (curPayType == null) {
            CommUtils.displayToastShort(this, "请选择支付方式");
        } else if (!TextUtils.isEmpty(ordersNo)) {
            method_pay();
        } else if (TextUtils.isEmpty(deliveryTime)) {
            CommUtils.displayToastShort(this, "请选择配送时间");
        } else {
            method_placeOrder();
        }
    }

    /**
     * Places the order from the billed rows; they then leave the local cart, and the cart tab
     * reloads on EventLogin 248. The answer's data is the order's number.
     */
    private void method_placeOrder() {
        Map<String, Object> jsonobject = new HashMap<>();
        putCartParams(jsonobject);
        // The remark is trimmed, so an empty field sends an empty string.
        jsonobject.put("remark", editTextRemark.getText().toString().trim());
        jsonobject.put("deliveryDate", deliveryDate);
        jsonobject.put("deliveryTime", deliveryTime);
        jsonobject.put("payType", curPayType.getType());
        // Only the billed rows of curShop are ordered, unlike the bill request, which sends the
        // whole local cart; the same list is kept so those rows can be removed after success.
        final ArrayList<AccountItemOrFailItem> items = curShop.getItemList();
        ArrayList<Map<String, Object>> itemList = new ArrayList<>();
        for (AccountItemOrFailItem item : items) {
            itemList.add(itemMap(item.getItemId(), item.getNum()));
        }
        jsonobject.put("itemList", itemList);
        HttpUtil.sendJsonParams(this, Constants.getInstance().getOrder(), jsonobject, new PayHandler(false) {
            @Override
            void onCodeSuccess(String response) {
                // ordersNo is set before paying, so a later tap after a failed payment pays this
                // order instead of placing another one.
                ordersNo = SingleObjectTools.getSingleObject(response).getData();
                // Each ordered row is deleted from the local cart by its item id.
                for (AccountItemOrFailItem item : items) {
                    mSession.deleteShopCart(item.getItemId(), AccountPayActivity.this);
                }
                mSession.setTotalNumber(mSession.getTotalNumber());
                EventBus.getDefault().post(new EventLogin(248));
                // Payment starts at once with the pay type already chosen.
                method_pay();
            }
        });
    }

    private void method_pay() {
        // Example: type 1 leads to the wallet check and type 2 to WeChat, while type 3 goes
        // straight to the order status screen as placed but not paid.
        switch (curPayType.getType()) {
            case PAYTYPE_WALLET:
                method_walletCheck();
                break;
            case PAYTYPE_WECHAT:
                method_wechatPay();
                break;
            default:
                method_toOrderStatus(false);
                break;
        }
    }

    /**
     * A fresh map is built on each call, so method_walletPay can add its own keys without
     * affecting other requests.
     */
    private Map<String, Object> ordersNoParams() {
        Map<String, Object> jsonobject = new HashMap<>();
        jsonobject.put("ordersNo", ordersNo);
        return jsonobject;
    }

    /**
     * The check answers the member card that pays. When it fails for want of a wallet password or
     * of balance, its data names the wallet page to open; back from that page leads to the unpaid
     * orders.
     */
    private void method_walletCheck() {
        // isLoad is false, so failures end in a toast and the screen stays open.
        HttpUtil.sendJsonParams(this, Constants.getInstance().walletCheck(), ordersNoParams(), new PayHandler(false) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // super runs first, so the waiting dialog is dismissed and the failure is handled
                // before the wallet page may open.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (errorResponse != null) {
                    // The error body's data is read as a plain string; when it is empty, only the
                    // normal failure handling takes place.
                    String walletPage = SingleObjectTools.getSingleObject(errorResponse.toString()).getData();
                    if (!TextUtils.isEmpty(walletPage)) {
                        method_toWallet(walletPage);
                    }
                }
            }

            @Override
            void onCodeSuccess(String response) {
                // The check's data is the member card that pays, and its name and number head the
                // password dialog.
                showPasswordDialog(MemberCardListTools.getCardList(response).getData());
            }
        });
    }

    private void method_toWallet(String webviewrequestFlag) {
        Intent intent = new Intent(this, WebviewActivity.class);
        // The page flag comes from the check's error data or, from the dialog, is
        // "isjumpfromwallet_password".
        intent.putExtra("webviewrequestFlag", webviewrequestFlag);
        intent.putExtra("isjumpfrompaymentwallet", "isjumpfrompaymentwallet");
        startActivity(intent);
        // This screen closes, so leaving the wallet page does not return to the bill.
        finish();
    }

    /**
     * The six-digit wallet password; the sixth digit finishes the input.
     */
    private void showPasswordDialog(final MemberCardBean memberCardBean) {
        final EditText editTextPassword = new EditText(this);
        // Accepts digits only and shows them masked; the length filter stops input at six
        // characters.
        editTextPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        editTextPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // Cancel only closes the dialog; "忘记密码" opens the wallet password page and closes this
        // screen.
        final AlertDialog passwordDialog = new AlertDialog.Builder(this).setTitle("请输入支付密码")
                .setMessage(memberCardBean.getCardName() + " " + memberCardBean.getCardNumber())
                .setView(editTextPassword).setNegativeButton("取消", null)
                .setNeutralButton("忘记密码", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        method_toWallet("isjumpfromwallet_password");
                    }
                }).create();
        final OnPasswordInputFinish onPasswordInputFinish = new OnPasswordInputFinish() {
            @Override
            public void inputFinish() {
                passwordDialog.dismiss();
                method_walletPay(memberCardBean.getCardNumber(), editTextPassword.getText().toString());
            }
        };
        editTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly six characters trigger the finish, and six is also the most the filter
                // lets the field hold; for example, "123456" pays on the sixth keystroke.
                if (s.length() == 6) {
                    onPasswordInputFinish.inputFinish();
                }
            }
        });
        passwordDialog.show();
    }

    private void method_walletPay(String cardNumber, String password) {
        Map<String, Object> jsonobject = ordersNoParams();
        jsonobject.put("cardNumber", cardNumber);
        // The password is sent as its MD5 string, not as typed.
        jsonobject.put("password", EncryptUtils.encryptMD5ToString(password));
        HttpUtil.sendJsonParams(this, Constants.getInstance().walletPay(), jsonobject, new PayHandler(false) {
            @Override
            void onCodeSuccess(String response) {
                // The server has accepted the wallet payment, so the order is treated as paid.
                method_paySuccess();
            }
        });
    }

    /**
     * The pre-pay answer is WeChat's PayReq; WXPayEntryActivity brings the result back as EventPay.
     */
    private void method_wechatPay() {
        // A GET request with the order number appended to the WeChat URL; the reply's data holds
        // the PayReq fields.
        HttpUtil.sendNoParamsGet(this, Constants.getInstance().getWechat() + ordersNo, new PayHandler(false) {
            @Override
            void onCodeSuccess(String response) {
                PayReq payReq = AccountPayActivity.<PayReq>getData(response, new TypeToken<BaseServiceBean<PayReq>>() {
                });
                IWXAPI api = WXAPIFactory.createWXAPI(AccountPayActivity.this, Constants.APP_ID);
                // The app id is registered with the WeChat API before the request is sent; the
                // payment result arrives later and separately.
                api.registerApp(Constants.APP_ID);
                api.sendReq(payReq);
            }
        });
    }

    /**
     * WeChat's errCode 0 is confirmed by the order's pay state ("1" when paid); anything else
     * leaves the order unpaid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThreadEventPay(EventPay eventPay) {
        if (eventPay.getMessage() == 0) {
            // The order state is read with the order number appended to the URL.
            HttpUtil.sendNoParamsGet(this, Constants.getInstance().getOrderStateResult() + ordersNo, new PayHandler(false) {
                @Override
                void onCodeSuccess(String response) {
                    // Any data other than "1", null included, counts as unfinished.
                    if (TextUtils.equals(SingleObjectTools.getSingleObject(response).getData(), "1")) {
                        method_paySuccess();
                    } else {
                        method_payFail("支付未完成");
                    }
                }
            });
        } else {
            // method_payFail shows WeChat's error text, or "支付失败" when that text is empty.
            method_payFail(eventPay.getErrorStr());
        }
    }

    /**
     * OrderFragment reloads its lists on RxBus EventPay 283.
     */
    private void method_paySuccess() {
        // Posted over RxBus, unlike EventLogin, which is posted over EventBus.
        RxBus.getInstance().post(new EventPay(283));
        method_toOrderStatus(true);
    }

    /**
     * An order placed here stays unpaid and shows as placed; an order from the list stays here.
     */
    private void method_payFail(String error) {
        // An empty error text falls back to "支付失败".
        CommUtils.displayToastShort(this, TextUtils.isEmpty(error) ? "支付失败" : error);
        // On the payPage path the screen stays open, so the user can choose again and retry.
        if (isJumpFromOrder != 1) {
            method_toOrderStatus(false);
        }
    }

    /**
     * isPaid decides which of the two boolean extras is set to true; the status screen gets the
     * order number either way, and this screen closes.
     */
    private void method_toOrderStatus(boolean isPaid) {
        Intent intent = new Intent(this, OrderStatusActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_orderid", ordersNo);
        bundle.putBoolean(isPaid ? "extra_order_ispaysuccess" : "extra_order_isplacesuccess", true);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A time popup that is still showing is dismissed so its window does not outlive the
        // activity.
        if (popwindowNaviTime != null && popwindowNaviTime.isShowing()) {
            popwindowNaviTime.dismiss();
        }
        // Both bus links end here, so no coupon or pay event reaches a destroyed screen.
        mSubscription.unsubscribe();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The callbacks every request here shares: the waiting dialog; failures (a bill that fails to
     * load shows the error view, a failed action is told in a toast); and the body's code, where
     * only "200" reaches onCodeSuccess.
     */
    private abstract class PayHandler extends JsonHttpResponseHandler {
        /**
         * True only for the bill request; it selects the error view over a toast and turns on the
         * timeout and 500 handling.
         */
        private final boolean isLoad;
        /**
         * Built with each handler, so each request has its own waiting dialog; each callback
         * overridden here dismisses it first through checkDialog.
         */
        private final ProgressHUD progressHUD = CommUtils.waitingDialog(AccountPayActivity.this);
        /**
         * The start time of the request, passed to timeOutHandler when a bill load fails.
         */
        private final long timeStart = System.currentTimeMillis();

        PayHandler(boolean _isLoad) {
            super("utf-8");
            isLoad = _isLoad;
        }

        abstract void onCodeSuccess(String response);

        /**
         * Handles a failure whose body is not JSON.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            CommUtils.checkDialog(AccountPayActivity.this, progressHUD);
            if (isLoad) {
                netWorkError();
            } else {
                CommUtils.displayToastShort(AccountPayActivity.this, "网络连接失败，请稍后重试");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            CommUtils.checkDialog(AccountPayActivity.this, progressHUD);
            // With a JSON error body, CommUtils.OnFailure reports it, using mode 1 for the bill
            // and 0 for actions, with code 219 and "结算错误".
            if (errorResponse != null) {
                CommUtils.OnFailure(AccountPayActivity.this, AccountPayActivity.this, statusCode,
                        errorResponse, isLoad ? 1 : 0, 219, "结算错误");
            } else if (isLoad) {
                CommUtils.checkCurrently(AccountPayActivity.this, 219, "", "结算错误");
            } else {
                CommUtils.displayToastShort(AccountPayActivity.this, "网络连接失败，请稍后重试");
            }
            // Only the bill load gets the timeout handling and the 500 handling.
            if (isLoad) {
                timeOutHandler(timeStart, statusCode);
                CommUtils.OnFailFiveHundred(AccountPayActivity.this, statusCode);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            CommUtils.checkDialog(AccountPayActivity.this, progressHUD);
            // Parsed without a type argument, only to read the code and the error; onCodeSuccess
            // parses the typed data again from the same text.
            BaseServiceBean serviceBean = new Gson().fromJson(response.toString(), BaseServiceBean.class);
            if (TextUtils.equals(serviceBean.getCode(), "200")) {
                onCodeSuccess(response.toString());
            } else {
                // Any other code shows the server's error text, and nothing further is called.
                CommUtils.displayToastShort(AccountPayActivity.this, serviceBean.getError());
            }
        }
    }

    /**
     * The bill that cart/billing and order/payPage answer: AccountCartInfo's shop blocks, plus the
     * address or the pick-up store, the fee lines, the pay types with the one to preselect, and the
     * amount to pay.
     */
    private static class BillingData extends AccountCartInfo {
        /**
         * Gson fills these private fields by name from the bill reply; address and pickUpAddress
         * are the two alternatives that fillDatas chooses between.
         */
        private ShopCartAddress address;
        private ShopCartPickUpAddress pickUpAddress;
        private ArrayList<OrderDetailsInfoFeeEnitity> feeList;
        private ArrayList<PayTypeList> payTypeList;
        /**
         * Boxed, so a reply without payType leaves it null rather than 0.
         */
        private Integer payType;
        /**
         * BigDecimal keeps the amount exactly as the server sends it until it is formatted.
         */
        private BigDecimal finalAmount;
    }
}
