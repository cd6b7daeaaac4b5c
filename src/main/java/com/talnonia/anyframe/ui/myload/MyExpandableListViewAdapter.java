/*
 * Backs an expandable list of downloaded courses grouped by category. Each group header shows the
 * category name and a delete control, and each group has exactly one child: a GridView fed by a
 * new LoadCourseAdapter over that group's beans. initData must supply both lists before the list
 * is shown, because getGroupCount reads groupNameList. A grid tap acts on the bean's load state:
 * it resumes a paused download, pauses a running one and saves its progress, unzips an archive, or
 * opens finished content by pro_type. The Cocos2d case goes through the handler. A group delete
 * asks for confirmation, then removes files, database rows and listLoad entries before calling the
 * refresh listener.
 */
package com.talnonia.anyframe.ui.myload;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.talnonia.anyframe.ActivityStaticValue;
import com.talnonia.anyframe.BaseActivity;
import com.talnonia.anyframe.BaseLoadActivity;
import com.talnonia.anyframe.db.LoadCourseDB;
import com.talnonia.anyframe.dbbean.LoadCourseBean;
import com.talnonia.anyframe.ui.main.MainActivity;
import com.talnonia.anyframe.util.AntUnCompressZip;
import com.talnonia.anyframe.util.FileUtil;
import com.talnonia.anyframe.util.StringUtil;
import com.ixvetec.wawalooo.android.phone.R;

import java.io.File;
import java.util.List;

