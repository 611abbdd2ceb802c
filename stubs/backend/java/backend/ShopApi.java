// Stand-in for the app's shop backend: system config, catalogue, shops, cart, billing, orders,
// payment (member-card wallet; WeChat and Alipay leave the order unpaid) and after-sale.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.fail;
import static backend.BackendServer.m;
import static backend.BackendServer.money;
import static backend.BackendServer.time;
import static backend.BackendServer.yuan;

class ShopApi {
    private static final long HOUR = 3600000L;
    private static final List<Object> DELIVERIES = List.of(m("type", 1, "text", "送货上门"), m("type", 2, "text", "到店自提"));
    private final BackendServer b;

    private ShopApi(BackendServer b) { this.b = b; }

    static void register(BackendServer b) {
        ShopApi s = new ShopApi(b);
        b.on("GET|POST", "app/systemConfig/getSystemConfig", r -> {
            Map<String, Object> c = new LinkedHashMap<>(b.data.config);
            c.put("public_url_prefix", r.base);
            c.put("need_login_url_common_prefix", r.base + "common/");
            c.put("need_login_url_security_prefix", r.base + "security/");
            c.put("app_customer_html5_prefix", r.base + "h5/");
            c.put("app.update.android.download.url", r.base + "download/" + b.data.apk);
            return c;
        });
        // catalogue and shops
        b.on("GET", "app/city/cityList", r -> b.data.cities);
        b.on("POST", "app/lbs/getShopinfo", s::shopInfo);
        b.on("POST", "app/lbs/getShopinfoList", s::storeList);
        b.on("GET", "v210/app/home/category/getHomeCategory/(\\w*)", s::home);
        b.on("POST", "app/home/getBanners/(\\w*)", r -> s.shopOf(r, r.g(1)) != null ? b.data.banners : null);
        b.on("GET", "v210/app/home/ad/getHomeAdPicture/(\\w*)", r -> s.shopOf(r, r.g(1)) != null ? b.data.homeAd : null);
        b.on("GET|POST", "v210/app/home/getAdImage.*", r -> b.data.splashAd);
        b.on("GET", "v210/shopProCategory/getCategoryForStore/(\\w*)", r -> s.shopOf(r, r.g(1)) != null ? b.data.categories : null);
        b.on("POST", "v210/shopProductInfo/getPageList", s::pageList);
        b.on("GET", "app/shopProCategory/getCategoryLevelOneList/(\\w*)", r -> {
            s.shopOf(r, r.g(1));
            if (!"1".equals(b.data.config.get("isOpenSubscribe"))) throw fail("管家预订暂未开通");
            return b.data.nextDayCategories;
        });
        b.on("GET", "app/shopProCategory/getCategoryLevelTwoList/(\\w+)", r -> {
            for (Data.Category c : b.data.nextDayCategories) if (c.shopProCategoryId.equals(r.g(1))) return c.children;
            throw fail("目前暂无数据");
        });
        b.on("GET", "app/shopProductinfo/getParentShopProductList/(\\w+)/(\\w+)/(\\w+)", r -> {
            List<Data.Product> l = new ArrayList<>();
            for (Data.Product p : b.data.products) if (p.isBigShopProduct == 1 && s.inCategory(p, r.g(2))) l.add(p);
            return s.goodsPage(l, r.g(3), 10);
        });
        b.on("GET", "app/shopProductinfo/gotoProductinfoDetailsPage/(\\w+)", r -> {
            Data.Product p = b.product(r.g(1));
            if (p == null || p.offSale) throw fail("该商品已下架");
            return m("url", r.base + "h5/product/" + p.productId + ".html", "storeNumber", p.storeNumber);
        });
        b.on("POST", "app/(v201/)?search/getProductList", s::search);
        // cart and orders
        b.on("POST", "app/cart", s::cart);
        b.on("POST", "app/cart/checkDeliveries", r -> {
            int dl = r.i("deliveries", 0);
            if (dl != 1 && dl != 2) throw fail("请选择配送方式");
            s.shopOf(r, r.s("shopId"));
            if (dl == 1 && r.cust != null && r.cust.addresses.isEmpty()) throw fail("请先添加收货地址");
            return "ok";
        });
        b.auth("POST", "cart/billing", r -> s.bill(s.draft(r), r.cust));
        b.auth("POST", "order", r -> new BackendServer.Ok(s.place(s.draft(r), r.cust), "下单成功", "200"));
        b.auth("GET", "order/tabList", r -> b.data.orderTabs);
        b.auth("GET", "order/orderList/(\\d+)/(\\w+)/(\\d+)", r -> s.list(r.cust, Integer.parseInt(r.g(1)), r.g(2), Integer.parseInt(r.g(3))));
        b.auth("GET", "order/timeline/(\\w+)", r -> {
            List<Object> l = new ArrayList<>();
            for (Data.Event e : s.mine(r, r.g(1)).timeline)
                l.add(0, m("ordersOperateStateText", e.text, "comments", e.comments,
                        "dateStr", time(e.time, "yyyy-MM-dd"), "timeStr", time(e.time, "HH:mm")));
            return m("timeLine", l);
        });
        b.auth("GET", "order/detail/(\\w+)", r -> s.detail(s.mine(r, r.g(1))));
        b.auth("GET|POST", "order/payPage/?(\\w*)", r -> {
            Data.Order o = s.mine(r, r.g(1).isEmpty() ? r.s("ordersNo") : r.g(1));
            if (o.status != 1) throw fail("该订单无需支付");
            return s.bill(o, r.cust);
        });
        b.auth("GET|POST|PUT|DELETE", "order/(\\d+)/(\\w+)", s::button);
        b.auth("GET", "coupon/getCouponShareUrl/(\\w+)", r -> {
            Data.Order o = s.mine(r, r.g(1));
            if (o.status != 2 && o.status != 3) throw fail("订单支付后才能分享红包");
            return m("shareTitle", "大管家红包来啦", "shareDescribe", "下单就用，先到先得",
                    "shareIconUrl", r.base + "img/share.png", "shareUrl", r.base + "h5/share.html?ordersNo=" + o.ordersNo,
                    "shareType", "1");
        });
        // pay
        b.auth("GET|POST", "pay/payToken", r -> b.newSess().token);
        b.auth("GET|POST", "pay/(wechat/)?orderStates/(\\w+)", r -> s.mine(r, r.g(2)).payTime > 0 ? "1" : "0");
        // The answer carries only out_trade_no, total_amount and subject, with no app_id, method
        // or sign, whereas the order string that the Alipay app payment SDK is given must carry
        // those signed fields.
        b.auth("GET|POST", "pay/alipay/payInfo/(\\w+)", r -> {
            Data.Order o = s.unpaid(r, r.g(1));
            return "out_trade_no=" + o.ordersNo + "&total_amount=" + money(o.finalAmount) + "&subject=大管家订单";
        });
        // The sign field is filled from b.code() and is not computed from the other fields,
        // whereas WeChat Pay's app payment checks a signature made over appId, partnerId,
        // prepayId, packageValue, nonceStr and timeStamp.
        b.auth("GET|POST", "pay/wechat/prePayOrder/(\\w+)", r -> {
            Data.Order o = s.unpaid(r, r.g(1));
            return m("appId", "wx-standin", "partnerId", "1900000000", "prepayId", "wx" + b.code() + o.ordersNo,
                    "packageValue", "Sign=WXPay", "nonceStr", b.code(), "timeStamp", String.valueOf(System.currentTimeMillis() / 1000),
                    "sign", b.code());
        });
        b.auth("GET|POST", "pay/wallet/check", r -> {
            Data.Card k = s.card(r, s.unpaid(r, r.s("ordersNo")));
            return m("cardName", k.cardName, "cardNumber", k.cardNumber, "imageUrl", k.imageUrl, "balance", money(k.balance));
        });
        b.auth("POST", "pay/wallet/pay", s::walletPay);
        // after-sale
        b.auth("GET", "v213/order/service/preApply/(\\w+)", r -> {
            Data.Order o = s.returnable(r, r.g(1));
            List<Object> l = new ArrayList<>();
            for (Data.Item i : o.items)
                if (i.num > i.returned) l.add(m("orderDetailId", i.orderDetailId, "productId", i.productId,
                        "name", i.productName, "fullName", i.productName, "productName", i.productName,
                        "picture", i.picture, "price", money(i.price), "num", i.num - i.returned,
                        "storeNumber", b.product(i.productId).storeNumber));
            if (l.isEmpty()) throw fail("该订单商品已全部申请退货");
            return m("mobilePhone", o.mobilePhone, "name", o.consignee, "ordersNo", o.ordersNo, "detailList", l);
        });
        b.auth("POST", "v213/order/service/apply", s::applyService);
        b.auth("GET", "v213/order/service/list/(\\w+)/(\\d+)", r -> {
            List<Data.Service> all = new ArrayList<>();
            for (Data.Service v : b.data.services) if (v.customerId.equals(r.cust.customerId)) all.add(0, v);
            List<Object> l = new ArrayList<>();
            for (Data.Service v : BackendServer.page(all, v -> v.ordersNo, r.g(1), Integer.parseInt(r.g(2)))) {
                List<Object> rows = new ArrayList<>();
                int count = 0;
                for (Data.Item i : v.items) {
                    rows.add(m("name", i.productName, "productName", i.productName, "productId", i.productId,
                            "num", i.num, "picture", i.picture));
                    count += i.num;
                }
                Data.Order o = b.order(v.ordersNo);
                l.add(m("ordersNo", v.ordersNo, "ordersId", b.data.services.indexOf(v) + 1, "applyTime", time(v.applyTime),
                        "createTime", o == null ? "" : time(o.createTime), "count", count,
                        "finalAmount", money(v.amount), "totalAmount", money(v.amount), "finalAmountText", yuan(v.amount),
                        "ordersServiceState", v.state, "serviceStateText", "审核中", "detailList", rows, "btn", List.of()));
            }
            return l;
        });
    }

