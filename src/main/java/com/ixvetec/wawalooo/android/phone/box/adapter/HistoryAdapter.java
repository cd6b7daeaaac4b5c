/*
 * Binds a list of HistoryGroup entries to list rows. Each row shows the group's day formatted as
 * year, month and day, plus a GridView of that day's records through a new HostoryGrdiViewAdapter.
 * The adapter keeps the caller's list reference, so groups the caller appends show up after
 * notifyDataSetChanged.
 */
package com.ixvetec.wawalooo.android.phone.box.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.tool.Tool;

import java.text.SimpleDateFormat;
import java.util.List;

public class HistoryAdapter extends BaseAdapter{
	private Context context;
	private List<HistoryGroup> historyGroup;
	private HostoryGrdiViewAdapter hostory_gv_dapter;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
	
	public HistoryAdapter(Context context,List<HistoryGroup> historyGroup) {
		this.context = context;
		this.historyGroup = historyGroup;
	}
	public int getCount() {
		return historyGroup.size();
		
	}

	public Object getItem(int position) {
		return historyGroup.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		HostoryHolder hostoryHolder;
		// The two child views are cached in the row's tag, so recycled rows skip the findViewById
		// calls.
		if (view == null) {
			hostoryHolder = new HostoryHolder();
			view = View.inflate(context, R.layout.box_history_main_listview_item, null);
			hostoryHolder.textname = (TextView) view.findViewById(R.id.tv_history_listview_item);
			hostoryHolder.gridview = (GridView) view.findViewById(R.id.gv_history_listview_item);
			view.setTag(hostoryHolder);
		} else {
			hostoryHolder = (HostoryHolder) view.getTag();
		}	
		// Any exception while binding, such as a null record list reaching the grid adapter's size
		// call, is caught and reported through Tool.showMessage. The row is still returned.
		try {
			hostoryHolder.textname.setText(dateFormat.format(historyGroup.get(position).getDay()));
			// A new grid adapter is built on every bind, recycled rows included, and it decodes
			// all of that day's icons again.
			hostory_gv_dapter = new HostoryGrdiViewAdapter(context,historyGroup.get(position).getUsageHistoryList());
			hostoryHolder.gridview.setAdapter(hostory_gv_dapter);
			hostoryHolder.gridview.getAdapter().getCount();
		} catch (Exception e) {
			Tool.showMessage(context, "没有相关历史记录");
		}
		
		return view;
	}
	
	private class HostoryHolder{
		TextView textname;
		GridView gridview;
	}

}
