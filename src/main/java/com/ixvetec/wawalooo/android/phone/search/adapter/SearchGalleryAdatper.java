/*
 * Shows each element of a list as text, one TextView per row inflated from search_garlly_item, and
 * cycles the text colour through four colours by position. The list may be null: getCount then
 * returns 0 and getDatas returns a fresh empty list.
 */
package com.ixvetec.wawalooo.android.phone.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class SearchGalleryAdatper extends BaseAdapter {
	private Context context;
	private List<?> lists;

	/**
	 * Leaves context and lists null.
	 */
	public SearchGalleryAdatper() {
	}

	public SearchGalleryAdatper(Context context, List<?> objects) {
		this.context = context;
		this.lists = objects;

	}

	@Override
	public int getCount() {
		if (lists == null) {
			return 0;
		}
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		HolderView holder_view;
		if (convertView != null) {
			holder_view = (HolderView) convertView.getTag();
		} else {
			holder_view = new HolderView();
			convertView = View.inflate(context, R.layout.search_garlly_item, null);
			holder_view.tv = (TextView) convertView.findViewById(R.id.search_keywroid_tv);
			
			convertView.setTag(holder_view);
		}
		holder_view.tv.setTextColor(setTextViewColor(position));
		// Appending the empty string gives the element's toString text, or "null" for a null
		// element.
		holder_view.tv.setText(lists.get(position)+"");
		holder_view.tv.setTag(position);
		return convertView;
	}

	/**
	 * Picks the colour from position % 4: position 5 gives 1 and so gellery_2, position 8 gives 0
	 * and so gellery_1. The default case is reached only by negative positions, since Java's
	 * remainder keeps the sign, for example -1 % 4 is -1.
	 */
	private int setTextViewColor(int position) {
		int colorId;
		int residue=position%4;
		switch (residue) {
		case 0:
			colorId=context.getResources().getColor(R.color.gellery_1) ;
			break;
		case 1:
			colorId=context.getResources().getColor(R.color.gellery_2) ;
			break;
		case 2:
			colorId=context.getResources().getColor(R.color.gellery_3) ;
			break;
		case 3:
			colorId=context.getResources().getColor(R.color.gellery_4) ;
			break;
		default:
			colorId=context.getResources().getColor(R.color.gellery_1) ;
			break;
		}
		return colorId;
	}

	public void setDatas(List<?> mDatas) {
		this.lists = mDatas;
	}

	public List<?> getDatas() {
		// The empty list given back when lists is null is not stored, so adding to it does not
		// change what the adapter shows.
		return lists == null ? new ArrayList<Object>() : lists;
	}

	class HolderView {
		TextView tv;
	}
}
