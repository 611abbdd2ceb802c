/*
 * Callback interface with one method that receives a Session object.
 */
package com.jallenor.cn.listener;

import com.jallenor.cn.Session;

public interface AfterListener {

    /**
     *
     * @param session 跳转之后携带的数据
     */
    public void afterListener(Session session);


}
