// Stand-in for the app's shop backend: the page URLs that endpoints name and the plain HTML pages
// that the app's WebViews load (they call the app's "Android" JavaScript interface), the images
// of data.json and the APK file of the app update.
package backend;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

class Pages {
    /** A 1x1 PNG served for every image URL. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    static void register(BackendServer b) {
        b.on("GET", "app/problem/gotoProblemPage", r -> r.base + "h5/faq.html");
        b.on("GET", "app/suggest/gotoFeedBackPage", r -> r.base + "h5/feedback.html");
        b.on("GET", "app/promotion/gotoSpecialProductsPage/(\\w+)/(\\d)",
                r -> r.base + "h5/special.html?shopId=" + r.g(1) + "&isLogin=" + r.g(2));
        b.auth("GET", "coupon/gotoCouponUseRulePage", r -> r.base + "h5/couponRule.html");
        b.auth("GET", "v210/coupon/gotoCouponPage/(\\w+)/(\\w+)",
                r -> r.base + "h5/couponCentre.html?shopId=" + r.g(1) + "&parentId=" + r.g(2));
        b.auth("GET", "pay/wallet/app/(home|card|password)",
                r -> r.base + "h5/wallet" + r.g(1) + ".html?customerId=" + r.cust.customerId);
        b.on("GET", "img/.+", r -> new BackendServer.Raw("image/png", PNG));
        b.on("GET", "download/([\\w.-]+)", r -> {
            try (InputStream in = BackendServer.class.getResourceAsStream(r.g(1))) {
                if (in == null) throw new BackendServer.Fail(404, "404", "not found");
                return new BackendServer.Raw("application/vnd.android.package-archive", in.readAllBytes());
            }
        });
        b.on("GET", "h5/([\\w/]+)\\.html", r -> new BackendServer.Raw("text/html; charset=utf-8",
                html(b, r, r.g(1)).getBytes(StandardCharsets.UTF_8)));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    private static String html(BackendServer b, BackendServer.Req r, String name) {
        StringBuilder sb = new StringBuilder();
        switch (name) {
            case "faq":
                String[][] qa = {{"如何下单？", "选好商品加入购物车，去结算并选择配送方式后提交订单。"},
                        {"配送费怎么算？", "送货上门订单满" + BackendServer.money(b.data.freeDeliveryAmount) + "元免配送费，否则收取"
                                + BackendServer.money(b.data.deliveryFee) + "元；到店自提免配送费。"},
                        {"如何退换货？", "订单完成后" + b.data.config.get("refund_timeout") + "小时内，可在订单中申请退换货。"}};
                for (int i = 0; i < qa.length; i++) sb.append("<p><a href=\"#q").append(i).append("\">").append(qa[i][0]).append("</a></p>");
                for (int i = 0; i < qa.length; i++)
                    sb.append("<h3 id=\"q").append(i).append("\">").append(qa[i][0]).append("</h3><p>").append(qa[i][1]).append("</p>");
                return page("常见问题", sb.toString());
            case "feedback":
                return page("意见反馈", "<textarea id=\"t\" placeholder=\"请输入您的意见\"></textarea>"
                        + "<button onclick=\"Android.methodFeedBack('" + r.base + "h5/feedbackDone.html')\">提交</button>");
            case "feedbackDone":
                return page("意见反馈", "<p>感谢您的反馈！</p><button onclick=\"Android.methodToHome()\">返回首页</button>");
            case "couponRule":
                return page("优惠券使用规则", "<ol><li>每笔订单限用一张优惠券。</li><li>订单商品金额满优惠券使用下限方可使用。</li>"
                        + "<li>店铺券仅限所属店铺使用。</li><li>优惠券过期作废，取消订单后优惠券退回。</li></ol>");
            case "couponCentre":
                for (Data.CouponTemplate t : b.data.couponTemplates)
                    if (BackendServer.parseTime(t.expirationTime) > System.currentTimeMillis()
                            && (!"2".equals(t.couponType) || t.parentId.equals(r.query.get("parentId"))))
                        sb.append("<li>").append(t.discountCouponName).append("：满").append(t.discountCouponLowAmount)
                                .append("减").append(t.discountCouponAmount).append("，有效期至").append(t.expirationTime).append("</li>");
                return page("领券中心", "<ul>" + sb + "</ul><button onclick=\"Android.methodToHome()\">去逛逛</button>");
            case "special":
                for (Data.Product p : b.data.products)
                    if (p.special && !p.offSale)
                        sb.append("<li><a href=\"javascript:Android.methodToProductDetail('").append(p.productId).append("','")
                                .append(p.storeNumber).append("','").append(p.productName).append("')\">").append(p.productName)
                                .append("</a> ¥").append(BackendServer.money(p.salesPrice))
                                .append(" <button onclick=\"Android.addToShopCart('").append(p.productId).append("',")
                                .append(p.storeNumber).append(",").append(p.isBigShopProduct).append(")\">加入购物车</button></li>");
                return page("特卖", "<ul>" + sb + "</ul>" + ("0".equals(r.query.get("isLogin"))
                        ? "<p><a href=\"javascript:Android.methodToLogin()\">登录领取专享优惠</a></p>" : "")
                        + "<a href=\"javascript:Android.methodToMine()\">我的</a>");
            case "wallethome":
            case "walletcard":
                for (Data.Card k : b.data.cards)
                    if (k.customerId != null && k.customerId.equals(r.query.get("customerId")))
                        sb.append("<li>").append(k.cardName).append(" ").append(k.cardNumber).append(" 余额 ¥")
                                .append(BackendServer.money(k.balance)).append("</li>");
                return page(name.equals("wallethome") ? "我的钱包" : "会员卡充值", "<ul>" + sb + "</ul>"
                        + (name.equals("walletcard") ? "<p>请到门店为会员卡充值。</p>" : ""));
            case "walletpassword":
                return page("支付密码", "<p>支付密码用于会员卡支付，请到门店设置或修改。</p>");
            case "share":
                return page("大管家红包", "<p>好友分享的红包（订单 " + r.query.get("ordersNo") + "），下单即可使用。</p>");
            default:
                if (name.startsWith("product/")) {
                    Data.Product p = b.product(name.substring(8));
                    if (p != null)
                        return page(p.productName, "<img src=\"" + p.logoImg + "\"><p>规格：" + p.packingSpecifications + "</p><p>价格：¥"
                                + BackendServer.money(p.salesPrice) + "</p><p>库存：" + p.storeNumber + "</p>");
                }
                throw new BackendServer.Fail(404, "404", "not found");
        }
    }
}