    // ---- shops and catalogue ----

    /** The store of a request; the session remembers it as the app's shop. */
    Data.Store shopOf(BackendServer.Req r, String id) {
        Data.Store st = b.store(id);
        if (st == null) throw fail("抱歉,当前地址尚未开通服务");
        if (r.sess != null) r.sess.shopId = id;
        return st;
    }

    private Object shopInfo(BackendServer.Req r) {
        String city = r.s("city"), lat = r.s("latitude"), lng = r.s("longitude");
        Data.Address a = b.address(r.cust, r.s("addressId"));
        if (r.i("deliveries", 0) == 1 && a != null) {
            city = a.city;
            lat = a.latitude;
            lng = a.longitude;
        }
        Data.Store st = b.serve(city, lat, lng);
        if (st == null) throw fail("抱歉,当前地址尚未开通服务");
        shopOf(r, st.shopInfoId);
        return m("parentId", st.parentId, "shopInfoId", st.shopInfoId);
    }

    private Object storeList(BackendServer.Req r) {
        Data.City c = b.city(r.s("city"));
        if (c == null) throw fail("当前城市暂未开通服务");
        List<Data.Store> l = new ArrayList<>();
        for (Data.Store st : b.data.stores) if (st.cityId.equals(c.cityId)) l.add(st);
        l.sort(Comparator.comparingDouble(st -> BackendServer.km(st, r.s("latitude"), r.s("longitude"))));
        List<Object> out = new ArrayList<>();
        for (Data.Store st : l) {
            double d = BackendServer.km(st, r.s("latitude"), r.s("longitude"));
            out.add(m("parentId", st.parentId, "shopInfoId", st.shopInfoId, "shopName", st.shopName,
                    "flagBuilding", st.flagBuilding, "address", st.address, "distance", d < 0 ? "" : String.format("%.1f", d),
                    "businessHoursStart", st.businessHoursStart, "businessHoursEnd", st.businessHoursEnd, "shopPhone", st.shopPhone));
        }
        return out;
    }

