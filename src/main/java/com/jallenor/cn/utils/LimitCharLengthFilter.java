/*
 * Caps a text field's length: Android passes each edit through filter, which accepts it whole,
 * trims it to fit, or drops it with a toast.
 */
package com.jallenor.cn.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/**
 * Keeps a field to at most maxLen characters; what goes beyond is dropped with a toast.
 */
public class LimitCharLengthFilter implements InputFilter {

    private int maxLen;
    private Context context;

    public LimitCharLengthFilter(int maxLen, Context context) {
        this.maxLen = maxLen;
        this.context = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        // Room left once the replaced range is gone, e.g. maxLen 10, dest 8 long, 2 replaced gives
        // 10 - 6 = 4.
        int keep = maxLen - (dest.length() - (dend - dstart));
        if (keep >= end - start) {
            return null;
        }
        Toast.makeText(context, "最多输入" + maxLen + "个字符", Toast.LENGTH_SHORT).show();
        return keep <= 0 ? "" : source.subSequence(start, start + keep);
    }
}
