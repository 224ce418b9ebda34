/*
 * Base adapter for drop-down lists that shows each element of a caller-supplied list as one text
 * row, using the element's toString(). Subclasses fix the element type. Selections are reported as
 * a bare row position through IOnItemSelectListener.
 */
package com.ralridor.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralridor.tax_services.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: AbstractSpinerAdapter
 * @Description: 下拉选择列表的适配器，每一行显示数据的toString()
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

    public static interface IOnItemSelectListener {
        public void onItemClick(int pos);
    }

    private LayoutInflater mInflater;
    private List<T> mObjects = new ArrayList<T>();

    public AbstractSpinerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list itself, not a copy, and then redraws. Passing null makes the next
     * getCount throw.
     */
    public void refreshData(List<T> objects) {
        mObjects = objects;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int pos) {
        return mObjects.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list offers one, so a new row is inflated only
        // otherwise.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.spinner_item_layout, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.spinner_item_layout_textView);
        textView.setText(mObjects.get(pos).toString());
        return convertView;
    }
}
