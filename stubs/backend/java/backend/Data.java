// Stand-in for the app's shop backend: its data (read from data.json) and the state it holds for
// one run. Public fields, so that tests can look at what the backend now holds.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Data {
    public Map<String, String> config;
    public String apk;
    public JsonArray orderTabs, payTypes, remarkSelection, banners;
    public List<String> deliveryTimes;
    public JsonObject homeAd, splashAd;
    public Map<String, String> orderStates;
    public List<String> groupTitles;
    public BigDecimal deliveryFee, freeDeliveryAmount;
    public List<City> cities;
    public List<Shop> shops;
    public List<Store> stores;
    public List<Category> categories, nextDayCategories;
    public List<Product> products;
    public List<Floor> homeFloors;
    public List<CouponTemplate> couponTemplates;
    public List<OfflineCode> offlineCodes;
    public List<Customer> customers;
    public List<Card> cards;
    public List<SeedOrder> seedOrders;
    /** Made during the run. */
    public List<Order> orders = new ArrayList<>();
    public List<Service> services = new ArrayList<>();
    public int seq = 1000;

    public static class City { public String cityId, name; }

    public static class Shop { public String parentId, shopName, cityId; }

    public static class Store {
        public String shopInfoId, parentId, shopName, flagBuilding, address, cityId, shopPhone,
                businessHoursStart, businessHoursEnd;
        public double latitude, longitude, radius;
    }

    public static class Tag { public int categoryTagId; public String tagName; }

    public static class Category {
        public String shopProCategoryId, shopProCategoryName, hotImage, categoryImage;
        public int hot;
        public List<Tag> tagList = new ArrayList<>();
        public List<Category> children;
    }

    public static class Product {
        public String productId, productName, logoImg, packingSpecifications, categoryId, productTag;
        public BigDecimal salesPrice, marketPrice;
        public int storeNumber, isBigShopProduct, categoryTagId, sales;
        public boolean offSale, special;
    }

    public static class Floor { public String categoryId, titleViewColor; public int moreType; }

    public static class CouponTemplate {
        public String couponId, discountCouponName, couponType, parentId, beginTime, expirationTime;
        public BigDecimal discountCouponAmount, discountCouponLowAmount;
    }

    public static class OfflineCode { public String code, couponId, usedBy; }

    public static class Social { public String socialPlatform, uid, openid, nick, avatar; }

    public static class Address {
        public String customerAcceptAddressId, consignee, sex, mobilePhone, flagContractor, address,
                city, cityName, latitude, longitude;
    }

    public static class Coupon {
        public int customerDiscountCouponId;
        public String couponId, ordersNo;
        public boolean used;
    }

    public static class Collection { public int collectionId; public String productId; }

    public static class Customer {
        public String customerId, phone, loginName, nickName, photoUrl = "", password, deviceToken;
        public List<Social> socials = new ArrayList<>();
        /** The cart as the app last sent it: product id to quantity. */
        public Map<String, Integer> cart = new LinkedHashMap<>();
        public List<Address> addresses = new ArrayList<>();
        public List<Coupon> coupons = new ArrayList<>();
        public List<Collection> collections = new ArrayList<>();
    }

    public static class Card {
        public String cardNumber, cardName, imageUrl, password, customerId;
        public BigDecimal balance;
    }

    public static class Item {
        public String orderDetailId, productId, productName, picture;
        public BigDecimal price;
        public int num, returned;
    }

    public static class Event { public String text, comments; public long time; }

    public static class Order {
        public String ordersNo, customerId, type, storeId, consignee, sex, mobilePhone, flagContractor = "", address, remark,
                deliveryDate, deliveryTime, checkCode, payTypeName = "";
        /** 1 unpaid, 2 paid and waiting for receipt, 3 finished, 4 cancelled. */
        public int status = 1, deliveries, customerDiscountCouponId;
        public long createTime, payTime, finishTime;
        public boolean deleted;
        public BigDecimal goodsAmount, fee = BigDecimal.ZERO, couponAmount = BigDecimal.ZERO, finalAmount;
        public List<Item> items = new ArrayList<>();
        public List<Event> timeline = new ArrayList<>();
    }

    public static class Service {
        public String ordersNo, customerId, desc, name, mobilePhone;
        public long applyTime;
        public int state = 1;
        public BigDecimal amount = BigDecimal.ZERO;
        public List<Item> items = new ArrayList<>();
    }

    public static class SeedOrder {
        public String phone;
        public int deliveries, status, hoursAgo;
        public Map<String, Integer> items;
    }
}
