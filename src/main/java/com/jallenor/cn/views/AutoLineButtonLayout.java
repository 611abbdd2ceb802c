/*
 * Places child views left to right and starts a new row when the next child would pass the right
 * padding. The paddings and gaps come from styled attributes read once at construction. onLayout
 * measures each child at its preferred size, places it and tracks the tallest child of the current
 * row. setOnItemClickListener binds only the children present when it runs. It gives each child's
 * inner TextView a listener that remembers the child's position, and a tap reports the view,
 * tagged with its text, together with that index.
 */
package com.jallenor.cn.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimerel.chiefsteward.R;

public class AutoLineButtonLayout extends ViewGroup{
	private static final String TAG="AutoLineButtonLayout";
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
	
    public AutoLineButtonLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public AutoLineButtonLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AutoLineButtonLayout(Context context)
    {
        this(context, null);
    }
    private void init(AttributeSet attrs){
    	// Each dimension defaults to 0 when unset and is cut from float pixels to int. Index 5
    	// feeds the gap onLayout adds between rows, and index 4 the gap it adds between neighbours
    	// on a row.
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
			// A MeasureSpec of 0 is UNSPECIFIED with size 0, so each child reports its preferred
			// size whatever this layout's width is.
			childAt.measure(0, 0);
            w = childAt.getMeasuredWidth();
            h = childAt.getMeasuredHeight();
            log("w="+w+"  h="+h);
           
            int preEndsetX = x + w;

            // Wraps only if the child is not already first in its row, so a child wider than the
            // row still gets a row of its own. The row advance uses the tallest child in the row. For
            // example, with width 300, paddingRight 10, x 200 and w 100, 300 > 290 wraps.
            if (preEndsetX > mWidth - paddingRight && x > paddingLeft)
            {
                x = paddingLeft;
                y+=currenth+horizontalSpacing;
                currenth = 0;
            }
            childAt.layout(x, y, x + w, y + h);
            currenth = Math.max(currenth, h);
            // verticalSpacing separates neighbours on one row, while horizontalSpacing, added
            // above, separates rows.
            x += w + verticalSpacing;
		}
	}
	
	public void setOnItemClickListener(onItemClickListener itemclickListener){
		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			// Each child must contain a view with this id; otherwise findViewById returns null and
			// the next line throws.
			TextView textview = (TextView) this.getChildAt(i).findViewById(R.id.textViewRedButton);
			textview.setOnClickListener(new ItemListener(itemclickListener,i));
		}
		
	}


	  public interface onItemClickListener{
		    void setOnItemClickListener(View v,int index);  
	  }
	  
	  /**
	   * Holds the child's position at binding time, so the reported index is the child's order
	   * when setOnItemClickListener ran.
	   */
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
				// The tapped view's text becomes its tag, so the callback can read it from v
				// alone.
				v.setTag(((TextView)v).getText());
				itemclickListener.setOnItemClickListener(v, index);
			}
		}
	  }
}
