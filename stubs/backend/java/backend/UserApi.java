// Stand-in for the app's shop backend: users (SMS codes, logins, passwords, social accounts,
// nickname, logout), receipt addresses, coupons and collections.
package backend;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.fail;
import static backend.BackendServer.m;

class UserApi {
    private final BackendServer b;

    private UserApi(BackendServer b) { this.b = b; }

    static void register(BackendServer b) {
        UserApi u = new UserApi(b);
        // the device's token, read by the app as BaseResponse.customerToken
        b.on("GET", "user/token/(.+)", r -> {
            String t = b.sess(r).token;
            return new BackendServer.Raw("application/json; charset=utf-8", b.gson.toJson(m("code", "200", "data", t,
                    "success", true, "customerToken", t)).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        b.on("GET", "user/securityCode/(\\w+)", r -> u.sms(r.g(1), false));
        b.on("GET", "user/forgotCode/(\\d+)/(\\w+)", r -> u.sms(r.g(2), true));
        b.on("POST", "user/login", r -> {
            Data.Customer c = u.checkSms(r.s("phone"), r.s("code"));
            return u.login(r, c != null ? c : u.register(r.s("phone"), null));
        });
        b.on("POST", "social/socialLogin", u::socialLogin);
        b.on("POST", "social/bindPhone", u::bindPhone);
        b.on("GET", "user/checkCode", r -> {
            String salt = Integer.toHexString(0x10000000 + b.random.nextInt(0x70000000));
            b.salts.add(salt);
            return salt;
        });
        b.on("POST", "user/loginByPassword", u::loginByPassword);
        b.on("POST", "user/forgotCode", r -> {
            if (!r.s("code").equals(b.smsCodes.get(r.s("phone")))) throw fail("验证码错误");
            return new BackendServer.Ok("验证成功", "验证成功", "200");
        });
        b.on("POST", "user/(forgotPassword|resetPassword)", u::setPassword);
        // logged-in
        b.auth("GET", "social/bindedSocialPlatform", r -> {
            List<String> l = new ArrayList<>();
            for (Data.Social s : r.cust.socials) l.add(s.socialPlatform);
            return l;
        });
        b.auth("POST", "social", u::bindSocial);
        b.auth("DELETE", "social/(\\d)", r -> {
            if (!r.cust.socials.removeIf(s -> s.socialPlatform.equals(r.g(1)))) throw fail("尚未绑定该账号");
            return "解绑成功";
        });
        b.auth("POST", "v210/customer/updateCustomer", r -> {
            if (r.body.has("phone") && r.body.has("code")) {
                Data.Customer other = u.checkSms(r.s("phone"), r.s("code"));
                if (other != null && other != r.cust) throw fail("该手机号已绑定其他用户");
                r.cust.phone = r.s("phone");
                return new BackendServer.Ok("绑定成功", "绑定成功", "200");
            }
            String nick = r.s("nickName").trim();
            if (nick.isEmpty()) throw fail("昵称不能为空");
            r.cust.nickName = nick;
            return new BackendServer.Ok("修改成功", "修改成功", "200");
        });
        b.auth("GET|POST|PUT", "user/logout", r -> {
            r.sess.cust = null;
            return "退出成功";
        });
        b.auth("POST", "user/device", r -> {
            r.cust.deviceToken = r.s("deviceToken");
            return "ok";
        });
        b.auth("GET", "acceptAddress/addressList/(\\w*)", r -> r.cust.addresses);
        b.auth("POST|PUT", "acceptAddress", u::saveAddress);
        b.auth("DELETE", "acceptAddress/(\\w+)", r -> {
            if (!r.cust.addresses.remove(b.address(r.cust, r.g(1)))) throw fail("该地址不存在");
            return "删除成功";
        });
        b.auth("POST", "v210/coupon/getCustomerCouponList/?", u::coupons);
        b.auth("POST", "v213/coupon/getCouponStatus", u::couponStatus);
        b.auth("POST", "coupon/saveOffLineCoupon", u::redeem);
        b.auth("POST", "app/collectionProduct/getCollectionProductList", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            int cursor = r.i("collectionId", 0), size = r.i("pageSize", 20);
            for (Data.Collection c : r.cust.collections) {
                Data.Product p = b.product(c.productId);
                if (c.collectionId <= cursor || p == null || l.size() >= size) continue;
                Map<String, Object> g = b.goods(p);
                g.put("collectionId", c.collectionId);
                l.add(g);
            }
            return l;
        });
        b.auth("POST", "app/collectionProduct/deleteCollectionProductList", r -> {
            List<Integer> ids = new ArrayList<>();
            if (r.body.has("collectionIdList"))
                for (JsonElement e : r.body.getAsJsonArray("collectionIdList")) ids.add(e.getAsInt());
            r.cust.collections.removeIf(c -> ids.contains(c.collectionId));
            return "删除成功";
        });
    }

    // ---- users ----

    private Object sms(String phone, boolean forgot) {
        if (!phone.matches("1\\d{10}")) throw fail("请输入有效的手机号");
        if (forgot && b.customerByPhone(phone) == null) throw fail("该手机号尚未注册");
        String code = b.code();
        b.smsCodes.put(phone, code);
        System.out.println("[backend] SMS code for " + phone + ": " + code);
        return new BackendServer.Ok("验证码已发送", "验证码已发送", "200");
    }

    /** Checks and uses up the phone's SMS code; returns the customer of that phone, if any. */
    private Data.Customer checkSms(String phone, String code) {
        if (code.isEmpty() || !code.equals(b.smsCodes.get(phone))) throw fail("验证码错误");
        b.smsCodes.remove(phone);
        return b.customerByPhone(phone);
    }

    private Data.Customer register(String phone, Data.Social s) {
        Data.Customer c = new Data.Customer();
        c.customerId = String.valueOf(b.nextId());
        c.phone = phone;
        c.loginName = phone;
        c.nickName = s != null && s.nick != null ? s.nick : "用户" + phone.substring(7);
        if (s != null && s.avatar != null) c.photoUrl = s.avatar;
        b.data.customers.add(c);
        return c;
    }

    private Object login(BackendServer.Req r, Data.Customer c) {
        BackendServer.Sess s = b.sess(r);
        s.cust = c;
        s.social = null;
        return m("loginName", c.loginName, "customerId", c.customerId, "phone", c.phone,
                "nickName", c.nickName, "photoUrl", c.photoUrl, "userToken", s.token);
    }

    private Data.Customer bySocial(Data.Social s) {
        for (Data.Customer c : b.data.customers)
            for (Data.Social x : c.socials)
                if (x.socialPlatform.equals(s.socialPlatform) && (same(x.uid, s.uid) || same(x.openid, s.openid)))
                    return c;
        return null;
    }

    private static boolean same(String a, String b) { return a != null && !a.isEmpty() && a.equals(b); }

    private Object socialLogin(BackendServer.Req r) {
        Data.Social s = b.gson.fromJson(r.body, Data.Social.class);
        Data.Customer c = bySocial(s);
        if (c != null) return login(r, c);
        b.sess(r).social = s;
        b.pendingSocial = s;
        return new BackendServer.Ok(m("userToken", r.sess.token), "请绑定手机号", "210");
    }

    private Object bindPhone(BackendServer.Req r) {
        Data.Social s = r.sess != null && r.sess.social != null ? r.sess.social : b.pendingSocial;
        if (s == null) throw fail("请先使用第三方账号登录");
        Data.Customer c = checkSms(r.s("phone"), r.s("code"));
        if (c == null) c = register(r.s("phone"), s);
        c.socials.removeIf(x -> x.socialPlatform.equals(s.socialPlatform));
        c.socials.add(s);
        b.pendingSocial = null;
        return login(r, c);
    }

    private Object bindSocial(BackendServer.Req r) {
        Data.Social s = b.gson.fromJson(r.body, Data.Social.class);
        Data.Customer other = bySocial(s);
        if (other != null && other != r.cust) throw fail("该账号已绑定其他用户");
        r.cust.socials.removeIf(x -> x.socialPlatform.equals(s.socialPlatform));
        r.cust.socials.add(s);
        return new BackendServer.Ok("绑定成功", "绑定成功", "200");
    }

    static String md5(String s, boolean upper) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", x));
        return upper ? sb.toString().toUpperCase() : sb.toString();
    }

    /** The app sends md5(md5(md5(password)) + salt); the backend keeps md5(password). Hex case as
     *  the app makes it, upper or lower. */
    private boolean passwordMatches(String kept, String salt, String sent) throws Exception {
        for (boolean up : new boolean[]{true, false}) {
            String k = up ? kept.toUpperCase() : kept.toLowerCase();
            if (md5(md5(k, up) + salt, up).equalsIgnoreCase(sent)) return true;
        }
        return false;
    }

    private Object loginByPassword(BackendServer.Req r) throws Exception {
        Data.Customer c = b.customerByPhone(r.s("phone"));
        for (Data.Customer x : b.data.customers)
            if (c == null && x.loginName.equals(r.s("loginName"))) c = x;
        if (c == null) throw fail("该账号不存在");
        if (c.password == null || c.password.isEmpty()) throw fail("该账号尚未设置密码");
        for (String salt : b.salts)
            if (passwordMatches(c.password, salt, r.s("password"))) {
                b.salts.remove(salt);
                return login(r, c);
            }
        throw fail("账号或密码错误");
    }

    /** Sets the password (md5 of it, as the app sends it) of the phone the SMS code was made for. */
    private Object setPassword(BackendServer.Req r) {
        String phone = null;
        for (Map.Entry<String, String> e : b.smsCodes.entrySet())
            if (e.getValue().equals(r.s("code")) && (r.s("phone").isEmpty() || r.s("phone").equals(e.getKey())))
                phone = e.getKey();
        if (phone == null) throw fail("验证码错误或已失效");
        if (r.s("password").isEmpty()) throw fail("密码不能为空");
        Data.Customer c = checkSms(phone, r.s("code"));
        if (c == null) c = register(phone, null);
        c.password = r.s("password");
        return login(r, c);
    }

    // ---- addresses ----

    private Object saveAddress(BackendServer.Req r) {
        Data.Address a = new Data.Address();
        if (r.method.equals("PUT")) {
            a = b.address(r.cust, r.s("customerAcceptAddressId"));
            if (a == null) throw fail("该地址不存在");
        }
        Data.City city = b.city(r.s("city"));
        if (r.s("consignee").trim().isEmpty()) throw fail("请填写收货人姓名");
        if (!r.s("mobilePhone").matches("1\\d{10}")) throw fail("请填写正确的手机号码");
        if (city == null) throw fail("请选择所在城市");
        if (r.s("address").trim().isEmpty()) throw fail("请填写详细地址");
        a.consignee = r.s("consignee").trim();
        a.sex = r.s("sex");
        a.mobilePhone = r.s("mobilePhone");
        a.flagContractor = r.s("flagContractor");
        a.address = r.s("address").trim();
        a.city = city.cityId;
        a.cityName = city.name;
        a.latitude = r.s("latitude");
        a.longitude = r.s("longitude");
        if (a.customerAcceptAddressId == null) {
            a.customerAcceptAddressId = String.valueOf(b.nextId());
            r.cust.addresses.add(a);
        }
        return new BackendServer.Ok(a.customerAcceptAddressId, "保存成功", "200");
    }

    // ---- coupons ----

    private Map<String, Object> coupon(Data.Coupon c, boolean usable) {
        Data.CouponTemplate t = b.template(c.couponId);
        Data.Shop shop = b.shop(t.parentId == null ? "" : t.parentId);
        return m("customerDiscountCouponId", c.customerDiscountCouponId, "discountCouponName", t.discountCouponName,
                "discountCouponAmount", t.discountCouponAmount, "discountCouponLowAmount", t.discountCouponLowAmount,
                "couponType", t.couponType, "parentId", t.parentId, "shopName", shop == null ? "" : shop.shopName,
                "beginTime", t.beginTime, "expirationTime", t.expirationTime,
                "useStatus", b.couponState(c), "useState", usable ? "1" : "0");
    }

    private Object coupons(BackendServer.Req r) {
        String tab = r.s("useStatus");
        List<Map<String, Object>> l = new ArrayList<>();
        for (Data.Coupon c : r.cust.coupons) {
            String st = b.couponState(c);
            boolean in = tab.equals("1") ? st.equals("1") : tab.equals("2") ? st.equals("3") : st.matches("[02]");
            if (in) l.add(coupon(c, b.usable(c, r.s("shopInfoId"), new BigDecimal("1e9"))));
        }
        return l;
    }

    /** The unused coupons, each marked usable or not for the goods of an order. */
    private Object couponStatus(BackendServer.Req r) {
        BigDecimal total = BigDecimal.ZERO;
        if (r.body.has("productList"))
            for (JsonElement e : r.body.getAsJsonArray("productList"))
                for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) {
                    Data.Product p = b.product(kv.getKey());
                    if (p != null) total = total.add(p.salesPrice.multiply(kv.getValue().getAsBigDecimal()));
                }
        List<Map<String, Object>> l = new ArrayList<>();
        for (Data.Coupon c : r.cust.coupons)
            if (b.couponState(c).equals("0")) l.add(coupon(c, b.usable(c, r.s("shopInfoId"), total)));
        return l;
    }

    private Object redeem(BackendServer.Req r) {
        String code = r.s("childCouponNumber").trim();
        for (Data.OfflineCode oc : b.data.offlineCodes) {
            if (!oc.code.equalsIgnoreCase(code)) continue;
            if (oc.usedBy != null)
                return new BackendServer.Ok(m("success", "该优惠券码已被兑换"), "该优惠券码已被兑换", "-100");
            Data.Coupon c = new Data.Coupon();
            c.customerDiscountCouponId = b.nextId();
            c.couponId = oc.couponId;
            r.cust.coupons.add(c);
            oc.usedBy = r.cust.customerId;
            return m("success", "兑换成功");
        }
        return new BackendServer.Ok(m("success", "优惠券码无效"), "优惠券码无效", "-100");
    }
}