    static Map<String, Object> pickUp(Data.Store st) {
        return m("shopName", st.shopName, "address", st.address, "shopPhone", st.shopPhone,
                "businessHoursStart", st.businessHoursStart, "businessHoursEnd", st.businessHoursEnd);
    }

    /** Whether a product is in a category or in a child of a next-day category. */
    boolean inCategory(Data.Product p, String id) {
        if (p.categoryId.equals(id)) return true;
        for (Data.Category c : b.data.nextDayCategories)
            if (c.shopProCategoryId.equals(id))
                for (Data.Category child : c.children) if (child.shopProCategoryId.equals(p.categoryId)) return true;
        return false;
    }

    private Object home(BackendServer.Req r) {
        shopOf(r, r.g(1));
        List<Object> floors = new ArrayList<>();
        for (Data.Floor f : b.data.homeFloors) {
            String name = "";
            for (Data.Category c : b.data.categories) if (c.shopProCategoryId.equals(f.categoryId)) name = c.shopProCategoryName;
            for (Data.Category c : b.data.nextDayCategories) if (c.shopProCategoryId.equals(f.categoryId)) name = c.shopProCategoryName;
            List<Object> goods = new ArrayList<>();
            for (Data.Product p : b.data.products)
                if (!p.offSale && inCategory(p, f.categoryId) && goods.size() < 6) goods.add(b.goods(p));
            floors.add(m("categoryId", f.categoryId, "categoryName", name, "titleViewColor", f.titleViewColor,
                    "moreType", f.moreType, "moreAppUrl", f.categoryId, "productList", goods));
        }
        return floors;
    }

    /** A page of products after the cursor product; an empty page is answered as "no data". */
    private Object goodsPage(List<Data.Product> l, String cursor, int size) {
        l.removeIf(p -> p.offSale);
        List<Object> out = new ArrayList<>();
        for (Data.Product p : BackendServer.page(l, p -> p.productId, cursor, size)) out.add(b.goods(p));
        if (out.isEmpty()) throw fail(cursor.isEmpty() || cursor.equals("0") ? "目前暂无数据" : "没有更多数据了");
        return out;
    }

