/*
 * Shows a grid of related apps, with the label chosen by comparing application_type with
 * Constant.TYPES[0]. The request comes from getHttpAgent, and the inherited DownloadFragment sends
 * replies to loadData. arg2 1 goes to loadDataSuccess, and arg2 0 shows the text in obj as a
 * toast. loadDataSuccess adds each page to the list the adapter already holds and flags apps
 * against download tasks and ResourcesManager. It then builds the adapter on page 1 or refreshes
 * it, and advances fBean's page. Scrolling to the last cell calls initContent for the next page,
 * and isScollLoaidng blocks overlapping loads until loadData clears it.
 */
package com.ixvetec.wawalooo.android.phone.appdetail;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.appdetail.adapter.HomologousSeriesAdapter;
import com.ixvetec.wawalooo.android.phone.common.DownloadFragment;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.common.PromptLoadingUtil;
import com.ixvetec.wawalooo.android.phone.download.DownLoad;
import com.ixvetec.wawalooo.android.phone.download.DownLoadTasKManager;
import com.ixvetec.wawalooo.android.phone.download.listener.DownLoadTasktListener;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.util.Constant;
import com.ixvetec.wawalooo.android.phone.util.ResourcesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * <br>
 * 类描述: APP其它相关信息<br>
 */
public class HomolousSeriesFragment extends DownloadFragment {
	private ImageView iv_title;
	private HomologousSeriesAdapter adapter;
	private String application_type;
	
