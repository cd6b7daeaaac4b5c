/*
 * Keeps a process-wide registry of download tasks grouped by type, with an "all" list holding
 * every task, and caps active downloads at TASK_NUM through downloadCount. Adding, removing,
 * pausing or resuming updates the lists and count under lockObj, then calls startTask or
 * pauseTask, which walk a copy of "all" in insertion order to start new tasks, resume paused ones
 * or pause extras until the count reaches the cap. findExistTask rebuilds tasks from .temp files
 * read by DownLoadHelper.readSaveMessage2, and existDownload tells every task to quit and resets
 * the shared state.
 */
package com.ixvetec.wawalooo.android.phone.download;

import android.content.Context;

import com.ixvetec.wawalooo.android.phone.common.PlayerManager;
import com.ixvetec.wawalooo.android.phone.download.listener.DownLoadTasktListener;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownLoadTasKManager {
	private static DownLoadTasKManager dtManager = null;
	/**
	 * Type to task list; "all" also holds each task added under any other type, so its size is the
	 * total.
	 */
	private static Map<String,List<DownLoad>> datasMap;
	private static DownLoadTasktListener  callbackDatas = null;
	private static Object lockObj = new Object();
	private static final int TASK_NUM = 3;
	/**
	 * Tasks counted as downloading; changed only under lockObj and compared with TASK_NUM to
	 * decide starting or pausing.
	 */
	private volatile int downloadCount = 0;
	private DownNumChangerListener mNumClistener;
	/**
	 * The update task lives outside the lists, so it neither counts toward the cap nor appears in
	 * "all".
	 */
	private static DownLoad   updateDownload;
	
	public interface DownNumChangerListener{
		void onNumChanagerListener(int count);
	}

	public static DownLoadTasKManager getInstance(){
		if(dtManager==null){
			synchronized (lockObj) {
				// Map and instance are created together under the lock.
				datasMap = new HashMap<String,List<DownLoad>>();
				dtManager = new DownLoadTasKManager();
			}
		}
		return dtManager;
	}
	
	public int getCounts(){
		// Counts every entry in "all", whatever its state.
		if(datasMap!=null&&datasMap.get(getType(0))!=null){			
			return datasMap.get(getType(0)).size();
		}else{
			return 0;
		}
	}
	
	public void setmNumCListener(DownNumChangerListener mNumClistener) {
		this.mNumClistener = mNumClistener;
	}
	
	public void findExistTask(Context context,String uid){					//查找工作状态前台  + 后台  正在下载的任务
		try{
			// The Address is per uid, so only that user's temp folder is scanned; creating the
			// helper also creates that user's folders.
			PlayerManager.Address address = PlayerManager.Address.copyOf(uid);
		    DownLoadHelper fileManager = new DownLoadHelper(address);
			File file = new File(address.getTemp_path());
			File[] fs = file.listFiles();
			if(fs!=null){
				for (int i = 0; i < fs.length; i++) {
					if (fs[i].isFile()) {
						// Only .temp files describe tasks; .record progress files in the same
						// folder are skipped.
						boolean flag = fs[i].getName().endsWith(".temp");
						if(flag){
							AppRecommend appRecommend = fileManager.readSaveMessage2(fs[i]);
							if(appRecommend!=null){
									DownLoad downLoad = new DownLoad(context, appRecommend, null,address,false,uid);
									if(appRecommend.isUpdate()){
										updateDownload  = downLoad;
									}else{
										addTast(downLoad,appRecommend.getType());
									}
							}
						}
				 	}
				}
			 }
		}catch(Exception e){
			// An exception from any file ends the scan, leaving later files unread.
			e.printStackTrace();
		}
	}
	
	public void addTast(DownLoad download,String type){
		addTast(download, type, 0);
	}
	
	@Deprecated
	public DownLoad getAppointDownLoad(String identification){
		return null;
	}
	
	public  List<DownLoad> getAppointList(String type){
		 List<DownLoad> des = null;
		synchronized (lockObj) {
			 // A copy made under the lock lets callers iterate while other threads change the
			 // list; the result is null when the type has no tasks, never an empty list.
			 List<DownLoad> source = datasMap.get(type);
			 if(source!=null&&source.size()>0){
				 des = new ArrayList<DownLoad>(source.size());
				 for (DownLoad item : source) {
					 des.add(item);
				}
				 return des;
			 }
			}
		return des;
	 }
	
	/**
	 * Maps a tab index to a type; values outside 0 to 5 give null, which finds no list.
	 */
	private String getType(int throwId){
		String type = null;
		switch (throwId) {
		case 0:
			  type = "all";
			break;
		case 1:
			  type = "courseware";
			break;
		case 2:
			  type = "books";
			break;
		case 3:
			  type = "video";
			break;
		case 4:
			  type = "music";
			break;
		case 5:
			  type = "software";
			break;
		}
		return type;
	}

	public   List<DownLoad> getAppointList(int throwId){
		String type = getType(throwId);
		return getAppointList(type);
	 }
	
	
	public void removeTask(DownLoad dowLoad,String type){
		removeTask(dowLoad, type, 0);
	}
	
	
	private void removeTask(DownLoad dowLoad,String type,int i){
		synchronized (lockObj) {														//在不是在主界面中执行删除操作 这时,在后台线程中的删除可能存在问题 需要注意!!!
		   boolean isExits  = false;
			 int total = 0;
			 List<DownLoad> source = datasMap.get("all");
			 	// Membership is checked before removal, since the count may drop only for a task
			 	// that was listed and active.
			 	isExits = source!=null&&source.contains(dowLoad);
				if(source!=null){
					if(!"all".equals(type)){
						List<DownLoad> all_source = datasMap.get(type);
						if(all_source!=null) all_source.remove(dowLoad);
					}
					source.remove(dowLoad);
					total = source.size();
					// A task with its flag set and not paused held a slot; freeing it lets
					// startTask fill the slot from remaining tasks.
					if(dowLoad.getFlag()&&!dowLoad.getPause()&&isExits){
						 downloadCount--;
					}
				}
				 if(downloadCount<TASK_NUM){
					 startTask(null);
				 }
				 if(mNumClistener!=null){
				    // Reports the size of "all" (0 when missing), not the type's list.
				    mNumClistener.onNumChanagerListener(total);
				 }
			}
	}
	
	public int getAppointDatasSize(String type,int i){
		 List<DownLoad> source = datasMap.get(type);
		 // -1 means no list exists for the type, unlike 0 for an emptied one; read without the
		 // lock.
		 return source!=null?source.size():-1;
	 } 
	
	private void addTast(DownLoad download, String type, int i) {
		synchronized (lockObj) {
		  List<DownLoad> source = datasMap.get(type);
		  int total = 0;
			if(source==null){
					  source = new ArrayList<DownLoad>();
					datasMap.put(type, source); 
				}
				// contains uses equals, so adding the same task twice leaves one entry.
				if(!source.contains(download)){
					source.add(download);
				}
			  total = source.size();
				if(!"all".equals(type)){
					List<DownLoad> all_source = datasMap.get("all");
					if(all_source==null){
						  all_source = new ArrayList<DownLoad>();
						datasMap.put("all", all_source); 
					}
					if(!all_source.contains(download)){
						all_source.add(download);
					}
					// The listener gets the total of all tasks; for type "all" that is the same
					// list.
					total = all_source.size();
				}
				if(mNumClistener!=null){
				     mNumClistener.onNumChanagerListener(total);
				}
			 startTask(null);
			}
	}
	
	public static DownLoadTasktListener getCallBackListener(){
		return callbackDatas;
	}
	
	public void addCallBackListener(DownLoadTasktListener alListener){
		// Stored in a static field, so it is shared by all instances until clear.
		this.callbackDatas = alListener;
	}
	
	private void startTask(DownLoad downLoad){
		List<DownLoad> all_source = getAppointList("all");
		// With null it always scans; with a specific task it scans only when more than TASK_NUM
		// exist. Callers already hold lockObj, and getAppointList takes it again, which Java
		// monitors allow.
		if(all_source!=null&&(all_source.size()>TASK_NUM||downLoad==null)){					 			//只允许3个 数据同时下载 尽量保证影响 
		       Iterator<DownLoad> temp   = all_source.iterator();
		       while(temp.hasNext()){
		    	   DownLoad item = temp.next();
		    	   if(downloadCount<TASK_NUM){
		    		   // Starts never-started tasks whose flag is unset; e.g. five new tasks and
		    		   // count 0 start the first three, then the loop returns at the cap.
		    		   if(item.getState()==Thread.State.NEW&&!item.getFlag()){
		    			       item.start();
		    			       downloadCount ++;
		    		       }
		    	   }else{
		    		   return;
		    	   }
		    	   if(downloadCount<TASK_NUM){
		    		   // Resumes paused tasks in list order, skipping the one just paused so it is
		    		   // not immediately resumed.
		    		   if(item.getPause()&&!item.equals(downLoad)){
		    			   item.setPause(false);
			    		   downloadCount ++;
		    		   }
		    	   }else{
		    		   return;
		    	   }
		       } 
		}
	}
	
	public void pauseOrloading(DownLoad download,boolean pause){
		synchronized (lockObj) {
				if(pause){
					// The count moves by one without checking the task's state, so callers must
					// pass a real transition.
					downloadCount--;
				}else{
					downloadCount++;
				}
				download.setPause(pause);
				// Below the cap the freed slot is filled from other tasks; above it, others are
				// paused until the count is back at TASK_NUM.
				if(downloadCount<TASK_NUM){
					startTask(download);
				}else if(downloadCount>TASK_NUM){
					pauseTask(download);
				}
		}
	}
												 
	private void pauseTask(DownLoad download){
		List<DownLoad> all_source = getAppointList("all");
		if(all_source!=null){
		       Iterator<DownLoad> temp   = all_source.iterator();
		       while(temp.hasNext()){
		    	   DownLoad item = temp.next();
		    	   if(downloadCount>DownLoadTasKManager.TASK_NUM){
		    		   // Pauses only active tasks other than the one just resumed; e.g. count 4
		    		   // pauses the first other active task and stops at 3.
		    		   if(item.getFlag()&&!item.getPause()&&!item.equals(download)){
		    			       item.setPause(true);
	    			           downloadCount--;
		    		   }
		    	   }else{
		    		   return;
		    	   }
		       } 
		}
	}
	
	public  void setUpdateDownLoadTask(DownLoad updateDownload) {
		DownLoadTasKManager.updateDownload = updateDownload;
	}
	
	public  DownLoad getUpdateDownLoadTask() {
		return DownLoadTasKManager.updateDownload;
	}
	
	private static void clear(){
		if(datasMap!=null){
			datasMap.clear();
		}
		callbackDatas = null;
		updateDownload = null;
		dtManager  = null;
		// A fresh lock and nulled singleton make the next getInstance build a new manager and map.
		lockObj = new Object();
	}

    public boolean isExits(String type,String id){						//检测该数据是不是已经存在在下载列表中了 
    	boolean flag = false;
    	if(id!=null&&!"".equals(id)){
    	    List<DownLoad> source = getAppointList("all");
    	    if(source!=null){
		    	synchronized (lockObj) {
				    	Iterator<DownLoad> data = source.iterator();
				    	while(data.hasNext()){
				    		DownLoad item = data.next();
				    		// Matches id against each task's identification in a copy of "all"; a
				    		// null or empty id gives false.
				    		if(id.equals(item.getIdentification())){
				    			flag = true;
				    			break;
				    		}
				    	}
    			}
    	    }
    	}
    	return flag;
		}
	
    public void existDownload(){
    	List<DownLoad> all_source = getAppointList("all");
 		if(all_source!=null){
 		       for (DownLoad load : all_source) {
 		    	   // Every task is told to quit before clear drops the manager's references to
 		    	   // them.
 		    	   load.setQuit(true);
			}
 		}
    	
    		clear();
    }

    public   void deleteDownload(DownLoad download,int threeId){
    	synchronized (lockObj) {
    		// threeId is a tab index turned into a type by getType; the task is marked deleted
    		// only after leaving the lists.
    		removeTask(download,getType(threeId),0);
    		}
    		download.setDelete(true);
    }
}
