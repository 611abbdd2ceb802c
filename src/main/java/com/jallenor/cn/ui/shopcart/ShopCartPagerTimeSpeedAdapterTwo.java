/*
 * Feeds a list of shopping-cart rows, drawing in-stock goods with a price, a quantity field and
 * plus and minus buttons, and out-of-stock goods with only a picture, name and delete actions.
 * Quantity changes come from the buttons, which pass through CommUtils with a callback, or from
 * the typed count, which is debounced and clamped to the range 1 to stock. Each path writes the
 * count into the row item and the Session cart entry, then calls methodhandler. methodhandler and
 * methodProceDelete recompute the total of in-stock rows and report it, along with any dropped
 * row, to the registered ShopCartRefreshListener.
 */
package com.jallenor.cn.ui.shopcart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.listener.AfterListener;
import com.jallenor.cn.response.ShopCartItemOrFailItemList;
import com.jallenor.cn.response.ShopGoodsBean;
import com.jallenor.cn.response.ShopGoodsEntity;
import com.jallenor.cn.ui.adapter.SparseArrayViewHolder;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.LogUtils;
import com.mimerel.chiefsteward.R;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The adapter keeps its state in mData, numberOrginals and selectedIndex, which getView, the row
 * callbacks and the delete path all read and change by row position.
 */
public class ShopCartPagerTimeSpeedAdapterTwo extends BaseAdapter {

    /**
     * These must stay 0 and 1, because getViewTypeCount returns 2 and ListView requires each view
     * type to be in the range 0 to count-1.
     */
    private final int TYPE_0 = 0;//正常商品
    private final int TYPE_1 = 1;//售空或缺货商品
    private Session mSession;
    private DisplayImageOptions optionsImage;
    //构造参数
    private Context mContext;
    private Activity activity;
    //变量
    private int mRightWidth = 0;
    /**
     * The constructor assigns the caller's list by reference, so removals made here also change
     * the list the host passed in.
     */
    private List<ShopCartItemOrFailItemList> mData = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Holds one count per row, kept in the same order as mData. The typed-count handler overwrites
     * its row's entry, and methodProceDelete removes the entry together with its row.
     */
    ArrayList <Integer> numberOrginals = new ArrayList <>();
    ArrayList<EditText>editTexts=new ArrayList<>();
    /**
     * Holds the position whose count field should hold focus on the next bind, with -1 meaning
     * none. getView compares each position against it, so the field being typed in gets focus back
     * after notifyDataSetChanged rebinds the rows.
     */
    private int selectedIndex=-1;

    /**
     * Only records the position; the focus change itself happens in the next getView.
     */
    public void setSelectIndex(int i){
        selectedIndex=i;
        LogUtils.d("devlog--设置焦点-->"+i);
    }
    /**
     * Every refresh method receives the new total of in-stock rows from methodToatal, computed
     * after mData has been updated.
     */
    public interface ShopCartRefreshListener {
        void refreshAdapterByAdd(BigDecimal data);

        void refreshAdapterRemove(BigDecimal data);

        /**
         * index is the row position, and number is the count read back from the Session cart
         * entry.
         */
        void refreshAdapterEdittext(BigDecimal data, int index, int number);

        /**
         * Called after a row has been taken out of mData, with the position it had and its product
         * id.
         */
        void refreshAdapterForceRemoveOneItem(int position, String productId);

        /**
         * Called before the add, remove and delete actions run.
         */
        void hideKeyBroad();
    }

    /**
     * A null listener is allowed, because every call site checks it before use.
     */
    public void setShopCartRefreshListener(ShopCartRefreshListener _shopcartrefreshlistener) {
        this.shopcartrefreshlistener = _shopcartrefreshlistener;
    }

    ShopCartRefreshListener shopcartrefreshlistener = null;

