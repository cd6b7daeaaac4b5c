/*
 * Binds a list of app commentaries to list rows, each showing the author, the date, the comment
 * text and a five-star rating. Each row is inflated once and its views are cached in a HolderView
 * tag, so a recycled row only rebinds data. Star display is handed to StarLevelManager together
 * with the holder's ordered list of star views.
 */
package com.ixvetec.wawalooo.android.phone.appdetail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.common.StarLevelManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppCommentary;

import java.util.ArrayList;
import java.util.List;

public class CommentaryAdapter extends BaseAdapter{
	private List<AppCommentary> datas;
	private Context context;
	
	public CommentaryAdapter(Context context) {
		this.context = context;
	}
	
	public CommentaryAdapter(Context context, List<AppCommentary> datas) {
		this.context = context;
		this.datas = datas;
	}
	
	@Override
	public int getCount() {
		// Row count is the size of datas, which only the two-argument constructor sets, so the
		// list must be non-null before the view asks for rows.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if (convertView != null) {
			holder=(HolderView) convertView.getTag();
		}else {
			holder= new HolderView();
			convertView = View.inflate(context, R.layout.app_detail_commentary_item, null);
			holder.tv_author=(TextView)convertView.findViewById(R.id.tv_name);
			holder.tv_datetime=(TextView) convertView.findViewById(R.id.tv_datetime);
			holder.tv_starLevel=(TextView) convertView.findViewById(R.id.tv_starLevel);
			holder.tv_commentary = (TextView) convertView.findViewById(R.id.app_detail_commentary);
			//collect the five star views
			holder.star_1=(ImageView) convertView.findViewById(R.id.shar_1);
			holder.star_2=(ImageView) convertView.findViewById(R.id.shar_2);
			holder.star_3=(ImageView) convertView.findViewById(R.id.shar_3);
			holder.star_4=(ImageView)convertView.findViewById(R.id.shar_4);
			holder.star_5=(ImageView)convertView.findViewById(R.id.shar_5);
			// The stars are added in order one to five, so each star's index in the list matches
			// its position in the row.
			holder.listView=new ArrayList<View>();
			holder.listView.add(holder.star_1);
			holder.listView.add(holder.star_2);
			holder.listView.add(holder.star_3);
			holder.listView.add(holder.star_4);
			holder.listView.add(holder.star_5);
			convertView.setTag(holder);
		}
		// Prefixing "" turns any author or date value into text; a null value shows as "null".
		holder.tv_author.setText(""+datas.get(position).getAuthor());
		holder.tv_datetime.setText(""+datas.get(position).getDate());
		holder.tv_commentary.setText(datas.get(position).getContents());
		//called common method from StarLevelManager class to show five stars
		StarLevelManager.setStar(holder.listView,datas.get(position).getStar_level());
		return convertView;
	}
	
	static class HolderView{
		TextView tv_author;
		TextView tv_datetime;
		TextView tv_starLevel;
		TextView tv_commentary;
		ImageView star_1;
		ImageView star_2;
		ImageView star_3;
		ImageView star_4;
		ImageView star_5;
		List<View> listView;
	}

}
