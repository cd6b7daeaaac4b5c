/*
 * Shows one page of at most eight items from a full Resources list, each cell with an icon, a name
 * and a remove button. The constructor copies that page's slice into thisPageList and decodes its
 * icons into a map keyed by resource id; getView reads only this page. A static isshowpic flag,
 * shared by every ItemAdapter instance, decides whether the remove buttons show. Tapping a remove
 * button calls the supplied handler directly with arg1 3.
 */
package com.ixvetec.wawalooo.android.phone.box.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.bean.Resources;
import com.ixvetec.wawalooo.android.phone.util.ResourcesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemAdapter extends BaseAdapter {

	private int clickTemp = -1;
	Map<String, Bitmap> resIconMap;
	private Context context;
	private ResourcesManager resourcesmanager;
	/**
	 * Because this flag is static, setShowPic on any instance changes how every instance draws its
	 * next cells.
	 */
	static boolean isshowpic = false;
	private Handler handler; 
	List<Resources> resourcesList;
	List<Resources> thisPageList;

	public ItemAdapter() {
	}
	
	public ItemAdapter(Context context, List<Resources> resourcesList, int page,Handler handler) {
		this.context = context;
		this.resourcesList = resourcesList;
		this.handler = handler;
		resIconMap = new HashMap<String, Bitmap>();
		thisPageList = new ArrayList<Resources>();

		// 每页8项
		int i = (int) (page * 8);
		int iEnd = (int) (i + 8);
		for (; i < resourcesList.size()
				&& i < iEnd; i++) {
			Resources resources = resourcesList.get(i);
			thisPageList.add(resources);
			Log.i("ItemAdapter", "resources.getResId()--->" + resources.getResId());
			Log.i("ItemAdapter", "resources.getIconPath()--->" + resources.getIconPath());
			Log.i("ItemAdapter", "resources.BBBBB()--->" + BitmapFactory.decodeFile(resources.getIconPath()));
			resIconMap.put(resources.getResId(), BitmapFactory.decodeFile(resources.getIconPath()));
		}

	}

	public int getCount() {
		// The log shows the full list size, but the returned count is only this page's.
		Log.i("ItemAdapter", "getCount()--->" + resourcesList.size());
		return thisPageList.size();
	}

	public Object getItem(int position) {
		return thisPageList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setSeclection(int position) {
		clickTemp = position;
	}

	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(context, R.layout.box_gridview_item, null);
			viewHolder.icon = (ImageView) view.findViewById(R.id.item_image);
			viewHolder.name = (TextView) view.findViewById(R.id.item_text);
			viewHolder.btnRemove = (ImageView) view.findViewById(R.id.item_remove);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		Resources resources = thisPageList.get(position);
		viewHolder.icon.setImageBitmap(resIconMap.get(resources.getResId()));
		viewHolder.icon.setTag(resources.getResId());
		viewHolder.name.setText(resources.getName());
		Log.i("ItemAdapter", "icon--->" + resources.getResId());
		Log.i("ItemAdapter", "name--->" + resources.getName());
		
		// Both branches set the visibility, because a recycled cell keeps whatever state it had
		// before.
		if(isshowpic){
			viewHolder.btnRemove.setVisibility(View.VISIBLE);
			Log.i("QQQ","进入删除图标全部显示。。。");
		}else{
			Log.i("QQQ","进入删除图标全部隐藏。。。");
			viewHolder.btnRemove.setVisibility(View.GONE);
		}
		
		viewHolder.btnRemove.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {	
				Message msg=new Message();
				msg.arg1=3;
				// handleMessage runs at once on the clicking thread instead of being queued. The
				// message carries only arg1 3 and no position.
				handler.handleMessage(msg);
			}
			
		});
		return view;
	}
	
	private class ViewHolder {
		ImageView btnRemove;
		ImageView icon;
		TextView name;
	}
	
	public void setShowPic(boolean showpic){
		isshowpic = showpic;
	}
	
	/**
	 * Only resourcesList is replaced. thisPageList and the icon map keep the page built in the
	 * constructor, so the count and the cells stay the same.
	 */
	public void setDatas(List list){
		resourcesList = list;
	}
	
}