    //建立构造函数,传递必要的参数
    public ShopCartPagerTimeSpeedAdapterTwo(Context _context, Activity _activity, List<ShopCartItemOrFailItemList> _data, int rightWidth) {
        // rightWidth is used as the pixel width of each row's right-hand delete area, item_right
        // or item_right2.
        this.mContext = _context;
        this.activity = _activity;
        mData = _data;
        mRightWidth = rightWidth;
        inflater = CommUtils.getLayoutInflater(_context);
        // The Session is the cart store that every quantity change and delete in this class reads
        // from and writes to.
        mSession = Session.get(activity);
        // One placeholder drawable serves for stub, loading, empty URI and failure. RGB_565 uses
        // two bytes per pixel, half of ARGB_8888, and images are cached both in memory and on
        // disc.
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

        //根据data的原始值设置EditText
        for (ShopCartItemOrFailItemList shopCartItemOrFailItemList : _data) {
            // Every row adds an entry, in list order, so numberOrginals starts with the same
            // positions as mData.
            int numberOriginal = shopCartItemOrFailItemList.getNum();
            numberOrginals.add(numberOriginal);
        }

    }

    //获取数量
    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing for a position at or past the end.
        return mData != null && position < getCount() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when an earlier row is removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One layout serves normal rows and the other serves sold-out rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A value of 0 gives TYPE_0 and 1 gives TYPE_1; any other value, such as 2 or -1, falls
        // back to TYPE_0 and is drawn as a normal row.
        int type = mData.get(position).getIsOutOfStock();
        return type == 0 ? TYPE_0 : type == 1 ? TYPE_1 : TYPE_0;
    }

    /**
     * Runs after the Session cart entry has changed. It reads the entry for _productId back,
     * copies its count into the row and reports the total for the given flag: 1 for add, 2 for
     * remove, 3 for a typed count. If the Session has no entry, the row at _position is dropped
     * from mData and the host is told about it. With flag 3 in that branch, no total is reported,
     * only the forced removal.
     */
    void methodhandler(Session _session, String _productId, int _position, int _addOrRemoveFlag, ShopCartItemOrFailItemList _cartItemList) {
        if (_session != null) {
            ShopGoodsEntity shopGoodsEntity = _session.getShopCartEntity(_productId);
            if (shopGoodsEntity != null) {
                // The Session count overrides whatever the caller set, so the row shows what the
                // cart actually stores.
                int number = shopGoodsEntity.getNumber();
                _cartItemList.setNum(number);
                int curTotalNumber = mSession.getTotalNumber();
                mSession.setTotalNumber(curTotalNumber);
                if (_addOrRemoveFlag == 1) {
                    //添加商品
                    if (shopcartrefreshlistener != null) {
                        // The total is computed after setNum above, so it already includes this
                        // row's new count.
                        shopcartrefreshlistener.refreshAdapterByAdd(methodToatal(mData));
                    }
                } else if (_addOrRemoveFlag == 2) {
                    //删除商品
                    if (shopcartrefreshlistener != null) {
                        shopcartrefreshlistener.refreshAdapterRemove(methodToatal(mData));
                    }
                } else if (_addOrRemoveFlag == 3) {
                    //EditText手动输入数量
                    if (shopcartrefreshlistener != null) {
                        LogUtils.d("devlog-----addOrRemoveFlag == 3");
                        shopcartrefreshlistener.refreshAdapterEdittext(methodToatal(mData), _position, number);
                    }
                }


            } else {
                //购物车中已不存在该商品，移除此条目
                mData.remove(_position);
                // The row was removed from mData just before this, so the totals reported here
                // leave it out.
                if (_addOrRemoveFlag == 1) {
                    //添加商品
                    if (shopcartrefreshlistener != null) {
                        shopcartrefreshlistener.refreshAdapterByAdd(methodToatal(mData));
                    }
                } else if (_addOrRemoveFlag == 2) {
                    //删除商品
                    if (shopcartrefreshlistener != null) {
                        shopcartrefreshlistener.refreshAdapterRemove(methodToatal(mData));
                    }
                }
                // The list is told to redraw before the host receives the position and id of the
                // removed row.
                notifyDataSetChanged();
                if (shopcartrefreshlistener != null) {
                    shopcartrefreshlistener.refreshAdapterForceRemoveOneItem(_position, _productId);
                }

            }
        }
    }

    /**
     * 根据跟新后的mData集合，计算总价
     */
    private BigDecimal methodToatal(List<ShopCartItemOrFailItemList> _dataLast) {
        // Sums salesPrice × num over rows whose isOutOfStock is 0. BigDecimal keeps the decimal
        // prices exact. A null or empty list gives 0.
        BigDecimal curPriceTotal = new BigDecimal(0);
        if (_dataLast != null && !_dataLast.isEmpty()) {
            for (int i = 0; i < _dataLast.size(); i++) {
                ShopCartItemOrFailItemList item = _dataLast.get(i);
                int isOutOfStock = item.getIsOutOfStock();
                // Only the value 0 counts toward the total; rows with any other value add nothing.
                if (isOutOfStock == 0) {
                    BigDecimal salePrice = item.getSalesPrice();
                    int itemNum = item.getNum();
                    // For example, rows of 2.50 × 3 and 10 × 1, plus an out-of-stock row of 5 × 2,
                    // give 7.50 + 10 = 17.50.
                    BigDecimal answerTemp = salePrice .multiply(new BigDecimal(itemNum));
                    curPriceTotal = curPriceTotal.add(answerTemp);
                }
            }
        }
        return curPriceTotal;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The view type decides both the layout and how child views are found. ListView only hands
        // back a convertView of the same type, so the tag read in the TYPE_1 branch is always a
        // TimeSpeedViewHolderFail.
        int viewType = getItemViewType(position);
        // Stays null for TYPE_0 rows; only the TYPE_1 branches fill and read it.
        TimeSpeedViewHolderFail viewHolderFail = null;
        switch (viewType) {
            case TYPE_0:
                if (convertView == null) {
                    // Passing the parent with attach false lets the row take layout params from
                    // the list while leaving the list to add the view itself.
                    convertView = inflater.inflate(R.layout.item_shopcart_shangpineditredfont, parent, false);
                }
                break;
            case TYPE_1:
                if (convertView == null) {
                    viewHolderFail = new TimeSpeedViewHolderFail();
                    convertView = inflater.inflate(R.layout.item_shopcart_shangpinfail, parent, false);
                    viewHolderFail.imageOutStock = (ImageView) convertView.findViewById(R.id.imageOutStock);
                    viewHolderFail.tv_shopcart_item_namefail = (TextView) convertView.findViewById(R.id.tv_shopcart_item_namefail);
                    viewHolderFail.tv_shopcart_item_buhuo = (TextView) convertView.findViewById(R.id.tv_shopcart_item_buhuo);
                    viewHolderFail.layoutcontenttrash = (LinearLayout) convertView.findViewById(R.id.layoutcontenttrash);
                    viewHolderFail.item_right2 = (RelativeLayout) convertView.findViewById(R.id.item_right2);
                    viewHolderFail.item_right_txt2 = (TextView) convertView.findViewById(R.id.item_right_txt2);

                    viewHolderFail.linequehuoparentbottom = convertView.findViewById(R.id.linequehuoparentbottom);
                    // Keeps the looked-up children on the view, so a recycled sold-out row skips
                    // the findViewById calls.
                    convertView.setTag(viewHolderFail);
                } else {
                    viewHolderFail = (TimeSpeedViewHolderFail) convertView.getTag();
                }
                break;
        }


        switch (viewType) {
            case TYPE_0: {
                // Normal rows find their children through SparseArrayViewHolder on every bind,
                // instead of a holder class.
                ImageView imageInStock=SparseArrayViewHolder.get(convertView,R.id.imageInStock);
                TextView tv_shopcart_item_name =SparseArrayViewHolder.get(convertView,R.id.tv_shopcart_item_name);
                TextView tv_shopcart_item_price =SparseArrayViewHolder.get(convertView,R.id.tv_shopcart_item_price);
                ImageView iv_shopcart_item_remove =SparseArrayViewHolder.get(convertView,R.id.iv_shopcart_item_removetoshopcart);
                EditText tv_shopcart_item_countedit =SparseArrayViewHolder.get(convertView,R.id.tv_shopcart_item_counttoshopcartedit);
                TextView textViewOnly = SparseArrayViewHolder.get(convertView,R.id.textViewOnly);
                ImageView iv_shopcart_item_add=SparseArrayViewHolder.get(convertView,R.id.iv_shopcart_item_addtoshopcart);
                RelativeLayout item_right=SparseArrayViewHolder.get(convertView,R.id.item_right);
                TextView view=SparseArrayViewHolder.get(convertView,R.id.item_right_txt);
                View lineparentbotton=SparseArrayViewHolder.get(convertView,R.id.lineparentbotton);

                //获取参数
                final ShopCartItemOrFailItemList cartItemList = mData.get(position);

                //根据判断向下的最后一个是否需要显示横线
                if (position == mData.size() - 1) {
                    // The last row hides its bottom divider.
                    lineparentbotton.setVisibility(View.GONE);
                } else {
                    lineparentbotton.setVisibility(View.VISIBLE);
                }
                //开始赋值
                String picture = cartItemList.getPicture();
                String name = cartItemList.getName();
                CommUtils.setText(tv_shopcart_item_name, name);
                // numOriginal is the count shown in the field and checked against stock just
                // below.
                int numOriginal = cartItemList.getNum();
                final int _storeNumber = cartItemList.getStoreNumber();
                final String _productId = cartItemList.getItemId();
                final int _isBigShopProduct = cartItemList.getIsBigShopProduct();
                String salePricetext = cartItemList.getSalesPriceText();
                tv_shopcart_item_countedit.setText(String.valueOf(numOriginal));
                // When the cart count exceeds stock, a note shows the remaining stock. For
                // example, a count of 5 with stock 3 shows the note with 3.
                if (numOriginal>_storeNumber){
                    textViewOnly.setVisibility(View.VISIBLE);
                    StringBuffer stringBuffer=new StringBuffer();
                    stringBuffer.append("仅剩");
                    stringBuffer.append(String.valueOf(_storeNumber));
                    stringBuffer.append("件");
                    textViewOnly.setText(stringBuffer.toString());
                }else {
                    textViewOnly.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().displayImage(picture, imageInStock, optionsImage);
                if (salePricetext != null) {
                    if (!TextUtils.isEmpty(salePricetext)) {
                        tv_shopcart_item_price.setText(salePricetext);
                    }
                } else {
                    tv_shopcart_item_price.setText("null");
                }
                //============================================================================================================
                //给item加单击事件
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cartItemList != null) {
                            String productName = cartItemList.getName();
                            String productId = cartItemList.getItemId();
                            int storeNumber = cartItemList.getNum();
                            ShopGoodsBean shopCartBeanItem = new ShopGoodsBean();
                            shopCartBeanItem.setProductId(productId);
                            shopCartBeanItem.setProductName(productName);
                            shopCartBeanItem.setStoreNumber(storeNumber);
                            CommUtils.intentToDetail(activity, shopCartBeanItem, "extra_jumpfrom_shopcartlist");
                        }
                    }
                });

                // Focus is cleared first, then requested only for selectedIndex, so a recycled
                // field does not keep focus that belonged to another row.
                tv_shopcart_item_countedit.clearFocus();
                if(selectedIndex==position){
                    tv_shopcart_item_countedit.requestFocus();
                }else {
                    tv_shopcart_item_countedit.clearFocus();
                }


                /**
                 * 商品数量自动处理输入方式
                 */
                Object oldSubscription = tv_shopcart_item_countedit.getTag(R.id.tv_shopcart_item_counttoshopcartedit);
                // Cancels the watcher that an earlier bind left on this recycled field, since its
                // closure holds that row's position and item. Unsubscribing also drops any
                // debounced event still pending, including one from the setText above.
                if (oldSubscription instanceof Subscription) {
                    ((Subscription) oldSubscription).unsubscribe();
                }
                // debounce emits only after 400 ms without new text, so typing "12" produces one
                // event, not two, and observeOn returns that event to the main thread before views
                // and mData are touched. textChangeEvents also emits the current text on
                // subscribe; after the debounce it equals the row count and is ignored.
                Subscription countSubscription = RxTextView.textChangeEvents(tv_shopcart_item_countedit)
                        .debounce(400, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<TextViewTextChangeEvent>() {
                                       @Override
                                       public void call(TextViewTextChangeEvent textChangeEvent) {
                                           String editNumber=textChangeEvent.text().toString();
                                           // Empty text is ignored, so the user can clear the
                                           // field and type again without it being reset.
                                           if(!TextUtils.isEmpty(editNumber)){
                                               //获得tv_shopcart_item_countedit原始值
                                               String numberInitialTemp = String.valueOf(cartItemList.getNum());
                                               // Text equal to the stored count does nothing. This
                                               // also stops the setText calls below from starting
                                               // another round, because their text equals the count
                                               // just saved.
                                               if (!TextUtils.equals(editNumber, numberInitialTemp)) {
                                                   //设置焦点
                                                   setSelectIndex(position);
                                                   int latestNumber;
                                                   // Non-numeric text, or a number beyond the int range
                                                   // such as "99999999999", is replaced by the stored
                                                   // count.
                                                   try {
                                                       latestNumber = Integer.parseInt(editNumber);
                                                   } catch (NumberFormatException e) {
                                                       tv_shopcart_item_countedit.setText(String.valueOf(cartItemList.getNum()));
                                                       return;
                                                   }
                                                   // With a stock of 10: typing 4 keeps 4; typing 10 or
                                                   // 15 is set to 10 with a toast, since only values
                                                   // below stock take the first branch; typing 0
                                                   // becomes 1.
                                                   if (latestNumber > 0) {
                                                       if (latestNumber < _storeNumber) {
                                                           //更新数据
                                                           mData.get(position).setNum(latestNumber);
                                                           numberOrginals.set(position, latestNumber);//由于EditText没重新getView，所以而外处理原始值
                                                           tv_shopcart_item_countedit.setText(String.valueOf(latestNumber));
                                                           // When the Session has no entry for the product,
                                                           // nothing is written here, and methodhandler then
                                                           // removes the row.
                                                           ShopGoodsEntity shopGoodsEntity = mSession.getShopCartEntity(_productId);
                                                           if (shopGoodsEntity != null) {
                                                               shopGoodsEntity.setNumber(latestNumber);
                                                               mSession.updateShopCar(shopGoodsEntity, false, mContext);
                                                           }
                                                           methodhandler(mSession, _productId, position, 3, cartItemList);
                                                       } else {
                                                           //超出库存，按最大库存处理
                                                           numberOrginals.set(position, _storeNumber);//由于EditText没重新getView，所以而外处理原始值
                                                           //通过位置改变数值
                                                           final ShopCartItemOrFailItemList cartShopBeanItem = mData.get(position);
                                                           // The count is clamped to stock in the row, the
                                                           // field and the Session entry, in the same order as
                                                           // the branch above.
                                                           cartShopBeanItem.setNum(_storeNumber);
                                                           tv_shopcart_item_countedit.setText(String.valueOf(_storeNumber));
                                                           ShopGoodsEntity shopGoodsEntity = mSession.getShopCartEntity(_productId);
                                                           if (shopGoodsEntity != null) {
                                                               shopGoodsEntity.setNumber(_storeNumber);
                                                               mSession.updateShopCar(shopGoodsEntity, false, mContext);
                                                           }
                                                           methodhandler(mSession, _productId, position, 3, cartItemList);
                                                           // The toast reports the stock limit that was
                                                           // applied.
                                                           CommUtils.displayToastShort(mContext, "该商品最大库存为" + String.valueOf(_storeNumber));
                                                       }
                                                   } else {
                                                       // Zero or a negative count is raised to 1, so the
                                                       // field never leaves a row with no items.
                                                       numberOrginals.set(position, 1);//由于EditText没重新getView，所以而外处理原始值
                                                       final ShopCartItemOrFailItemList cartShopBeanItem = mData.get(position);
                                                       cartShopBeanItem.setNum(1);
                                                       tv_shopcart_item_countedit.setText(String.valueOf(1));
                                                       ShopGoodsEntity shopGoodsEntity = mSession.getShopCartEntity(_productId);
                                                       if (shopGoodsEntity != null) {
                                                           shopGoodsEntity.setNumber(1);
                                                           mSession.updateShopCar(shopGoodsEntity, false, mContext);
                                                       }
                                                       methodhandler(mSession, _productId, position, 3, cartItemList);
                                                   }
                                                   // Logs every stored count after each change.
                                                   for(Integer inside:numberOrginals){
                                                       LogUtils.d("devlogeditText变更之后的数据-->"+inside);
                                                   }
                                               }
                                           }

                                       }
                                   }
                        );
                // The subscription is stored on the field under its own id, so the next bind of
                // this recycled view can find it and cancel it.
                tv_shopcart_item_countedit.setTag(R.id.tv_shopcart_item_counttoshopcartedit, countSubscription);


                //加按钮添加事件
                iv_shopcart_item_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keyboard is hidden first, so the typed-count field does not stay
                        // open while the button changes the count.
                        if (shopcartrefreshlistener != null) {
                            shopcartrefreshlistener.hideKeyBroad();
                        }
                        // Stock and the big-shop flag go to CommUtils with the row's id. When the
                        // Session has been updated, afterListener runs methodhandler with flag 1.
                        CommUtils.MethodAddListener(mContext, _productId, _isBigShopProduct, _storeNumber, mSession, new AfterListener() {
                            @Override
                            public void afterListener(Session _session) {
                                // position and cartItemList are the values captured when this row
                                // was bound.
                                methodhandler(_session, _productId, position, 1, cartItemList);
                            }
                        });
                    }
                });

                //减按钮注册事件
                iv_shopcart_item_remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (shopcartrefreshlistener != null) {
                            shopcartrefreshlistener.hideKeyBroad();
                        }
                        // Same pattern as the add button, with flag 2 passed to methodhandler.
                        CommUtils.MethodRemoveListener(mContext, _productId, mSession, new AfterListener() {
                            @Override
                            public void afterListener(Session _session) {
                                methodhandler(_session, _productId, position, 2, cartItemList);


                            }
                        });
                    }
                });
                //给右分组按钮设置自适应大小宽度
                LinearLayout.LayoutParams lpRight = new LinearLayout.LayoutParams(mRightWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                // The right-hand area gets the width supplied to the constructor and the full row
                // height.
                item_right.setLayoutParams(lpRight);
                item_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion passes the product id so methodProceDelete can find the row
                        // again by id.
                        methodProceDelete(_productId, position);
                    }
                });
                break;
            }

            //===============================================================================================================================================================
            case TYPE_1: {
                // Sold-out rows offer no quantity controls, only opening the detail page and
                // deletion.
                final ShopCartItemOrFailItemList cartItemFail = mData.get(position);
                //根据判断向下的最后一个是否需要显示横线
                if (position == mData.size() - 1) {
                    viewHolderFail.linequehuoparentbottom.setVisibility(View.GONE);
                } else {
                    viewHolderFail.linequehuoparentbottom.setVisibility(View.VISIBLE);
                }
                //开始赋值
                String imagePicture = cartItemFail.getPicture();
                String name = cartItemFail.getName();
                ImageLoader.getInstance().displayImage(imagePicture, viewHolderFail.imageOutStock, optionsImage);
                CommUtils.setText(viewHolderFail.tv_shopcart_item_namefail, name);
                // Sold-out rows always show the fixed restocking label.
                CommUtils.setText(viewHolderFail.tv_shopcart_item_buhuo, "补货中");

                // The id is captured once so both delete handlers below refer to the same product.
                final String productIDString = cartItemFail.getItemId();

                //加Item的单击事件
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cartItemFail != null) {
                            String productName = cartItemFail.getName();
                            String productId = cartItemFail.getItemId();
                            // As with normal rows, the bean's storeNumber is the row's cart count.
                            int storeNumber = cartItemFail.getNum();
                            ShopGoodsBean shopCartBeanItem = new ShopGoodsBean();
                            shopCartBeanItem.setProductId(productId);
                            shopCartBeanItem.setProductName(productName);
                            shopCartBeanItem.setStoreNumber(storeNumber);
                            CommUtils.intentToDetail(activity, shopCartBeanItem, "extra_jumpfrom_shopcartlist");
                        }
                    }
                });

                //加删除按钮的事件
                viewHolderFail.layoutcontenttrash.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        methodProceDelete(productIDString, position);
                    }
                });

                //给右分组按钮设置自适应大小宽度
                LinearLayout.LayoutParams lpRight2 = new LinearLayout.LayoutParams(mRightWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                viewHolderFail.item_right2.setLayoutParams(lpRight2);
                viewHolderFail.item_right2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        methodProceDelete(productIDString, position);
                    }
                });
                break;
            }
        }

        return convertView;
    }

    /**
     * 处理删除问题
     */
    private void methodProceDelete(final String _productIDString, final int _position) {

        // The keyboard is hidden before the delete is queued.
        if (shopcartrefreshlistener != null) {
            shopcartrefreshlistener.hideKeyBroad();
        }


        // Posting runs the delete on a later turn of the message loop of the thread that made the
        // Handler, after the click handling has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Nothing changes in the list unless the Session reports that the product was
                // removed.
                boolean isRemoveSuccess = mSession.deleteShopCart(_productIDString, mContext);
                if (isRemoveSuccess) {
                    int totalNumber = mSession.getTotalNumber();
                    mSession.setTotalNumber(totalNumber);
                    // The row is looked up by _productIDString when this runs, since positions
                    // may have changed since the click.
                    int index = indexOfProduct(_productIDString);
                    // If the product is no longer in mData, no row is removed, but the list is
                    // still refreshed and the new total reported.
                    if (index >= 0) {
                        mData.remove(index);
                        // The size check keeps the removal in range if the two lists differ in
                        // length.
                        if (index < numberOrginals.size()) {
                            numberOrginals.remove(index);
                        }
                    }
                    notifyDataSetChanged();
                    if (shopcartrefreshlistener != null) {
                        shopcartrefreshlistener.refreshAdapterRemove(methodToatal(mData));
                        if (index >= 0) {
                            // The forced-removal callback is sent only when a row was actually
                            // found and removed.
                            shopcartrefreshlistener.refreshAdapterForceRemoveOneItem(index, _productIDString);
                        }
                    }

                }

            }
        });
    }


    /**
     * Returns the first row whose item id matches, or -1 if none does. TextUtils.equals treats two
     * nulls as equal, so a null id matches a row whose id is null.
     */
    private int indexOfProduct(String productId) {
        for (int i = 0; i < mData.size(); i++) {
            if (TextUtils.equals(mData.get(i).getItemId(), productId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Holds the children of the sold-out layout. It is stored in the row's tag and read back when
     * the view is recycled.
     */
    private static class TimeSpeedViewHolderFail {
        ImageView imageOutStock;
        TextView tv_shopcart_item_namefail;
        TextView tv_shopcart_item_buhuo;
        LinearLayout layoutcontenttrash;
        RelativeLayout item_right2;
        TextView item_right_txt2;
        View linequehuoparentbottom;

    }

    private class TimeSpeedViewHolder {
        ImageView imageInStock;
        TextView tv_shopcart_item_name;
        TextView tv_shopcart_item_price;
        ImageView iv_shopcart_item_remove;
        EditText tv_shopcart_item_countedit;
        ImageView iv_shopcart_item_add;
        RelativeLayout item_right;
        TextView item_right_txt;
        View lineparentbotton;
    }

}
