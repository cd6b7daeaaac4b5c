/*
 * Shows the current day's usage records in a ListView through HistoryAdapter, as one group per
 * day. onCreate finds the views, then posts a message with arg1 1 to the handler, which queries
 * UsageHistoryService and installs the adapter. A scroll listener watches for the list coming to
 * rest on its last row. When it does, it shows the loading panel, sets isScollLonding and posts
 * arg1 3, which makes the handler register the scroll listener again; every handled message first
 * hides the loading panel if it is shown. The return button and the back key both open
 * TreasureBoxActivity and finish this screen.
 */
package com.ixvetec.wawalooo.android.phone.box;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.bean.UsageHistory;
import com.ixvetec.wawalooo.android.phone.box.adapter.HistoryAdapter;
import com.ixvetec.wawalooo.android.phone.box.adapter.HistoryGroup;
import com.ixvetec.wawalooo.android.phone.service.impl.UsageHistoryService;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class UsageHistoryActivity extends Activity implements View.OnClickListener {
	private Button btn_return;
	/**
	 * Created only when the first day query returns a non-null, non-empty list; otherwise it stays
	 * null and no adapter is set on the list.
	 */
	private HistoryAdapter hostoryAdapter;
	private Context context;
	private UsageHistoryService historyService;
	/**
	 * Set once in init to the moment of creation; every query in this screen uses this same day.
	 */
	private Date date;
	private int flag;
	private ListView listview;
	private LinearLayout layoutLonding;

	// 定义需要插入的list
	private List<HistoryGroup> historyGroupList = new ArrayList<HistoryGroup>();
	// 查询到的使用记录list
	private List<UsageHistory> usageHstory = new ArrayList<UsageHistory>();

	private GregorianCalendar gregorianCalendar;
	// 定义是否进行了加载
	private boolean isLonding = true;
	// 监听加载数据的变量
	private boolean isScollLonding = false;
	// 页码
	private int page = 1;
	// listView的各子项
	private HistoryGroup historyGroup;

	/**
	 * One HistoryGroup object is created here and reused by every load, so each add to
	 * historyGroupList appends the same reference again.
	 */
	public UsageHistoryActivity() {
		gregorianCalendar = new GregorianCalendar();
		historyGroup = new HistoryGroup();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.box_history_main);
		init();
		btn_return.setOnClickListener(new ReturnOnClickListenerImpl());
		// Posting defers the first load until the main-thread handler processes the message, after
		// onCreate has returned.
		Message msg = Message.obtain();
		msg.arg1 = 1;
		handler.sendMessage(msg);
		setListViewScrollListener();
		// The message has only been queued at this point, so this still logs the initial empty
		// list.
		Log.i("QQQ", "usageHstory--->" + usageHstory.size());
	}

	private void init() {
		context = this;
		btn_return = (Button) findViewById(R.id.lishi_fanhui);
		listview = (ListView) findViewById(R.id.listview_middle);
		layoutLonding = (LinearLayout) findViewById(R.id.loading);
		date = new Date(); // 获取当前时间

		try {
			// If getInstance throws, the stack trace is printed and historyService stays null.
			historyService = UsageHistoryService.getInstance(context, "test123");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 自定义隐藏进度条的方法
	private void hideLoading() {
		// Fades from opaque to transparent over 700 ms while the height collapses.
		// AnimationSet(false) lets each child animation keep its own interpolator.
		AlphaAnimation aa = new AlphaAnimation(1.0F, 0.0F);
		aa.setDuration(700);

		// The X scale stays at 1 while Y goes from 1 to 0 around the default pivot at the top-left
		// corner, so the panel shrinks upward.
		ScaleAnimation sa = new ScaleAnimation(1.0F, 1.0F, 1.0F, 0.0F);// 放大缩小组件的动画
		sa.setDuration(700);
		// 组装
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(sa);
		set.addAnimation(aa);
		layoutLonding.setAnimation(set);
		layoutLonding.startAnimation(set);
		// 最后让当前组消失
		layoutLonding.setVisibility(View.INVISIBLE);
	}

	// 自定义显现进度条方法
	public void showLoading() {
		// 首先让当前组出现
		layoutLonding.setVisibility(View.VISIBLE);

		// This is the reverse of hideLoading over 1000 ms. The visibility is set to VISIBLE first
		// so that the fade-in can be seen.
		AlphaAnimation aa = new AlphaAnimation(0.0F, 1.0F);
		aa.setDuration(1000);

		ScaleAnimation sa = new ScaleAnimation(1.0F, 1.0F, 0.0F, 1.0F);// 放大缩小组件的动画
		sa.setDuration(1000);
		// 组装
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(sa);
		set.addAnimation(aa);

		layoutLonding.setAnimation(set);
		layoutLonding.startAnimation(set);
	}

	/**
	 * Only a non-null, non-empty result fills the shared group, appends it and builds the adapter.
	 * An empty result leaves the list without an adapter.
	 */
	private void LoadHistoryData() {
		// 查询当天的使用记录
		usageHstory = historyService.findByDay(true, date);
		if (usageHstory != null && !usageHstory.isEmpty()) {
			historyGroup.setDay(date);
			historyGroup.setUsageHistoryList(usageHstory);
			historyGroupList.add(historyGroup);
			hostoryAdapter = new HistoryAdapter(getApplicationContext(),
					historyGroupList);
			listview.setAdapter(hostoryAdapter); // 适配器处理表格
		}
	}

	// 第2 加载后面的分页数据显示在ListView
	private void ScollLoadHistoryData() {
		if (historyGroupList == null) {
			if (historyGroupList.size() > 0) {
				usageHstory = historyService.findByDay(true, date);
				historyGroup.setDay(date);
				historyGroup.setUsageHistoryList(usageHstory);
				historyGroupList.add(historyGroup);
				hostoryAdapter.notifyDataSetChanged(); // 列表已改变，通知适配器
				page++; // 页号加一
			} else {
				// 如果要处理的记录为0时，处理是否要加载
				isScollLonding = false; // 无需继续加载
				return;
			}
		}

		// 向消息对列发送消息
		Message msg = Message.obtain();
		msg.arg1 = 2;
		handler.sendMessage(msg);
		isScollLonding = false;
	}

	// 第3 处理ListView的滚动事件，主要是否处理数据加载
	private void setListViewScrollListener() {
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 当滚动状改变时
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				flag = 2;
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 状态处在停止时
					// Only SCROLL_STATE_IDLE is handled. The list counts as at its end when the
					// last visible position equals the count minus one; for example, one group
					// gives a count of 1, so position 0 triggers.
					int positon = view.getLastVisiblePosition(); // 滑动到最后一条选项
					int totalcount = hostoryAdapter.getCount(); // 获得所有选项

					synchronized (this) {
						if (positon == (totalcount - 1)) {
							// 检查是否达到上线
							if (page > 10) {
								Toast.makeText(context, "数据显示达到上线",
										Toast.LENGTH_SHORT).show();
							} else {
								// 正在加载时返回
								if (isScollLonding) {
									return;
								}

								// 处理消息
								// 页号为1时加一
								if (page == 1) {
									page += 1;
								}
								showLoading();
								isScollLonding = true;
								Message msg = Message.obtain();
								// arg1 3 makes the handler call setListViewScrollListener again.
								msg.arg1 = 3;
								handler.sendMessage(msg);
							}
						}
					}
					break;

				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	// 处理ListView的加载数据
	private Handler handler = new Handler() {
		// Dispatches on arg1: 1 runs the first load, 2 runs ScollLoadHistoryData, 3 registers the
		// scroll listener again, and any other value only hides the panel.
		public void handleMessage(Message msg) {
			if (layoutLonding.isShown()) {
				// 当前组显示时将其隐藏
				hideLoading();
			}

			switch (msg.arg1) {
			case 1: // 返回第一页数据
				LoadHistoryData();
				break;
			case 2: // 滚动查络后页数据
				ScollLoadHistoryData();
				break;
			case 3: // 重新设置ListView的滚动监听
				setListViewScrollListener();
			}

			super.handleMessage(msg);
		}
	};

	// 点击事件处理
	public void onClick(View v) {

		// A service is started with the SOUND_ACTION intent for every view id. Only the return id
		// also calls finish first.
		Intent intent = new Intent(Constant.SOUND_ACTION);
		switch (v.getId()) {
		case R.id.lishi_fanhui:
			finish();
			break;
		default:
			break;
		}
		startService(intent);
	}
	
	@Override
	protected void onStop() {
		// Stops the same SOUND_ACTION service that onClick starts.
		Intent intent = new Intent(Constant.SOUND_ACTION);
		this.stopService(intent);
		super.onStop();
	}

	/**
	 * Used for the return button instead of the activity's own onClick, so that button opens
	 * TreasureBoxActivity instead of just closing this screen.
	 */
	private class ReturnOnClickListenerImpl implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent(UsageHistoryActivity.this,
					TreasureBoxActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The analytics agent's onPause and onResume calls are paired with the activity lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The event is still passed on to super after the redirect, so the default key handling
    	// runs too.
    	if( event.getKeyCode() == KeyEvent.KEYCODE_BACK){
    		 Intent intent = new Intent(this,TreasureBoxActivity.class);
    		 startActivity(intent);
    		 finish();
    	}
        return super.onKeyDown(keyCode, event);
    }
	
}
