/*
 * Binds fee entries to simple two-column ListView rows that show each entry's text and value,
 * ignoring style and description. getView inflates a row once, keeps its two text views in a
 * ViewHolder set as the view tag, and rebinds both views on every call.
 */
package com.jallenor.cn.ui.adapter;

import android.app.Activity;
import android.content.Context;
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
public class FeeInfoDetailAdapter extends BaseAdapter
{

    private Context context;

    private LayoutInflater mLayoutInflater;

    /**
     * Held by reference as passed; getCount returns zero when it is null.
     */
    private ArrayList<OrderDetailsInfoFeeEnitity> filesReplace;

    private Activity activity;

    public FeeInfoDetailAdapter(Activity _activity, Context _context, ArrayList<OrderDetailsInfoFeeEnitity> _filesReplace)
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            // Inflated against the parent with attachToRoot false, so the row takes the list's
            // layout params while the ListView itself adds the row.
            convertView = mLayoutInflater.inflate(R.layout.feeinfodetailadapter, parent, false);
            holder.textView_chargedesname = (TextView) convertView.findViewById(R.id.textView_chargedesname);
            holder.textView_charge = (TextView) convertView.findViewById(R.id.textView_charge);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderDetailsInfoFeeEnitity detailsInfoFeeEnitity = filesReplace.get(position);
        String text = detailsInfoFeeEnitity.getText();
        String valueMath = detailsInfoFeeEnitity.getValue();
        CommUtils.setText(holder.textView_chargedesname, text);
        // Both views are written on every bind, so a recycled row never shows the previous entry's
        // text.
        CommUtils.setText(holder.textView_charge, valueMath);

        return convertView;
    }

    private static class ViewHolder
    {
        TextView textView_chargedesname;// 描述
        TextView textView_charge;// 费用
    }
}
