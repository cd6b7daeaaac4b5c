/*
 * Shows one group of downloaded courses as grid cells in reverse list order, so the last bean in
 * the list fills the first cell. Each bind sets the course name and icon, shows either the pause
 * icon or a round progress ring from the bean's load state, and shows a check mark from its
 * selection state. It also attaches a new MyHandler built from that cell's views to the bean.
 * Building the adapter calls the activity's resetLoadHandler first, so each new adapter begins
 * with that reset.
 */
package com.talnonia.anyframe.ui.myload;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnonia.anyframe.BaseActivity;
import com.talnonia.anyframe.control.imagev.ImageViewURL;
import com.talnonia.anyframe.control.progress.RoundProgressBar;
import com.talnonia.anyframe.dbbean.LoadCourseBean;
import com.talnonia.anyframe.load.MyHandler;
import com.talnonia.anyframe.ui.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.R;

import java.util.List;

public class LoadCourseAdapter extends BaseAdapter {
	private MainActivity ac=null;
	private List<LoadCourseBean> listCourse;

	/**
	 * Holds the views found once in a freshly inflated cell; it is stored as the row's tag so
	 * recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView imgv_pause;
		ImageViewURL imgv_icon;
		com.talnonia.anyframe.control.progress.RoundProgressBar roundProgressBar;
		TextView txtv_processInfo;
		TextView txtv_courseName;
		ImageView imgv_check;
        View viewDongjie;
	}

	/**
	 * The caller's list object itself is held, so later edits to it appear after
	 * notifyDataSetChanged without building a new adapter.
	 */
	public LoadCourseAdapter(MainActivity ac,List<LoadCourseBean> listCourse) {
		this.ac = ac;
		this.listCourse=listCourse;
		ac.resetLoadHandler();
	}

	@Override
	public int getCount() {
		return listCourse.size();
	}

	@Override
	public LoadCourseBean getItem(int i) {
		// Returns null when the list is null or i is beyond the last index; getView then leaves
		// the recycled cell unbound instead of throwing.
		if(listCourse!=null&&i<=(listCourse.size()-1)){
			return listCourse.get(i);
		}
		else{
			return null;
		}
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position0, View view, ViewGroup viewgroup) {
		ViewHolder holder = null;
		View row = null;
		if (view == null) {
			holder = new ViewHolder();
			row = ac.getLayoutInflater().inflate(R.layout.item_loadcourse, null);
			holder.imgv_pause = (ImageView) row.findViewById(R.id.imgv_pause);
			holder.imgv_icon = (ImageViewURL) row.findViewById(R.id.imgv_icon);
			holder.roundProgressBar = (RoundProgressBar) row.findViewById(R.id.roundProgressBar);
			holder.imgv_check = (ImageView) row.findViewById(R.id.imgv_check);
			holder.txtv_courseName=(TextView)row.findViewById(R.id.txtv_courseName);
			holder.txtv_processInfo=(TextView) row.findViewById(R.id.txtv_processInfo);
			holder.viewDongjie=row.findViewById(R.id.viewDongjie);
			row.setTag(holder);
		} else {
			row = view;
			holder = (ViewHolder) row.getTag();
		}

		// 列表倒序显示
		LoadCourseBean bean = this.getItem(getCount()-position0-1);
		// The reverse mapping turns position p into index count-p-1: with 5 beans, position 0
		// reads index 4 and position 4 reads index 0.
		if (bean != null) {
			holder.txtv_courseName.setText(bean.getName());
			// A freeze flag of 2 together with a positive balance loads the icon through
			// startGetImgA with Type_ARGB_A16; any other case uses the plain startGetImg.
			if(BaseActivity.userBeanCache.getFreeze_flag(ac)==2&&bean.getBalance()>0){
				holder.imgv_icon.startGetImgA(bean.getIconUrl(),ImageViewURL.Type_ARGB_A16);
			}else{
				holder.imgv_icon.startGetImg(bean.getIconUrl());
			}
			switch(bean.getLoadState()){
			/*
			 * 0:暂停 1正在下载 2下载完成，待解压 3下载完成并解压
			 */
			    case 0:
			    	holder.imgv_pause.setVisibility(View.VISIBLE);
			    	holder.roundProgressBar.setVisibility(View.GONE);
					break;
				case 1:
					// Percent is computed from byte counts in double arithmetic and then
					// truncated, e.g. 2,500,000 of 10,000,000 bytes gives 25.0, so the ring is set
					// to 25.
					double progress=bean.getLoadedBytes()*100.0/bean.getFileSize();
					holder.roundProgressBar.setProgress((int)progress);
					holder.roundProgressBar.setVisibility(View.VISIBLE);
					holder.imgv_pause.setVisibility(View.GONE);
					break;
				case 2:
					holder.roundProgressBar.setVisibility(View.GONE);
					break;
				case 3:
					holder.roundProgressBar.setVisibility(View.GONE);
					break;
			}
			// A fresh handler is made on every bind and replaces any handler the bean already had,
			// so the bean always points at the cell that last displayed it.
			MyHandler mhandler=new MyHandler(holder.txtv_processInfo,holder.roundProgressBar, ac.getApplicationContext(), holder.imgv_pause);
			bean.setMhandler(mhandler);
			switch(bean.getIsSeled()){
			      //是否选中 -1 不显示 0 未选中 1 选中
					case -1:
						holder.imgv_check.setVisibility(View.GONE);
						break;
					case 0:
						holder.imgv_check.setVisibility(View.VISIBLE);
					    holder.imgv_check.setImageResource(R.drawable.check_off_holo_light);
						break;
					case 1:
						holder.imgv_check.setVisibility(View.VISIBLE);
					    holder.imgv_check.setImageResource(R.drawable.check_on_holo_light);
						break;
					}
		}

		return row;
	}

}
