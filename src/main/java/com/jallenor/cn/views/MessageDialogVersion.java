/*
 * Shows a message with a cancel button and a confirm button that the caller labels and wires
 * through setCancel and setConfirm after construction. The constructor inflates the layout, finds
 * both buttons and sets the message. onCreate then gives the content 80 percent of mScreenWidth
 * and a height that wraps the text.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;

public class MessageDialogVersion extends Dialog{
	/**
	 * The constructor does not set this, so it is 0 until setScreenWidth runs. It must be set
	 * before show, or the content width computed in onCreate is 0.
	 */
	private int mScreenWidth;
	private String message;
	private Activity activity;
	private Context context;
	private Button btn_confirm;
	private Button btn_cancel;
    private LayoutInflater mInflater;   
    private View mView;
	public MessageDialogVersion(Activity _activity,Context _context,String _message,int _acionFlag){
        super(_activity, R.style.ChangePwdDialog_new);   
        this.activity=_activity;
        this.context=_context;
        this.message=_message;
        mInflater=CommUtils.getLayoutInflater(_activity);
        mView =mInflater.inflate(R.layout.messagedialogversion, null);
        initView(_acionFlag);
	    setCancelable(true);
	    setCanceledOnTouchOutside(true);
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int dialogWidth=(int) (mScreenWidth*0.8);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dialogWidth,ViewGroup.LayoutParams.WRAP_CONTENT); 
		setContentView(mView, params); 
	};
	private void initView(final int actionFlag){
		RelativeLayout layout=(RelativeLayout)mView.findViewById(R.id.layoutversioncontent);
		LinearLayout layout1=(LinearLayout)mView.findViewById(R.id.layouttwobuttons);
		btn_cancel=(Button)mView.findViewById(R.id.btn_cancel);
		// Confirm uses the btn_confirm id, while the cancel lookup shares btn_cancel.
		btn_confirm=(Button)mView.findViewById(R.id.btn_confirm);
		TextView textViewMessage=(TextView)mView.findViewById(R.id.textViewMessageversion);
		CommUtils.setText(textViewMessage, message);
	}
	
	public int getScreenWidth() {
		return mScreenWidth;
	}
	public void setScreenWidth(int mScreenWidth) {
		this.mScreenWidth = mScreenWidth;
	}
	public void setCancel(int textId,View.OnClickListener listener) {
		this.btn_cancel.setText(textId);
		// The background alpha becomes 235 of 255, about 92 percent opaque, and the caller's
		// listener replaces any earlier one.
		this.btn_cancel.getBackground().setAlpha(235);
		this.btn_cancel.setOnClickListener(listener);
	}
	public void setConfirm(int textId,View.OnClickListener listener) {
		this.btn_confirm.setText(textId);
		this.btn_confirm.getBackground().setAlpha(235);
		this.btn_confirm.setOnClickListener(listener);
	}
}
