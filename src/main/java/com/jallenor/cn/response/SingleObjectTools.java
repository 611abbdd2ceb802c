package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class SingleObjectTools extends BaseServiceBean<String> {
    /**
     * Parses a reply whose data is a plain string (a message, a salt or a page URL), and every
     * error body.
     */
    public static SingleObjectTools getSingleObject(String jsonStr) {
        Type type = new TypeToken<SingleObjectTools>() {
        }.getType();
        return new Gson().fromJson(jsonStr, type);
    }
}
