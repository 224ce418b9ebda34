/*
 * SimpleAdapter for the category bar. SimpleAdapter first binds each row as usual. The first bound
 * TextView is then overwritten with the title of the Category stored in the row's map under the
 * first from key.
 */
package com.ralridor.tax_services;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralridor.tax_services.model.Category;

import java.util.List;
import java.util.Map;

/**
 * 分类栏适配器：每一列是一个显示分类标题的TextView
 */
public class CategoryAdapter extends SimpleAdapter {
	private List<? extends Map<String, ?>> data;
	private String[] from;
	private int[] to;

	public CategoryAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.data = data;
		this.from = from;
		this.to = to;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Each row map must hold a Category under from[0], and to[0] must name a TextView, or
		// these casts throw.
		Category category = (Category) data.get(position).get(from[0]);
		TextView title = (TextView) view.findViewById(to[0]);
		title.setText(category.getTitle());
		return view;
	}
}
