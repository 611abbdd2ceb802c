/*
 * Shows a share dialog whose content is inflated once in the constructor and laid out in onCreate
 * at 80% of a caller-given screen width. Back presses and outside taps do not close it, so closing
 * depends on the click handlers the caller attaches to the cancel image, the share button and the
 * coupon image. setScreenWidth must be called before the dialog is first shown, because onCreate
 * reads the width only then.
 */
package com.jallenor.cn.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;

public class ShareDialog extends Dialog{
    private Activity mActivity;
    private Context mContext;
    private LayoutInflater mInflater;
    private View mView;
    private Button mButton;
    private int mScreenWidth;
    private ImageView imageShareCoupon;
    private ImageView imageShareCacel;
    private TextView textviewbuttonshare;

    public ShareDialog(Activity _activity, Context _context, int themeResId) {
        // The dialog style is fixed to ChangePwdDialog_tran.
        super(_context, R.style.ChangePwdDialog_tran);
        mActivity=_activity;
        mContext=_context;
        mInflater= CommUtils.getLayoutInflater(_activity);
        mView=mInflater.inflate(R.layout.sharedialogview, null);
        // Views are looked up here rather than in onCreate, so the listener setters work right
        // after construction, before the dialog is shown.
        initView();
        //点击外面和点击返回键不能关闭dialog
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // E.g. a screen width of 1080 gives 864 pixels; if setScreenWidth was never called the
        // width is 0.
        int dialogWidth = (int) (mScreenWidth*0.8);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(mView, params);
    }

    private void initView () {
        RelativeLayout layout = (RelativeLayout) mView
                .findViewById(R.id.layoutsharecoupon);
        imageShareCoupon = (ImageView) mView
                .findViewById(R.id.imagesharecoupon);
        imageShareCacel = (ImageView) mView
                .findViewById(R.id.imagesharecacel);
        textviewbuttonshare = (TextView) mView
                .findViewById(R.id.textviewbuttonshare);

    }
    public void setScreenWidth(int screenWidth) {
         mScreenWidth = screenWidth;
    }

    /**
     * Each setter replaces the click listener on its view; the dialog never dismisses itself, so a
     * handler has to call dismiss.
     */
    public void setCancel(View.OnClickListener onClickListener) {
        imageShareCacel.setOnClickListener(onClickListener);
    }

    public void setButtonShare(View.OnClickListener onClickListener) {
        textviewbuttonshare.setOnClickListener(onClickListener);
    }



    public void setImageShare(View.OnClickListener onClickListener) {
        imageShareCoupon.setOnClickListener(onClickListener);
    }

}