    private Object pageList(BackendServer.Req r) {
        String tag = r.s("categoryTagId"), col = r.s("sortableColumn");
        List<Data.Product> l = new ArrayList<>();
        for (Data.Product p : b.data.products)
            if (p.isBigShopProduct == 0 && p.categoryId.equals(r.s("shopProCategoryId"))
                    && (tag.isEmpty() || tag.equals(String.valueOf(p.categoryTagId)))) l.add(p);
        if (col.equals("salesPrice")) l.sort(Comparator.comparing(p -> p.salesPrice));
        if (col.equals("totalSales")) l.sort(Comparator.comparingInt(p -> p.sales));
        if (!col.isEmpty() && r.s("sortableColumnValue").equals("DESC")) java.util.Collections.reverse(l);
        return goodsPage(l, r.s("productId"), 10);
    }

    /** Products whose name holds the keyword; fromPageNum and pageSize are the [from, to) rows. */
    private Object search(BackendServer.Req r) {
        String kw = r.s("keyWord").trim().toLowerCase();
        if (kw.isEmpty()) throw fail("请输入搜索关键字");
        int from = r.i("fromPageNum", 0), to = r.i("pageSize", 20);
        if (to <= from) to = from + to;
        List<Object> l = new ArrayList<>();
        for (Data.Product p : b.data.products) if (!p.offSale && p.productName.toLowerCase().contains(kw)) l.add(b.goods(p));
        List<Object> out = new ArrayList<>(l.subList(Math.min(from, l.size()), Math.min(to, l.size())));
        if (out.isEmpty()) throw fail(from == 0 ? "目前暂无数据" : "没有更多数据了");
        return out;
    }

    // ---- cart ----

    /** The body's itemList [{itemId, num}] as product id to quantity, or def without one. */
    private static Map<String, Integer> items(BackendServer.Req r, Map<String, Integer> def) {
        if (!r.body.has("itemList")) return def;
        Map<String, Integer> items = new LinkedHashMap<>();
        for (JsonElement e : r.body.getAsJsonArray("itemList")) {
            JsonObject o = e.getAsJsonObject();
            int n = o.has("num") ? o.get("num").getAsInt() : 0;
            if (n > 0 && o.has("itemId")) items.merge(o.get("itemId").getAsString(), n, Integer::sum);
        }
        return items;
    }

    /** Keeps the cart the app sends as the customer's cart and answers it priced and split by
     *  kind, for the delivery mode and the address or store chosen. */
    private Object cart(BackendServer.Req r) {
        Map<String, Integer> items = items(r, new LinkedHashMap<>());
        Data.Customer c = r.cust;
        if (c != null) c.cart = items;
        Integer dl = r.body.has("deliveries") ? r.i("deliveries", 1) : null;
        Data.Address a = null;
        Data.Store st = null;
        if (dl != null && dl == 1 && c != null) {
            a = b.address(c, r.s("addressId"));
            if (a == null && !c.addresses.isEmpty()) a = c.addresses.get(0);
            if (a != null && (st = b.serve(a.city, a.latitude, a.longitude)) == null)
                throw new BackendServer.Fail(400, "404", "当前收货地址不在配送范围内，请更换地址");
        } else if (dl != null && dl == 2) {
            st = b.store(r.s("addressId"));
        }
        if (st == null && r.sess != null && r.sess.shopId != null) st = b.store(r.sess.shopId);
        if (st == null) st = b.data.stores.get(0);
        if (r.sess != null) r.sess.shopId = st.shopInfoId;
        List<Object> groups = new ArrayList<>();
        for (int type = 0; type < 2; type++) {
            List<Object> ok = new ArrayList<>(), failed = new ArrayList<>();
            BigDecimal total = BigDecimal.ZERO;
            for (Map.Entry<String, Integer> e : items.entrySet()) {
                Data.Product p = b.product(e.getKey());
                if ((p == null ? 0 : p.isBigShopProduct) != type) continue;
                boolean gone = p == null || p.offSale, lacking = !gone && p.storeNumber < e.getValue();
                BigDecimal price = p == null ? BigDecimal.ZERO : p.salesPrice;
                Map<String, Object> row = m("itemId", e.getKey(), "name", p == null ? "已下架商品" : p.productName,
                        "picture", p == null ? "" : p.logoImg, "num", e.getValue(), "storeNumber", p == null ? 0 : p.storeNumber,
                        "isBigShopProduct", type, "isOutOfStock", gone || lacking ? 1 : 0,
                        "salesPrice", price, "salesPriceText", yuan(price));
                if (gone) failed.add(row);
                else ok.add(row);
                if (!gone && !lacking) total = total.add(price.multiply(BigDecimal.valueOf(e.getValue())));
            }
            if (!ok.isEmpty() || !failed.isEmpty())
                groups.add(m("type", String.valueOf(type), "title", b.data.groupTitles.get(type), "shopList",
                        List.of(m("shopId", type == 0 ? st.shopInfoId : st.parentId, "totalPrice", total,
                                "itemList", ok, "failItemList", failed))));
        }
        return m("deliveries", dl == null ? 1 : dl, "deliveriesSelection", DELIVERIES,
                "address", dl != null && dl == 1 ? a : null, "pickUpAddress", dl != null && dl == 2 ? pickUp(st) : null,
                "cartInfo", groups.isEmpty() ? null : groups, "localShopParentId", st.parentId, "localShopId", st.shopInfoId);
    }

