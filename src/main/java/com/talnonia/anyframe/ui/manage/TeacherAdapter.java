/*
 * Feeds a list view with TeacherBean rows, each showing the teacher's name, a remotely loaded
 * portrait and a check mark that is visible only while the bean is marked selected. Callers add
 * items with addItem, empty the list with clearALl, or deselect every item with resetSelTeacher.
 * None of these refresh the list, so notifyDataSetChanged is left to the caller.
 */
package com.talnonia.anyframe.ui.manage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnonia.anyframe.control.imagev.ImageViewURL;
import com.ixvetec.wawalooo.android.phone.R;

import java.util.ArrayList;
import java.util.List;

public class TeacherAdapter extends BaseAdapter {

	private Activity ac = null;
	private List<TeacherBean> values = new ArrayList<TeacherBean>();

	public TeacherAdapter(Activity ac) {
		this.ac = ac;
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public TeacherBean getItem(int i) {
		// A position at or past the end returns null instead of throwing.
		return (i < values.size()) ? (values.get(i)) : null;
	}

	public void addItem(TeacherBean item) {
		values.add(item);
	}
	
	public void resetSelTeacher(){
		int size = values.size();
		for (int i = 0; i < size; i++) {
			values.get(i).setSeled(false);
		}
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	// 清空该适配器的所有数据项
	public void clearALl() {
		values.clear();
	}

	static class ViewHolder {
		// 老师名称
		TextView txtv_teacher_name;
		// 老师头像
		ImageViewURL imgv_icon;
		// 选中状态的标志
		ImageView imgv_selTeacher;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and then reused: the ViewHolder kept in the tag saves repeated
		// findViewById lookups when the list recycles convertView.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ac.getLayoutInflater().inflate(R.layout.item_teacher, null);
			holder.imgv_icon = (ImageViewURL) convertView.findViewById(R.id.imgv_icon);
			holder.imgv_selTeacher = (ImageView) convertView.findViewById(R.id.imgv_selTeacher);
			holder.txtv_teacher_name = (TextView) convertView.findViewById(R.id.txtv_teacher_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TeacherBean teacherBean = values.get(position);
		// Visibility is set in both branches because a recycled row may still carry the previous
		// item's check mark.
		if(teacherBean.isSeled()){
			holder.imgv_selTeacher.setVisibility(View.VISIBLE);
		}else{
			holder.imgv_selTeacher.setVisibility(View.GONE);
		}
		holder.imgv_icon.startGetImg(teacherBean.getHead_portrait_path());
		holder.txtv_teacher_name.setText(teacherBean.getScreen_name());
		return convertView;
	}
}
