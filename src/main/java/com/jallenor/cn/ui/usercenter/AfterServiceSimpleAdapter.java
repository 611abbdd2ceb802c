/*
 * Lists the products of one after-sales record inside that record's row, showing each product's
 * name, quantity and picture. Pictures are loaded asynchronously by Universal Image Loader using
 * one DisplayImageOptions built per adapter. Row views are recycled through a holder stored in
 * each view's tag.
 */
package com.jallenor.cn.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallenor.cn.response.MyOrderDetailProInfoEntity;
import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/*
 * @comment 交易订单商品列表数据适配器
 */
public class AfterServiceSimpleAdapter extends BaseAdapter {

    /**
     * Built once in the constructor and shared by every row of this adapter.
     */
    private DisplayImageOptions optionsImage = null;
    private LayoutInflater mLayoutInflater;
    private Context context;
    private Activity activity;
    private ArrayList<MyOrderDetailProInfoEntity> filesReplace;

    public AfterServiceSimpleAdapter(Activity _activity, Context _context, ArrayList<MyOrderDetailProInfoEntity> _filesReplace) {
        this.activity = _activity;
        this.context = _context;
        this.filesReplace = _filesReplace;
        mLayoutInflater = CommUtils.getLayoutInflater(_context);
        // One error drawable covers the stub, loading, empty URL and failure cases, so a row shows
        // that placeholder until its own picture arrives. RGB_565 uses two bytes per pixel instead
        // of four, and loaded images are cached both in memory and on disk.
        optionsImage = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .showStubImage(R.drawable.icon_error_square)
                .showImageOnLoading(R.drawable.icon_error_square)
                .showImageForEmptyUri(R.drawable.icon_error_square)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.icon_error_square)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return (filesReplace == null) ? 0 : filesReplace.size();
    }

    @Override
    public Object getItem(int position) {
        return ((filesReplace == null) || (position >= getCount())) ? null : filesReplace.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyAfterServiceSimple viewHolder;
        // Inflation and view lookups happen only for new rows; recycled rows reuse the tagged
        // holder.
        if (convertView == null) {
            viewHolder = new MyAfterServiceSimple();
            convertView = mLayoutInflater.inflate(R.layout.afterservicesimpleadapter, parent, false);
            //商品图片
            viewHolder.iv_afterservice_detail = (ImageView) convertView.findViewById(R.id.iv_afterservice_detail);
            //商品数量
            viewHolder.tv_afterservice_count = (TextView) convertView.findViewById(R.id.tv_afterservice_count);
            //商品名称
            viewHolder.tv_afterservice_name = (TextView) convertView.findViewById(R.id.tv_afterservice_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyAfterServiceSimple) convertView.getTag();
        }

        // Unlike getItem, this reads the list without bounds or null checks, so it relies on the
        // ListView asking only for positions below getCount.
        MyOrderDetailProInfoEntity orderDetailProInfoEntity = filesReplace.get(position);
        //商品名称
        String name = orderDetailProInfoEntity.getName();
        CommUtils.setText(viewHolder.tv_afterservice_name, name);
        //商品数量
        int num = orderDetailProInfoEntity.getNum();
        // For a quantity of 2 this shows 数量:2.
        String numDesString = "数量:" + num;
        CommUtils.setText(viewHolder.tv_afterservice_count, numDesString);
        //商品图片
        String imageurl = orderDetailProInfoEntity.getPicture();
        // Called on every bind, including recycled rows, so the loader rebinds this ImageView to
        // the current row's URL; a null or empty URL shows the drawable set for empty URIs.
        ImageLoader.getInstance().displayImage(imageurl, viewHolder.iv_afterservice_detail, optionsImage);
        return convertView;
    }

    private static class MyAfterServiceSimple {
        ImageView iv_afterservice_detail;
        TextView tv_afterservice_count;
        TextView tv_afterservice_name;
    }
}
