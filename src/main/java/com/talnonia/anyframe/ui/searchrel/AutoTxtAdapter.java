/*
 * Adapts a list of AutoTxtBean to a list widget, showing each bean's text in a row inflated from
 * item_autoedit and reused through ViewHolder tags. Callers fill it with addItem and empty it with
 * clearALl; neither notifies observers, so the caller must refresh the view.
 */
package com.talnonia.anyframe.ui.searchrel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;

import java.util.ArrayList;
import java.util.List;

public class AutoTxtAdapter extends BaseAdapter {
	private Activity ac = null;
	static class ViewHolder {
		TextView txtv_autoItem;
	}
	private List<AutoTxtBean> values = new ArrayList<AutoTxtBean>();

	public AutoTxtAdapter(Activity ac) {
		this.ac = ac;
	}

	public int getCount() {
		return values.size();
	}

	public AutoTxtBean getItem(int i) {
		// An index at or past the end returns null instead of throwing.
		return i < values.size() ? values.get(i) : null;
	}

	public void addItem(AutoTxtBean autoTxt) {
		values.add(autoTxt);
	}

	public long getItemId(int i) {
		return i;
	}
	
	public void clearALl(){
		values.clear();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; its holder is stored as the tag
		// so reuse skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ac.getLayoutInflater().inflate(R.layout.item_autoedit,
					null);
			holder.txtv_autoItem = (TextView) convertView.findViewById(R.id.txtv_autoItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AutoTxtBean bean = values.get(position);
		holder.txtv_autoItem.setText(bean.getAutoTxt());
		return convertView;
	}
}
