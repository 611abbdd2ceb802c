/*
 * Turns a login reply into the shared envelope whose data is a LoginBean. getLoginData returns the
 * whole envelope, so callers check code before reading data, which may be absent for codes such as
 * "210".
 */
package com.jallenor.cn.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class LoginTools extends BaseServiceBean<LoginTools.LoginBean> {
    /**
     * Parses a login reply; code "210" asks for a phone to bind.
     */
    public static LoginTools getLoginData(String jsonStr) {
        // Because LoginTools extends BaseServiceBean<LoginBean>, Gson reads the data field as a
        // LoginBean from the superclass's type argument.
        Type type = new TypeToken<LoginTools>() {
        }.getType();
        return new Gson().fromJson(jsonStr, type);
    }

    /**
     * The logged-in customer.
     */
    public static class LoginBean {
        private String loginName;
        private String customerId;
        private String phone;
        private String nickName;
        private String photoUrl;

        public String getLoginName() {
            return loginName;
        }

        public String getCustomerId() {
            return customerId;
        }

        public String getPhone() {
            return phone;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }
    }
}
