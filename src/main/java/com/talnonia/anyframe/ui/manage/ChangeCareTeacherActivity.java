/*
 * Lets the user pick a teacher to follow from a paged grid of teachers at the kindergarten stored
 * in userBeanCache. The first page loads on the first window focus. Pull-to-refresh restarts at
 * page 0, and load-more advances pageIndex only while the previous page returned entries. Tapping
 * a cell records the selection, and save passes its id and screen name to updateUserCareTeacher,
 * which closes the screen on success.
 */
package com.talnonia.anyframe.ui.manage;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.talnonia.anyframe.control.pulltorefresh.PullToRefreshLayout;
import com.talnonia.anyframe.http.AsynRequestParam;
import com.talnonia.anyframe.http.AsyncHttpClientListener;
import com.talnonia.anyframe.http.MyAsyncHttpClient;
import com.umeng.analytics.MobclickAgent;
import com.ixvetec.wawalooo.android.phone.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改关注老师页面
 * 	
 */
public class ChangeCareTeacherActivity extends BaseUserInfoActivity implements View.OnClickListener{
	
	private TextView txtv_cancel;
	
	private TextView txtv_save;
	
	private GridView gridv_teacher;
	
	private TeacherAdapter adapterTeacher;
	
	private PullToRefreshLayout refresh_view;
	
	/**
	 * Page number sent with each request, starting at 0. It is rolled back by one when a load-more
	 * fails.
	 */
	private int pageIndex;
	
	/**
	 * True when the last response held at least one teacher; gates load-more.
	 */
	private boolean isHaveData;
	
	/**
	 * Null until a cell is tapped, and save refuses to proceed while it is null.
	 */
	private TeacherBean currSelTeacher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName="ChangeCareTeacherActivity";
		setContentView(R.layout.activity_changecareteacher);
		initView();
	}
	
	@Override
	protected void initView() {
		txtv_cancel=(TextView) findViewById(R.id.txtv_cancel);
		txtv_cancel.setOnClickListener(this);
		txtv_save=(TextView) findViewById(R.id.txtv_save);
		txtv_save.setOnClickListener(this);
		
		refresh_view=(PullToRefreshLayout) findViewById(R.id.refresh_view);
		gridv_teacher=(GridView) findViewById(R.id.gridv_teacher);
		gridv_teacher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> av, View v, int i, long l) {
				currSelTeacher=adapterTeacher.getItem(i);
				// The reset runs before the new mark is set, so the tapped item's flag is not
				// cleared by it.
				adapterTeacher.resetSelTeacher();
				currSelTeacher.setSeled(true);
				adapterTeacher.notifyDataSetChanged();
			}
		});
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pageIndex=0;
				getTeacher();
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if(isHaveData){
					pageIndex++;
					getTeacher();
				}else{
					// With no more data, no request is made and both spinners are stopped at once.
					refresh_view.refreshFinish(0);
					refresh_view.loadmoreFinish(0);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtv_cancel:
			finish();
			hiddenKeyboard();
			break;
		case R.id.txtv_save:
			if(currSelTeacher==null)
				ToastInfoShort("请选择你要关注的老师！");
			else
				updateUserCareTeacher(ChangeCareTeacherActivity.this,currSelTeacher.getTeacher_id(),currSelTeacher.getScreen_name());
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// isFirstIn comes from the base class, so the list is fetched once, on the first focus,
		// rather than in onCreate.
		if(isFirstIn){
			getTeacher();
			isFirstIn=false;
		}
	}
	
	/**
	 * 获取老师信息
	 */
	private void getTeacher(){
		if(adapterTeacher==null){
			adapterTeacher=new TeacherAdapter(this);
		}
		AsynRequestParam asyPrarams=new AsynRequestParam(this);
		asyPrarams.add("kindergarten", userBeanCache.getKindergartenId(this));
		// Fixed page size of 20; for example, after two load-mores the page field is "2".
		asyPrarams.add("each_pn", "20");
		asyPrarams.add("page", String.valueOf(pageIndex));
		MyAsyncHttpClient http=new MyAsyncHttpClient();
		http.httpPost(new AsyncHttpClientListener() {
			
			@Override
			public void onToastInfo(String errinfo) {
				ToastInfoShort(errinfo);
				refresh_view.refreshFinish(0);
				refresh_view.loadmoreFinish(0);
			}
			
			@Override
			public void onSuccess(String jsono) {
				refresh_view.refreshFinish(0);
				refresh_view.loadmoreFinish(0);
				// Page 0 clears the adapter first, so a refresh replaces the list instead of
				// appending to it.
				if(pageIndex==0){
					adapterTeacher.clearALl();
				}
				try {
					JSONArray jsona=new JSONArray(jsono);
					int len=jsona.length();
					// Only an empty array ends paging; a short page of fewer than 20 still leaves
					// load-more enabled.
					if(len>0){
						for(int i=0;i<len;i++){
							TeacherBean t=new TeacherBean();
							JSONObject jsoni=jsona.getJSONObject(i);
							t.setHead_portrait_path(jsoni.getString("head_portrait_path"));
							t.setScreen_name(jsoni.getString("screen_name"));
							t.setTeacher_id(jsoni.getString("teacher_id"));
							adapterTeacher.addItem(t);
						}
						isHaveData=true;
					}else{
						isHaveData=false;
					}
				} catch (JSONException e) {}
				if(gridv_teacher.getAdapter()==null){
					gridv_teacher.setAdapter(adapterTeacher);
				}else{
					adapterTeacher.notifyDataSetChanged();
				}
				// The list stays hidden until the first response succeeds.
				refresh_view.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onFailure(String data) {
				refresh_view.refreshFinish(0);
				refresh_view.loadmoreFinish(0);
				// Stepping back means the next load-more re-requests the same page; page 0 never
				// goes negative.
				if(pageIndex>0){
					pageIndex--;
				}
				ToastInfoShort(data);
			}
		}, "http://admin.service.example/api/get_teachers", asyPrarams.params, this);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Page analytics are keyed by mPageName, set in onCreate.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
