/*
 * Popup window holding a ListView drop-down. The caller fills it with strings through
 * setSpinnerAdatper and registers an IOnItemSelectListener. A tap on a row closes the window and
 * passes that row's index to the listener. The strings reach the ListView through a
 * NormalSpinerAdapter created together with the window.
 */
package com.ralridor.spinner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralridor.spinner.AbstractSpinerAdapter.IOnItemSelectListener;
import com.ralridor.tax_services.R;

import java.util.Arrays;

/**
 * @ClassName: SpinnerPopWindow
 * @Description: 下拉选择弹出窗，点击一行后关闭并回报所选位置
 */
public class SpinnerPopWindow extends PopupWindow implements OnItemClickListener {

    private ListView mListView;
    private NormalSpinerAdapter mAdapter;
    private IOnItemSelectListener mItemSelectListener;

    public SpinnerPopWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.spinner_window_layout, null);
        setContentView(view);
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mListView = (ListView) view.findViewById(R.id.spinner_window_layout_listview);
        mAdapter = new NormalSpinerAdapter(context);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    public void setItemListener(IOnItemSelectListener listener) {
        mItemSelectListener = listener;
    }

    public void setSpinnerAdatper(String[] items) {
        // Arrays.asList wraps the array without copying it, so the rows follow the array's
        // contents. A null array throws here.
        mAdapter.refreshData(Arrays.asList(items));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Dismisses before calling back, so the listener already sees the window closed. With no
        // listener set, a tap only closes the window.
        dismiss();
        if (mItemSelectListener != null) {
            mItemSelectListener.onItemClick(pos);
        }
    }
}
