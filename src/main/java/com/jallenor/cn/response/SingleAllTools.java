package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class SingleAllTools extends BaseServiceBean<Object> {
    /**
     * Parses a reply of which only the code is read; data may be of any JSON type.
     */
    public static SingleAllTools getSingleAll(String jsonStr) {
        Type type = new TypeToken<SingleAllTools>() {
        }.getType();
        return new Gson().fromJson(jsonStr, type);
    }
}
