/*
 * Binds a list of fee entries to ListView rows, each showing a name, an optional description and
 * an amount. getView inflates a row once and keeps its three text views in a ViewHolder stored as
 * the view tag, so recycled rows reuse them. The holder also keeps the amount view's starting
 * paint flags. Every call rebinds the row from the entity's text, desc, value and style, and each
 * visual setting is reset before it is applied.
 */
package com.jallenor.cn.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallenor.cn.response.OrderDetailsInfoFeeEnitity;
import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;

import java.util.ArrayList;

/**
 * 继承BaseAdapter，适配数据 listview adapter适配器
 */
public class FeeInfoAdapter extends BaseAdapter
{

    private Context context;

    private LayoutInflater mLayoutInflater;

    /**
     * Backing list, kept by reference as passed; a null list gives a count of zero rows.
     */
    private ArrayList<OrderDetailsInfoFeeEnitity> filesReplace;

    private Activity activity;

    public FeeInfoAdapter(Activity _activity, Context _context, ArrayList<OrderDetailsInfoFeeEnitity> _filesReplace)
    {
        activity = _activity;
        context = _context;
        filesReplace = _filesReplace;
        mLayoutInflater = CommUtils.getLayoutInflater(_context);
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
        // Ids are just positions, so an id follows the slot rather than the entry if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.feelistviewadapter, parent, false);
            holder.textView_chargedesname = (TextView) convertView.findViewById(R.id.textView_chargedesname);
            holder.textView_chargedescontent = (TextView) convertView.findViewById(R.id.textView_chargedescontent);
            holder.textView_charge = (TextView) convertView.findViewById(R.id.textView_charge);
            // Saved once per inflated row so later binds can reset the amount view to its original
            // paint flags before applying a style; without this, a recycled row last bound with
            // style 1 would carry that look into a style 0 row.
            holder.chargePaintFlags = holder.textView_charge.getPaintFlags();
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderDetailsInfoFeeEnitity detailsInfoFeeEnitity = filesReplace.get(position);
        String text = detailsInfoFeeEnitity.getText();
        String valueMath = detailsInfoFeeEnitity.getValue();
        int style = detailsInfoFeeEnitity.getStyle();
        String desc = detailsInfoFeeEnitity.getDesc();

        CommUtils.setText(holder.textView_chargedesname, text);

        // 处理描述
        if (!TextUtils.isEmpty(desc))
        {
            // Visibility is set in both branches because a recycled row may arrive with the
            // description shown or hidden from its previous entry.
            holder.textView_chargedescontent.setVisibility(View.VISIBLE);
            CommUtils.setText(holder.textView_chargedescontent, desc);
        } else
        {
            holder.textView_chargedescontent.setVisibility(View.GONE);
        }

        // 按样式设置费用
        holder.textView_charge.setPaintFlags(holder.chargePaintFlags);
        // Style 1 sets the amount text and then passes the view to CommUtils.textViewPain; style 0
        // and any other value, e.g. 2 or -1, only set the text.
        if (style == 0)
        {
            CommUtils.setText(holder.textView_charge, valueMath);
        } else if (style == 1)
        {
            CommUtils.setText(holder.textView_charge, valueMath);
            CommUtils.textViewPain(holder.textView_charge);
        } else
        {
            CommUtils.setText(holder.textView_charge, valueMath);
        }

        return convertView;
    }

    private static class ViewHolder
    {
        TextView textView_chargedesname;// 描述
        TextView textView_chargedescontent;// 描述内容
        TextView textView_charge;// 费用
        int chargePaintFlags;
    }
}