    // ---- billing and orders ----

    /** An order, not yet kept, of the goods of the kind ("type") chosen at checkout: the body's
     *  itemList or else the kept cart. Body: deliveries, type, shopId, addressId,
     *  customerDiscountCouponId, remark, deliveryDate, deliveryTime, itemList. */
    private Data.Order draft(BackendServer.Req r) {
        Data.Customer c = r.cust;
        Data.Order o = new Data.Order();
        o.customerId = c.customerId;
        o.deliveries = r.i("deliveries", 1);
        o.type = r.s("type");
        o.remark = r.s("remark");
        o.deliveryDate = r.s("deliveryDate");
        o.deliveryTime = r.s("deliveryTime");
        Data.Store st;
        if (o.deliveries == 1) {
            Data.Address a = b.address(c, r.s("addressId"));
            if (a == null) throw fail("请选择收货地址");
            st = b.serve(a.city, a.latitude, a.longitude);
            if (st == null) throw fail("当前收货地址不在配送范围内");
            to(o, a);
        } else {
            st = b.store(r.s("shopId"));
            if (st == null && r.sess.shopId != null) st = b.store(r.sess.shopId);
            if (st == null) throw fail("请选择自提门店");
            o.consignee = c.nickName;
            o.mobilePhone = c.phone;
            o.address = st.address;
        }
        o.storeId = st.shopInfoId;
        for (Map.Entry<String, Integer> e : items(r, c.cart).entrySet()) {
            Data.Product p = b.product(e.getKey());
            if (p == null || p.offSale || (!o.type.isEmpty() && !o.type.equals(String.valueOf(p.isBigShopProduct)))) continue;
            if (p.storeNumber < e.getValue()) throw fail(p.productName + "库存不足，请返回购物车修改");
            add(o, p, e.getValue());
        }
        if (o.items.isEmpty()) throw fail("购物车中没有可结算的商品");
        price(o, c, r.i("customerDiscountCouponId", 0));
        return o;
    }

    private static void to(Data.Order o, Data.Address a) {
        o.consignee = a.consignee;
        o.sex = a.sex;
        o.mobilePhone = a.mobilePhone;
        o.flagContractor = a.flagContractor;
        o.address = a.address;
    }

    private void add(Data.Order o, Data.Product p, int num) {
        Data.Item i = new Data.Item();
        i.orderDetailId = String.valueOf(b.nextId());
        i.productId = p.productId;
        i.productName = p.productName;
        i.picture = p.logoImg;
        i.price = p.salesPrice;
        i.num = num;
        o.items.add(i);
    }

    /** Goods amount, delivery fee (home delivery under the free amount) and the chosen coupon. */
    private void price(Data.Order o, Data.Customer c, int couponId) {
        o.goodsAmount = BigDecimal.ZERO;
        for (Data.Item i : o.items) o.goodsAmount = o.goodsAmount.add(i.price.multiply(BigDecimal.valueOf(i.num)));
        o.fee = o.deliveries == 1 && o.goodsAmount.compareTo(b.data.freeDeliveryAmount) < 0 ? b.data.deliveryFee : BigDecimal.ZERO;
        BigDecimal sum = o.goodsAmount.add(o.fee);
        if (couponId != 0) {
            Data.Coupon cp = null;
            for (Data.Coupon x : c.coupons) if (x.customerDiscountCouponId == couponId) cp = x;
            if (cp == null || !b.usable(cp, o.storeId, o.goodsAmount)) throw fail("该优惠券不可用");
            o.customerDiscountCouponId = couponId;
            o.couponAmount = b.template(cp.couponId).discountCouponAmount.min(sum);
        }
        o.finalAmount = sum.subtract(o.couponAmount);
    }

    private void event(Data.Order o, String text, String comments, long t) {
        Data.Event e = new Data.Event();
        e.text = text;
        e.comments = comments;
        e.time = t;
        o.timeline.add(e);
    }

    /** Keeps the order; its goods leave the cart and the stock. */
    private String place(Data.Order o, Data.Customer c) {
        o.ordersNo = "JN" + time(System.currentTimeMillis(), "yyyyMMdd") + b.nextId();
        o.checkCode = b.code();
        o.createTime = System.currentTimeMillis();
        event(o, "订单已提交", "请尽快完成支付", o.createTime);
        b.data.orders.add(0, o);
        for (Data.Item i : o.items) {
            c.cart.remove(i.productId);
            b.product(i.productId).storeNumber -= i.num;
        }
        return o.ordersNo;
    }

