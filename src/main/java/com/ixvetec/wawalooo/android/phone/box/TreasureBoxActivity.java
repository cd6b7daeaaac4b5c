/*
 * Shows the signed-in user's locally stored resources in a grid, filtered by type tabs or by a
 * name-search popup, and lets the user delete items and leave the app. onCreate reads the intent
 * state, and init then wires the tabs and touch listeners. init also builds the ResourcesManager
 * for the stored uid and loads all resources through showResources and initDates into a single
 * TreasueBoxAdapter. The handler takes a numeric state in arg1 to show the delete prompt, delete
 * the chosen item or exit, and deletId and resourcesList are the state shared between the prompt
 * and the delete. to_library hands off to MainActivity after device and network checks.
 */
package com.ixvetec.wawalooo.android.phone.box;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.bean.Resources;
import com.ixvetec.wawalooo.android.phone.bean.User;
import com.ixvetec.wawalooo.android.phone.box.adapter.TreasueBoxAdapter;
import com.ixvetec.wawalooo.android.phone.common.LoginHelper;
import com.ixvetec.wawalooo.android.phone.common.PlayerManager;
import com.ixvetec.wawalooo.android.phone.download.DownLoadTasKManager;
import com.ixvetec.wawalooo.android.phone.login.setup.SetupPageActivity;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.main.MainGuideHelper;
import com.ixvetec.wawalooo.android.phone.service.IUserService;
import com.ixvetec.wawalooo.android.phone.service.impl.UserService;
import com.ixvetec.wawalooo.android.phone.tool.DialogHelper;
import com.ixvetec.wawalooo.android.phone.tool.Tool;
import com.ixvetec.wawalooo.android.phone.util.Constant;
import com.ixvetec.wawalooo.android.phone.util.NetWorkCheck;
import com.ixvetec.wawalooo.android.phone.util.ResourcesManager;
import com.talnonia.anyframe.util.DeviceUuidFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 百宝箱
 */
@SuppressLint("HandlerLeak")
public class TreasureBoxActivity extends Activity implements OnClickListener{
	private RadioGroup rGroup;
	
	private TreasueBoxAdapter itemAdapter;
	
	public static final int DELETE_STATE = 1;  
	public static final int EXIT_STATE = -1; 
	public static final int FROM_APP_DIRECT = 4;
	public static final int SHOW_DELETE_STATE = 3;
	public static final int TYPE_FOR_YINGDAO=-9;
	/**
	 * Launch state read from the intent extra MainActivity.GO_BACK_STATE, with EXIT_STATE as the
	 * default. It is compared against GO_BACK_VALUE and TYPE_FOR_YINGDAO.
	 */
	private int type;

	 // 用来标记是否正在移动
    private boolean isMove = false;
    // 跳转到library
    private boolean isToLibrary = true;
	/**
	 * Starts as the search tab button from init, but loadWindow reassigns it to the search button
	 * inside the popup.
	 */
	private Button box_search;
	
	private GridView gridview;
	private String uid;
	private DialogHelper dialogHelper;
	private PopupWindow localPopupWindow;
	private View popview;
    private Resources resources;
    /**
     * Grid position stored by showDeleDialog and read later by delete(), so the two must run in
     * that order.
     */
    private int deletId;
    private String seachValue;
    
