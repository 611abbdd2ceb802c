/*
 * Binds shop goods to grid cells that show an image, the product name, the sales price and the
 * packing specification. Tapping the image opens the product detail, and tapping the cart icon
 * adds the product. getView inflates a cell once, caches its views in a MyGridViewHolder stored as
 * the view tag, then rebinds text, image and both click listeners on every call. The Session
 * fetched at construction goes to CommUtils.MethodAddListener along with the product's id,
 * big-shop flag and store number.
 */
package com.jallenor.cn.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.listener.AfterListener;
import com.jallenor.cn.response.ShopGoodsBean;
import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter
{

    private Context context;

    private LayoutInflater mLayoutInflater;

    private ArrayList<ShopGoodsBean> filesReplace;

    /**
     * Shared image options: one placeholder drawable for loading, empty URI and failure, RGB_565
     * bitmaps, and caching in memory and on disc.
     */
    private DisplayImageOptions optionsGridImage = null;

    private Activity activity;

    /**
     * Looked up once from the activity and handed to every add-to-cart call.
     */
    private Session mSession;

    public GridViewAdapter(Activity _activity, Context _context, ArrayList<ShopGoodsBean> _filesReplace)
    {
        activity = _activity;
        context = _context;
        filesReplace = _filesReplace;
        mSession = Session.get(_activity);
        mLayoutInflater = CommUtils.getLayoutInflater(_context);

        optionsGridImage = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.icon_error_square)
                .showStubImage(R.drawable.icon_error_square).showImageForEmptyUri(R.drawable.icon_error_square)
                .showImageOnFail(R.drawable.icon_error_square)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .build();
    }

    @Override
    public int getCount()
    {
        return filesReplace == null ? 0 : filesReplace.size();
    }

    @Override
    public Object getItem(int position)
    {
        return filesReplace.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        MyGridViewHolder viewHolder = null;

        if (convertView == null)
        {
            viewHolder = new MyGridViewHolder();
            // Inflated against the parent with attachToRoot false, so the cell takes the grid's
            // layout params while the grid adds it itself.
            convertView = mLayoutInflater.inflate(R.layout.gridviewitemt, parent, false);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageviewshuiguo);
            viewHolder.textviewtitle = (TextView) convertView.findViewById(R.id.textviewtitle);
            viewHolder.textViewFlag = (TextView) convertView.findViewById(R.id.textViewflag);
            viewHolder.textviewSalePrice = (TextView) convertView.findViewById(R.id.textviewsaleprice);
            viewHolder.textviewOurPrice = (TextView) convertView.findViewById(R.id.textviewourprice);
            viewHolder.textviewOurPriceHua = (TextView) convertView.findViewById(R.id.textviewourpricehua);
            viewHolder.imageViewAddtoCart = (ImageView) convertView.findViewById(R.id.imageViewAddtocart2);
            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (MyGridViewHolder) convertView.getTag();
        }

        final ShopGoodsBean shopGoodsBean = filesReplace.get(position);

        // A null entry skips all binding, so a recycled cell keeps whatever the previous item set.
        if (shopGoodsBean != null)
        {

            String imageUrl = shopGoodsBean.getLogoImg();
            String productName = shopGoodsBean.getProductName();

            CommUtils.setText(viewHolder.textviewtitle, productName);

            // 获取销售价格
            String mathSalePrice = shopGoodsBean.getSalesPrice();
            // The sales price goes to the view held as textviewOurPrice through setTextMoney,
            // while textviewSalePrice below receives the packing specification.
            CommUtils.setTextMoney(viewHolder.textviewOurPrice, mathSalePrice);
            // 隐藏参考价
            viewHolder.textviewOurPriceHua.setVisibility(View.GONE);
            // 处理规格
            String packingSpecifications = shopGoodsBean.getPackingSpecifications();
            CommUtils.setText(viewHolder.textviewSalePrice, packingSpecifications);

            ImageLoader.getInstance().displayImage(imageUrl, viewHolder.imageView, optionsGridImage);

            // Listeners are replaced on every bind, so a recycled cell's taps always refer to the
            // bean captured for this position.
            viewHolder.imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    CommUtils.intentToDetail(activity, shopGoodsBean, "");
                }
            });

            // 添加到购物车
            final String _productId = String.valueOf(shopGoodsBean.getProductId());
            final int _isBigShopProduct = shopGoodsBean.getIsBigShopProduct();
            final int storeNumber = shopGoodsBean.getStoreNumber();
            // The product id (sent as a string), big-shop flag and store number are read at bind
            // time into final locals that this listener captures.
            viewHolder.imageViewAddtoCart.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The AfterListener callback is empty, so nothing in this adapter changes
                    // after the cart call returns.
                    CommUtils.MethodAddListener(context, _productId, _isBigShopProduct, storeNumber, mSession, new AfterListener()
                    {
                        @Override
                        public void afterListener(Session mSession)
                        {
                        }
                    });

                }
            });

        }

        return convertView;
    }

    private static class MyGridViewHolder
    {
        ImageView imageView;// 图片

        TextView textviewtitle;// 标题

        TextView textViewFlag;// 标识

        TextView textviewSalePrice;// 规格

        TextView textviewOurPrice;// 我们价

        /**
         * Reference price view, hidden on every bind.
         */
        TextView textviewOurPriceHua;
        ImageView imageViewAddtoCart;// 添加到购物车
    }

}
