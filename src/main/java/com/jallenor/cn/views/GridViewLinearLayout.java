package com.jallenor.cn.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home list row's grid: a GridView that shows all its rows inside the list row.
 */
public class GridViewLinearLayout extends NoScrollGridView {

    public GridViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