    /**
     * The rows currently shown in the grid. Each load or search replaces this list, and delete()
     * removes from it.
     */
    private List<Resources> resourcesList=new ArrayList<Resources>();
    /**资源管理*/
	private ResourcesManager resourcesManager;
	// 保存当前状态，退出or 删除
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            // Dispatches on arg1 only. For SHOW_DELETE_STATE, arg2 carries the grid position of
            // the item to delete, and unknown states are ignored.
            switch (msg.arg1) {
            case EXIT_STATE:
            	existApp();
            	 break;
            case DELETE_STATE:
				delete();
				
				break;
			case SHOW_DELETE_STATE:
				showDeleDialog(msg.arg2);
				
				break;	
            default:
            	break;
            }
		}
    };

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
        // The title feature has to be requested before setContentView, because window features
        // cannot be added once the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 	
		setContentView(R.layout.treasue_box);
		initPrompt();
		init();//初始化页面控件
		dialogHelper=DialogHelper.getInstanll();
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 提示信息
	 * */
	private void initPrompt() {
		// A missing extra yields EXIT_STATE, so the network toast appears only when the caller
		// passed GO_BACK_VALUE.
		type = getIntent().getIntExtra(MainActivity.GO_BACK_STATE, EXIT_STATE);
		if(type==MainActivity.GO_BACK_VALUE){
			Toast.makeText(TreasureBoxActivity.this, "当前网络状态异常，请稍后再试！",Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 是否进入资源
	 * @return
	 * */
	private boolean checkIsToLibray(){
		// Returns true only when the activity was launched with TYPE_FOR_YINGDAO and the manager
		// returns an empty, non-null list. A non-empty list is shown in the grid instead, and
		// every other case returns false.
		boolean isToLibrary=false;
		if(type==TYPE_FOR_YINGDAO){
			if(resourcesManager!=null){
				List<Resources> list=resourcesManager.getResources(null);
				if(list!=null){
					if (list.size()<=0) {
					   isToLibrary=true;
				    }else {
					  initDates(list, 0);
				    }
				 }
		    	
			}
			
		} 
		 return isToLibrary;
	}
	
	
	private void init(){
		rGroup=(RadioGroup)findViewById(R.id.radio_group);
		// Checks the All tab before any listener or data exists. It is checked again after
		// resources are loaded below.
		changeCheck(R.id.treasure_box_quanbu);
		 
		RadioButton box_kejian = (RadioButton) this.findViewById(R.id.treasure_box_kejian);
		box_kejian.setOnClickListener(this);
		RadioButton box_all  = (RadioButton) this.findViewById(R.id.treasure_box_quanbu);
		box_all.setOnClickListener(this);
		RadioButton box_video = (RadioButton) this.findViewById(R.id.treasure_box_shiping);
		box_video.setOnClickListener(this);
		RadioButton box_music = (RadioButton) this.findViewById(R.id.treasure_box_yinyue);
		box_music.setOnClickListener(this);
		RadioButton box_book =(RadioButton) this.findViewById(R.id.treasure_box_tuhuashu);
		box_book.setOnClickListener(this);
		box_search  =(RadioButton) this.findViewById(R.id.treasure_box_sousuo);
		box_search.setOnClickListener(this);
		 gridview = (GridView) findViewById(R.id.tb_gv);
		 final Button iv_go=(Button)findViewById(R.id.box_to_library);
		 iv_go.setOnClickListener(this);
         TextView box_main_name =(TextView)findViewById(R.id.box_main_name);
		 
		// 给layout外框添加TouchListener
		RelativeLayout rl_outer = (RelativeLayout)findViewById(R.id.box_rl_outer);
		// Any touch on the outer layout clears the delete marks. Returning false lets the event
		// continue to the child views.
		rl_outer.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideDel(false);
					return false;
				}
			});
		    // 给Grid添加TouchListener 此方法是为了 area 包含在layout 里面
			gridview.setOnTouchListener(new OnTouchListener() 
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					// Tells a tap from a drag: DOWN resets isMove and any MOVE sets it. Only an UP
					// without movement hides the delete marks, so scrolling the grid keeps them
					// visible.
					switch (event.getAction()) 
					{
					case MotionEvent.ACTION_DOWN:
						isMove = false;
						break;
					case MotionEvent.ACTION_MOVE:
						isMove = true;
						break;
					case MotionEvent.ACTION_UP:
						// 点击操作并没有移动，此时触发GridView TouchUp事件
						if (!isMove) {
							isMove = false;
							// 隐藏删除标志
							hideDel(false);
						}
						break;
					}
					// Not consuming the event keeps the grid's own scrolling and item clicks
					// working.
					return false;
				}
			});
			
			LoginHelper lHelper=new LoginHelper(TreasureBoxActivity.this, null);
			// The stored login record supplies the uid that scopes both the resource manager and
			// the player address cleanup.
			uid=lHelper.getRecord();
			try{
			// When this block is skipped or throws, resourcesManager stays null and showResources
			// loads nothing.
			if(uid!="DEFAULT"){
				//资源管理
				resourcesManager = ResourcesManager.getInstance(getApplicationContext(),"test123",uid);
				//user
				IUserService userService = UserService.getInstance(getApplicationContext(),"test123");
				//获取本地用户信息
				User user = userService.getUser();
				if(user != null){
					// The header shows the user's screen name followed by the box title. Without a
					// local user, the layout's own text remains.
					box_main_name.setText(user.getScreen_name()+"的百宝箱");
				}
				
				changeCheck(R.id.treasure_box_quanbu);
				showResources(null);
			}
			}
		    catch(Exception e){
		    	e.printStackTrace();
		    }
 }


	@Override
	public void onClick(View view) {
		// Each type tab checks its button and then reloads by a type string, where null means all
		// types. The search tab opens the popup instead.
		switch(view.getId()){
			case R.id.box_to_library:  
				   to_library();
				break;
			case R.id.treasure_box_kejian:
				changeCheck(R.id.treasure_box_kejian);
				showResources("courseware");
				break;
			case R.id.treasure_box_tuhuashu:
				changeCheck(R.id.treasure_box_tuhuashu);
				showResources("books");           
				break;
			case R.id.treasure_box_shiping:
				changeCheck(R.id.treasure_box_shiping);
				showResources("video");
				break;
			case R.id.treasure_box_yinyue:
				changeCheck(R.id.treasure_box_yinyue);
				showResources("music");
				break;
			case R.id.treasure_box_quanbu:
				changeCheck(R.id.treasure_box_quanbu);
				showResources(null);
				break;
			case R.id.treasure_box_sousuo:
				
				changeCheck(R.id.treasure_box_sousuo);
				loadWindow(view);
				break;

		}
	}
	
    /**
     * 搜索数据
     * @param seachValue
     */
	private void showResourcesSearch(String seachValue){
		
		// Empty search text falls back to the full list, so searching with a cleared field
		// restores all resources.
		resourcesList.clear();
		if (seachValue.equals("")||seachValue==null) {
			resourcesList = resourcesManager.getResources(null);
		}else {
			resourcesList = resourcesManager.findByName(seachValue);
		}
		initDates(resourcesList, 0);
	}
	/***
	 * 加载数据
	 * **/
	private void showResources(String resType) {
		try{
		if (resourcesManager != null) {
			// Any exception from the query is caught and reported as a no-data toast instead of
			// ending the activity.
			resourcesList = resourcesManager.getResources(resType);
			initDates(resourcesList, 0);
		}
		}catch(Exception e){
			e.printStackTrace();
			Tool.showMessage(getApplicationContext(), "暂无数据");
		}
	}
	
  /**弹出popwindow
   * @param view
   * */
	@SuppressWarnings("deprecation")
	public void loadWindow(View view) {
		// Closing the old popup first keeps at most one search popup open.
		dismissPopUpwindow();
		int[] location = new int[2];
		view.getLocationInWindow(location);
		LayoutInflater localLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popview = localLayoutInflater.inflate(R.layout.box_search_dialog, null);
		// The background drawable is set so the focusable popup closes on an outside touch or back
		// press.
		localPopupWindow = new PopupWindow(popview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		localPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The popup is placed 350 px left of the tab's left edge and 10 px below its bottom. For
		// example, a tab at x=400, y=100 with height 60 puts the popup at (50, 170).
		localPopupWindow.showAtLocation(view, Gravity.LEFT| Gravity.TOP, location[0] - 350,	location[1] + view.getHeight()+10);
		
		final EditText box_et_earch=(EditText)popview.findViewById(R.id.box_search_textview);
		box_et_earch.setClickable(false);
		box_search =(Button)popview.findViewById(R.id.box_search_button);
		box_search.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Searches with the trimmed text, shows the results through showResourcesSearch,
				// then closes the popup. Nothing happens when no manager was built.
				if (box_et_earch != null && resourcesManager != null) {
					seachValue = box_et_earch.getText().toString().trim();
					resourcesList = resourcesManager.findByName(seachValue);
					showResourcesSearch(seachValue);
					dismissPopUpwindow();
				} 
			}
			
		});
	}
   //取消 
	private void dismissPopUpwindow() {
		// Nulling the field makes later calls do nothing until a new popup is shown.
		if(localPopupWindow!=null){
			localPopupWindow.dismiss();
			localPopupWindow = null;
		}
	}
    /**
     * 删除dialog
     * @param position
     */
	public void showDeleDialog(int position) {
       // Only records the position and asks for confirmation. The DELETE_STATE message goes to the
       // dialog helper together with the handler, and delete() runs when that message reaches the
       // handler.
       this.deletId=position;
	   Message msg = Message.obtain();
       msg.arg1 = DELETE_STATE;
       dialogHelper.initChooseDialog(this, msg,
    		   handler,"是否删除该资源？");
	}
	/**
	 * 删除
	 * */
	public void delete(){
	try{	
		// Positions beyond the current list are skipped. Otherwise the record is removed from
		// storage by resource id, then from the list at the same index, and the grid is redrawn.
		if(deletId<resourcesList.size()){
			resources =(Resources) resourcesList.get(deletId);
			resourcesManager.delete(resources.getResId());
			resourcesList.remove(deletId);
			itemAdapter.notifyDataSetChanged();
			
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
	}

	
	@Override
	protected void onDestroy() {
		// Clears the player addresses saved for this uid, and is skipped when no uid was read.
		if(uid!=null && !"".equals(uid)){
			//清除原用户保存的播放地址
			PlayerManager.getInstall(uid).clearAddress(this);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		// Runs the same address cleanup each time the activity starts, on a background thread so
		// the UI thread does not wait for it.
		new Thread(new Runnable(){
			@Override
			public void run() {
				
			if(uid!=null && !"".equals(uid)){
				//清除原用户保存的播放地址
				PlayerManager.getInstall(uid).clearAddress(TreasureBoxActivity.this);
				}
			}
			}).start();
		super.onStart();
	}
	
	
	public void initDates(List<Resources> datas,int showPage) {

		// A null list only shows a toast and leaves the grid as it was.
		if (datas == null) {
			Tool.showMessage(getApplicationContext(), "该数据为空！");
		}else{
			
			// The adapter is created once with the first list, and later loads swap its data and
			// notify, so the GridView keeps the same adapter. Both paths reset the delete marks.
			if (itemAdapter == null) {
				itemAdapter = new TreasueBoxAdapter(this, datas,
						0, uid);
				itemAdapter.setShowPic(false);
				gridview.setAdapter(itemAdapter);
			} else {
				itemAdapter.setShowPic(false);
				itemAdapter.setDatas(datas);

				itemAdapter.notifyDataSetChanged();
			}
		}
	}

	// 隐藏删除
	public void hideDel(boolean isTouch) {
		// Returns early when there is no adapter or the delete marks are already hidden, which
		// avoids a needless redraw.
		if (itemAdapter == null || !itemAdapter.isIsshowpic()) {
			return;
		}
		itemAdapter.setShowPic(false);
		itemAdapter.notifyDataSetChanged();
	}
	
	// 友盟
	@Override
	protected void onPause() {
		
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
	// 监听 反回键 按下，并监听 返回触发时间
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed. It first hides any visible delete marks, and goes to the exit
		// prompt only when none are shown.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (itemAdapter != null) {
				if (itemAdapter.isIsshowpic()) {
					hideDel(false);
				} else {
					showExitDialog();
				}
			} else {
				showExitDialog();
			}		
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void existApp(){
		// 取消所有下载任务
		DownLoadTasKManager.getInstance().existDownload();
		// Reports the exit event to the analytics library before finishing.
		MobclickAgent.onEvent(this, "event13");
		finish();
		// After finishing, a MAIN intent with the HOME category brings up the home screen.
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		home.addCategory(Intent.CATEGORY_HOME);
		startActivity(home);
	}
	private long mExitTime;
	private final int mInterval = 2000;

	private void showExitDialog() {
		// Exiting needs two back presses within 2000 ms, and because mExitTime starts at 0, the
		// first press always shows the toast. For example, presses at 10000 and 11500 exit (gap
		// 1500), while presses at 10000 and 12500 show the toast again (gap 2500).
		long cur_time = System.currentTimeMillis();
		if (cur_time - mExitTime > mInterval) {
			Toast.makeText(this, "再点一次退出", Toast.LENGTH_SHORT).show();
			mExitTime = cur_time;
		} else {
			existApp();
		}
	}
	/**
	 * 进入"去资源"
	 * **/
	
	public void to_library(){

		DeviceUuidFactory duf = new DeviceUuidFactory();
		// Because && binds tighter than ||, the check passes on a stored record that clears both
		// tests or on a readable WiFi MAC. Otherwise the user is asked to turn on WiFi.
		if(duf.getRecord()!=null&&duf.getRecord()!=""||duf.getWIFIMACID(TreasureBoxActivity.this)!=null){
			if(NetWorkCheck.isAvailable(this)){
				// isToLibrary is set to false before navigating, so repeated taps open
				// MainActivity only once per instance.
				if(isToLibrary){
					 isToLibrary=false;
					 Constant.DEVICE_ID=duf.getDeviceId(this);
					 // checkIsFirstComing is called here to mark the first visit. Either result
					 // opens MainActivity, and this activity then finishes.
					 if(checkIsFirstComing()){
						go_libray();
					 }else{
						go_libray();
					 }    
					  finish();
					}
				}else{
					// Without a network, confirming the dialog opens the system WiFi settings, and
					// cancelling does nothing.
					dialogHelper.initChooseDialog(TreasureBoxActivity.this, "请检查网络设置！", new DialogHelper.Back() {
						
						@Override
						public void call_cancle() {
							
						}
						
						@Override
						public void call_back() {
							Intent it = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS); 
							startActivity(it); 
						}
					});
				}
		}else{
			dialogHelper.initChooseDialog(TreasureBoxActivity.this, "首次登陆,需要通过WIFI验证,请打开WIFI", new DialogHelper.Back() {
				
				@Override
				public void call_cancle() {
					
				}
				
				@Override
				public void call_back() {
					Intent it = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS); 
					startActivity(it); 
				}
			});
		}
	} 
	/**
	 * 控件状态改变
	 * **/
	public void changeCheck(int id){
		// Clears any checked button, then checks the given one. init and every tab click go
		// through here.
		rGroup.clearCheck();
		rGroup.check(id);
	}
	
	
	 private void goMainGuide(){
			// Opens the setup page, passing the caller and the layout to show through the
			// WHREE_KEY and RES_ID extras.
			Intent it=new Intent(TreasureBoxActivity.this,SetupPageActivity.class);
			it.putExtra("WHREE_KEY", "TREASE");
			it.putExtra("RES_ID", R.layout.setup_page_main);
			startActivity(it);
			overridePendingTransition( R.anim.ac_trans_in, R.anim.ac_trans_out);
		}
	 private void go_libray(){
		    Intent it = new Intent(TreasureBoxActivity.this,MainActivity.class);
			startActivity(it);
			overridePendingTransition( R.anim.ac_trans_in, R.anim.ac_trans_out);
		}
	 
	 private boolean checkIsFirstComing(){
		  MainGuideHelper mgHelper=new MainGuideHelper(this);
		  // Reads the first-run flag and, when it is set, stores NOT_FRIST so that later calls
		  // return false.
		  boolean isFist=mgHelper.checkIsFrist();
		  if(isFist){
			  mgHelper.setMainValue("NOT_FRIST");
		  }
		  
		  return isFist;
	 }
}
