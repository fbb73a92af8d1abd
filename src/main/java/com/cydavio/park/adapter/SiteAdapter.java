/*
 * Feeds a list of SiteBean to a ListView, showing each site's name in the platform's one-line text
 * row and reusing recycled rows.
 */
package com.cydavio.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydavio.park.bean.SiteBean;

import java.util.ArrayList;

/**
 * 站点列表，每行显示站点名称
 */
public class SiteAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<SiteBean> mDataSource = new ArrayList<SiteBean>();

    public SiteAdapter(Context context) {
        mContext = context;
    }

    public void setDataSource(ArrayList<SiteBean> dataSource) {
        // The list is kept by reference, not copied; later changes to it need another notify
        // before they show.
        mDataSource = dataSource;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public SiteBean getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of simple_list_item_1 is a TextView, which the cast below relies on.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).name);
        return convertView;
    }
}
