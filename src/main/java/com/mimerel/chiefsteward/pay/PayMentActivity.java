/*
 * Payment screen built on ErrorActivity that adds no behavior of its own: onCreate only calls the
 * base class, and the overridden hooks do nothing.
 */
package com.mimerel.chiefsteward.pay;

import android.os.Bundle;
import android.view.View;

import com.jallenor.cn.ui.ErrorActivity;

public class PayMentActivity extends ErrorActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onClickNodata(View v) {

    }

    @Override
    public void gainDatas() {

    }

    @Override
    public void initViews() {

    }
}
