/*
 * Binds a list of AppRecommend entries to grid cells inflated from gridview_item_2, showing each
 * entry's icon, name, catena, size, price and publisher. getView reuses recycled cells through a
 * ViewHolder kept in the view's tag, so the findViewById lookups run only once per inflated cell.
 * Icons are fetched through the shared BitmapLoader instance, with ic_launcher as both the
 * placeholder and the error image. setLists swaps the backing list but does not call
 * notifyDataSetChanged, so a caller that replaces the list must refresh the grid itself.
 */
package com.ixvetec.wawalooo.android.phone.manage.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.tool.BitmapLoader;

import java.util.List;

public class FinishAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Public, and also reachable through getLists and setLists. A null list makes getCount return
	 * 0, so an empty grid needs no special case.
	 */
	public List<AppRecommend> lists;
	private Context context;
	private BitmapLoader bitmapLoader;

	public FinishAdapter(Context context, List<AppRecommend> lists, int key1,
			int key2, Handler mhandler) {
		this.context = context;
		this.lists = lists;
		bitmapLoader = BitmapLoader.getInstance(context);
	}

	@Override
	public int getCount() {
		return lists == null ? 0 : lists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as a boxed Integer, not the AppRecommend. Code that needs
		// the entry reads lists.get(position).
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			// The cell is inflated with a null parent, so it is not attached and the root's layout
			// params are not resolved against the grid.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gridview_item_2, null);
			holder.acommend_rl = (RelativeLayout) convertView
					.findViewById(R.id.commend_rl);
			holder.imagePic = (ImageView) convertView
					.findViewById(R.id.imagePic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_xilie_name = (TextView) convertView
					.findViewById(R.id.tv_xilie_name);
			holder.tv_num_M = (TextView) convertView
					.findViewById(R.id.tv_num_M);
			holder.tv_num_dou = (TextView) convertView
					.findViewById(R.id.tv_num_dou);
			holder.tv_company_name = (TextView) convertView
					.findViewById(R.id.tv_company_name);
			// in2 is hidden once, when the cell is created. Recycled cells only ever come from
			// this method, so it stays hidden on reuse.
			convertView.findViewById(R.id.in2).setVisibility(View.GONE);
			convertView.setTag(holder);
		}
		String url = lists.get(position).getIcon();
		// The url is set as the ImageView's tag and also passed to the listener, which ties each
		// load to the url this cell currently shows. A recycled cell gets a new tag before its
		// next load starts.
		holder.imagePic.setTag(url);
		bitmapLoader.loaderBitmap(
				url,
				bitmapLoader.getImageListener(holder.imagePic,
						R.drawable.ic_launcher, R.drawable.ic_launcher, this,
						url));
		// Every text field is rewritten on each call, so a recycled cell never keeps the previous
		// row's values.
		holder.tv_name.setText(lists.get(position).getName());
		holder.tv_xilie_name.setText(lists.get(position).getCatena());
		holder.tv_num_M.setText(lists.get(position).getSize());
		holder.tv_num_dou.setText(lists.get(position).getPrice());
		holder.tv_company_name.setText(lists.get(position).getPublishing());
		return convertView;
	}

	/**
	 * Holds the child views found when a cell is first inflated. It is stored as that cell's tag.
	 */
	static class ViewHolder {
		RelativeLayout acommend_rl;
		ImageView imagePic;
		TextView tv_name, tv_xilie_name, tv_num_M, tv_num_dou,
				tv_pj_name, tv_company_name;
	}

	public List<AppRecommend> getLists() {
		return lists;
	}

	public void setLists(List<AppRecommend> lists) {
		this.lists = lists;
	}

	private void setDownloadButtonState(Button btn, int position) {
		if (lists.get(position).isLocal()) {
			btn.setBackgroundResource(0);
		} else {
			btn.setBackgroundResource(R.drawable.download_default);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