public class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
	/**
	 * Request code passed to every startActivityForResult call made from this adapter.
	 */
	public static final int REQUESTCODE=4321;
	private List<List<LoadCourseBean>> childCourse ;
	/**
	 * Message what value that makes handler open Cocos2dActivity for a bean.
	 */
	private static final int HandlerWhat_PlayCocos2d=1;
    private MainActivity ac;
    private OnDelChildCourseListener onDelListener;
    private List<String> groupNameList;
    private OnRefreshAllListListener onRefreshListener;
    
	/**
	 * One delete listener instance is shared by all group headers; it reads the group index from
	 * the tag of the clicked view.
	 */
	public MyExpandableListViewAdapter(MainActivity ac,OnRefreshAllListListener onRefreshListener) {
		this.ac = ac;
		onDelListener=new OnDelChildCourseListener();
		this.onRefreshListener=onRefreshListener;
	}

	/**
	 * Both lists are held by reference and must line up: groupNameList.get(i) names the beans in
	 * childCourse.get(i).
	 */
	public void initData(List<String> groupNameList,List<List<LoadCourseBean>> childCourse) {
		this.groupNameList = groupNameList;
		this.childCourse=childCourse;
	}

	@Override
	public int getGroupCount() {
		return groupNameList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// 每组只有一个子项，即显示整组课程的网格
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupNameList.get(groupPosition);
	}

	/**
	 * With a single child per group, childPosition is 0 in practice, so this returns the group's
	 * first bean rather than the grid.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childCourse.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder ;
		View view0 = convertView;
		if (view0 == null) {
			view0 = ac.getLayoutInflater().inflate(
					R.layout.layout_expend_group, null);
			groupHolder = new GroupHolder();
			groupHolder.txtv_group_lable = (TextView) view0
					.findViewById(R.id.txtv_group_lable);
			groupHolder.txtv_delThisKind=(TextView) view0
					.findViewById(R.id.txtv_delThisKind);
			// The listener is attached only when the header is inflated; the tag set below is
			// refreshed on every bind, so a recycled header deletes the group it currently shows.
			groupHolder.txtv_delThisKind.setOnClickListener(onDelListener);
			view0.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) view0.getTag();
		}
		if(groupNameList.size()>0){
		groupHolder.txtv_group_lable.setText(groupNameList.get(groupPosition));
		groupHolder.txtv_delThisKind.setTag(groupPosition);
		}
		else{
			// With an empty groupNameList, a bare untagged View is returned instead of the
			// inflated header.
			view0=new View(ac);
		}
		return view0;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		 ViewHolder viewholder;
		 View view0 = convertView;
		if (view0 == null) {
			viewholder = new ViewHolder();
			view0 = ac.getLayoutInflater().inflate(
					R.layout.expand_hitem_child, null);
			viewholder.gridv_myload = (GridView) view0
					.findViewById(R.id.gridv_myload);
			view0.setTag(viewholder);
			
		} else {
			viewholder = (ViewHolder) view0.getTag();
		}
		// A new adapter is built on every child bind, and each one triggers ac.resetLoadHandler
		// through its constructor.
		final LoadCourseAdapter adapter = new LoadCourseAdapter(ac,childCourse.get(groupPosition));
		 viewholder.gridv_myload.setAdapter(adapter);
		 // Minimum height grows by 100 px per started row of four: 4 courses give (4/4+1)*100 =
		 // 200, and 9 courses give (9/4+1)*100 = 300.
		 viewholder.gridv_myload.setMinimumHeight((childCourse.get(groupPosition).size()/4+1)*100);
		 // The listener is replaced on each bind and captures this bind's adapter, so taps resolve
		 // against the current group's beans.
		 viewholder.gridv_myload.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> gridview, View view,
						int i, long id) {
					  // Taps that ac.isFastClick reports as too quick are ignored.
					  if(!ac.isFastClick()){
						  // 网格倒序显示，按倒序取出对应的课程
						  LoadCourseBean beanlist=ac.getItem(adapter.getItem(adapter.getCount()-i-1).getProduct_id());
							// The grid is reversed, so tap i maps to index count-i-1; with 6
							// beans, tap 0 uses index 5. The activity's bean for that product id
							// is preferred, so state changes land on that instance, and the grid's
							// bean is used only when the activity returns null.
							LoadCourseBean bean=null;
							   if(beanlist==null){
								   bean=adapter.getItem(adapter.getCount()-i-1);
							   }
							   else{
								   bean=beanlist;
							   }
							
					    	switch(bean.getLoadState()){
					    	/*
					    	 * 加载状态 0暂停 1 正常加载中  2 zip文档，点击解压；3完成
					    	 */
					    	case 0:
					    		// The state is set to 1 and the grid redrawn before resuming, so
					    		// the cell switches to the progress ring at once.
					    		bean.setLoadState(1);
					    		adapter.notifyDataSetChanged();
					    		// An empty path is refilled from the stored database record before
					    		// resum, because resuming needs the file location.
					    		if(StringUtil.isEmpty(bean.getPath())){
					    			LoadCourseDB db=LoadCourseDB.getInstance(ac);
						    		LoadCourseBean dbbean=db.getOneRecord(bean.getProduct_id());
						    		if(dbbean!=null){
						    		   bean.setPath(dbbean.getPath());
						    		}
					    		}
					    		
					    		bean.resum(ac.getApplicationContext());
					    		break;
					    	case 1:
					    		

					    		bean.pauseLoad(ac.getApplicationContext());
					    		bean.setLoadState(0);
					    		adapter.notifyDataSetChanged();
					    		//暂停时记录下载进度到数据库
					    		if(bean.getFileSize()>0){
					    			LoadCourseDB db=LoadCourseDB.getInstance(ac);
					    			int loadPro=(int) (bean.getLoadedBytes()*100.0/bean.getFileSize());
					    			db.upLoadSucc(bean.getProduct_id(),0,loadPro,bean.getLoadedBytes(),bean.getFileSize());
					    			db.close();
					    		}
					    		break;
					    	case 3:
					    		// Finished content is opened by pro_type; any type other than the
					    		// four checked does nothing.
					    		String pro_type1=bean.getPro_type();
								if(pro_type1.equals("courseware")
										||pro_type1.equals("books")){
									// Courseware and books go through handler, which resolves the
									// extracted path and starts Cocos2dActivity.
									Message mess=new Message();
									mess.obj=bean;
									mess.what=HandlerWhat_PlayCocos2d;
									handler.sendMessage(mess);
									return ;
					    	}
								
								if (pro_type1
										.equals("video")) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									Uri uri = Uri.parse("file://"
											+ ActivityStaticValue.ALBUM_PATH_COURSE
											+ bean.getFileName());
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setDataAndType(uri,
											"video/*");
									ac.startActivityForResult(intent, REQUESTCODE);
									return ;
								}
								if (pro_type1
										.equals("music")) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									Uri uri = Uri.fromFile(new File(
											ActivityStaticValue.ALBUM_PATH_COURSE
													+ bean.getFileName()));
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("oneshot", 0);
									intent.putExtra("configchange", 0);
									intent.setDataAndType(uri, "audio/*");
									ac.startActivityForResult(intent, REQUESTCODE);
									return;
								}
								if (pro_type1
										.equals("software")) {
									File file=new File(ActivityStaticValue.ALBUM_PATH_COURSE+bean.getFileName());
									// Only a file whose path ends in .apk, checked
									// case-insensitively, is handed to the package installer;
									// other software files are ignored.
									if (file.getAbsolutePath().toLowerCase().endsWith(".apk")) {
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.setDataAndType(Uri.fromFile(file),
												"application/vnd.android.package-archive");
										ac.startActivity(intent);
									}
									return;
								}
					    		break;
					    	// Only courseware and books are unzipped. When the bean has a
					    	// MyHandler, a message with what 3 and the bean is sent to it;
					    	// otherwise the zip is extracted here.
					    	case 2://解压
					    		String pro_type=bean.getPro_type();
								if (pro_type.equals("courseware")
										||pro_type.equals("books")) {
									
									if(bean.getMhandler()!=null){
										Message messupzip=new Message();
										messupzip.what=3;
										messupzip.obj=bean;
										bean.getMhandler().sendMessage(messupzip);
									}
									else{
										String fileName=bean.getFileName();
										String zipfile=ActivityStaticValue.ALBUM_PATH_COURSE + fileName;
										// The extraction target is the zip path without its
										// extension plus /temp, e.g. abc.zip extracts into
										// abc/temp inside the course folder.
										String disFilename=zipfile.substring(0, zipfile.lastIndexOf("."));
										disFilename+=File.separator+"temp";
										final LoadCourseBean bean1=bean;
										//解压文件
										AntUnCompressZip.readByZipInputStream(zipfile, disFilename, new AntUnCompressZip.UpZipListener() {		
											@Override
											public void upzipSucc() {
												// On success the bean becomes state 3, the database
												// row is set to state 3 with 100 percent, and the
												// red dot is shown.
												bean1.setLoadState(3);
												LoadCourseDB db=LoadCourseDB.getInstance(ac);
												db.upLoadData(bean1.getProduct_id(),3,100);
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
					    }
					}	
			 });
		return view0;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * On "是", each bean in the group is removed from BaseLoadActivity.listLoad, its file and
	 * extracted folder are deleted, and its row is removed. One database instance is shared across
	 * the loop and closed after it, then both this list and all other lists are refreshed.
	 */
	private void askDelLoadCourse(String info,final List<LoadCourseBean> list){
		AlertDialog.Builder ab = new AlertDialog.Builder(ac);// 提示窗口
		ab.setTitle("友情提示");
		ab.setMessage(info);
		ab.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LoadCourseDB db=LoadCourseDB.getInstance(ac);
				LoadCourseBean bean=null;
				int n=list.size();
				for(int i=0;i<n;i++){
					bean=list.get(i);
					BaseLoadActivity.listLoad.remove(bean);
					delFile(ActivityStaticValue.ALBUM_PATH_COURSE+bean.getFileName(),bean.getProduct_id(), db);
				}
				db.close();
				notifyDataSetChanged();
				onRefreshListener.refreshAllList();
			}
		});

		// Choosing "否" only closes the dialog and changes nothing.
		ab.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ab.create().show();
	    
	}
	
	/*
	 * 删除下载的文件及其解压目录
	 */
	private void delFile(String filepath,String product_id,LoadCourseDB db){
	    	// The extracted folder is the file path cut at its last dot, e.g. /x/abc.zip gives
	    	// /x/abc.
	    	String destDir=filepath.substring(0,
	    				filepath.lastIndexOf("."));
	    	
	    	File fileBg=new File(filepath);
	        if(fileBg.exists()){
	        	fileBg.delete();
	        }
	    	
	    	File fd=new File(destDir);
	    		// deleteDirectory is called whether or not the folder exists, and the database row
	    		// is removed afterwards.
	    		FileUtil.deleteDirectory(destDir);
	    	db.deleteLoadItem(product_id);
	}
	
	class GroupHolder {
		public TextView txtv_group_lable;
		public TextView txtv_delThisKind;
	}

	class ViewHolder {
		GridView gridv_myload;
	}

	/*
	 * 删除选中的子分类
	 */
	private class OnDelChildCourseListener implements View.OnClickListener{
		public OnDelChildCourseListener(){
			
		}
		@Override
		public void onClick(View v) {
			// The tag holds the group index set in getGroupView.
			int tagIndex=Integer.parseInt(v.getTag().toString());
			final List<LoadCourseBean> list =childCourse.get(tagIndex);
			// The prompt is followed by the group's course names separated by commas with no
			// trailing comma, e.g. names A and B append "A,B".
			StringBuffer sbs=new StringBuffer("您确定要删除");
			LoadCourseBean bean;
			int n=list.size();
			 for(int i=0;i<n;i++){
				 bean=list.get(i);
				sbs.append(bean.getName());
				if(i<(n-1)){
					sbs.append(",");
				}
			}
			askDelLoadCourse(sbs.toString(), list);
		}
	}

	
	/**
	 * Implemented by the creator of this adapter to reload every list after a group is deleted.
	 */
	public interface OnRefreshAllListListener {
		void refreshAllList();
	}

	
	/**
	 * Only HandlerWhat_PlayCocos2d is handled. ac.getZipRealPath receives the zip path and its
	 * extension-less folder, and its result is passed to Cocos2dActivity as the "param" extra.
	 */
	public Handler handler=new Handler(){
	    
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case HandlerWhat_PlayCocos2d:
				LoadCourseBean bean=(LoadCourseBean)msg.obj;
				String filename=bean.getFileName();
				String disFilename=filename.substring(0,filename.lastIndexOf("."));
				String param=ac.getZipRealPath(ActivityStaticValue.ALBUM_PATH_COURSE+filename, ActivityStaticValue.ALBUM_PATH_COURSE+disFilename);
				
				Intent intent=new Intent(ac,Cocos2dActivity.class);
				Bundle bundle=new Bundle();	
				bundle.putString("param", param);
				intent.putExtras(bundle);
				ac.startActivityForResult(intent, REQUESTCODE);
				break;
			}
		}
	};
}