    /** The orders of data.json's seedOrders, made from its customers' first addresses. */
    static void seedOrders(BackendServer b) {
        ShopApi s = new ShopApi(b);
        for (Data.SeedOrder so : b.data.seedOrders) {
            Data.Customer c = b.customerByPhone(so.phone);
            Data.Address a = c.addresses.get(0);
            Data.Store st = b.serve(a.city, a.latitude, a.longitude);
            Data.Order o = new Data.Order();
            o.customerId = c.customerId;
            o.deliveries = so.deliveries;
            o.storeId = st.shopInfoId;
            o.remark = "";
            if (so.deliveries == 1) to(o, a);
            else {
                o.consignee = c.nickName;
                o.mobilePhone = c.phone;
                o.address = st.address;
            }
            for (Map.Entry<String, Integer> e : so.items.entrySet()) s.add(o, b.product(e.getKey()), e.getValue());
            s.price(o, c, 0);
            o.ordersNo = "JN" + time(System.currentTimeMillis(), "yyyyMMdd") + b.nextId();
            o.checkCode = b.code();
            o.createTime = System.currentTimeMillis() - so.hoursAgo * HOUR;
            s.event(o, "订单已提交", "请尽快完成支付", o.createTime);
            if (so.status >= 2) s.paid(o, "会员卡支付", o.createTime + 60000);
            if (so.status == 3) s.finish(o, o.createTime + HOUR);
            o.status = so.status;
            b.data.orders.add(0, o);
        }
    }

    private void paid(Data.Order o, String payType, long t) {
        o.status = 2;
        o.payTime = t;
        o.payTypeName = payType;
        event(o, "支付成功", payType + " " + yuan(o.finalAmount), t);
    }

    private void finish(Data.Order o, long t) {
        o.status = 3;
        o.finishTime = t;
        event(o, "已确认收货", "感谢您的惠顾", t);
    }

    /** The customer's order, or "not found". */
    Data.Order mine(BackendServer.Req r, String ordersNo) {
        Data.Order o = b.order(ordersNo);
        if (o == null || !o.customerId.equals(r.cust.customerId)) throw fail("订单不存在");
        return o;
    }

    private Data.Order unpaid(BackendServer.Req r, String ordersNo) {
        Data.Order o = mine(r, ordersNo);
        if (o.status != 1) throw fail("订单状态已变更，无需支付");
        return o;
    }

    private List<Object> fees(Data.Order o) {
        List<Object> l = new ArrayList<>();
        l.add(m("text", "商品金额", "value", yuan(o.goodsAmount), "style", 0, "desc", ""));
        if (o.deliveries == 1) {
            boolean free = o.fee.signum() == 0;
            l.add(m("text", "配送费", "value", yuan(free ? b.data.deliveryFee : o.fee), "style", free ? 1 : 0,
                    "desc", "满" + money(b.data.freeDeliveryAmount) + "元免配送费"));
        }
        if (o.couponAmount.signum() > 0) l.add(m("text", "优惠券", "value", "-" + yuan(o.couponAmount), "style", 0, "desc", ""));
        return l;
    }

    /** The bill of a draft (cart/billing) or of an unpaid order (order/payPage). */
    private Object bill(Data.Order o, Data.Customer c) {
        Data.Store st = b.store(o.storeId);
        List<Object> items = new ArrayList<>(), dates = new ArrayList<>(), times = new ArrayList<>(), cards = new ArrayList<>();
        for (Data.Item i : o.items)
            items.add(m("itemId", i.productId, "name", i.productName, "picture", i.picture, "salesPrice", i.price, "num", i.num));
        String[] days = {"今天", "明天", "后天"};
        for (int d = 0; d < 3; d++)
            dates.add(m("text", days[d], "value", time(System.currentTimeMillis() + d * 24 * HOUR, "yyyy-MM-dd")));
        for (String t : b.data.deliveryTimes) times.add(m("text", t, "value", t));
        for (Data.Card k : b.data.cards)
            if (c.customerId.equals(k.customerId)) cards.add(m("type", 1, "image", k.imageUrl, "text", k.cardName,
                    "cardNumber", k.cardNumber, "balance", money(k.balance)));
        Map<String, Object> shop = m("deliveries", o.deliveries, "deliveriesSelection", DELIVERIES,
                "deliveryDateSelection", dates, "deliveryTimeSelection", times, "itemList", items, "failItemList", List.of(),
                "remark", o.remark, "remarkSelection", b.data.remarkSelection, "shopId", st.shopInfoId, "shopName", st.shopName,
                "totalPrice", o.goodsAmount, "totalPriceText", yuan(o.goodsAmount));
        return m("ordersNo", o.ordersNo, "shopList", List.of(shop), "feeList", fees(o), "goodsAmount", o.goodsAmount,
                "deliveryFee", o.fee, "couponAmount", o.couponAmount, "customerDiscountCouponId", o.customerDiscountCouponId,
                "finalAmount", o.finalAmount, "finalAmountText", yuan(o.finalAmount),
                "address", o.deliveries == 1 ? m("consignee", o.consignee, "sex", o.sex, "mobilePhone", o.mobilePhone,
                        "flagContractor", o.flagContractor, "address", o.address) : null,
                "pickUpAddress", o.deliveries == 2 ? pickUp(st) : null,
                "payTypeList", b.data.payTypes, "payType", 1, "cards", cards);
    }

