/*
 * Fills grid cells for apps in the same series with an icon, name, series, size, price, publisher,
 * star rating and a download button. Each cell is inflated once and cached in a ViewHolder. Each
 * bind loads the icon through the shared BitmapLoader, resets the text colours, sets the button's
 * look from the app's flag and attaches a new click listener. A click posts a download-confirm
 * message with the row position and its AppRecommend to the handler passed to the constructor.
 */
package com.ixvetec.wawalooo.android.phone.appdetail.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class HomologousSeriesAdapter extends BaseAdapter {

	private List<AppRecommend> lists;
	private Context context;
	private Handler handler;

	private BitmapLoader bitmapLoader;
	
	
	
	/**
	 * Sets no list or handler: setLists must supply the list before getCount runs, and clicks need
	 * the handler that only the other constructor sets.
	 */
	public HomologousSeriesAdapter(Context context) {
		this.context = context;
		bitmapLoader = BitmapLoader.getInstance(context);
	}

	public HomologousSeriesAdapter(Context context, List<AppRecommend> lists,Handler handler) {
		this.context = context;
		this.lists = lists;
		this.handler = handler;
		bitmapLoader = BitmapLoader.getInstance(context);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * have optimization cache code
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView != null)// 优化adapter
		{
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();

			holder.listView = new ArrayList<View>();
			
			convertView = View.inflate(context, R.layout.gridview_item_2, null);// 将xml控件初始化出来
			holder.imagePic = (ImageView) convertView
					.findViewById(R.id.imagePic);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.tv_xilie_name = (TextView) convertView
					.findViewById(R.id.tv_xilie_name);
			holder.tv_num_M = (TextView) convertView
					.findViewById(R.id.tv_num_M);
			holder.tv_num_dou = (TextView) convertView
					.findViewById(R.id.tv_num_dou);
			holder.tv_company_name = (TextView) convertView
					.findViewById(R.id.tv_company_name);
			holder.tv_xingxing_name = (TextView) convertView
					.findViewById(R.id.tv_xingxing_name);
			holder.gridview_download = (Button) convertView
					.findViewById(R.id.gridview_download);
			
			holder.star_iv1=(ImageView) convertView.findViewById(R.id.main_star_iv1);
			holder.listView.add(holder.star_iv1);
			holder.star_iv2=(ImageView) convertView.findViewById(R.id.main_star_iv2);
			holder.listView.add(holder.star_iv2);
			holder.star_iv3=(ImageView) convertView.findViewById(R.id.main_star_iv3);
			holder.listView.add(holder.star_iv3);
			holder.star_iv4=(ImageView) convertView.findViewById(R.id.main_star_iv4);
			holder.listView.add(holder.star_iv4);
			holder.star_iv5=(ImageView) convertView.findViewById(R.id.main_star_iv5);
			holder.listView.add(holder.star_iv5);
			holder.star_num=(TextView) convertView.findViewById(R.id.main_star_num);
			// The pressed background and a shared text colour are set once at inflation;
			// setBackground then resets every one of these texts except star_num to black on each
			// bind, so only star_num keeps this colour.
			RelativeLayout rela = (RelativeLayout) convertView.findViewById(R.id.commend_rl);
			rela.setBackgroundResource(R.drawable.gridview_selector2);//设置同系列pressed效果
			int color = context.getResources().getColor(R.color.app_introduce_name);
			holder.tv_name.setTextColor(color);
			holder.tv_xilie_name.setTextColor(color);
			holder.tv_num_M.setTextColor(color);
			holder.tv_num_dou.setTextColor(color);
			holder.tv_company_name.setTextColor(color);
			holder.star_num.setTextColor(color);
			convertView.setTag(holder);
		}

		// The icon URL goes into the view's tag and, along with this adapter, to the loader's
		// listener; the launcher icon is passed for both drawable arguments.
		String url = lists.get(position).getIcon();
		holder.imagePic.setTag(url);
		bitmapLoader.loaderBitmap(url, bitmapLoader.getImageListener(holder.imagePic, 
				R.drawable.ic_launcher, R.drawable.ic_launcher,this,url));
		
		setBackground(holder);
		setButtonState(position,holder.gridview_download);
		holder.gridview_download.setTag(position);

		// Each bind makes a new listener that captures this row's position, so a recycled button
		// posts the current row, not an earlier one.
		final int location = position;
		holder.gridview_download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// arg1 = DOWN_CONFIRM marks a download request. what carries the row position and obj the
				// AppRecommend. The handler must be non-null.
				Message msg = new Message();
				msg.arg1 = DownloadFragment.DOWN_CONFIRM;
				msg.arg2 = DownloadFragment.DOWN_SEND_CONFIRE;
				msg.what = location;
				msg.obj = lists.get(location);
				handler.sendMessage(msg);

			}
		});
		holder.tv_name.setText(lists.get(position).getName());
		holder.tv_xilie_name.setText(lists.get(position).getCatena());
		holder.tv_num_M.setText(lists.get(position).getSize());
		// The layout must give tv_num_dou a tag; its text is appended after the price.
		holder.tv_num_dou.setText((lists.get(position).getPrice())+holder.tv_num_dou.getTag().toString());//设置价格后面添加差"豆"字
		holder.tv_company_name.setText(lists.get(position).getPublishing());
		StarLevelManager.setStar(holder.listView,lists.get(position).getStar_level());//设置星星显示等级
		StarLevelManager.addStarText(holder.star_num, lists.get(position).getStar_level());//设置star等级后面添加汉字“星”
		return convertView;
	}

	/**
	 * Downloads and decodes a bitmap on the calling thread, so it must not run on the UI thread;
	 * it returns null on a malformed URL or an I/O error.
	 */
	public Bitmap getBitmap(String url) {
		Bitmap bmp = null;
		try {
			URL uri = new URL(url);
			URLConnection conn = uri.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			bmp = BitmapFactory.decodeStream(is);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;

	}

	/**
	 * Only flag 0 leaves the button clickable; flag 1 shows the pressed image, and any other
	 * value, e.g. 3, takes the finished branch and is not clickable.
	 */
	private void setButtonState(int position,View view) {
		if (position>=lists.size()) {
			view.setBackgroundResource(R.drawable.download_default);
		}

		int i = lists.get(position).getFlag();
		if (i == 0) {//0代表未下载
			view.setBackgroundResource(R.drawable.download_default);
			view.setClickable(true);
			view.setFocusable(false);
		} else if (i == 1) {//当前正在下载
			view.setBackgroundResource(R.drawable.download_press);
			view.setClickable(false);
		} else {//2代表已经下载完成
			view.setBackgroundResource(R.drawable.download_finish);
			view.setClickable(false);
			view.setFocusable(false);
		}
	}
	
	 /**
	  * 文字设置成默认不被选中的状态
	 * @param holder
	 */
	public void setBackground(ViewHolder holder){
		 // star_num is not reset here, so it keeps the colour set at inflation.
		 int color = Color.BLACK;
		 holder.tv_name.setTextColor(color);
		 holder.tv_xilie_name.setTextColor(color);
		 holder.tv_num_M.setTextColor(color);
		 holder.tv_num_dou.setTextColor(color);
		 holder.tv_company_name.setTextColor(color);
	}
	
	public List<AppRecommend> getLists() {
		return lists;
	}

	public void setLists(List<AppRecommend> lists) {
		this.lists = lists;
	}

	static class ViewHolder {
		ImageView star_iv1;
		ImageView star_iv2;
		ImageView star_iv3;
		ImageView star_iv4;
		ImageView star_iv5;
		TextView star_num;
		ImageView imagePic;
		TextView tv_name;
		TextView tv_xilie_name;
		TextView tv_num_M;
		TextView tv_num_dou;
		TextView tv_company_name;
		TextView tv_xingxing_name;
		TextView tv_pj_name;
		Button gridview_download;
		/**
		 * The five star views, in order, passed to StarLevelManager.setStar.
		 */
		List<View> listView;
	}
}
