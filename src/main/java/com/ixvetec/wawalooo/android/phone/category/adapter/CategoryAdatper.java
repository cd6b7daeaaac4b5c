/*
 * Fills grid cells from a list of AppRecommend items: icon, name, series, size, price, publisher,
 * star rating and a download button. Each cell keeps a ViewHolder in its tag, so recycled cells
 * skip the view lookups. BitmapLoader fetches icons, and StarLevelManager draws the rating from
 * the five star views. A button click sends the item to the Handler passed in at construction. The
 * fragment appends to the same list and then calls notifyDataSetChanged.
 */
package com.ixvetec.wawalooo.android.phone.category.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.common.DownloadFragment;
import com.ixvetec.wawalooo.android.phone.common.StarLevelManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.tool.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdatper extends BaseAdapter {
    
	private BitmapLoader bitmapLoader;
	private Context context;
	/**
	 * Public because the owning fragment clears it directly, and getCount assumes it is not null.
	 */
	public List<AppRecommend> lists;
	private Handler handler;


	public CategoryAdatper(Context context,List<AppRecommend> lists,int OneId,int TwoId,Handler handler) {
		this.context = context;
		this.lists = lists;
		this.handler = handler;
		bitmapLoader = BitmapLoader.getInstance(context);
	}
	
	/**
	 * Appends in order without notifying the grid, so the caller must call notifyDataSetChanged.
	 */
	public void addMoreAppRecommend(List<AppRecommend> newlists) {
		for(AppRecommend appItem : newlists){
			lists.add(appItem);
		}
		
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the AppRecommend at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		// A recycled cell already carries its holder in the tag, set below when it was first
		// inflated.
		if(convertView != null){
			holder = (ViewHolder) convertView.getTag();
		}else{
			holder = new ViewHolder();
			holder.listView = new ArrayList<View>();
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item_2, null);
			holder.acommend_rl = (RelativeLayout) convertView.findViewById(R.id.commend_rl);
			holder.imagePic = (ImageView) convertView.findViewById(R.id.imagePic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_xilie_name = (TextView) convertView.findViewById(R.id.tv_xilie_name);
			holder.tv_num_M = (TextView) convertView.findViewById(R.id.tv_num_M);
			holder.tv_num_dou = (TextView) convertView.findViewById(R.id.tv_num_dou);			
			holder.tv_company_name = (TextView) convertView.findViewById(R.id.tv_company_name);
			holder.star_iv1 = (ImageView) convertView.findViewById(R.id.main_star_iv1);
			// The five star views go into listView in order 1 to 5, the order
			// StarLevelManager.setStar receives them in.
			holder.listView.add(holder.star_iv1);
			holder.star_iv2 = (ImageView) convertView.findViewById(R.id.main_star_iv2);
			holder.listView.add(holder.star_iv2);
			holder.star_iv3 = (ImageView) convertView.findViewById(R.id.main_star_iv3);
			holder.listView.add(holder.star_iv3);
			holder.star_iv4 = (ImageView) convertView.findViewById(R.id.main_star_iv4);
			holder.listView.add(holder.star_iv4);
			holder.star_iv5 = (ImageView) convertView.findViewById(R.id.main_star_iv5);
			holder.listView.add(holder.star_iv5);
			holder.star_num = (TextView) convertView.findViewById(R.id.main_star_num);
			holder.gridview_download = (Button) convertView.findViewById(R.id.gridview_download);
			convertView.setTag(holder);
		}
		
		String url = lists.get(position).getIcon();
		holder.imagePic.setTag(url);
		// The icon url is also set as the ImageView's tag and passed to the listener, with
		// ic_launcher given for both drawable arguments.
		bitmapLoader.loaderBitmap(url,bitmapLoader.getImageListener(holder.imagePic, R.drawable.ic_launcher, R.drawable.ic_launcher,this,url));
		setButtonState(position,holder.gridview_download);
		holder.gridview_download.setTag(position);
		// A final copy lets the click listener find this cell's item at click time.
		final int location = position;
		// Non-focusable children keep the grid's item click working when a cell is tapped outside
		// the button.
		holder.gridview_download.setFocusable(false);
		holder.imagePic.setFocusable(false);
		holder.gridview_download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// what holds the position and obj holds the item itself, and arg1/arg2 carry
				// DownloadFragment's confirm codes for the handler to act on.
				Message msg = new Message();
				msg.arg1 = DownloadFragment.DOWN_CONFIRM;
				msg.arg2 = DownloadFragment.DOWN_SEND_CONFIRE;
				msg.what = location;
				msg.obj = lists.get(location);
				handler.sendMessage(msg);
			}
		});
		holder.gridview_download.setTag(position);
		holder.tv_name.setText(lists.get(position).getName());
		holder.tv_xilie_name.setText(lists.get(position).getCatena());
		holder.tv_num_M.setText(lists.get(position).getSize());
		// The price is followed by the text of the view's own tag, so that TextView must carry a
		// tag or toString throws.
		holder.tv_num_dou.setText(lists.get(position).getPrice()+ "" + holder.tv_num_dou.getTag().toString());
		
	
		holder.tv_company_name.setText(lists.get(position).getPublishing());
		
		//评星
		StarLevelManager.setStar(holder.listView, lists.get(position).getStar_level());
		// The star count text is set from the same star level that sets the star images.
		StarLevelManager.addStarText(holder.star_num, lists.get(position).getStar_level());
		return convertView;
	}
	
	//设置按钮状态
	private void setButtonState(int position ,Button iv){
		if(position >= lists.size()){
			iv.setBackgroundResource(R.drawable.download_default);
		}
		// Flag 0 gives the default, clickable button, flag 1 the pressed look, and any other value
		// the finished look. Both of those are unclickable.
		int flag = lists.get(position).getFlag();
		if(flag == 0){
			iv.setBackgroundResource(R.drawable.download_default);
			iv.setClickable(true);
		}else if(flag == 1){
			iv.setBackgroundResource(R.drawable.download_press);
			iv.setClickable(false);
		}else{
			iv.setBackgroundResource(R.drawable.download_finish);
			iv.setClickable(false);
		}
	}
	
	/**
	 * Holds each cell's looked-up views so getView does not search for them again.
	 */
	class ViewHolder{
		List<View> listView; 
        ImageView imagePic;
        RelativeLayout acommend_rl;
        TextView tv_name;
        TextView tv_pj_name;
        TextView tv_xilie_name;
        TextView tv_num_M;
        TextView tv_num_dou;
        ImageView star_iv1;
        ImageView star_iv2;
        ImageView star_iv3;
        ImageView star_iv4;
        ImageView star_iv5;
        TextView star_num;
        TextView tv_company_name;
        Button gridview_download;
	}
	
	public List<AppRecommend> getLists() {
		return lists;
	}

	/**
	 * Replaces the reference; the fragment passes back the same list it appended to.
	 */
	public void setLists(List<AppRecommend> lists) {
		this.lists = lists;
	}
	
}
