/*
 * Shows search results for downloads in a list, using the same item layout as LoadCourseAdapter
 * but in plain list order. The list starts empty and is filled through addItem, or replaced
 * through setValues, and the caller refreshes the view afterwards. Each bind sets the name, icon
 * and stored progress, and toggles viewDongjie from the freeze flag and balance. It then writes a
 * status text or hides the progress ring by load state, and retargets the bean's MyHandler to the
 * row's views. The check mark follows the bean's selection state as in LoadCourseAdapter.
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

import java.util.ArrayList;
import java.util.List;

public class LoadSearchAdapter extends BaseAdapter {
	private MainActivity ac=null;
	private List<LoadCourseBean> values;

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
	 * An empty ArrayList is created here so getCount returns 0 before any data is supplied.
	 */
	public LoadSearchAdapter(MainActivity ac) {
		this.ac = ac;
		values=new  ArrayList<LoadCourseBean>();
	}
	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public LoadCourseBean getItem(int i) {
		return values.get(i);
	}
	/**
	 * The new item appears only after the caller invokes notifyDataSetChanged.
	 */
	public void addItem(LoadCourseBean item) {
		values.add(item);
	}
    /**
     * The given list replaces the current one by reference, so any later addItem appends to the
     * caller's list.
     */
    public void setValues(List<LoadCourseBean> values){
    	this.values=values;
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
	
		// Unlike LoadCourseAdapter there is no reversal: position p shows bean p.
		LoadCourseBean bean = this.getItem(position0);
			// Progress comes from the bean's stored getLoadProgress value rather than from a byte
			// calculation.
			int progress=bean.getLoadProgress();
			holder.txtv_courseName.setText(bean.getName());
			holder.imgv_icon.startGetImg(bean.getIconUrl());
			holder.roundProgressBar.setProgress(progress);
			// Here the freeze flag 2 with a positive balance only shows the viewDongjie overlay;
			// the icon itself is always loaded with startGetImg.
			if(BaseActivity.userBeanCache.getFreeze_flag(ac)==2&&bean.getBalance()>0){
				holder.viewDongjie.setVisibility(View.VISIBLE);
			}else{
				holder.viewDongjie.setVisibility(View.GONE);
			}
			// States 0 and 1 write a status text into txtv_processInfo, while states 2 and 3 hide
			// the progress ring.
			switch(bean.getLoadState()){
			/*
			 * 0:暂停 1正在下载 2下载完成，待解压 3下载完成并解压
			 */
			    case 0:
			    	holder.txtv_processInfo.setText("暂停");
					break;
				case 1:
					holder.txtv_processInfo.setText("下载中");
					break;
				case 2:
					holder.roundProgressBar.setVisibility(View.GONE);
					break;
				case 3:
					holder.roundProgressBar.setVisibility(View.GONE);
					break;
			}
			
			// Points the bean's handler at this row's views; a bean read from the database has none yet.
			if (bean.getMhandler() == null) {
				bean.setMhandler(new MyHandler(holder.txtv_processInfo, holder.roundProgressBar, ac.getApplicationContext(), holder.imgv_pause));
			}
			// An existing handler is kept and only retargeted to this row's views, and it receives
			// the activity rather than the application context.
			bean.getMhandler().setLoadProgress(holder.txtv_processInfo,holder.roundProgressBar, ac,holder.imgv_pause);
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

		return row;
	}

}
