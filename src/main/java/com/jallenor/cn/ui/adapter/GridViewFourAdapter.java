/*
 * Shows Shuffling entries as grid cells whose height is a quarter of the screen width. Each cell
 * loads one image and, when tapped, opens its entry through CommUtils.IntentToBanner. getView
 * inflates a cell once, sizes it and keeps its image view in a DataWrapper tag for reuse. It then
 * loads the image with a listener that picks the scale type from the load result.
 */
package com.jallenor.cn.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallenor.cn.response.Shuffling;
import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class GridViewFourAdapter extends BaseAdapter
{
    private final Activity mActivity;
    private final Context mContext;
    /**
     * The empty list set here is overwritten by the constructor argument, so getCount and getItem
     * read the caller's list directly.
     */
    private ArrayList<Shuffling> mDataResources = new ArrayList<Shuffling>();
    private final DisplayImageOptions optionsImage;

    public GridViewFourAdapter(Activity activity, Context context, ArrayList<Shuffling> dataResources)
    {
        mActivity = activity;
        mContext = context;
        mDataResources = dataResources;

        // 图片显示
        optionsImage = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
                .showStubImage(R.drawable.icon_error_square) // 设置图片下载期间显示的图片
                .showImageOnLoading(R.drawable.icon_error_square) // 加载图片时的图片
                .showImageForEmptyUri(R.drawable.icon_error_square) // 设置图片Uri为空或是错误的时候显示的图片
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.icon_error_square) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .build();
    }

    @Override
    public int getCount()
    {

        return mDataResources.size();
    }

    @Override
    public Object getItem(int position)
    {

        return mDataResources.get(position);
    }

    @Override
    public long getItemId(int position)
    {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ImageView imageViewBottom;
        if (convertView == null)
        {
            // Inflated without a parent, so the cell gets no layout params from its XML and they
            // are set by hand below.
            convertView = CommUtils.getLayoutInflater(mContext).inflate(R.layout.gridviewfouradaptersec, null);
            RelativeLayout layoutGridviewFourcontent = (RelativeLayout) convertView.findViewById(R.id.layoutgridviewfourcontent);
            imageViewBottom = (ImageView) convertView.findViewById(R.id.imageViewGridBottom);

            // 设置高度
            int width = CommUtils.getScreenWidth(mActivity);
            // Integer division by 4 gives the cell height, e.g. a 1080-pixel-wide screen gives
            // 270-pixel cells, while the width fills the parent.
            int height = width / 4;
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height);
            layoutGridviewFourcontent.setLayoutParams(params);

            // Only the image view is kept, since the sized container is not touched again after
            // inflation.
            convertView.setTag(new DataWrapper(imageViewBottom));
        } else
        {
            DataWrapper dataWrapper = (DataWrapper) convertView.getTag();
            imageViewBottom = dataWrapper.imageViewBottom;
        }

        final Shuffling gridFourBean = mDataResources.get(position);
        String imageUrl = gridFourBean.getImageUrl();

        // Final copy of the image view so the anonymous loading listener can reach it.
        final ImageView view1 = imageViewBottom;
        // The scale type is set in each outcome because a recycled view keeps whatever its last
        // load chose.
        ImageLoader.getInstance().displayImage(imageUrl, imageViewBottom, optionsImage, new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String s, View view)
            {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason)
            {

                view1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap)
            {
                // A completed load with a non-empty URI stretches the image with FIT_XY; an empty
                // URI, a failure or a cancel falls back to CENTER_CROP.
                if (!TextUtils.isEmpty(s))
                {
                    view1.setScaleType(ImageView.ScaleType.FIT_XY);
                } else
                {
                    view1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

            }

            @Override
            public void onLoadingCancelled(String s, View view)
            {
                view1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        });

        imageViewBottom.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This adapter always passes 0 as the first argument, together with the tapped
                // entry, the context and the activity.
                CommUtils.IntentToBanner(0, gridFourBean, mContext, mActivity);
            }
        });

        return convertView;
    }

    /**
     * Tag object holding a cell's image view so recycled cells skip findViewById.
     */
    public class DataWrapper
    {
        private ImageView imageViewBottom;

        public DataWrapper(ImageView imageViewBottom)
        {
            this.imageViewBottom = imageViewBottom;
        }
    }

}
