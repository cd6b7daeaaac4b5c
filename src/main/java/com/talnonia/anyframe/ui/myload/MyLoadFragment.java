/*
 * Shows the user's downloaded items in a grid, with a text search and a view grouped by label, and
 * reacts to each tap according to the item's load state. The constructor builds the view at once,
 * and initView wires every listener. The full list comes from the host MainActivity, while search
 * results and deletions go through LoadCourseDB, which is closed after each use. A tap toggles
 * state 0 and 1 (resume or pause), unzips at state 2 to reach state 3, and at state 3 opens the
 * content by its type; refresh and back rebuild the full-list adapter.
 */
package com.talnonia.anyframe.ui.myload;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnonia.anyframe.ActivityStaticValue;
import com.talnonia.anyframe.BaseActivity;
import com.talnonia.anyframe.BaseFragment;
import com.talnonia.anyframe.control.mydialog.ConfiremDialog;
import com.talnonia.anyframe.control.mydialog.PayOrCancelDialog;
import com.talnonia.anyframe.db.LoadCourseDB;
import com.talnonia.anyframe.dbbean.LoadCourseBean;
import com.talnonia.anyframe.http.MyAsyncHttpClient;
import com.talnonia.anyframe.ui.main.MainActivity;
import com.talnonia.anyframe.ui.recharge.RechargeActivity;
import com.talnonia.anyframe.util.AntUnCompressZip;
import com.talnonia.anyframe.util.FileUtil;
import com.talnonia.anyframe.util.StringUtil;
import com.ixvetec.wawalooo.android.phone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class MyLoadFragment extends BaseFragment implements
		View.OnClickListener {
	private EditText search_ed;
	private ImageView imgv_search;
	private TextView txtv_nodataInfo,txtvNoNet;
	private LoadCourseAdapter adapter;
	private LoadSearchAdapter sadapter;
	private GridView gridv_myload;
	private Button btn_tab_all;
	private Button btn_tab_kind;
	private ExpandableListView expandLisvKind;
	
	/**
	 * Shown as a long toast by queryUserInfo when no network is connected.
	 */
	private static final String NoNetInfo = "当前无网络，请检查您的网络链接";
	/**
	 * Message code that handler handles; the click handler sends it for courseware and books in
	 * state 3.
	 */
	private static final int HandlerWhat_PlayCocos2d = 0x1;

	/**
	 * Turns a ready courseware or books bean into a Cocos2dActivity launch, with the path from
	 * getZipRealPath passed as the "param" extra.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerWhat_PlayCocos2d:
				LoadCourseBean bean = (LoadCourseBean) msg.obj;
				String filename = bean.getFileName();
				// Drops the extension, so "lesson.zip" gives "lesson"; the file name must contain
				// a dot, since lastIndexOf returns -1 otherwise and substring throws.
				String disFilename = filename.substring(0, filename.lastIndexOf("."));
				String param = mcontext.getZipRealPath(ActivityStaticValue.ALBUM_PATH_COURSE + filename, ActivityStaticValue.ALBUM_PATH_COURSE + disFilename);
				Intent intent = new Intent(mcontext, Cocos2dActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("param", param);
				intent.putExtras(bundle);
				mcontext.startActivityForResult(intent, REQUESTCODE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * mcontext must be set before onCreateView runs, because initView and queryUserInfo both use
	 * it.
	 */
	public MyLoadFragment(MainActivity ac) {
		mcontext = ac;
		onCreateView(LayoutInflater.from(ac), null);
	}

	/**
	 * Inflates with a null container and attachToRoot false, so the view is stored in newsLayout
	 * without being attached to any parent.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		newsLayout = inflater.inflate(R.layout.fragment_myload, container, false);
		initView(newsLayout);
		queryUserInfo();
		return newsLayout;
	}

	private void initView(View v) {
		search_ed = (EditText) v.findViewById(R.id.search_ed);
		imgv_search = (ImageView) v.findViewById(R.id.imgv_search);
		imgv_search.setOnClickListener(this);
		txtv_nodataInfo = (TextView) v.findViewById(R.id.txtv_nodataInfo);
		gridv_myload = (GridView) v.findViewById(R.id.gridv_myload);
		gridv_myload.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Repeated taps that the activity reports as too fast are ignored.
						if (mcontext.isFastClick()) {
							return;
						}
						LoadCourseBean bean = null;
						// The full list shows in reverse, so position 0 maps to the last adapter
						// item; a search shows its own list in order. The bean the activity returns
						// for that product id is used when not null, otherwise the adapter's own.
						LoadCourseBean shown = gridv_myload.getAdapter() == sadapter ? sadapter.getItem(position) : adapter.getItem(adapter.getCount() - position - 1);
						LoadCourseBean b = mcontext.getItem(shown.getProduct_id());
						if (b == null) {
							bean = shown;
						} else {
							bean = b;
						}
						int state = bean.getLoadState();
						switch (state) {
						case 0:
							// not downloading: resume the download
							bean.setLoadState(1);
							// Refreshes only the full-list adapter, even when the search adapter
							// is showing.
							adapter.notifyDataSetChanged();
							// A bean with no path gets the one stored in the database for the same
							// product id before the download resumes.
							if (StringUtil.isEmpty(bean.getPath())) {
								LoadCourseDB db = LoadCourseDB.getInstance(mcontext);
								LoadCourseBean dbbean = db.getOneRecord(bean.getProduct_id());
								if (dbbean != null) {
									bean.setPath(dbbean.getPath());
								}
							}
							bean.resum(mcontext.getApplicationContext());
							break;
						case 1:
							// downloading: pause and store the progress
							bean.pauseLoad(mcontext.getApplicationContext());
							bean.setLoadState(0);
							adapter.notifyDataSetChanged();
							// Progress is stored only when the size is known; for example, 250
							// loaded bytes of 1000 gives 250*100.00/1000 = 25.
							if (bean.getFileSize() > 0) {
								LoadCourseDB loadDb = LoadCourseDB.getInstance(mcontext);
								loadDb.upLoadSucc(bean.getProduct_id(), 0, (int) (bean.getLoadedBytes()*100.00/bean.getFileSize()), bean.getLoadedBytes(), bean.getFileSize());
								loadDb.close();
							}
							break;
						case 2:
							// downloaded: unzip courseware and books
							String proType = bean.getPro_type();
							if (proType.equals("courseware") || proType.equals("books")) {
								// A bean that has its own handler receives a message with what 3
								// and this bean; otherwise the zip is unpacked here.
								if (bean.getMhandler() != null) {
									Message mess = new Message();
									mess.what = 3;
									mess.obj = bean;
									bean.getMhandler().sendMessage(mess);
								} else {
									String fileName = bean.getFileName();
									String zipfile = ActivityStaticValue.ALBUM_PATH_COURSE + fileName;
									// "<course dir>/lesson.zip" unpacks into "<course
									// dir>/lesson/temp".
									String disFilename = zipfile.substring(0, zipfile.lastIndexOf("."));
									disFilename = disFilename + File.separator + "temp";
									final LoadCourseBean finishedBean = bean;
									AntUnCompressZip.readByZipInputStream(zipfile, disFilename, new AntUnCompressZip.UpZipListener() {
										
										@Override
										public void upzipSucc() {
											// On success the state becomes 3 both on the bean and
											// in the database, with progress 100.
											finishedBean.setLoadState(3);
											LoadCourseDB db = LoadCourseDB.getInstance(mcontext);
											db.upLoadData(finishedBean.getProduct_id(), 3, 100);
											db.close();
											MainActivity.showRedPot();
										}
										
										@Override
										public void upzipFailtrue() {
											// On failure the state stays at 2, so the next tap
											// tries the unzip again.
											BaseActivity.ToastInfoShort("课程无法解压！");
											
										}
										
										@Override
										public void startUpzip() {
											
										}
									});
								}
							}
							break;
						case 3:
							// ready: open the content by its type
							String proType2 = bean.getPro_type();
							// Courseware and books are opened through handler, not started
							// directly here.
							if (proType2.equals("courseware") || proType2.equals("books")) {
								Message mess = new Message();
								mess.obj = bean;
								mess.what = HandlerWhat_PlayCocos2d;
								handler.sendMessage(mess);
							} else if (proType2.equals("video")) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								Uri uri = Uri.parse("file://" + ActivityStaticValue.ALBUM_PATH_COURSE + bean.getFileName());
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setDataAndType(uri, "video/*");
								mcontext.startActivityForResult(intent,REQUESTCODE);
							} else if (proType2.equals("music")) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								Uri uri = Uri.fromFile(new File(ActivityStaticValue.ALBUM_PATH_COURSE + bean.getFileName()));
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("oneshot", 0);
								intent.putExtra("configchange", 0);
								intent.setDataAndType(uri, "audio/*");
								mcontext.startActivityForResult(intent, REQUESTCODE);
							} else if (proType2.equals("software")) {
								File file=new File(ActivityStaticValue.ALBUM_PATH_COURSE + bean.getFileName());
							     // Only files ending in .apk are handed to the package installer;
							     // other software files do nothing.
							     if(file.getAbsolutePath().toLowerCase().endsWith(".apk")){  
							    	 Intent intent = new Intent();  
							         intent.setAction(android.content.Intent.ACTION_VIEW);  
							         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
							         intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");  
							         mcontext.startActivity(intent);
							     }
							}
							break;
						default:
							break;
						}
					}
				});

		gridv_myload.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The same index as the click handler, so the dialog names the item the
						// user pressed.
						final LoadCourseBean bean = gridv_myload.getAdapter() == sadapter ? sadapter.getItem(position) : adapter.getItem(adapter.getCount() - position - 1);
						String fileName = ActivityStaticValue.ALBUM_PATH_COURSE + bean.getFileName();
						askDelLoadCourse("您确定要删除" + bean.getName()+ "吗？", fileName,
								bean.getProduct_id());
						return true;
					}
				});

		search_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Runs the search on the keyboard's send action or on an Enter key event;
						// returning true consumes the event.
						if (actionId == EditorInfo.IME_ACTION_SEND
								|| (event != null 
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							searchMyLoad();
							return true;
						}
						return false;
					}
				});
		btn_tab_all = (Button)v.findViewById(R.id.btn_tab_all);
		btn_tab_all.setOnClickListener(this);
		btn_tab_kind = (Button)v.findViewById(R.id.btn_tab_kind);
		btn_tab_kind.setOnClickListener(this);
		expandLisvKind = (ExpandableListView)v.findViewById(R.id.expandLisvKind);
		
		txtvNoNet = (TextView)v.findViewById(R.id.txtvNoNet);
	}

	@Override
	public void onClick(View v) {
		// No button reacts while the no-network text is visible.
		if(txtvNoNet.isShown()){
			return;
		}
		switch (v.getId()) {
		case R.id.imgv_search:
			searchMyLoad();
			break;
		case R.id.btn_tab_all:
			Resources resAll = mcontext.getResources();
			btn_tab_all.setBackgroundResource(R.drawable.detail_tab_sel);
			btn_tab_all.setTextColor(resAll.getColor(R.color.detail_tab_sel_color));
			btn_tab_kind.setBackgroundResource(R.drawable.detail_tab_nosel);
			btn_tab_kind.setTextColor(resAll.getColor(R.color.detail_tab_nosel_color));
			
			// Shows the existing grid again if it has items; a missing or empty adapter is rebuilt
			// through refresh.
			if(adapter!=null){
				if(adapter.getCount()>0){
					gridv_myload.setVisibility(View.VISIBLE);
					expandLisvKind.setVisibility(View.GONE);
				}else{
					refresh();
				}
			}else{
				refresh();
			}
			break;
		case R.id.btn_tab_kind:
			Resources resKind = mcontext.getResources();
			btn_tab_all.setBackgroundResource(R.drawable.detail_tab_nosel);
			btn_tab_all.setTextColor(resKind.getColor(R.color.detail_tab_nosel_color));
			btn_tab_kind.setBackgroundResource(R.drawable.detail_tab_sel);
			btn_tab_kind.setTextColor(resKind.getColor(R.color.detail_tab_sel_color));
			
			gridv_myload.setVisibility(View.GONE);
			expandLisvKind.setVisibility(View.VISIBLE);
			initKindData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Empty input only shows a toast; otherwise the database search result replaces the grid's
	 * adapter, and the title back button is shown so back can restore the full list.
	 */
	private void searchMyLoad(){
		String searchStr = search_ed.getText().toString();
		if (StringUtil.isEmpty(searchStr)) {
			BaseActivity.ToastInfoShort("请输入要搜索的内容");
		} else {
			mcontext.setTitleBackIsShow(true);
			sadapter = new LoadSearchAdapter(mcontext);
			LoadCourseDB db = LoadCourseDB.getInstance(mcontext);
			sadapter.setValues(db.searchAllLoadJokeData(searchStr));
			db.close();
			gridv_myload.setAdapter(sadapter);
		}
	}

	private void downloadHistory() {
		// An empty download list shows the no-data text and asks the activity to show its
		// hand-down hint.
		if (mcontext.getLoadSize() <= 0) {
			txtv_nodataInfo.setVisibility(View.VISIBLE);
			mcontext.showHandDown();
		} else {
			txtv_nodataInfo.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Request code for every activity this fragment starts for a result.
	 */
	public static final int REQUESTCODE = 4321;

	@Override
	public void refresh() {
		downloadHistory();
		adapter = new LoadCourseAdapter(mcontext, mcontext.getLoadList());
		gridv_myload.setAdapter(adapter);
	}

	@Override
	public boolean back() {
		mcontext.setTitleBackIsShow(false);
		adapter = new LoadCourseAdapter(mcontext, mcontext.getLoadList());
		gridv_myload.setAdapter(adapter);
		return true;
	}

	@Override
	public void finish() {
		
	}
	
	/**
	 * Groups the list by label in first-seen order; labels [A, B, A] give groups [A, B] and
	 * children [[item0, item2], [item1]]. An empty list leaves the previous adapter in place, and
	 * group 0 is collapsed and then expanded so the first group opens.
	 */
	private void initKindData(){
		final List<String> groupKindName = new ArrayList<String>();
		final List<List<LoadCourseBean>> childCourse = new ArrayList<List<LoadCourseBean>>();
		List<LoadCourseBean> listLoad = mcontext.getLoadList();
		if(listLoad.size()>0){
			for(int i=0,n=listLoad.size();i<n;i++){
				String lable = listLoad.get(i).getLable();
				if(!groupKindName.contains(lable)){
					groupKindName.add(lable);
				}
			}
			for(int j=0,c=groupKindName.size();j<c;j++){
				childCourse.add(getThisKindCourse(listLoad, groupKindName.get(j)));
			}
			MyExpandableListViewAdapter expandAdapter = new MyExpandableListViewAdapter(mcontext,new MyExpandableListViewAdapter.OnRefreshAllListListener() {
						@Override
						public void refreshAllList() {
							// The captured name list is cleared before the rebuild, which creates
							// fresh lists and a new adapter; the full grid is rebuilt as well.
							groupKindName.clear();
							initKindData();
							refresh();
						}
					});
			// Group names and child lists are passed in the same order, so index j of each belongs
			// to the same label.
			expandAdapter.initData(groupKindName,childCourse);
			expandLisvKind.setAdapter(expandAdapter);
			expandLisvKind.collapseGroup(0);
			expandLisvKind.expandGroup(0);
		}
	}
	
	/**
	 * Keeps the input order and matches labels with equals, so the result is a sub-list of one
	 * exact label.
	 */
	private List<LoadCourseBean> getThisKindCourse(List<LoadCourseBean> list,String kindName){
		List<LoadCourseBean> listCourse = new ArrayList<LoadCourseBean>();
		for(int i=0,n=list.size();i<n;i++){
			LoadCourseBean couseBean = list.get(i);
			if(couseBean.getLable().equals(kindName)){
				listCourse.add(couseBean);
			}
		}
		return listCourse;
	}
	
	private void askRechargeJieDong(){
		PayOrCancelDialog.Builder paycancelDialog = new PayOrCancelDialog.Builder(mcontext);
		paycancelDialog.setMessage("你的套餐已到期，收费课件不能使用。\n如需继续使用，请续费");
		paycancelDialog.setPositiveButton("去续费",new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mcontext, RechargeActivity.class);
						mcontext.startActivity(intent);
					}
				});
		paycancelDialog.setCancelButton("再看看", new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
					}
				});
		paycancelDialog.create().show();
	}
	
	private void dongJieInfo(){
		ConfiremDialog.Builder paycancelDialog = new ConfiremDialog.Builder(mcontext);
		paycancelDialog.setMessage("您的账户已经被冻结，请联系客服解决");
		paycancelDialog.setPositiveButton("确   定",new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mcontext, RechargeActivity.class);
						mcontext.startActivity(intent);
					}
				});
		paycancelDialog.create().show();
	}

	/**
	 * "Yes" deletes the files and the record; "no" only dismisses the dialog.
	 */
	private void askDelLoadCourse(String info, final String fileName,
			final String product_id) {
		AlertDialog.Builder ab = new AlertDialog.Builder(mcontext);
		ab.setTitle("友情提示");
		ab.setMessage(info);
		ab.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				delFile(fileName, product_id);
			}
		});
		ab.setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ab.create().show();
	}

	private void delFile(String filepath, String product_id) {
		// "<dir>/lesson.zip" gives "<dir>/lesson", the folder that also holds the "temp" directory
		// made by the unzip.
		String destDir = filepath.substring(0, filepath.lastIndexOf("."));
		// 删除zip包
		File file = new File(filepath);
		if (file.exists()) {
			file.delete();
		}
		// 删除解压后的文件夹
		File file2 = new File(destDir);
		FileUtil.deleteDirectory(destDir);

		// 删除数据库中记录
		LoadCourseDB db = LoadCourseDB.getInstance(mcontext);
		db.deleteLoadItem(product_id);
		// The activity's list is reloaded from the database before refresh, so the grid is rebuilt
		// without the deleted item.
		mcontext.setLoadList(db.getAllLoadJokeData());
		db.close();

		refresh();
	}
	
	/**
	 * Only warns with a toast when offline; nothing else depends on the result.
	 */
	private void queryUserInfo() {
		if(!MyAsyncHttpClient.isNetworkConnected(mcontext)){
			BaseActivity.ToastInfoLong(NoNetInfo);
		}
	}
}