	public HomolousSeriesFragment(){}
	/**
	 * onCreateView calls equals on application_type, so the fragment has to be built with this
	 * constructor and a non-null type.
	 */
	public HomolousSeriesFragment(FragmentBean fBean,String application_type) {
		super(fBean);
		this.application_type=application_type;
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		init();
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 初始化Fragment
		View view = inflater
				.inflate(R.layout.homolo_fragment, container, false);
		mRelativeLoading=(LinearLayout) view.findViewById(R.id.ll_popup);
		// 初始化布局文件
		iv_title=(ImageView)view.findViewById(R.id.iv_label_same);
		if (application_type.equals(Constant.TYPES[0])) {
			iv_title.setBackgroundResource(R.drawable.label_homologousseries);
		} else {
			iv_title.setBackgroundResource(R.drawable.label_similar);
		}
		main_gv = (GridView) view.findViewById(R.id.app_detail_same_ll_gv);
		// The loading view shows from creation until loadData is called for the first reply.
		PromptLoadingUtil.showLoading(mRelativeLoading);
		setScrollListener();
		return view;
	}
	private void init() {
		
		if(getActivity()==null){
			return;
		}
	}
	public void getBondingData(Message msg){
		
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	/**
	 * <br>功能详细描述:设置GridView的滚动和点击监听器
	 */
	public void setScrollListener() {
		main_gv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(getActivity()==null){
					return;
				}
				switch (scrollState) {
				// 当GridView停止滚动的时候并且最后一项数据可见的时候
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:			
						int positon = view.getLastVisiblePosition();
						int totalcount = adapter.getCount();
						// For example, with 12 cells a load starts only when cell 11 is the last
						// one visible once scrolling stops.
						if (positon == totalcount - 1) {
							// The lock is the listener object, and the check and set happen
							// together, so a second idle event is ignored until loadData clears
							// the flag.
							synchronized (this) {
								if (isScollLoaidng) {
									return;
								} else {
									isScollLoaidng = true;
								}
							}
							// 开始加载数据刷新数据信息
							PromptLoadingUtil.showLoading(mRelativeLoading);
							initContent();
						}
						
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		main_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Message msg = new Message();
				msg.arg1 = 6;
				// The product id is parsed as an int for arg2, so it has to be decimal text or
				// parseInt throws NumberFormatException. arg1 6 is passed to goAppDetail with it.
				msg.arg2 = Integer.parseInt(lists.get(position).getProduct_id());
				
				goAppDetail(msg);
			}
		});
	}
	@Override
	public void onStart() {
		super.onStart();
		// Redraws the grid once when isChangeState is true, then resets the flag so the next start
		// does not redraw again without a new change.
		if (adapter != null && isChangeState) {
			adapter.notifyDataSetChanged();
		}
		isChangeState = false;
	}
	@Override
	public void loadData(Message msg) {
		// The base handling runs first. The flag is cleared after any arg2, including values other
		// than 0 and 1, so scrolling can start the next load.
		super.loadData(msg);
		if (getActivity() == null) {
			isScollLoaidng = false;
			return;
		}
		switch (msg.arg2) {
		case 0:
			loadDataErr((String) msg.obj);
			break;
		case 1:
			loadDataSuccess();
			break;
		}
		isScollLoaidng = false;
	}
	@Override
	public void setDownLoadCallback(DownLoadTasktListener dltListener) {
		// The passed listener is ignored, and this fragment itself is stored as dltListener.
		this.dltListener=this;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void clear() {
		adapter=null;
	}
	@Override
	public void reLoad(int position, int repetCount) {
		
	}
	public void loadDataErr(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

	}
	public void loadDataSuccess() {
		List<? extends AppRecommend> tempLists = bContent.getDatas();
		// A null or empty page leaves the adapter and the page counter unchanged.
		if (tempLists == null || tempLists.size() <= 0) {
			// 当前数据已经加载完毕（不可以在加载数据了.)
			return;
		}
 
		// Reusing the adapter's own list means that after page 1, notifyDataSetChanged is enough
		// to show the new items.
		lists = checkData();
		for (AppRecommend appItem : tempLists) {
			lists.add(appItem);
		}
		 
		try {

			ResourcesManager resourcesManager = ResourcesManager
					.getInstance(getActivity().getApplicationContext(),
							"RESOURCE_KEY_PLACEHOLDER", fBean.getUid());

			List<DownLoad> datas = DownLoadTasKManager.getInstance().getAppointList(0);
			// Every app in the list is checked, old pages included. An id matching a download task
			// in getAppointList(0) sets flag 1. Otherwise, an id that ResourcesManager reports
			// with hasResID sets flag 2, and flag 1 is never overwritten.
			for (AppRecommend appItem : lists) {
				if (datas != null)
				for (DownLoad downlaodItem : datas) {
					if (appItem.getProduct_id()
							.equals(downlaodItem.getIdentification())) {
						appItem.setFlag(1);
					}
				}
				if (resourcesManager != null
						&& resourcesManager.hasResID(appItem.getProduct_id())) {
					if (appItem.getFlag() == 1) {

					} else {
						appItem.setFlag(2);
					}

				}
			}
		} catch (Exception e) {
			// A failure while flagging is only printed, and the adapter update and page advance
			// below still run.
			e.printStackTrace();
		}

		// 设置GridView下拉传输数据并刷新数据
		int page = fBean.getPage();
		// The adapter is created only for page 1, which is where the page counter starts.
		if (page != 1) {
			adapter.notifyDataSetChanged();
		} else {
			// 当前第一页则从新加载数据
			adapter = new HomologousSeriesAdapter(getActivity(), lists, handler);
			main_gv.setAdapter(adapter);

		}
		fBean.setPage(page+ 1);
	}
	/**
	 * Returns a new empty list before the first adapter exists, and after that the list the
	 * adapter shows.
	 */
	public List<AppRecommend> checkData() {
		if (adapter == null) {
			return new ArrayList<AppRecommend>();
		}
		return adapter.getLists();
	}
	@Override
	public HttpAgent getHttpAgent() {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", fBean.getUid());
		paras.put("imei", fBean.getImei());
		paras.put("product_id", fBean.getProductId());
		paras.put("each_pn", fBean.getEachPage() + "");
		paras.put("page", fBean.getPage() + "");
		// The type sent is the same application_type that chose the label, so the label and the
		// results match.
		paras.put("type", application_type);
		paras.put("account_type", fBean.getAccountType());
		// 终端类型
		paras.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);

		// Writes the request fields to the log under the tag fbean before the agent is built.
		Log.i("fbean", fBean.getUid() + "");
		Log.i("fbean", fBean.getImei() + "");
		Log.i("fbean", fBean.getProductId() + "");
		Log.i("fbean", fBean.getEachPage() + "");
		Log.i("fbean", application_type);
		Log.i("fbean", fBean.getAccountType() + "");

		return RequestAgent.getInstall().getHttpAgent(paras,
				"http://admin.app.example/api/application_recommendation", null);
	}
	
}
