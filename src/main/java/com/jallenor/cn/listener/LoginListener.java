package com.jallenor.cn.listener;

import android.os.Bundle;

/**
 * 监听器
 */
public interface LoginListener {

    /**
     *  执行跳转界面
     *
     * @param _postData  传递上个界面的数值
     * @param _toData    需要跳转过去的界面
     * @param RequestCode  请求码
     */
    public void startActivity(Bundle _postData, Class<?> _toData, int RequestCode);

}
