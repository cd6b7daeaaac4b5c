/*
 * Shows course search results as list rows and turns each row's price button into a purchase,
 * download, pause, resume, unpack or open action, depending on the course's stored state and the
 * user's cached freeze flag and balance. getView binds each LoadCourseBean to a recycled row and
 * attaches the course's MyHandler to that row's button. The button then drives clickLoadCourse.
 * That method either shows payment dialogs that lead through loadCourse and prepareLoadProduct to
 * a download handed to BaseLoadActivity, or updates LoadCourseDB and the bean's state. Opening an
 * unpacked courseware or book goes through the handler field, which locates the unpacked content
 * with getZipRealPath and starts Cocos2dActivity.
 */
package com.talnonia.anyframe.ui.searchrel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.talnonia.anyframe.control.mydialog.ConfiremDialog;
import com.talnonia.anyframe.control.mydialog.LoadOrCancelDialog;
import com.talnonia.anyframe.control.mydialog.PayOrCancelDialog;
import com.talnonia.anyframe.control.mydialog.PerfectPayCancelDialog;
import com.talnonia.anyframe.db.LoadCourseDB;
import com.talnonia.anyframe.dbbean.LoadCourseBean;
import com.talnonia.anyframe.http.AsynRequestParam;
import com.talnonia.anyframe.http.AsyncHttpClientListener;
import com.talnonia.anyframe.http.MyAsyncHttpClient;
import com.talnonia.anyframe.load.MyHandler;
import com.talnonia.anyframe.ui.couredetail.CourseDetailActivity;
import com.talnonia.anyframe.ui.main.MainActivity;
import com.talnonia.anyframe.ui.manage.FillSelfInfoActivity;
import com.talnonia.anyframe.ui.myload.Cocos2dActivity;
import com.talnonia.anyframe.ui.recharge.RechargeActivity;
import com.talnonia.anyframe.util.AntUnCompressZip;
import com.talnonia.anyframe.util.AntUnCompressZip.UpZipListener;
import com.talnonia.anyframe.util.StringUtil;
import com.ixvetec.wawalooo.android.phone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter{
	
	/**
	 * Host activity, used for inflating, dialogs, starting activities, database access and looking
	 * up the shared bean for a product id.
	 */
	private BaseLoadActivity ac = null;
	
	/**
	 * When true, getView shows each row's selection check icon; otherwise the icon is GONE.
	 */
	private boolean isShowSelCheck = false;
	
	/**
	 * Bytes per megabyte, used to turn the byte size string into megabytes with one decimal.
	 */
	private static final int MSize = 1024*1024;
	
	/**
	 * Created without a Looper, so it runs on the thread that builds the adapter; clickLoadCourse
	 * posts what=1 with a state-3 courseware or book bean. The file name must contain a dot,
	 * because lastIndexOf returns -1 otherwise and substring throws. For "c.zip" the content is
	 * searched under the course directory plus "c/temp", and the path found is passed as "param"
	 * with request code 4321.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				LoadCourseBean bean = (LoadCourseBean) msg.obj;
				String filename = bean.getFileName();
				String disFilename1 = filename.substring(0, filename.lastIndexOf("."));
				String  param = getZipRealPath(ActivityStaticValue.ALBUM_PATH_COURSE+filename, ActivityStaticValue.ALBUM_PATH_COURSE+disFilename1);
				Intent intent = new Intent(ac, Cocos2dActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("param", param);
				intent.putExtras(bundle);
				ac.startActivityForResult(intent, 4321);
				break;
			}
		}
	};

	/**
	 * Last directory found by getZipRealPathP; it persists between searches and starts as an empty
	 * string.
	 */
	private String realPath = "";

	public SearchResultAdapter(BaseLoadActivity ac){
		this.ac = ac;
	}
	@Override
	public int getCount() {
		return values.size();
	}
	@Override
	public LoadCourseBean getItem(int i) {
		// An index at or past the end yields null instead of throwing.
		return i < values.size() ? values.get(i) : null;
	}
	/**
	 * Does not notify the list; the caller must call notifyDataSetChanged for the row to appear.
	 */
	public void addItem(LoadCourseBean item)
	{
		values.add(item);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private List<LoadCourseBean> values = new ArrayList<LoadCourseBean>();
	
	/**
	 * Like addItem, this leaves the refresh to the caller.
	 */
	public void clearALl() {
		values.clear();
	}
	/**
	 * Applies only to rows drawn afterwards, so a refresh is needed for visible rows to change.
	 */
	public void setIsShowSelCheck(boolean isShowSelCheck) {
		this.isShowSelCheck = isShowSelCheck;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			// Inflating with a null parent drops the layout parameters of the row's root element.
			convertView = ac.getLayoutInflater().inflate(R.layout.item_search_result, null);
			
			holder.imgv_icon = (ImageViewURL)convertView.findViewById(R.id.imgv_icon);
			holder.imgv_icon.setOnClickListener(onMyClickListener);
			
			holder.btn_pricedou = (Button)convertView.findViewById(R.id.btn_pricedou);
			holder.btn_pricedou.setOnClickListener(onMyClickListener);
			

			holder.layout_content = (LinearLayout)convertView.findViewById(R.id.layout_content);
			holder.layout_content.setOnClickListener(onMyClickListener);
			
			holder.imgv_star = (ImageView)convertView.findViewById(R.id.imgv_star);
			
			holder.txtv_kind = (TextView)convertView.findViewById(R.id.txtv_kind);
			holder.txtv_name = (TextView)convertView.findViewById(R.id.txtv_name);
			holder.txtv_catena = (TextView)convertView.findViewById(R.id.txtv_catena);
			holder.txtv_publishing = (TextView)convertView.findViewById(R.id.txtv_publishing);
			holder.txtv_size = (TextView)convertView.findViewById(R.id.txtv_size);
			
			holder.txtv_price = (TextView)convertView.findViewById(R.id.txtv_price);
			
			holder.imgvCheck = (ImageView)convertView.findViewById(R.id.imgvCheck);
			holder.imgvCheck.setOnClickListener(onMyClickListener);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final LoadCourseBean bean = values.get(position);
		
		holder.imgv_icon.startGetImg(bean.getIconUrl());
		
		// A record marked deleted always shows the download label, whatever its load state.
		// Otherwise -1 shows download, 0 shows pause, 1 shows downloading, and 2 and 3 show open.
		if (bean.getIsDeled() == 1) {
			holder.btn_pricedou.setText("下载");
		} else {
			switch (bean.getLoadState()) {
			case -1:
				holder.btn_pricedou.setText("下载");
				break;
			case 0:
				holder.btn_pricedou.setText("暂停");
				break;
			case 1:
				holder.btn_pricedou.setText("下载中");
				break;
			case 2:
				holder.btn_pricedou.setText("打开");
				// A frozen-flag value of 2 on a paid course greys the open button; clickLoadCourse
				// applies the same test and shows the renewal dialog.
				if (BaseActivity.userBeanCache.getFreeze_flag(ac) == 2 && bean.getBalance() > 0) {
					holder.btn_pricedou.setBackgroundResource(R.drawable.btn_pricedou_off);
				} else {
					holder.btn_pricedou.setBackgroundResource(R.drawable.btn_pricedou_on);
				}
				break;
			case 3:
				holder.btn_pricedou.setText("打开");
				if (BaseActivity.userBeanCache.getFreeze_flag(ac) == 2 && bean.getBalance() > 0) {
					holder.btn_pricedou.setBackgroundResource(R.drawable.btn_pricedou_off);
				} else {
					holder.btn_pricedou.setBackgroundResource(R.drawable.btn_pricedou_on);
				}
				break;
			}
		}
		
		holder.txtv_price.setText(bean.getBalance()+"豆");
		
		// A recycled row: the course it showed before stops updating its button.
		LoadCourseBean shown = (LoadCourseBean) holder.btn_pricedou.getTag();
		// The old bean is detached only if its recorded button is still this one. If its handler
		// has already been rebound to another visible row, that binding is left alone.
		if (shown != null && shown.getBtnv() == holder.btn_pricedou && shown.getMhandler() != null) {
			shown.getMhandler().setBtnLoad(null);
		}
		holder.btn_pricedou.setTag(bean);
		// for content click
		holder.imgv_icon.setTag(bean);
		holder.layout_content.setTag(bean);
		
		
		// Star levels 0 to 5 each have an icon; any other value falls back to the two-star icon.
		switch (bean.getStar_level()) {
		case 0:
			holder.imgv_star.setImageResource(R.drawable.icon_star_0);
			break;
		case 1:
			holder.imgv_star.setImageResource(R.drawable.icon_star_1);
			break;
		case 2:
			holder.imgv_star.setImageResource(R.drawable.icon_star_2);
			break;
		case 3:
			holder.imgv_star.setImageResource(R.drawable.icon_star_3);
			break;
		case 4:
			holder.imgv_star.setImageResource(R.drawable.icon_star_4);
			break;
		case 5:
			holder.imgv_star.setImageResource(R.drawable.icon_star_5);
			break;
			default:
				holder.imgv_star.setImageResource(R.drawable.icon_star_2);
				break;
		}
		
		holder.txtv_kind.setText(bean.getLable());
		holder.txtv_name.setText(bean.getName());
		holder.txtv_catena.setText(bean.getCatena());
		holder.txtv_publishing.setText(bean.getPublishing());
		

		// getSize must be a numeric byte count, or parseDouble throws. For 2,621,440 bytes: times
		// 10 gives 26,214,400, divided by 1,048,576 gives 25.0, floored and divided by 10 gives
		// 2.5. Sizes are truncated, never rounded up.
		String size = String.valueOf(Math.floor(Double.parseDouble(bean.getSize()) * 10 / MSize) / 10);
		// Keeps at most one digit after the decimal point of the printed double.
		if ( size.indexOf(".") != -1)
			size = size.substring(0, size.indexOf(".")+2);
		holder.txtv_size.setText("大小："+size+"M");
		
		// Binds the course's MyHandler to the button now showing it, creating the handler on first
		// display, so the handler's button updates land on the visible row.
		if (bean.getMhandler() == null) {
			MyHandler mhandler = new MyHandler(holder.btn_pricedou, null, ac.getApplicationContext());
			bean.setMhandler(mhandler);
		} else {
			bean.getMhandler().setBtnLoad(holder.btn_pricedou);
		}
		
		// Recorded so that the recycling check above can later tell whether this bean still owns
		// the button.
		bean.setBtnv(holder.btn_pricedou);
		
		holder.imgvCheck.setTag(bean);
		
		if (isShowSelCheck) {
			holder.imgvCheck.setVisibility(View.VISIBLE);
			if (bean.isSel()) {
				holder.imgvCheck.setImageResource(R.drawable.icon_check_sel);
			} else {
				holder.imgvCheck.setImageResource(R.drawable.icon_check_nosel);
			}
		}else {
			holder.imgvCheck.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private OnMyClickListener onMyClickListener = new OnMyClickListener();
	/**
	 * One shared listener serves every row and dispatches on view id; the bean comes from the
	 * view's tag set in getView.
	 */
	private class OnMyClickListener implements OnClickListener {

		@Override
		public void onClick(View btnv) {
			switch (btnv.getId()) {
			case R.id.imgvCheck:
				LoadCourseBean beancheck = (LoadCourseBean) btnv.getTag();
				if (beancheck.isSel()) {
					beancheck.setSel(false);
				} else {
					beancheck.setSel(true);
				}
				// Redraws every row so the check icon matches the toggled isSel flag.
				notifyDataSetChanged();
				break;
			case R.id.imgv_icon:
			case R.id.layout_content:
				LoadCourseBean beanc = (LoadCourseBean) btnv.getTag();
				Intent intent = new Intent(ac, CourseDetailActivity.class);
				Bundle b = new Bundle();
				b.putString("product_id", beanc.getProduct_id());
				b.putString("lable", beanc.getLable());
				intent.putExtras(b);
				ac.startActivity(intent);
				break;
			case R.id.btn_pricedou:
				// Prefers the activity's bean for this product id, so download state changes hit
				// the object the activity tracks; the row's tag is the fallback when the activity
				// returns null.
				LoadCourseBean beanlist = ac.getItem(((LoadCourseBean) btnv.getTag()).getProduct_id());
				
				LoadCourseBean bean = beanlist == null ? (LoadCourseBean) btnv.getTag() : beanlist;
				clickLoadCourse(bean, btnv);
				break;
			}
		}
	}
	
	@SuppressLint("DefaultLocale")
	private void clickLoadCourse(final LoadCourseBean bean, View btnv){

		// The freeze checks come first, so a paid course neither downloads nor opens while the
		// flag is 1 or 2; free courses (balance 0) skip them.
		if (BaseActivity.userBeanCache.getFreeze_flag(ac) == 2 && bean.getBalance() > 0) {
			askRechargeJieDong();
		} else if (BaseActivity.userBeanCache.getFreeze_flag(ac) == 1 && bean.getBalance() > 0) {
			dongJieInfo();
		} else if (bean.getIsDeled() == 1) {
			loadCourse(bean, btnv);
		} else {
			switch (bean.getLoadState()) {
			case -1:
				loadCourse(bean, btnv);
				break;
			// Paused: the database state becomes 1 with the bytes loaded so far and the total
			// size, the handler is rebound to the clicked button, and the download resumes.
			case 0:
				LoadCourseDB db1 = LoadCourseDB.getInstance(ac);
				db1.upLoadState(bean.getProduct_id(), 1, bean.getLoadedBytes(), bean.getFileSize());
				db1.close();
				
				if (bean.getMhandler() == null) {
					MyHandler mhandler = new MyHandler((Button)btnv, null, ac.getApplicationContext());
					bean.setMhandler(mhandler);
				} else {
					bean.getMhandler().setBtnLoad((Button)btnv);
				}
				
				bean.setLoadState(1);
				bean.resum(ac.getApplicationContext());
				break;
			// Downloading: the download is paused and state 0 is saved with the current byte
			// counts, so a later resume starts from there.
			case 1:
				bean.pauseLoad(ac.getApplicationContext());
				bean.setLoadState(0);
				LoadCourseDB db = LoadCourseDB.getInstance(ac);
				db.upLoadState(bean.getProduct_id(), 0, bean.getLoadedBytes(), bean.getFileSize());
				db.close();
				break;
			// Downloaded but not yet unpacked; only courseware and books are handled here, and
			// other types do nothing in this state. pro_type must not be null, or equals throws.
			case 2: {
				String pro_type1 = bean.getPro_type();
				
				if (pro_type1.equals("courseware") || pro_type1.equals("books")) {
					// With a handler present, unpacking is delegated to it as message what=3.
					// Without one, the zip is unpacked here into the name-without-extension folder
					// plus "temp". Success marks the course as state 3 with progress 100 in both
					// the bean and the database.
					if (bean.getMhandler() != null) {
						Message messupzip = new Message();
						messupzip.what = 3;
						messupzip.obj = bean;
						bean.getMhandler().sendMessage(messupzip);
					} else {
						String fileName = bean.getFileName();
						String zipfile = ActivityStaticValue.ALBUM_PATH_COURSE + fileName;
						String disFilename = zipfile.substring(0, zipfile.lastIndexOf("."));
						disFilename += File.separator + "temp";
						AntUnCompressZip.readByZipInputStream(zipfile, disFilename,
								new UpZipListener() {
									
									@Override
									public void upzipSucc() {
										bean.setLoadState(3);
										LoadCourseDB db = LoadCourseDB.getInstance(ac);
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
			}
			break;
			// Unpacked or ready: courseware and books go through the handler above, video and
			// music open in an external player via ACTION_VIEW with request code 4321, and
			// software is launched only if the file name ends in ".apk".
			case 3:
				String pro_type = bean.getPro_type();
				
				if (pro_type.equals("courseware") || pro_type.equals("books")) {
					
					Message mess = new Message();
					mess.obj = bean;
					mess.what = 1;
					handler.sendMessage(mess);
				} else if (pro_type.equals("video")) {
					
					Intent intent=new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse("file://"+ActivityStaticValue.ALBUM_PATH_COURSE+bean.getFileName());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(uri, "video/*");
					ac.startActivityForResult(intent, 4321);
				} else if (pro_type.equals("music")) {
					Intent  intent=new Intent(Intent.ACTION_VIEW);
					Uri fileUri = Uri.fromFile(new File(ActivityStaticValue.ALBUM_PATH_COURSE+bean.getFileName()));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("oneshot", 0); 
					intent.putExtra("configchange", 0);
					intent.setDataAndType(fileUri, "audio/*");
					
					ac.startActivityForResult(intent, 4321);
				} else if (pro_type.equals("software")) {
					File f = new File(ActivityStaticValue.ALBUM_PATH_COURSE+bean.getFileName());
					if(f.getAbsolutePath().toLowerCase().endsWith(".apk")) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
						
						ac.startActivity(intent);
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Chooses the dialog before any download starts. A course the database shows as bought and
	 * then deleted is offered without a charge. Otherwise the cached balance (a numeric string) is
	 * compared with the price. Confirming lowers the cached balance locally before the server
	 * request: a balance of "30" and a price of 12 store "18.0". Too little balance offers
	 * recharging, and also filling in the profile when the screen name is empty.
	 */
	private void loadCourse(final LoadCourseBean bean, final View btnv) {
		LoadCourseDB db = LoadCourseDB.getInstance(ac);
		LoadCourseBean loadedBean = db.getOneRecord(String.valueOf(bean.getProduct_id()));
		if (loadedBean != null && loadedBean.getIsDeled() == 1) {
			StringBuffer sb = new StringBuffer();
			sb.append("您已经购买过《"+bean.getName()+"》，本次下载将不再扣除您的豆！");
			
			LoadOrCancelDialog.Builder loadcancelDialog = new LoadOrCancelDialog.Builder(ac);
			loadcancelDialog.setMessage(sb.toString());
			loadcancelDialog.setPositiveButton("下载",  new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					prepareLoadProduct(bean, (Button) btnv);
				}
			});
			loadcancelDialog.setCancelButton("再看看",  new OnClickListener() {
				
				@Override
				public void onClick(View vv) {
					
				}
			});
			loadcancelDialog.create().show();
		} else {
			if (Double.parseDouble(BaseActivity.userBeanCache.getBalance(ac)) >= bean.getBalance()) {
				
				StringBuffer sb = new StringBuffer();
				sb.append("您有").append(BaseActivity.userBeanCache.getBalance(ac)).append("个豆");
				sb.append("，将下载《"+bean.getName()+"》，本次下载将扣除您");
				sb.append(bean.getBalance()).append("个豆，是否继续下载？");
				LoadOrCancelDialog.Builder loadcancelDialog = new LoadOrCancelDialog.Builder(ac);
				loadcancelDialog.setMessage(sb.toString());
				loadcancelDialog.setPositiveButton("是滴",  new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						double yue = Double.parseDouble(BaseActivity.userBeanCache.getBalance(ac));
						yue -= bean.getBalance();
						BaseActivity.userBeanCache.setBalance(ac, String.valueOf(yue));
						prepareLoadProduct(bean, (Button) btnv);
					}
				});
				loadcancelDialog.setCancelButton("再看看",  new OnClickListener() {
					
					@Override
					public void onClick(View vv) {
						
					}
				});
				loadcancelDialog.create().show();
			} else {
				if (StringUtil.isEmpty(BaseActivity.userBeanCache.getScreen_name(ac))) {
					PerfectPayCancelDialog.Builder perfectPayCancelDialog = new PerfectPayCancelDialog.Builder(ac);
					perfectPayCancelDialog.setMessage("您的账户余额不足，请先充值");
					perfectPayCancelDialog.setPositiveButton("完善信息", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ac, FillSelfInfoActivity.class);
							ac.startActivity(intent);
						}
					});
					perfectPayCancelDialog.setPositive1Button("去充值", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							 
							Intent intent = new Intent(ac, RechargeActivity.class);
							ac.startActivity(intent);
						}
					});
					perfectPayCancelDialog.setCancelButton("再看看", new OnClickListener() {
						
						@Override
						public void onClick(View vv) {
							
						}
					});
					perfectPayCancelDialog.create().show();
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append("您有").append(BaseActivity.userBeanCache.getBalance(ac)).append("个豆，");
					sb.append("将下载《").append(bean.getName()).append("》，").append("本次下载将扣除您");
					sb.append(bean.getBalance()).append("个豆，您的余额不足，是否充值？");
					PayOrCancelDialog.Builder paycancelDialog = new PayOrCancelDialog.Builder(ac);
					paycancelDialog.setMessage(sb.toString());
					paycancelDialog.setPositiveButton("去充值", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ac, RechargeActivity.class);
							ac.startActivity(intent);
						}
					});
					paycancelDialog.setCancelButton("再看看", new OnClickListener() {
						
						@Override
						public void onClick(View vv) {
							
						}
					});
					paycancelDialog.create().show();
				}
			}
		}
		
		// Closed as soon as the dialogs are shown; none of the dialog callbacks use this database
		// instance.
		db.close();
	}
	
	/**
	 * Posts the product id to the server; only onSuccess starts the download, and the response
	 * body is not read. Failure and info messages are shown as short toasts.
	 */
	private void prepareLoadProduct(final LoadCourseBean bean, final Button btnPricedou){
		AsynRequestParam param = new AsynRequestParam(ac);
		param.add("product_id", String.valueOf(bean.getProduct_id()));
		
		MyAsyncHttpClient http = new MyAsyncHttpClient();
		http.httpPost(new AsyncHttpClientListener() {
			
			@Override
			public void onToastInfo(String info) {
				BaseActivity.ToastInfoShort(info);
			}
			
			@Override
			public void onSuccess(String jsonostr) {
				downloadProduct(bean, btnPricedou, bean.getBalance());
			}
			
			@Override
			public void onFailure(String data) {
				BaseActivity.ToastInfoShort(data);
			}
		}, "http://admin.courses.example/api/prepare_product", param.params, ac);
	}
	
	/**
	 * The price is passed on to BaseLoadActivity.addLoadCouseBean, which takes over the download
	 * and its button updates.
	 */
	private void downloadProduct(final LoadCourseBean bean, final Button btnPricedou, double price){
	
		BaseLoadActivity.addLoadCouseBean(ac, bean, btnPricedou, price);
	}
	
	/**
	 * Returns null when the zip file does not exist. Otherwise it searches destDir plus "temp" and
	 * appends a separator. If "<course dir>c/temp/book/json" exists, the result is "<course
	 * dir>c/temp/book/".
	 */
	public String getZipRealPath(String zipfile, String destDir) {
		File zf = new File(zipfile);
		if (!zf.exists()) {
			return null;
		}
		String zipRealPathP = getZipRealPathP(destDir + File.separator + "temp");
		
		return  zipRealPathP + File.separator;
	}

	// Recursively looks for a directory whose path ends with "json" and stores its parent in realPath
	public String getZipRealPathP(String path) {
		// listFiles returns null when the path is not a readable directory, and the method then
		// returns null. A match found inside a subdirectory comes back only through realPath,
		// because the recursive return value is discarded and scanning of the current level goes
		// on. When nothing matches, the realPath left by an earlier search is returned.
		File fp = new File(path);
		File[] file = fp.listFiles();
		if (file == null) {
			return null;
		}
		for (int j = 0; j < file.length; j++) {
			if (file[j].isDirectory()) {
				if (file[j].getAbsolutePath().endsWith("json")) {
					realPath = file[j].getParent();
					return realPath;
				} else {
					getZipRealPathP(file[j].getAbsolutePath());
				}
			}
		}
		
		return realPath;
	}
	
	/**
	 * Shown when the freeze flag is 2 on a paid course; the positive button opens RechargeActivity
	 * and cancelling does nothing.
	 */
	private void askRechargeJieDong() {
		StringBuffer sb = new StringBuffer();
		sb.append("你的套餐已到期，收费课件不能使用。").append("\n");
		sb.append("如需继续使用，请续费");
		PayOrCancelDialog.Builder paycancelDialog = new PayOrCancelDialog.Builder(ac);
		paycancelDialog.setMessage(sb.toString());
		paycancelDialog.setPositiveButton("去续费", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ac, RechargeActivity.class);
				ac.startActivity(intent);
			}
		});
		paycancelDialog.setCancelButton("再看看", new OnClickListener() {
			
			@Override
			public void onClick(View vv) {
				
			}
		});
		paycancelDialog.create().show();
	}
	
	/**
	 * Shown when the freeze flag is 1 on a paid course; its single button also opens
	 * RechargeActivity.
	 */
	private void dongJieInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append("您的账户已经被冻结，请联系客服解决");
		ConfiremDialog.Builder paycancelDialog = new ConfiremDialog.Builder(ac);
		paycancelDialog.setMessage(sb.toString());
		paycancelDialog.setPositiveButton("确   定", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ac, RechargeActivity.class);
				ac.startActivity(intent);
			}
		});
		paycancelDialog.create().show();
	}
	/**
	 * Holds the views looked up once per inflated row and stored as the row's tag, so recycled
	 * rows skip findViewById.
	 */
	static class ViewHolder {
		
		ImageView imgvCheck;
		
		LinearLayout layout_content;

    	ImageViewURL imgv_icon;
    	
    	Button btn_pricedou;
    	
    	ImageView imgv_star;

    	TextView txtv_kind;
    	TextView txtv_name;
    	TextView txtv_catena;
    	TextView txtv_publishing;
    	TextView txtv_size;
		TextView txtv_price;
    }
}
