package com.cydavio.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 标题栏弹出菜单，每行显示菜单名称
 */
public class MenuAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> mMenus = new ArrayList<String>();

    public MenuAdapter(Context context) {
        mContext = context;
    }

    public void addString(String menu) {
        mMenus.add(menu);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMenus.size();
    }

    @Override
    public String getItem(int position) {
        return mMenus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position));
        return convertView;
    }
}
