/*
 * Base fragment for grids of recommended apps, where each item's button starts a download and
 * shows that item's download state. initContent loads the list through a BaseContent built on the
 * subclass's HttpAgent. A button press arrives through dealCustomMessage, buttonManager and
 * checkSendMessage, which store the item index in location and the item in appRecommend, then hand
 * off to DownloadFragmentHelper in showLoadingDialog. The helper's callbacks lead to
 * deal_start_download or dealNetWorkErr, which repaint the button tagged with location, while
 * completed downloads come back through completeDownload. Item flags are 0 for idle, 1 for queued
 * or downloading and 2 for finished, and isTaskLoading keeps one request in flight.
 */
package com.ixvetec.wawalooo.android.phone.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.download.DownLoad;
import com.ixvetec.wawalooo.android.phone.download.DownLoadTasKManager;
import com.ixvetec.wawalooo.android.phone.download.listener.DownLoadTasktListener;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.parser.ParserHelper;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.util.ResourcesManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class DownloadFragment extends RepeatFragement implements DownLoadTasktListener{

	/**
	 * Index into lists, and the tag of the grid button, for the item whose request is in progress;
	 * checkSendMessage sets it, and down, LoadingErr and dealNetWorkErr read it.
	 */
	private int location;
	
	/** 继承类需要setGridview**/
	public GridView main_gv;
	
     public boolean isPaserSccuess = false;
	
	/**
	 * Item of the current request; checkSendMessage replaces it with msg.obj, and it is the object
	 * handed to DownloadFragmentHelper.
	 */
	public  AppRecommend appRecommend;
	
	public BaseContent<List<? extends AppRecommend>> bContent;
	
	/**
	 * Items shown in the grid; position i pairs with the button tagged Integer i, since
	 * findViewWithTag compares tags with equals.
	 */
	public List<AppRecommend> lists = new ArrayList<AppRecommend>();	
	
	
	/** 任务管理 */
    public DownLoadTasktListener dltListener;
    
    
    
    public ProgressDialog dialog;
    
    
    /**
     * arg2 value that buttonManager routes to checkSendMessage.
     */
    public static final int DOWN_SEND_CONFIRE = 0;

    public static final int START_DOWN = 334;
    
    /** 点击下载按钮的消息类型 **/
    public static final int DOWN_CONFIRM = 333;
    
    
    /**
     * Set by checkStateChange when it moves any item from flag 0 to 1 or 2; nothing here clears
     * it.
     */
    public boolean isChangeState = false;
	public AppRecommend getAppRecommend(){
		return appRecommend;
	}
	public DownloadFragment(){
		super();
	}
	public DownloadFragment(FragmentBean fBean
    		){
		super(fBean);
	}
	  @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the list one second after creation; initContent returns early if the fragment has
		// no activity by then.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initContent();
			}
		}, 1000);
	}
	  
	  
	  
	  
	  
	  public abstract void setDownLoadCallback(DownLoadTasktListener dltListener);
	  public  abstract HttpAgent getHttpAgent();
	  

	    
	    
	    
	    /**
	     * Repaints the button for location after the resource request. Failure, or success with a
	     * null or empty path, makes the button clickable again and leaves the list item at flag 0,
	     * keeping the finished drawable only when appRecommend's flag is 2. A path moves the item
	     * to flag 1 and locks the button.
	     */
	    public void down(boolean isPaserSccuess,AppRecommend appRecommend){
	    	
	    	Button button = (Button) main_gv.findViewWithTag(location);

	    	// Without a button for location, no flag is touched.
	    	if(button ==null){
		    	Toast.makeText(getActivity(), "信息丢失，未开启下载！", Toast.LENGTH_SHORT).show();
	    		return;
	    	}
				if(!isPaserSccuess){
			    	if(appRecommend.getFlag()==2){
				    	button.setBackgroundResource(R.drawable.download_finish);
			    	}else{
			    		button.setBackgroundResource(R.drawable.download_default);
			    		lists.get(location).setFlag(0);
			    	}
					Toast.makeText(getActivity(), "任务获取失败", Toast.LENGTH_SHORT).show();
					lists.get(location).setFlag(0);
					button.setClickable(true);
					button.setFocusable(false);
				}else{
					if("".equals(appRecommend.getPath())||appRecommend.getPath()==null){
				    	if(appRecommend.getFlag()==2){
					    	button.setBackgroundResource(R.drawable.download_finish);
				    	}else{
				    		button.setBackgroundResource(R.drawable.download_default);
				    		lists.get(location).setFlag(0);
				    	}
						button.setClickable(true);
						button.setFocusable(false);
						lists.get(location).setFlag(0);
				    	// Shows appRecommend's reason text for the missing path.
				    	Toast.makeText(getActivity().getApplicationContext(), appRecommend.getReason(), Toast.LENGTH_LONG).show();
					}else{
				    	//有下载路径，进入下载中状态
						button.setBackgroundResource(R.drawable.download_press);
						button.setClickable(false);
						lists.get(location).setFlag(1);
					}

				}
	    	
	    }
  

	    /**
	     * msg.what is the item index and msg.obj the item. Checks run in order: attached activity,
	     * index in range, list entry present, flag 0, no request in flight. isTaskLoading is set
	     * only after all of them pass, so a rejected press never blocks later ones.
	     */
	    public final void checkSendMessage(Message msg){

	    	Context context = getActivity();
	    	//判断数据是否正确
	 		if(context==null){
	 			return;
	 		}
	 		if(lists==null||msg.what>=lists.size()){
	 			
		    	Toast.makeText(context, "下载信息丢失，请重试！", Toast.LENGTH_SHORT).show();
	 			return;
	 		}
	 		
	 		appRecommend = lists.get(msg.what);
	 		
	 		if(appRecommend==null){
	 			Toast.makeText(context, "下载信息丢失，请重试！", Toast.LENGTH_SHORT).show();
	 			return;
	 		}
	 		//判断是否已加入下载队列
	 		if(appRecommend.getFlag()!=0){
	 			// Flags 1 and 2 both count as already queued.
	 			Toast.makeText(context, "已加入下载队列！", Toast.LENGTH_SHORT).show();
	 			return;
	 		}
	 		
	 		
	 		
	 		//判断是否处在请求任务过程中
	 		if(isTaskLoading){
	 			Toast.makeText(getActivity(), "正在请求下载任务，请稍后！", Toast.LENGTH_SHORT).show();
	 			return;
	 		}
	 		// Cleared again by confirm_down, confirm_cancle, checkState or deal_start_download;
	 		// until then every other press is refused.
	 		isTaskLoading = true;
	 		
	 		
	 		
	 		
 			location = msg.what;
	 		// Replaces the list entry read above with the object the message carries; the null
	 		// check above applied to the list entry.
	 		appRecommend = (AppRecommend)msg.obj;
	 		//开启loading
	 		showLoadingDialog();

	    }
	    
	    
	    
	
	    


	    
	    /**
	     * The loop only matches i equal to location, so an out-of-range location gives just the
	     * toast. The matched item returns to flag 0 and, if its button exists, to the default
	     * clickable look.
	     */
	    public void LoadingErr(Message msg){
	    	Toast.makeText(getActivity(), (String)msg.obj, Toast.LENGTH_SHORT).show();
	    	
	    	Button button;
	    	for(int i=0;i<lists.size();i++){
	    		if(i==location){
	    			button = (Button) main_gv.findViewWithTag(i);
					if(button !=null){
				    	button.setBackgroundResource(R.drawable.download_default);
					}
					lists.get(i).setFlag(0);
					if(button !=null){
						button.setClickable(true);
						button.setFocusable(false);
					}
	    			break;
	    		}
	    	}
	    	

	    }
	    
	    
	    /**
	     * Marks each item whose product id equals the download's identification as finished. A
	     * match without a button returns at once, so later matches keep their flags.
	     */
	    public void dealDownloadCompleted(DownLoad successDownLoad){
			if(lists!=null){
				Button button ;
				for(int i=0;i<lists.size();i++){
					if(lists.get(i).getProduct_id().equals(successDownLoad.getIdentification())){
						lists.get(i).setFlag(2);
						button = (Button) main_gv.findViewWithTag(i);
				    	if(button ==null){
				    		return;
				    	}
				    	button.setBackgroundResource(R.drawable.download_finish);
						button.setClickable(true);
						button.setFocusable(false);
					}
				}
			}
	    }
	    

	    
	    /**
	     * Shows msg.obj and resets the button at location, keeping the finished look when
	     * appRecommend's flag is 2; only the other branch sets the list item to 0.
	     */
	    public void dealNetWorkErr(Message msg){
	    	
			Context context = getActivity();
	    	if(context==null){
	    		return;
	    	}
	    	Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
			Button button = (Button) main_gv.findViewWithTag(location);
			if(button !=null){
				if(appRecommend.getFlag()==2){
			    	button.setBackgroundResource(R.drawable.download_finish);
				}else{
					button.setBackgroundResource(R.drawable.download_default);
					lists.get(location).setFlag(0);
				}
				button.setClickable(true);
				button.setFocusable(false);

			}
	    }
	    

	    
	    
	    




	    
	    /**
	     * Sets flags for loaded items: 1 when the product id matches any queued download's
	     * identification, 2 when ResourcesManager already has the id and the flag isn't 1. Any
	     * exception, including one from a missing activity, is printed and stops the remaining
	     * items.
	     */
	    public void checkAppState(List<AppRecommend> lists){

	    	try{

		    	DownLoadTasKManager dltManager = DownLoadTasKManager.getInstance();
		    	
		    	ResourcesManager rManager = ResourcesManager.getInstance(getActivity().getApplicationContext(),"test123",fBean.getUid());
		    	//循环任务列表，
		    	
		    	for(AppRecommend appItem:lists){
	
		    		// The "all" list is fetched again for each item.
		    		List<DownLoad> list = dltManager.getAppointList("all");
		    		if(list!=null){
		    			for(DownLoad downlaodItem:list){
		    				if(downlaodItem==null){
		    					continue;
		    				}
		    				//循环下载队列，如果该任务在队列中的话，设置成downing状态
		    				if(appItem.getProduct_id().equals(downlaodItem.getIdentification())){
		    					appItem.setFlag(1);
		    				}				
		    				
		    			}
		    		}
		    		
		        	//循环rManager，如果存在的话，设置加载状态
	
		    		if(rManager!=null&&rManager.hasResID(appItem.getProduct_id())){
		    			if(appItem.getFlag()!=1){
		    				appItem.setFlag(2);
		    			}
		    		}
	
		    	}
	    	}catch(Exception e){
	    		e.printStackTrace();

	    	}

	    }
	    
	    
	    /**
	     * Builds the callbacks DownloadFragmentHelper uses and starts account validation for
	     * appRecommend. The helper is not kept; it clears its own references after an error or a
	     * resource result.
	     */
	    public void showLoadingDialog(){
	    	DownloadFragmentHelper.DownLoadBack call_back =new DownloadFragmentHelper.DownLoadBack() {
					
	    		
			// From a detail screen, finishes each activity in appActivity with result 111 and
			// resets isAppDetail. Otherwise the host, which must be a MainActivity, shows fragment
			// 4.
			public void to_recharge() {
				if(isAppDetail){
					for(Activity ac :appActivity){
						ac.setResult(111);
						ac.finish();
					}

					isAppDetail =false;
					return;
				}
				((MainActivity)(getActivity())).showAppointFragment(4);
			}
			
			public void confirm_down(Message msg) {
				deal_start_download(msg);
				isTaskLoading = false;
			}
			
			public void validata_err(Message msg) {
				dealNetWorkErr(msg);
				
			}
			
			public void validata_success(Message msg) {
				
			}
			
			public void confirm_cancle() {
				isTaskLoading = false;
			}
		};
		
                new DownloadFragmentHelper(call_back, handler, appRecommend, fBean, getActivity(), this).valalidataAccount();

	    }
	    
	    
	    /**
	     * Reads the appRecommend field, not app; any state other than ok also releases
	     * isTaskLoading.
	     */
	    public boolean checkState(AppRecommend app){
	    	if("ok".equals(appRecommend.getState())){
	    		return true;
	    	}
	    	isTaskLoading = false;
	    	return false;
	    }
	    
	    
	    /**
	     * arg2 of 1 with obj TRUE is success: the button takes the downloading look and the host
	     * handler receives the new balance values. Any other result goes through dealNetWorkErr,
	     * and isTaskLoading is released either way.
	     */
	    public void deal_start_download(Message msg){
	    	if(msg.arg2==1){
	    		// Unboxing requires msg.obj to be a Boolean whenever arg2 is 1.
	    		boolean isPaserSccuess = (Boolean)msg.obj;
	    		if(isPaserSccuess){
	    			down(isPaserSccuess,appRecommend);
		 			// Passes balance and read_dou as a String[] with arg1 REPLACE_ACOUNT to the host handler,
		 			// when that handler exists.
		 			Message mainMsg = Message.obtain();
		 			mainMsg.arg1 = MainActivity.REPLACE_ACOUNT;
		 			String[] dous = {appRecommend.getBalance(),appRecommend.getRead_dou()};
		 			mainMsg.obj = dous ;
		 			if(fBean.getHandler()!=null){
			 			fBean.getHandler().sendMessage(mainMsg);

		 			}

	    		}else{
		    		Message message = Message.obtain();
		    		message.obj = "没有获取到资源,请稍后再试！";
		    		dealNetWorkErr(message);
	    		}
	    	}else{
	    		Message message = Message.obtain();
	    		message.obj = "没有获取到资源,请稍后再试！";
	    		dealNetWorkErr(message);
	    	}
		 	isTaskLoading = false;
	    	
	    }
	    
	    
	    /**
	     * Only arg2 VALIDATE_ERR (9) is handled; other values are ignored.
	     */
	    public void changeState(Message msg){
	    	switch(msg.arg2){

	    		case DownloadFragmentHelper.VALIDATE_ERR:
	     		  dealNetWorkErr(msg);
	     		  break;
	    	}
	    }
	    
	    
	    
	    public void buttonManager(Message msg){
	    	switch(msg.arg2){
		  		  case DOWN_SEND_CONFIRE:
			    		checkSendMessage(msg);
		    		break;
	    	}
	    }
	    

	    
		/**
		 * Re-syncs flags before registering as a download listener. isAppStarting, set in onStop,
		 * lets checkStateChange do its work only after a stop.
		 */
		public void onStart() {
		
			if(lists!=null){
				checkStateChange();
				isAppStarting = false;
			}
			
			DownLoadTasKManager.getInstance().addCallBackListener(this);
			super.onStart();
		}

	    
		
		/**
		 * Unlike checkAppState, changes only items still at flag 0 and records any change in
		 * isChangeState. Returns at once for an empty list or when isAppStarting is false.
		 */
		public final void checkStateChange(){

			if(lists==null||lists.size()<=0){
				return ;
			}
			if(!isAppStarting){

				return;
			}

	
			DownLoadTasKManager dltManager = DownLoadTasKManager.getInstance();

			for(AppRecommend appItem:lists){
		    	//循环任务列表，
		    	List<DownLoad> list = dltManager.getAppointList("all");
		    	if(list!=null){
		    		for(DownLoad downlaodItem:list){
		    			//循环下载队列，如果该任务在队列中的话，设置成downing状态
		    			if(appItem.getProduct_id().equals(downlaodItem.getIdentification())){
		    				if(appItem.getFlag()!=1&&appItem.getFlag()!=2){
		    					isChangeState = true;
		    					appItem.setFlag(1);
							}
		    			}
		    		}
		    	}
				//创建ResManager，
		    	//循环rManager，如果存在的话，设置加载状态
		    	try{
		    		ResourcesManager rManager = ResourcesManager.getInstance(getActivity().getApplicationContext(),"test123",fBean.getUid());
					if(rManager!=null&&rManager.hasResID(appItem.getProduct_id())&&appItem.getFlag()!=1&&appItem.getFlag()!=2){
						isChangeState = true;
						appItem.setFlag(2);
					}
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}

			}
			
		}
		
		


	    
		
		@Override
		public void dealCustomMessage(Message msg) {
			// arg1 DOWN_CONFIRM (333) marks button presses; other custom messages are ignored.
			if(msg.arg1==DOWN_CONFIRM){
				buttonManager(msg);
			}
		}


		
			@Override
			public void onStop() {
				isAppStarting = true;
				
				super.onStop();
			}
		@Override
		public void completeDownload(int pos, final DownLoad downLoad) {
			// Posting runs the grid update on the fragment handler's thread rather than the
			// caller's.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					dealDownloadCompleted(downLoad);
					
				}
			});
			

		
		}
		@Override
		public void downLoading(DownLoad downLoad, int pos) {
			

		}
		@Override
		public void onPriorDownload(DownLoad downLoad) {
			

		}
		@Override
		public void downloaderr(String msg, DownLoad downLoad) {
			

		}
		@Override
		public void downloadPause() {
			

		}
		@Override
		public void downloadProgressUpdate() {
			

		}


		/**
		 * Errors arrive on the fragment's handler as arg1 2, arg2 0, what 0, and completion as
		 * arg1 2, arg2 1, what 1. The first call creates and starts bContent; later calls cancel
		 * the running load, reload with new messages and restart.
		 */
		public void initContent(){
			if(getActivity()==null){
				// With no activity, resets isScollLoaidng and loads nothing.
				isScollLoaidng = false;
				return;
			}
			HttpAgent httpAgent = getHttpAgent();
			Message errMessage = Message.obtain();
			errMessage.arg1 = 2;
			errMessage.arg2 = 0;
			errMessage.what = 0;
			Message compleMessage = Message.obtain();
			compleMessage.arg1 = 2;
			compleMessage.arg2 = 1;
			compleMessage.what = 1;
			if(bContent == null){
				bContent = new BaseContent<List<? extends AppRecommend>>(httpAgent, handler, errMessage,compleMessage, new ParserHelper<List<? extends AppRecommend>>(){
					public List<? extends AppRecommend> parser(InputStream is) {
						return ParserManager.parserRecommend(is);
					}}
				);
				bContent.start();
			}else{
				bContent.cancle();
				bContent.reLoad(httpAgent, errMessage, compleMessage);
				bContent.start();
			}
		}
		public int getLocation() {
			return location;
		}

	
	
}