    private List<Object> buttons(Data.Order o) {
        List<Object> l = new ArrayList<>();
        Map<String, Object> delete = m("text", "删除订单", "style", 0, "type", 5, "isLocal", 1, "alert", "确定要删除该订单吗？",
                "url", "order/delete", "httpMethod", "DELETE", "data", m());
        if (o.status == 1) {
            l.add(m("text", "取消订单", "style", 0, "type", 2, "isLocal", 1, "alert", "确定要取消该订单吗？",
                    "url", "order/cancel", "httpMethod", "PUT", "data", m("action", "cancel")));
            l.add(m("text", "去付款", "style", 1, "type", 1, "isLocal", 0, "alert", "", "url", "", "httpMethod", "", "data", m()));
        } else if (o.status == 2) {
            l.add(m("text", "确认收货", "style", 1, "type", 4, "isLocal", 1, "alert", "确认已收到商品吗？",
                    "url", "order/confirm", "httpMethod", "PUT", "data", m("action", "confirm")));
        } else if (o.status == 3) {
            l.add(m("text", "分享红包", "style", 0, "type", 3, "isLocal", 0, "alert", "", "url", "", "httpMethod", "", "data", m()));
            for (Data.Item i : o.items)
                if (i.num > i.returned) {
                    l.add(m("text", "退换货", "style", 0, "type", 10, "isLocal", 0, "alert", "确定要申请退换货吗？",
                            "url", "", "httpMethod", "", "data", m()));
                    break;
                }
            l.add(delete);
        } else {
            l.add(delete);
        }
        return l;
    }

    /** One page of the customer's orders in a state (allOrder = every state), newest first. */
    private Object list(Data.Customer c, int status, String last, int size) {
        List<Data.Order> all = new ArrayList<>();
        String allOrder = b.data.config.get("allOrder");
        for (Data.Order o : b.data.orders)
            if (!o.deleted && o.customerId.equals(c.customerId) && (String.valueOf(status).equals(allOrder) || o.status == status))
                all.add(o);
        List<Object> l = new ArrayList<>();
        for (Data.Order o : BackendServer.page(all, o -> o.ordersNo, last, size)) {
            List<Object> rows = new ArrayList<>();
            int count = 0;
            for (Data.Item i : o.items) {
                rows.add(m("orderDetailId", i.orderDetailId, "productId", i.productId, "productName", i.productName, "picture", i.picture));
                count += i.num;
            }
            l.add(m("ordersNo", o.ordersNo, "createTime", time(o.createTime), "finishTime", time(o.finishTime),
                    "ordersStateText", b.data.orderStates.get(String.valueOf(o.status)), "finalAmountText", yuan(o.finalAmount),
                    "count", count, "detailList", rows, "btn", buttons(o)));
        }
        return l;
    }

    /** An order button: PUT/POST with data.action "cancel" or "confirm", DELETE removes a finished
     *  or cancelled order; the answer is the first page of the tab the app is on. */
    private Object button(BackendServer.Req r) {
        Data.Order o = mine(r, r.g(2));
        long now = System.currentTimeMillis();
        if (r.method.equals("DELETE")) {
            if (o.status != 3 && o.status != 4) throw fail("该订单不能删除");
            o.deleted = true;
        } else if (r.s("action").equals("cancel")) {
            if (o.status != 1) throw fail("该订单不能取消");
            o.status = 4;
            for (Data.Item i : o.items) b.product(i.productId).storeNumber += i.num;
            event(o, "订单已取消", "您已取消订单", now);
        } else if (r.s("action").equals("confirm")) {
            if (o.status != 2) throw fail("该订单不能确认收货");
            finish(o, now);
        }
        return list(r.cust, Integer.parseInt(r.g(1)), "0", 20);
    }

    private Object detail(Data.Order o) {
        Data.Store st = b.store(o.storeId);
        List<Object> rows = new ArrayList<>();
        for (Data.Item i : o.items)
            rows.add(m("orderDetailId", i.orderDetailId, "productId", i.productId, "productName", i.productName,
                    "productFullName", i.productName, "logoImage", i.picture, "picture", i.picture, "count", i.num,
                    "num", i.num, "salesPriceText", yuan(i.price)));
        return m("orderNo", o.ordersNo, "ordersNo", o.ordersNo, "checkCode", o.checkCode, "createTime", time(o.createTime),
                "payTypeName", o.payTypeName, "deliveries", o.deliveries, "deliveriesText", DELIVERY_TEXT[o.deliveries],
                "consignee", o.consignee, "mobilePhone", o.mobilePhone, "address", o.flagContractor + o.address,
                "finalAmountText", yuan(o.finalAmount), "ordersRemark", o.remark,
                "ordersStateText", b.data.orderStates.get(String.valueOf(o.status)),
                "shop", m("shopName", st.shopName, "address", st.address, "shopPhone", st.shopPhone),
                "detailList", rows, "feeList", fees(o), "btn", buttons(o));
    }

