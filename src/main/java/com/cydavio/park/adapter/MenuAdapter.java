/*
 * A string ArrayAdapter using the platform's one-line text row; addString appends one entry, and
 * ArrayAdapter refreshes the list on add by default.
 */
package com.cydavio.park.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 标题栏弹出菜单，每行显示菜单名称
 */
public class MenuAdapter extends ArrayAdapter<String> {

    public MenuAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    public void addString(String menu) {
        add(menu);
    }
}
