/*
 * Builds a message dialog whose buttons depend on a numeric type. The constructor inflates the
 * layout, shows the one-button or two-button group and the optional top image, and sets the
 * message text. onCreate sizes the content to 80 percent of the screen width captured in the
 * constructor. Tapping the outer layout dismisses the dialog and, when requested, finishes the
 * host activity. Callers add button text and actions afterwards through setIknown, setConfirm or
 * setCancel. Each of these works only for the types whose initView looked up that button.
 */
package com.jallenor.cn.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;

public class MessagDialogNew extends Dialog {
	private int mScreenWidth;
	private int mScreenHeight;

	private String contentMessage;
	/**
	 * When true, types 0, 2 and 3 show the top image. Types 1 and 4 never touch it, so it stays
	 * hidden.
	 */
	private boolean isShowTop;
	private Activity activity;
	/**
	 * 0 shows no buttons; 1 and 4 show the single btn_iknown; 2 and 3 show the confirm and cancel
	 * pair. Any other value leaves both groups as the layout declares them and looks up no button.
	 */
	private int type;
    private LayoutInflater mInflater;   
    private View mView;
    private Button btn_confirm;
    private Button btn_cancel;
    private Button btn_iknown;
    private TextView textViewMessage;
    private ImageView imagedialogtop;
    private LinearLayout llt_controlTwoButton;
    private RelativeLayout rlt_controlOneButton;
    
	/**
	 * Back-key and outside-touch cancelling are always on. _isFinishActivity affects only taps on
	 * the outer layout, not those cancels.
	 */
	public MessagDialogNew(final Activity _activity,String _message,int _type,boolean _isShowTop,final boolean _isFinishActivity){
        super(_activity, R.style.ChangePwdDialog_new);   
        this.activity=_activity;
        this.contentMessage=_message;
        this.type=_type;
        this.isShowTop=_isShowTop;
        mInflater=CommUtils.getLayoutInflater(_activity);
        // Inflated without a parent, so the size comes from the params that onCreate passes to
        // setContentView.
        mView =mInflater.inflate(R.layout.message_dialog_new, null);
        initView(_isFinishActivity);
        
        int screenwith=CommUtils.getScreenWidth(_activity);
        setScreenWidth(screenwith);
        setCancelable(true);
	    setCanceledOnTouchOutside(true);
	}
	
	private void initView(final boolean _isFinishActivity){
		RelativeLayout layoutDialogall =(RelativeLayout)mView.findViewById(R.id.layoutdialogall);
		rlt_controlOneButton = (RelativeLayout)mView.findViewById(R.id.rlt_controlOneButton);
		llt_controlTwoButton = (LinearLayout)mView.findViewById(R.id.llt_controlTwoButton);
		imagedialogtop = (ImageView)mView.findViewById(R.id.imagedialogtop);
		// Hidden first, so types that never set it leave it hidden.
		imagedialogtop.setVisibility(View.GONE);
		layoutDialogall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MessagDialogNew.this.dismiss();
				if(_isFinishActivity){
					// isFinishing is checked so that finish is not requested for an activity that
					// is already closing.
					if(!activity.isFinishing()){
						activity.finish();
					}
				}
			}
		});
		if(type==0){
			rlt_controlOneButton.setVisibility(View.GONE);
			llt_controlTwoButton.setVisibility(View.GONE);
			if(isShowTop){
				imagedialogtop.setVisibility(View.VISIBLE);
			}else{
				imagedialogtop.setVisibility(View.GONE);
			}
		}else if(type==1){
			rlt_controlOneButton.setVisibility(View.VISIBLE);
			llt_controlTwoButton.setVisibility(View.GONE);
			btn_iknown = (Button)mView.findViewById(R.id.btn_iknown);
		}else if(type==2){
			rlt_controlOneButton.setVisibility(View.GONE);
			llt_controlTwoButton.setVisibility(View.VISIBLE);
			if(isShowTop){
				imagedialogtop.setVisibility(View.VISIBLE);
			}else{
				imagedialogtop.setVisibility(View.GONE);
			}
			btn_confirm = (Button)mView.findViewById(R.id.btn_confirm);
			btn_cancel = (Button)mView.findViewById(R.id.btn_cancel);
		}else if(type==3){
			rlt_controlOneButton.setVisibility(View.GONE);
			llt_controlTwoButton.setVisibility(View.VISIBLE);
			if(isShowTop){
				imagedialogtop.setVisibility(View.VISIBLE);
			}else{
				imagedialogtop.setVisibility(View.GONE);
			}
			btn_confirm = (Button)mView.findViewById(R.id.btn_confirm);
			btn_cancel = (Button)mView.findViewById(R.id.btn_cancel);
		}else if(type==4){
			rlt_controlOneButton.setVisibility(View.VISIBLE);
			llt_controlTwoButton.setVisibility(View.GONE);
			btn_iknown = (Button)mView.findViewById(R.id.btn_iknown);
		}
		textViewMessage = (TextView)mView.findViewById(R.id.textViewMessage);
		textViewMessage.setText(contentMessage);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// For example, a screen width of 1080 gives a content width of 864. WRAP_CONTENT lets the
		// height follow the message.
		int dialogWidth=(int) (mScreenWidth*0.8);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dialogWidth,ViewGroup.LayoutParams.WRAP_CONTENT); 
		setContentView(mView, params); 
	};
	@Override
	public void setTitle(int titleId) {
	}
	public void setScreenWidth(int width){
		this.mScreenWidth =width;
	}
	public void setScreenHeight(int height){
		this.mScreenHeight = height;
	}

	/**
	 * Works only for types 1 and 4; for other types btn_iknown is null and this throws. Alpha 235
	 * of 255 leaves the background about 92 percent opaque.
	 */
	public void setIknown(int textId,View.OnClickListener listener) {
		this.btn_iknown.setText(textId);
		this.btn_iknown.getBackground().setAlpha(235);
		this.btn_iknown.setOnClickListener(listener);
	}
	/**
	 * Needs type 2 or 3, the only types that look up btn_confirm.
	 */
	public void setConfirm(int textId,View.OnClickListener listener) {
		this.btn_confirm.setText(textId);
		this.btn_confirm.getBackground().setAlpha(235);
		this.btn_confirm.setOnClickListener(listener);
	}
	/**
	 * Needs type 2 or 3 as well; for other types btn_cancel is null.
	 */
	public void setCancel(int textId,View.OnClickListener listener) {
		this.btn_cancel.setText(textId);
		this.btn_cancel.getBackground().setAlpha(235);
		this.btn_cancel.setOnClickListener(listener);
	}
	public void setDel(View.OnClickListener listener) {
	}
	public Button getBtn_confirm() {
		return btn_confirm;
	}
	/**
	 * Swapping the reference does not change what is on screen; later setConfirm calls act on the
	 * button given here.
	 */
	public void setBtn_confirm(Button btn_confirm) {
		this.btn_confirm = btn_confirm;
	}
	public Button getBtn_cancel() {
		return btn_cancel;
	}
	public void setBtn_cancel(Button btn_cancel) {
		this.btn_cancel = btn_cancel;
	}
}
