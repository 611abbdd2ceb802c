/*
 * Shows a message dialog whose only action is a tap on its content area. The tap dismisses the
 * dialog and, for action flag 1, also broadcasts a refresh action and finishes the host activity.
 * The constructor inflates the layout, sets the message and stores the screen width, which
 * onCreate uses to give the content 80 percent of it. The caller's flags decide whether back-key
 * and outside-touch cancelling are allowed.
 */
package com.jallenor.cn.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;

public class MessageDialogEvent extends Dialog implements DialogInterface.OnKeyListener{
	private int mScreenWidth;
	private String message;
	private Activity activity;
	private Context context;
    private LayoutInflater mInflater;   
    private View mView;
    
	public MessageDialogEvent(Activity _activity,Context _context,String _message,int _acionFlag,boolean isCancelable,boolean OnTouchOutside){
        super(_activity, R.style.ChangePwdDialog_new);   
        this.activity=_activity;
        this.context=_context;
        this.message=_message;
        mInflater=CommUtils.getLayoutInflater(_activity);
        mView =mInflater.inflate(R.layout.messagedialogevent, null);
        initView(_acionFlag);
        
        int screenwith=CommUtils.getScreenWidth(_activity);
        setScreenWidth(screenwith);
        setCancelable(isCancelable);
	    setCanceledOnTouchOutside(OnTouchOutside);
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int dialogWidth=(int) (mScreenWidth*0.8);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dialogWidth,ViewGroup.LayoutParams.WRAP_CONTENT); 
		setContentView(mView, params); 
	};
	private void initView(final int actionFlag){
		LinearLayout layoutDialogall =(LinearLayout)mView.findViewById(R.id.layoutdialogcontentall);
		TextView textViewMessage=(TextView)mView.findViewById(R.id.textViewMessageevent);
		CommUtils.setText(textViewMessage, message);
		layoutDialogall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MessageDialogEvent.this.dismiss();
				// Any other flag value only dismisses. For flag 1 the broadcast is sent before
				// finish is requested.
				if(actionFlag==1){
					Intent intentToRefreshFinishOrder=new Intent();
					// An implicit broadcast with no extras, so receivers match on this action
					// string alone.
					intentToRefreshFinishOrder.setAction("com.orderfragment");
					activity.sendBroadcast(intentToRefreshFinishOrder);
					if(!activity.isFinishing()){
						activity.finish();
					}
				}
			}
		});
	}
	
	public int getScreenWidth() {
		return mScreenWidth;
	}
	public void setScreenWidth(int mScreenWidth) {
		this.mScreenWidth = mScreenWidth;
	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}
}
