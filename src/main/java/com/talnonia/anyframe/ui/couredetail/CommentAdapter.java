/*
 * Supplies comment rows to a list view. Callers fill the backing list with addItem or empty it
 * with clearALl. getView inflates item_course_comment only when no recycled row is passed in, and
 * keeps that row's child views in a ViewHolder stored as the row's tag. Each row shows one
 * CommentBean's star image, time, index, title and comment text.
 */
package com.talnonia.anyframe.ui.couredetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表Adapter
 */
public class CommentAdapter extends BaseAdapter {
	/**
	 * Provides the LayoutInflater for every newly created row.
	 */
	private Activity ac=null;
	private List<CommentBean> values = new ArrayList<CommentBean>();

	public CommentAdapter(Activity ac) {
		this.ac=ac;
	}

	public int getCount() {
		return values.size();
	}

	public CommentBean getItem(int i) {
		// A position at or past the end returns null instead of throwing.
		return i < values.size() ? values.get(i) : null;
	}

	/**
	 * Adding does not refresh the view; callers must call notifyDataSetChanged afterwards.
	 */
	public void addItem(CommentBean item) {
		values.add(item);
	}
	public long getItemId(int i) {
		return i;
	}

	public void clearALl() {
		values.clear();
	}

	@SuppressLint({ "InflateParams", "ViewHolder", "SimpleDateFormat" })
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {// 创建
			holder = new ViewHolder();
			convertView = ac.getLayoutInflater().inflate(R.layout.item_course_comment, null);
			holder.imgv_star = (ImageView) convertView.findViewById(R.id.imgv_star);
			holder.txtv_time = (TextView) convertView.findViewById(R.id.txtv_time);
			holder.txtv_index = (TextView) convertView .findViewById(R.id.txtv_index);
			holder.txtv_title = (TextView) convertView .findViewById(R.id.txtv_title);
			holder.txtv_comment = (TextView) convertView.findViewById(R.id.txtv_comment);
			convertView.setTag(holder);// 绑定ViewHolder对象
		} else {// 取出ViewHolder对象
			holder = (ViewHolder) convertView.getTag();
		}
		CommentBean bean = values.get(position);
		// Star levels 0 to 5 each have their own image; any other value, such as 6, shows the
		// two-star image.
		switch(bean.getStar_level()){
		case 0:holder.imgv_star.setImageResource(R.drawable.icon_star_0);break;
		case 1:holder.imgv_star.setImageResource(R.drawable.icon_star_1);break;
		case 2:holder.imgv_star.setImageResource(R.drawable.icon_star_2);break;
		case 3:holder.imgv_star.setImageResource(R.drawable.icon_star_3);break;
		case 4:holder.imgv_star.setImageResource(R.drawable.icon_star_4);break;
		case 5:holder.imgv_star.setImageResource(R.drawable.icon_star_5);break;
		default:holder.imgv_star.setImageResource(R.drawable.icon_star_2);break;
		}
		holder.txtv_time.setText(bean.getTime());
		// The index is an int, so it is turned into text first; passing the int itself to setText
		// would be read as a string resource id.
		holder.txtv_index.setText(String.valueOf(bean.getIndex()));
		holder.txtv_title.setText(bean.getTitle());
		holder.txtv_comment.setText(bean.getComment());
		return convertView;
	}

	static class ViewHolder{
		ImageView imgv_star;
		TextView txtv_time;
		TextView txtv_index;
		TextView txtv_title;
		TextView txtv_comment;
	}
}
