/*
 * Lists downloadable products and takes each one through buying, downloading, unzipping and
 * opening. getView binds a LoadCourseBean to a recycled row and stores the bean as the tag of
 * every clickable child, so one shared OnMyClickListener can find it on a tap. A tap on the price
 * button goes to loadCourseBtn, which branches on the bean's load state. New items go through
 * loadCourse's balance dialogs, the prepare request and then BaseLoadActivity's download queue,
 * while finished items are unzipped or opened. Opening a zipped product goes through the handler,
 * which finds the unpacked folder with getZipRealPath and starts Cocos2dActivity.
 */
package com.talnonia.anyframe.ui.couredetail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnonia.anyframe.ActivityStaticValue;
import com.talnonia.anyframe.BaseActivity;
import com.talnonia.anyframe.BaseLoadActivity;
import com.talnonia.anyframe.control.imagev.ImageViewURL;
import com.talnonia.anyframe.control.mydialog.LoadOrCancelDialog;
import com.talnonia.anyframe.control.mydialog.PayOrCancelDialog;
import com.talnonia.anyframe.control.mydialog.PerfectPayCancelDialog;
import com.talnonia.anyframe.db.LoadCourseDB;
import com.talnonia.anyframe.dbbean.LoadCourseBean;
import com.talnonia.anyframe.http.AsynRequestParam;
import com.talnonia.anyframe.http.AsyncHttpClientListener;
import com.talnonia.anyframe.http.MyAsyncHttpClient;
import com.talnonia.anyframe.ui.main.MainActivity;
import com.talnonia.anyframe.ui.manage.FillSelfInfoActivity;
import com.talnonia.anyframe.ui.myload.Cocos2dActivity;
import com.talnonia.anyframe.ui.recharge.RechargeActivity;
import com.talnonia.anyframe.util.AntUnCompressZip;
import com.talnonia.anyframe.util.StringUtil;
import com.ixvetec.wawalooo.android.phone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SeriesCourseAdapter extends BaseAdapter {
	/**
	 * Bytes per megabyte, used to turn the raw size string into the "M" figure shown in each row.
	 */
	private static final int MSize=1024*1024;
	
	private BaseLoadActivity ac=null;
	/**
	 * Changed through setIsShowSelCheck; when false the check images are hidden, but each bean
	 * keeps its selection flag.
	 */
	private boolean isShowSelCheck=false;//是否显示选择框
	
	@SuppressLint("HandlerLeak")
	public Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 1:{
				LoadCourseBean bean=(LoadCourseBean)msg.obj;
				String filename=bean.getFileName();
				// Strips the extension, e.g. "abc.zip" becomes "abc", so the search covers the
				// course path plus "abc/temp", the same folder the unzip step writes to.
				String disFilename1=filename.substring(0, filename.lastIndexOf("."));
				String param=getZipRealPath(ActivityStaticValue.ALBUM_PATH_COURSE+filename, ActivityStaticValue.ALBUM_PATH_COURSE+disFilename1);
				Intent intent=new Intent(ac,Cocos2dActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("param", param);
				intent.putExtras(bundle);
				// Request code 4321 is shared by every product type this adapter launches.
				ac.startActivityForResult(intent, 4321);
			}
			break;
			}
		}
	};
	
	/**
	 * Holds the last folder found by getZipRealPathP. It lives across calls, so a search that
	 * finds nothing returns the previous result, or "" before any match.
	 */
	private String realPath="";
	
	private List<LoadCourseBean> values = new ArrayList<LoadCourseBean>();
	/**
	 * One instance serves every row and tells rows apart by the bean stored in the view's tag.
	 */
	private OnMyClickListener onMyClickListener=new OnMyClickListener();

	public SeriesCourseAdapter(BaseLoadActivity ac) {
		this.ac=ac;
	}

	public int getCount() {
		return values.size();
	}

	public LoadCourseBean getItem(int i) {
		return i < values.size() ? values.get(i) : null;
	}

	public void addItem(LoadCourseBean item) {
		values.add(item);
	}
	public long getItemId(int i) {
		return i;
	}

	public void clearALl() {
		values.clear();
	}
	
	public void setIsShowSelCheck(boolean isShowSelCheck){
		this.isShowSelCheck=isShowSelCheck;
	}
	
	/**
	 * Sends every selected bean down the same path as a price-button tap, using the button the
	 * bean holds, so each may open its own dialog or start its own download. The final refresh
	 * redraws labels and check marks.
	 */
	public void loadAllSelCourse(){
		int n=values.size();
		for(int i=0;i<n;i++){
			LoadCourseBean bean=values.get(i);
			if(bean.isSel()){
				loadCourseBtn(bean,bean.getBtnv());
			}
		}
		notifyDataSetChanged();
	}
	
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {// 创建
			holder = new ViewHolder();
			convertView = ac.getLayoutInflater().inflate(R.layout.item_series_course, null);
			holder.imgv_icon=(ImageViewURL)convertView.findViewById(R.id.imgv_icon);
			holder.imgv_icon.setOnClickListener(onMyClickListener);
			holder.btn_pricedou=(Button)convertView.findViewById(R.id.btn_pricedou);
			holder.btn_pricedou.setOnClickListener(onMyClickListener);
			holder.layout_content=(LinearLayout)convertView.findViewById(R.id.layout_content);
			holder.layout_content.setOnClickListener(onMyClickListener);
			holder.imgv_star=(ImageView)convertView.findViewById(R.id.imgv_star);
			holder.txtv_name=(TextView)convertView.findViewById(R.id.txtv_name);
			holder.txtv_catena=(TextView)convertView.findViewById(R.id.txtv_catena);
			holder.txtv_publishing=(TextView)convertView.findViewById(R.id.txtv_publishing);
			holder.txtv_size=(TextView)convertView.findViewById(R.id.txtv_size);
			holder.txtv_price=(TextView)convertView.findViewById(R.id.txtv_price);
			holder.imgvCheck=(ImageView)convertView.findViewById(R.id.imgvCheck);
			holder.imgvCheck.setOnClickListener(onMyClickListener);
			convertView.setTag(holder);// 绑定ViewHolder对象
		} else {// 取出ViewHolder对象
			holder = (ViewHolder) convertView.getTag();
		}
		LoadCourseBean bean=values.get(position);
		holder.imgv_icon.startGetImg(bean.getIconUrl());
		// When isDeled is 1 the button shows the price and the load state is ignored;
		// loadCourseBtn treats these beans the same way.
		if(bean.getIsDeled()==1){
			holder.btn_pricedou.setText(bean.getBalance()+"豆");
		}else{
			// Labels follow the state: -1 download, 0 paused, 1 downloading, 2 and 3 open.
			switch(bean.getLoadState()){
			case -1:holder.btn_pricedou.setText("下载");break;
			case 0:holder.btn_pricedou.setText("暂停");break;
			case 1:holder.btn_pricedou.setText("下载中");break;
			case 2:holder.btn_pricedou.setText("打开");break;
			case 3:holder.btn_pricedou.setText("打开");break;
			}
		}
		holder.txtv_price.setText(bean.getBalance()+"豆");
		// Tags are set on every bind, not only on inflate, because a recycled row must point at
		// its new bean before the listener reads it.
		holder.btn_pricedou.setTag(bean);
		holder.imgv_icon.setTag(bean);
		holder.layout_content.setTag(bean);
		// Same mapping as the comment list: levels 0 to 5 have their own image, and anything else
		// shows two stars.
		switch(bean.getStar_level()){
		case 0:holder.imgv_star.setImageResource(R.drawable.icon_star_0);break;
		case 1:holder.imgv_star.setImageResource(R.drawable.icon_star_1);break;
		case 2:holder.imgv_star.setImageResource(R.drawable.icon_star_2);break;
		case 3:holder.imgv_star.setImageResource(R.drawable.icon_star_3);break;
		case 4:holder.imgv_star.setImageResource(R.drawable.icon_star_4);break;
		case 5:holder.imgv_star.setImageResource(R.drawable.icon_star_5);break;
		default:holder.imgv_star.setImageResource(R.drawable.icon_star_2);break;
		}
		holder.txtv_name.setText(bean.getName());
		holder.txtv_catena.setText(bean.getCatena());
		holder.txtv_publishing.setText(bean.getPublishing());
		if(StringUtil.isBlank(bean.getSize())){
			holder.txtv_size.setVisibility(View.GONE);
		}else{
			// Scales to tenths of a megabyte and rounds down. For example, "3000000" bytes gives
			// 30000000/1048576 ≈ 28.6, floored to 28, divided by 10 to 2.8, shown as "大小：2.8M".
			String size=String.valueOf(Math.floor(Double.parseDouble(bean.getSize())*10/MSize)/10);
			if(size.indexOf(".")!=-1){
				// Keeps at most one digit after the decimal point of the double's text.
				size=size.substring(0,size.indexOf(".")+2);
			}
			holder.txtv_size.setVisibility(View.VISIBLE);
			holder.txtv_size.setText("大小："+size+"M");
		}
		// The tag is set even when the check is hidden, so the listener always finds the bean.
		holder.imgvCheck.setTag(bean);
		if(isShowSelCheck){
			holder.imgvCheck.setVisibility(View.VISIBLE);
			if(bean.isSel()){
				holder.imgvCheck.setImageResource(R.drawable.icon_check_sel);
			}else{
				holder.imgvCheck.setImageResource(R.drawable.icon_check_nosel);
			}
		}else{
			holder.imgvCheck.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * 点击购买的按钮事件
	 */
	@SuppressWarnings("deprecation")
	private void loadCourseBtn(final LoadCourseBean bean,final View btnv){
		// A bean with isDeled 1 always goes to loadCourse, whatever its load state.
		if(bean.getIsDeled()==1){
			loadCourse(bean,btnv);
		}else{
			switch(bean.getLoadState()){
			case -1:loadCourse(bean,btnv);break;
			case 0:
				bean.resum(ac.getApplicationContext());
				break;
			case 1://停止下载
				bean.pauseLoad(ac.getApplicationContext());
				((Button)btnv).setText("暂停");
				break;
			case 2:{//下载完成
				
				String pro_type=bean.getPro_type();
				// Only courseware and books are unpacked; other types do nothing in state 2.
				if(pro_type.equals("courseware")||pro_type.equals("books")){
					// If the bean has its own handler, unpacking is passed to it as message what
					// 3; otherwise it is done here.
					if(bean.getMhandler()!=null){
						Message messupzip=new Message();
						messupzip.what=3;
						messupzip.obj=bean;
						bean.getMhandler().sendMessage(messupzip);
					}else{
						String fileName=bean.getFileName();
						final String zipfile=ActivityStaticValue.ALBUM_PATH_COURSE+fileName;
						String disFilename=zipfile.substring(0, zipfile.lastIndexOf("."));
						// Unpacks into the zip path minus its extension plus "temp", e.g.
						// ".../abc.zip" into ".../abc/temp", the folder getZipRealPath searches
						// later.
						disFilename=disFilename+File.separator+"temp";
						AntUnCompressZip.readByZipInputStream(zipfile, disFilename, new AntUnCompressZip.UpZipListener() {
							@Override
							public void upzipSucc() {
								// On success the bean moves to state 3 and its database row is
								// written with 3 and 100, so the next tap opens the product
								// instead of unpacking again.
								bean.setLoadState(3);
								LoadCourseDB db=LoadCourseDB.getInstance(ac);
								db.upLoadData(bean.getProduct_id(), 3, 100);
								db.close();
								MainActivity.showRedPot();
							}
							@Override
							public void upzipFailtrue() {
								BaseActivity.ToastInfoShort("课程无法解压！");
							}
							@Override
							public void startUpzip() {
								
							}
						});
					}
				}
				break;
			}
			case 3:{//打开文件
				
				String pro_type=bean.getPro_type();
				// Zipped types are opened through the handler, which finds the unpacked folder and
				// starts Cocos2dActivity.
				if(pro_type.equals("courseware")||pro_type.equals("books")){
					Message mess=new Message();
					mess.obj=bean;
					mess.what=1;
					handler.sendMessage(mess);
				}else if(pro_type.equals("video")){
					// Video and music are handed to any app that accepts the matching MIME type.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse("file://" + ActivityStaticValue.ALBUM_PATH_COURSE
							+ bean.getFileName());  
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(uri, "video/*");
					ac.startActivityForResult(intent, 4321);
				}else if(pro_type.equals("music")){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri=Uri.fromFile(new File(ActivityStaticValue.ALBUM_PATH_COURSE+bean.getFileName()));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("oneshot", 0);
					intent.putExtra("configchange", 0);
					intent.setDataAndType(uri, "audio/*");
					ac.startActivityForResult(intent, 4321);
				}else if(pro_type.equals("software")){
					// Software opens only when its file name ends in .apk, ignoring case, and goes
					// to the package installer view; other files are ignored.
					File file=new File(ActivityStaticValue.ALBUM_PATH_COURSE+bean.getFileName());
					if(file.getAbsolutePath().toLowerCase().endsWith(".apk")){
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						ac.startActivity(intent);
					}
				}
				break;
			}
			}
		}
	}
	
	/**
	 * 加载课程
	 */
	private void loadCourse(final LoadCourseBean bean,final View btnv){
		// The first matching case picks the dialog, in this order: an existing local record with
		// isDeled 1, then enough balance, then a missing screen name, and only then the plain
		// recharge prompt.
		LoadCourseDB db=LoadCourseDB.getInstance(ac);
		// Looks up this product's stored record to detect the earlier purchase named in the dialog
		// text.
		LoadCourseBean loadedBean=db.getOneRecord(String.valueOf(bean.getProduct_id()));
		if(loadedBean!=null&&loadedBean.getIsDeled()==1){
			StringBuffer sb=new StringBuffer();
			sb.append("您已经购买过《"+bean.getName()+"》，本次下载将不再扣除您的豆！");
			LoadOrCancelDialog.Builder loadcancelDialog=new LoadOrCancelDialog.Builder(ac);
			loadcancelDialog.setMessage(sb.toString());
			loadcancelDialog.setPositiveButton("下载", new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					prepareLoadProduct(bean,(Button)btnv);
				}
			});
			loadcancelDialog.setCancelButton("再看看", new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			loadcancelDialog.create().show();
		}else if(Double.parseDouble(BaseActivity.userBeanCache.getBalance(ac))>=bean.getBalance()){
			StringBuffer sb=new StringBuffer();
			sb.append("您将下载《"+bean.getName()+"》，本次下载将扣除您");
			sb.append(bean.getBalance());
			sb.append("个豆，是否继续下载？");
			LoadOrCancelDialog.Builder loadcancelDialog=new LoadOrCancelDialog.Builder(ac);
			loadcancelDialog.setMessage(sb.toString());
			loadcancelDialog.setPositiveButton("下载", new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					prepareLoadProduct(bean,(Button)btnv);
				}
			});
			loadcancelDialog.setCancelButton("再看看", new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			loadcancelDialog.create().show();
		}else if(StringUtil.isEmpty(BaseActivity.userBeanCache.getScreen_name(ac))){//没有完善信息
			PerfectPayCancelDialog.Builder perfectPayCancelDialog=new PerfectPayCancelDialog.Builder(ac);
			perfectPayCancelDialog.setMessage("您的账户余额不足，请先充值。\n完善个人信息，每学期可获赠60个豆！");
			perfectPayCancelDialog.setPositiveButton("完善信息", new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(ac,FillSelfInfoActivity.class);
					ac.startActivity(intent);
				}
			});
			perfectPayCancelDialog.setPositive1Button("充值", new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(ac,RechargeActivity.class);
					ac.startActivity(intent);
				}
			});
			perfectPayCancelDialog.setCancelButton("再看看", new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			perfectPayCancelDialog.create().show();
		}else{
			StringBuffer sb=new StringBuffer();
			sb.append("您将下载《"+bean.getName()+"》，本次下载将扣除您");
			sb.append(bean.getBalance());
			sb.append("个豆，您的余额不足，是否充值？");
			PayOrCancelDialog.Builder paycancelDialog=new PayOrCancelDialog.Builder(ac);
			paycancelDialog.setMessage(sb.toString());
			paycancelDialog.setPositiveButton("充值", new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(ac,RechargeActivity.class);
					ac.startActivity(intent);
				}
			});
			paycancelDialog.setCancelButton("再看看", new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			paycancelDialog.create().show();
		}
		// Closed once the dialog is shown; none of the dialog buttons use this database.
		db.close();
	}
	
	/**
	 * 下载准备
	 */
	private void prepareLoadProduct(final LoadCourseBean bean,final Button btnPricedou){
		// Sends only product_id. The reply body is ignored, and any success goes straight to the
		// download.
		AsynRequestParam param=new AsynRequestParam(ac);
		param.add("product_id", String.valueOf(bean.getProduct_id()));
		MyAsyncHttpClient http=new MyAsyncHttpClient();
		http.httpPost(new AsyncHttpClientListener() {
			@Override
			public void onToastInfo(String info) {
				BaseActivity.ToastInfoShort(info);
			}
			@Override
			public void onSuccess(String jsonostr) {
				// The bean's own balance is passed on as the price.
				downloadProduct(bean,btnPricedou,bean.getBalance());
			}
			@Override
			public void onFailure(String data) {
				BaseActivity.ToastInfoShort(data);
			}
		}, "http://admin.example/api/prepare_product", param.params,ac);
	}
	
	/**
	 * 下载课程
	 */
	private void downloadProduct(final LoadCourseBean bean,final Button btnPricedou,double price){
		BaseLoadActivity.addLoadCouseBean(ac,bean, btnPricedou, price);
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageViewURL imgv_icon;
		LinearLayout layout_content;
		Button btn_pricedou;
		ImageView imgv_star;
		TextView txtv_name;
		TextView txtv_catena;
		TextView txtv_publishing;
		TextView txtv_size;
		TextView txtv_price;
		ImageView imgvCheck;
	}

	private class OnMyClickListener implements View.OnClickListener {
		public OnMyClickListener() {
		}

		/**
		 * Branches on the view id; every branch reads the bean from the tag set in getView.
		 */
		public void onClick(View btnv) {
			switch (btnv.getId()) {
			case R.id.imgv_icon:
			// Both the icon and the row body open the detail page with the product id and lable.
			case R.id.layout_content:{
					LoadCourseBean beanc=(LoadCourseBean)btnv.getTag();
					Intent intent=new Intent(ac,CourseDetailActivity.class);
					Bundle b=new Bundle();
					b.putString("product_id", beanc.getProduct_id());
					b.putString("lable", beanc.getLable());
					intent.putExtras(b);
					ac.startActivity(intent);
				}
				break;
			case R.id.btn_pricedou:
				LoadCourseBean bean=(LoadCourseBean) btnv.getTag();
				loadCourseBtn(bean,btnv);
				break;
			case R.id.imgvCheck:{
					LoadCourseBean beans=(LoadCourseBean) btnv.getTag();
					// Only flips the flag and redraws; loadAllSelCourse acts on the flag later.
					beans.setSel(!beans.isSel());
					notifyDataSetChanged();
				}
				break;
			}
		}
	}
	
	
	/**
	 * 获取解压后的真实路径
	 */
	public String getZipRealPath(String zipfile,String destDir){
		// Returns null when the zip file no longer exists; otherwise returns the folder found
		// under destDir/temp with a trailing separator.
		String zipRealPath=null;
		File file=new File(zipfile);
		if(!file.exists()){
			return zipRealPath;
		}
		// Adds "temp" to match the folder loadCourseBtn unpacks into.
		destDir=destDir+File.separator+"temp";
		zipRealPath=getZipRealPathP(destDir)+File.separator;
		return zipRealPath;
	}
	
	public String getZipRealPathP(String path){
		String zipRealPath=null;
		File dir=new File(path);
		// listFiles returns null when the path is not a readable directory, and this branch then
		// returns null.
		File[] files=dir.listFiles();
		if(files==null){
			return zipRealPath;
		}
		for(int i=0;i<files.length;i++){
			if(files[i].isDirectory()){//当为目录时
				// Matches any directory whose path ends in "json". For example,
				// ".../abc/temp/book/json" records ".../abc/temp/book".
				if(files[i].getAbsolutePath().endsWith("json")){
					realPath=files[i].getParent();
					// The break ends only this level's loop; outer levels keep scanning, so a
					// later match overwrites realPath.
					break;
				}
				// The return value is dropped; results travel only through the realPath field.
				getZipRealPathP(files[i].getAbsolutePath());
			}
		}
		return realPath;
	}
}
