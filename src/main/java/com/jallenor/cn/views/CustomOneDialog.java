/*
 * Shows a wheel of entry names and hands the chosen entry to a caller's callback on confirm.
 * makeDialog, the only way to build one, stores the list and the callback. onCreate then inflates
 * the layout, fills the wheel and registers this dialog as the wheel's change listener. onChanged
 * keeps the entry at the wheel's current position, and confirm passes it to the callback before
 * dismiss clears the list, wheel and callback references.
 */
package com.jallenor.cn.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallenor.cn.response.CityEntity;
import com.mimerel.chiefsteward.R;

import java.util.ArrayList;

import com.bratavik.wheelview.views.ArrayWheelAdapter;
import com.bratavik.wheelview.views.OnWheelChangedListener;
import com.bratavik.wheelview.views.WheelView;

public class CustomOneDialog extends Dialog implements View.OnClickListener,OnWheelChangedListener{
	
	
    private ArrayList<CityEntity> dataArr = new ArrayList<CityEntity>();
    private WheelView wv_view;
    private Context mContext;
    /**
     * The entry last reported by onChanged; it stays null until the wheel reports a change, and
     * confirm passes whatever is held here.
     */
    private CityEntity selected;
    private OnAddressCListener mOnAddressCListener;

    public interface OnAddressCListener {
        public void onClick(CityEntity area);
    }

    private CustomOneDialog(Context context) {
        super(context,R.style.dialog);
        mContext = context;
    }
    
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popwindownavitime);
		setUpViews();
		setUpListener();
	}
    /**
     * datas is stored by reference, so later changes by the caller are seen by onChanged, which
     * indexes into it.
     */
    public static CustomOneDialog makeDialog(Context context,
			ArrayList<CityEntity> datas,OnAddressCListener onAddressCListener) {
    	CustomOneDialog dialog = new CustomOneDialog(context);
		dialog.dataArr = datas;
		dialog.mOnAddressCListener = onAddressCListener;
		
		return dialog;
	}
    private void setUpListener() {
        wv_view.addChangingListener(this);
    }
    private void setUpViews() {
    	TextView textViewcancel = (TextView)findViewById(R.id.textViewcancel);
    	textViewcancel.setOnClickListener(this);
    	TextView textViewconfirm = (TextView)findViewById(R.id.textViewconfirm);
    	textViewconfirm.setOnClickListener(this);
        wv_view = (WheelView)findViewById(R.id.wv_address_province);
        // The wheel shows the names of the caller's entries, in their order.
        String[] names = new String[dataArr.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = dataArr.get(i).getName();
        }
        wv_view.setViewAdapter(new ArrayWheelAdapter<String>(mContext, names));
        int width=mContext.getResources().getDisplayMetrics().widthPixels;
        // Stretches the wheel to the full display width in pixels and to the height of its parent.
        wv_view.setLayoutParams( new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.MATCH_PARENT));
    }
    @Override
    public void dismiss(){
    	dataArr=null;
    	wv_view=null;
    	mOnAddressCListener=null;
    	super.dismiss();
    }
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// newValue is a wheel position, which matches the dataArr index because the adapter lists
		// the names in the same order.
		selected = dataArr.get(newValue);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textViewcancel:
			dismiss();
			break;
		case R.id.textViewconfirm:
			if (mOnAddressCListener != null) {
				// The callback must run before dismiss, because dismiss sets mOnAddressCListener
				// to null.
				mOnAddressCListener.onClick(selected);
			}
			dismiss();
			break;
		default:
			break;
		}
	}
}
