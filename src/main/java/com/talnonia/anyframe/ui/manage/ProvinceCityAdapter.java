/*
 * Keeps a list of ProvinceCityBean items for a list view and shows each item's name in a single
 * text view per row. addItem and clearALl change the list without notifying the view, so callers
 * must refresh it themselves.
 */
package com.talnonia.anyframe.ui.manage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;

import java.util.ArrayList;
import java.util.List;

public class ProvinceCityAdapter extends BaseAdapter {
	private Activity ac = null;
	private List<ProvinceCityBean> values = new ArrayList<ProvinceCityBean>();

	public ProvinceCityAdapter(Activity ac) {
		this.ac = ac;
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public ProvinceCityBean getItem(int i) {
		// An index at or past the end gives null instead of throwing.
		return i < values.size() ? values.get(i) : null;
	}

	public void addItem(ProvinceCityBean item) {
		values.add(item);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public void clearALl() {
		values.clear();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated only when no view is recycled. Its holder is kept in the tag, so
		// reused rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ac.getLayoutInflater().inflate(
					R.layout.item_province_city, null);

			holder.txtv_provinceCity = (TextView) convertView
					.findViewById(R.id.txtv_provinceCity);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ProvinceCityBean bean = values.get(position);

		holder.txtv_provinceCity.setText(bean.getName());

		return convertView;
	}

	static class ViewHolder {
		TextView txtv_provinceCity;
	}
}
