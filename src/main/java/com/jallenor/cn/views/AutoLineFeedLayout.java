/*
 * Flow layout that places children left to right and wraps to a new row when the next child would
 * cross the right padding, with paddings and gaps read from styled attributes at construction.
 * Each wrap moves down by the height of the child that opens the new row plus the row gap; it does
 * not use the tallest child of the previous row. setOnItemClickListener gives a position-keyed
 * listener to the checkbox inside each child that is unchecked when the method runs.
 */
package com.jallenor.cn.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.mimerel.chiefsteward.R;

public class AutoLineFeedLayout extends ViewGroup{
	private static final String TAG="AutoLineFeedLayout";
	private static final boolean DEBUG =false;
	private int paddingLeft=0;
	private int paddingRight=0;
	private int paddingTop=0;
	private int paddingBottom=0;
	private int verticalSpacing=0;
	private int horizontalSpacing=0;
	private int mWidth;
	
	 private void log(String string) {
			if(DEBUG){
				Log.d(TAG, string);
		  }
	  }
	
    public AutoLineFeedLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public AutoLineFeedLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AutoLineFeedLayout(Context context)
    {
        this(context, null);
    }
    private void init(AttributeSet attrs){
    	// Index 5 feeds the gap added between rows and index 4 the gap between neighbours. Unset
    	// values default to 0 and are cut to whole pixels.
    	TypedArray attributes = getContext().obtainStyledAttributes(attrs,R.styleable.AutoLineFeedLayout);
    	horizontalSpacing = (int)attributes.getDimension(5, 0);
    	paddingLeft=(int)attributes.getDimension(0, 0);
    	paddingTop=(int)attributes.getDimension(2, 0);
    	paddingBottom=(int)attributes.getDimension(3, 0);
    	verticalSpacing=(int)attributes.getDimension(4, 0);
    	paddingRight=(int)attributes.getDimension(1, 0);
    	attributes.recycle();
    }
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		log("l="+l+" t="+t+" r="+r+" b="+b);
		int count = getChildCount();
		int currenth = 0;
        mWidth = getWidth();
        log("mWidth="+mWidth);
		int x=paddingLeft,y=paddingTop+currenth;
		View childAt;
		int w,h;
		for (int index = 0; index < count; index++)
		{
			childAt=getChildAt(index);
			childAt.measure(0, 0);
            w = childAt.getMeasuredWidth();
            h = childAt.getMeasuredHeight();
            log("w="+w+"  h="+h);
           
            int preEndsetX = x + w;

            // A child already at paddingLeft never wraps, so a child wider than the row sits alone
            // on its row. For example, width 400, paddingRight 0, x 320 and w 100 give 420 > 400,
            // so the child moves down.
            if (preEndsetX > mWidth - paddingRight && x > paddingLeft)
            {
                x = paddingLeft;
                // Uses the new child's own height. For example, y 0, h 40 and a row gap of 8 give
                // y 48.
                y+=h+horizontalSpacing;
            }
            childAt.layout(x, y, x + w, y + h);
            x += w + verticalSpacing;
		}
	}
	
	public void setOnItemClickListener(onItemClickListener itemclickListener){
		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			CheckBox textview = (CheckBox) this.getChildAt(i).findViewById(R.id.checkbox_delivery_home);
			// A box that is checked now gets no new listener and keeps any listener it already
			// had.
			if(!textview.isChecked()){
				textview.setOnClickListener(new ItemListener(itemclickListener,i));
			}
		}
		
	}


	  public interface onItemClickListener{
		    void setOnItemClickListener(View v,int index);  
	  }
	  
	  private class ItemListener implements OnClickListener{
		  private onItemClickListener itemclickListener;
		  private int index;
		  
		  public ItemListener(onItemClickListener _itemclickListener,int _index){
			  itemclickListener=_itemclickListener;
			  index=_index;
		  }
		@Override
		public void onClick(View v) {
			if(itemclickListener!=null){
				// The cast fits the CheckBox bound above, since CheckBox extends Button. Its text
				// becomes the tag that the callback reads.
				v.setTag(((Button)v).getText());
				itemclickListener.setOnItemClickListener(v, index);
			}
		}
	  }
}