    private static final String[] DELIVERY_TEXT = {"", "送货上门", "到店自提"};

    // ---- pay ----

    /** The customer's member card that pays the order: the one named by cardNumber, or the first
     *  with the balance for it. A refusal's data names the wallet page that helps (its app flag). */
    private Data.Card card(BackendServer.Req r, Data.Order o) {
        String page = "isjumpfromwallet", msg = "您还没有会员卡";
        for (Data.Card k : b.data.cards) {
            if (!r.cust.customerId.equals(k.customerId) || !(r.s("cardNumber").isEmpty() || r.s("cardNumber").equals(k.cardNumber)))
                continue;
            page = "isjumpfromwallet_recharge";
            msg = "会员卡余额不足";
            if (k.balance.compareTo(o.finalAmount) < 0) continue;
            if (k.password == null || k.password.isEmpty()) {
                page = "isjumpfromwallet_password";
                msg = "请先设置支付密码";
                continue;
            }
            return k;
        }
        BackendServer.Fail f = fail(msg);
        f.data = page;
        throw f;
    }

    /** Pays an order from a member card's balance; body ordersNo, cardNumber, password (the card's
     *  pay password, plain or as md5 hex). */
    private Object walletPay(BackendServer.Req r) throws Exception {
        Data.Order o = unpaid(r, r.s("ordersNo"));
        Data.Card k = card(r, o);
        String pw = r.s("password");
        if (!pw.equals(k.password) && !pw.equalsIgnoreCase(UserApi.md5(k.password, false))) throw fail("支付密码错误");
        k.balance = k.balance.subtract(o.finalAmount);
        for (Data.Coupon cp : r.cust.coupons)
            if (cp.customerDiscountCouponId == o.customerDiscountCouponId) {
                cp.used = true;
                cp.ordersNo = o.ordersNo;
            }
        paid(o, "会员卡支付", System.currentTimeMillis());
        return new BackendServer.Ok(o.ordersNo, "支付成功", "200");
    }

    // ---- after-sale ----

    private Data.Order returnable(BackendServer.Req r, String ordersNo) {
        Data.Order o = mine(r, ordersNo);
        float hours = Float.parseFloat(b.data.config.get("refund_timeout"));
        if (o.status != 3) throw fail("订单完成后才能申请退货");
        if (System.currentTimeMillis() - o.finishTime > hours * HOUR) throw fail("已超过退货时限");
        return o;
    }

    private Object applyService(BackendServer.Req r) {
        Data.Order o = returnable(r, r.s("ordersNo"));
        if (r.s("name").trim().isEmpty() || r.s("mobilePhone").trim().isEmpty()) throw fail("请填写联系人和联系电话");
        Data.Service v = new Data.Service();
        v.ordersNo = o.ordersNo;
        v.customerId = r.cust.customerId;
        v.desc = r.s("desc");
        v.name = r.s("name");
        v.mobilePhone = r.s("mobilePhone");
        v.applyTime = System.currentTimeMillis();
        Map<Data.Item, Integer> wanted = new LinkedHashMap<>();
        if (r.body.has("detailList"))
            for (JsonElement e : r.body.getAsJsonArray("detailList")) {
                JsonObject d = e.getAsJsonObject();
                int n = d.get("num").getAsInt();
                for (Data.Item i : o.items)
                    if (i.orderDetailId.equals(d.get("orderDetailId").getAsString())) {
                        if (n < 1 || n > i.num - i.returned) throw fail("退货数量不正确");
                        wanted.put(i, n);
                    }
            }
        if (wanted.isEmpty()) throw fail("请选择退货商品");
        for (Map.Entry<Data.Item, Integer> e : wanted.entrySet()) {
            Data.Item i = e.getKey(), back = new Data.Item();
            i.returned += e.getValue();
            back.orderDetailId = i.orderDetailId;
            back.productId = i.productId;
            back.productName = i.productName;
            back.picture = i.picture;
            back.price = i.price;
            back.num = e.getValue();
            v.items.add(back);
            v.amount = v.amount.add(i.price.multiply(BigDecimal.valueOf(back.num)));
        }
        b.data.services.add(v);
        event(o, "申请退换货", v.desc, v.applyTime);
        return new BackendServer.Ok("退货申请已提交", "退货申请已提交", "200");
    }
}
