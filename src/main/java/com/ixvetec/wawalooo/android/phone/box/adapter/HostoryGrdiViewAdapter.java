/*
 * Shows one day's usage records as grid cells, each with the icon and name of the record's
 * Resources. The two-argument constructor decodes every icon file up front into a map keyed by
 * resource id, and getView only looks bitmaps up there. The no-argument constructor leaves both
 * the list and the map null.
 */
package com.ixvetec.wawalooo.android.phone.box.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.bean.Resources;
import com.ixvetec.wawalooo.android.phone.bean.UsageHistory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostoryGrdiViewAdapter extends BaseAdapter {
	Map<String, Bitmap> resIconMap;
	private Context context;
	List<UsageHistory> usageHistoryList;
	
	public HostoryGrdiViewAdapter() {
	}
	
	public HostoryGrdiViewAdapter(Context context, List<UsageHistory> usageHistoryList){
		this.context = context;
		this.usageHistoryList = usageHistoryList;
		resIconMap = new HashMap<String, Bitmap>();
		// Records that share a resId share one map entry, and the later decode replaces the
		// earlier one. A file that BitmapFactory cannot decode is stored as null, which leaves the
		// image empty.
		for(int i=0;i<usageHistoryList.size();i++){
			Resources resources = usageHistoryList.get(i).getResources();
			resIconMap.put(resources.getResId(), BitmapFactory.decodeFile(resources.getIconPath()));
		}
	}
	
	public int getCount() {
		Log.i("LISHINUM", "usageHistoryList.size()--->"+usageHistoryList.size());
		return usageHistoryList.size();
	}

	public Object getItem(int position) {
		return usageHistoryList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(context, R.layout.box_history_gridview_item, null);
			viewHolder.icon = (ImageView) view.findViewById(R.id.history_gv_item_image);
			viewHolder.name = (TextView) view.findViewById(R.id.history_gv_item_text);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		Resources resources = usageHistoryList.get(position).getResources();
		// The resource id is also stored as the icon's tag, so whoever handles the view can read
		// it back.
		viewHolder.icon.setImageBitmap(resIconMap.get(resources.getResId()));
		viewHolder.icon.setTag(resources.getResId());
		viewHolder.name.setText(resources.getName());
		Log.i("ItemAdapter", "icon--->"+resources.getResId());
		Log.i("ItemAdapter", "name--->"+resources.getName());
		
		return view;
	}
	
	private class ViewHolder {
		ImageView btnRemove;
		ImageView icon;
		TextView name;
	}
}
