/*
 * Shows a paged list of comments for an app, using the review or friend-review endpoint depending
 * on the bean's friend flag. init builds a request from fBean, whose page counter is shared state,
 * and hands it to a BaseContent. BaseContent parses the response with
 * ParserManager.parserCommentary and sends one of two prepared Messages to MyHandler. MyHandler
 * passes messages with arg1 2 to getBondingDataFriend, which appends the rows, builds or refreshes
 * the adapter and advances the page. Scrolling to the last row, or a page button, calls init
 * again, and isScollLoaidng keeps a scroll from starting a second load while one is pending.
 */
package com.ixvetec.wawalooo.android.phone.appdetail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.appdetail.adapter.CommentaryAdapter;
import com.ixvetec.wawalooo.android.phone.common.BaseContent;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.common.PromptLoadingUtil;
import com.ixvetec.wawalooo.android.phone.parser.ParserHelper;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppCommentary;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * <br>
 * 类描述:<br>
 * APP评论<br>
 */
public class CommentaryFragment extends Fragment implements View.OnClickListener{
	private ListView lv;
	/**
	 * Set true under the scroll listener's lock when a scroll starts a load, and cleared by
	 * getBondingDataFriend or by init's early return.
	 */
	private boolean isScollLoaidng = false;
	/**
	 * Collects every page received, and the adapter is built over this same list on page 1, so
	 * later pages only need notifyDataSetChanged.
	 */
	private List<AppCommentary> datas = new ArrayList<AppCommentary>();
	/**
	 * Created by the first init and reused afterwards, when it is cancelled and reloaded with a
	 * fresh agent and messages.
	 */
	public BaseContent<List<? extends AppCommentary>> bContent;
	//加载进度框
	private LinearLayout mRelativeLoading;
	private ImageView iv_title;
	// 评论内容适配器
	private CommentaryAdapter adapter;
	
	private MyHandler handler = null;
	private FragmentBean fBean;
	public CommentaryFragment(){}
	/**
	 * Resets the passed bean to page 1. onCreateView and getHttpAgent read fBean, so the fragment
	 * has to be built with this constructor.
	 */
	public CommentaryFragment(FragmentBean fBean) {
		this.fBean=fBean;
		fBean.setPage(1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		// Made here because onCreate runs before onCreateView, and the init called from
		// onCreateView passes this handler to BaseContent.
		handler = new MyHandler(this);
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.commentary_fragment, container, false);
		mRelativeLoading=(LinearLayout) view.findViewById(R.id.ll_popup);
		iv_title=(ImageView)view.findViewById(R.id.iv_label_same);
		// The same friend flag also picks the endpoint in init, so the label always matches the
		// kind of comments loaded.
		if (fBean.isFriend()) {
			iv_title.setBackgroundResource(R.drawable.label_friendcommertary);
		}
		else{
			iv_title.setBackgroundResource(R.drawable.label_commentary);
		}
		// 初始化布局文件
		lv = (ListView) view.findViewById(R.id.app_detail_commentary);
		setScrollListener();
		view.findViewById(R.id.pre_page).setOnClickListener(this);
		view.findViewById(R.id.next_page).setOnClickListener(this);
		init();
		return view;
	}

	/* 
	 * 开始网络请求
	 */
	private void init() {
		// 开始加载数据
		PromptLoadingUtil.showLoading(mRelativeLoading);
		// If the fragment is detached, no request is sent, and the scroll flag is cleared so a
		// later scroll can try again.
		if (getActivity() == null) {
			isScollLoaidng = false;
			return;
		}
		String requestType;
		if (fBean.isFriend()) {
			requestType = "http://admin.app.example/api/friend_review";
		} else {
			requestType = "http://admin.app.example/api/review";
		}
		HttpAgent http_agent = getHttpAgent(requestType);

		// arg1 2 is the value MyHandler sends to getBondingDataFriend, and arg2 tells it the
		// outcome, with 0 for failure and 1 for success. Both messages are obtained anew on every
		// call.
		final Message errMessage = Message.obtain();
		errMessage.arg1 = 2;
		errMessage.arg2 = 0;
		errMessage.what = 0;
		final Message compleMessage = Message.obtain();
		compleMessage.arg1 = 2;
		compleMessage.arg2 = 1;
		compleMessage.what = 1;

		if (bContent == null) {
			bContent = new BaseContent<List<? extends AppCommentary>>(http_agent,
					handler, errMessage, compleMessage,
					new ParserHelper<List<? extends AppCommentary>>() {

						@Override
						public List<? extends AppCommentary> parser(InputStream is) {
							return ParserManager.parserCommentary(is);
						}
					});
			bContent.start();

		} else {
			// 调用线程的清空和加载方法
			bContent.cancle();
			bContent.reLoad(http_agent, errMessage, compleMessage);
			bContent.start();
		}
	}
	
	public void getBondingData(Message msg){}
	public void getBondingDataFriend(Message msg){
		PromptLoadingUtil.hideLoading(mRelativeLoading);
		if(getActivity()==null){
			isScollLoaidng=false;
			return;
		}
		// On failure nothing is appended and the page is not advanced, and the flag is cleared
		// below.
		if (msg.arg2 == 0) {
			// 请求数据出现问题
		} else {
			List<? extends AppCommentary> tempDatas = bContent
					.getDatas();
			if (tempDatas == null) {
				isScollLoaidng = false;
				return;
			}
			// An empty page leaves the page counter as it is, so the next scroll to the bottom
			// asks for the same page again.
			if (tempDatas.size() <= 0) {
				isScollLoaidng = false;
				return;
			}

			for (int i = 0; i < tempDatas.size(); i++) {
				datas.add(tempDatas.get(i));
			}
			// 当前第一页则从新加载数据
			int page = fBean.getPage();
			if (page != 1) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new CommentaryAdapter(getActivity(), datas);
				lv.setAdapter(adapter);
			}
			fBean.setPage(page + 1);
		}
		isScollLoaidng = false;
	}

	/**
	 * 
	 * <br>功能详细描述:设置ListView的滚动监听器
	 */
	public void setScrollListener() {
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(getActivity()==null){
					return;
				}
				switch (scrollState) {
				// 当listView停止滚动的时候并且最后一项数据可见的时候
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// For example, with 20 rows a load starts only when position 19 is the last
					// one visible once scrolling stops.
					int positon = view.getLastVisiblePosition();
					int totalcount = adapter.getCount();
					if (positon == totalcount - 1) {
						// The lock is the listener object itself, and the check and set happen
						// together so that only one idle event starts a load.
						synchronized (this) {
							if (isScollLoaidng) {
								return;
							}
							isScollLoaidng = true;
						}
						// 开始加载数据刷新数据信息
						init();
						break;
					}

					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	public void onClick(View v) {

		// Both buttons call init, which requests whatever page fBean currently holds.
		switch (v.getId()) {
		case R.id.pre_page:
			// 加载前一页数据
			init();
			break;
		case R.id.next_page:
			// 加载后一页数据
			init();
			break;
		default:
			break;
		}

		PromptLoadingUtil.showLoading(mRelativeLoading);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	public void clear() {
		adapter=null;
	}
	public HttpAgent getHttpAgent(String url) {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", fBean.getUid());
		paras.put("imei", fBean.getImei());
		// The page number is sent as decimal text, taken from the counter that
		// getBondingDataFriend advances after each successful page.
		paras.put("page", fBean.getPage() + "");
		paras.put("each_pn", fBean.getEachPage() + "");
		paras.put("product_id", fBean.getProductId());
		paras.put("account_type", fBean.getAccountType());
		// 终端类型
		paras.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
		return RequestAgent.getInstall().getHttpAgent(paras, url, null);
	}
	
	//引用java特性，避免句柄泄露
	public static class MyHandler extends Handler{
		WeakReference<CommentaryFragment> fragment = null;

		public MyHandler(CommentaryFragment fragment) {
			//弱引用持有Fragment，GC回收时会被回收掉.
			this.fragment = new WeakReference<CommentaryFragment>(fragment);
		}
		//接收来自结点的消息
		public void handleMessage(Message msg) {
			CommentaryFragment fr = fragment.get();
			if (fr != null) {
				// Only arg1 2 is handled, and messages with any other arg1 are ignored.
				switch(msg.arg1) {
				case 2:
					fr.getBondingDataFriend(msg);
					break;
				}

			}
		}

	}

}
