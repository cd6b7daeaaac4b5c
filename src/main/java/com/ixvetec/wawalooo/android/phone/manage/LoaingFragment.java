/*
 * Shows the download tasks of one category, taken from DownLoadTasKManager, in a grid and keeps
 * their progress on screen up to date. init copies the manager's list for fBean's threeId into
 * lists, which LoadingAdapter also holds, and starts a countdown timer if any task is active. Each
 * second the timer compares the manager's count with dataCunt: if they match it updates the
 * visible cells, found by position tags set in getView, and if not it prunes lists through
 * dataChange. A long click opens a confirm dialog whose DELETE_SATE message reaches MyHandler and
 * then dealTask. onPause stops the timer, and onResume reloads through the handler.
 */
package com.ixvetec.wawalooo.android.phone.manage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.common.RepeatFragement;
import com.ixvetec.wawalooo.android.phone.download.DownLoad;
import com.ixvetec.wawalooo.android.phone.download.DownLoadTasKManager;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.tool.BitmapLoader;
import com.ixvetec.wawalooo.android.phone.tool.DialogHelper;
import com.ixvetec.wawalooo.android.phone.tool.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoaingFragment extends RepeatFragement {

	/**
	 * Value placed in msg.arg1 for the delete confirmation; MyHandler routes it to dealTask.
	 */
	public static final int DELETE_SATE = 8;
	private DownLoadTasKManager dltManager;
	/**
	 * Filled in place by init and dataChange2 and handed to the adapter by setLists, so the
	 * adapter and onTick index the same entries.
	 */
	private List<DownLoad> lists = new ArrayList<DownLoad>();
	private LoadingAdapter lAdapter;
	private MyCountDownTimer mcdTimer;
	/**
	 * Size of the manager's list at the last load; onTick compares it with the manager's current
	 * count to detect added or removed tasks.
	 */
	private int dataCunt;
	/**
	 * Set by onTick just before dataChange and cleared inside it; while it is true, ticks do
	 * nothing.
	 */
	private boolean changeData = false;
	/**
	 * Set in onPause so that the next onResume reloads the list once.
	 */
	private boolean isBackgroundRuning = false;
	private LoaingFragment.MyHandler handler = null;
	private DialogHelper dHelper;
	private GridView main_gv = null;
	/**
	 * Position and identification captured on long click; dealTask checks that the item at this
	 * position still has the same identification before deleting, so a list that shifted while the
	 * dialog was open does not lose a different task.
	 */
	private int delePostition;
	private String deleId;
	private int threeId;
	private static int LOAIDNG_COUNT = 2;
	/**
	 * Tag prefixes joined with a position, e.g. "a" + 3 gives "a3" for the progress bar of row 3;
	 * getView sets them and onTick and onClick look them up with findViewWithTag.
	 */
	private static String tag = "a";
	private static String tag2 = "b";
	private static String tag3 = "c";

	public LoaingFragment() {
		super();
	}

	public LoaingFragment(FragmentBean fBean) {
		super(fBean);
	}

	/**
	 * The manager, handler and dialog helper are set up before super.onAttach, so they exist
	 * before onCreate calls init.
	 */
	public void onAttach(Activity activity) {
		dltManager = DownLoadTasKManager.getInstance();
		handler = new LoaingFragment.MyHandler(this);
		dHelper = DialogHelper.getInstanll();
		super.onAttach(activity);
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// lAdapter is still null here, so init only fills lists and possibly starts the timer.
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recommend_download, container,
				false);
		main_gv = (GridView) view.findViewById(R.id.main_gv);
		// The adapter gets the grid itself so that its onClick can find a row's views by tag.
		lAdapter = new LoadingAdapter(getActivity(), lists, handler, main_gv);
		setGridViewListener();
		return view;
	}

	@Override
	public void onPause() {
		// Stops the ticks while the fragment is not visible; onResume reloads and init restarts
		// the timer if a task is active.
		isBackgroundRuning = true;
		checkTimer(false);
		super.onPause();
	}

	public void setGridViewListener() {
		main_gv.setAdapter(lAdapter);
		main_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Message msg = Message.obtain();
				// Throws NumberFormatException if the product id is not a decimal integer string.
				DownLoad downLoad = lists.get(arg2);
				int product_id = Integer.parseInt(downLoad.getFileStroe()
						.getAppRecommend().getProduct_id());
				msg.arg2 = product_id;
				goAppDetail(msg);

			}
		});

		main_gv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the grid closes the activity's popup; returning false lets the grid
				// still scroll and handle clicks.
				MainActivity mActivity = (MainActivity) getActivity();
				if (mActivity != null) {
					mActivity.dismissPopUpwindow();
				}
				return false;
			}
		});

		main_gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				delePostition = position;
				deleId = getDelId(delePostition);
				// 删除任务操作
				if (deleId != null) {
					Message msg = Message.obtain();
					msg.arg1 = DELETE_SATE;
					msg.arg2 = 1;
					// The message carries DELETE_SATE, so if it is delivered to handler, MyHandler
					// calls dealTask.
					dHelper.initChooseDialog(getActivity(), msg, handler, "是否删除该下载项？");
				}
				// Returning true consumes the long press, so the item click does not also open the
				// detail page.
				return true;
			}
		});

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		if (isBackgroundRuning) {
			// arg1 = 2 makes MyHandler call init, so the reload runs later on the handler's looper
			// rather than inside onResume.
			Message msg = new Message();
			msg.arg1 = 2;
			handler.sendMessage(msg);
			isBackgroundRuning = false;
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Removes entries that are no longer in the manager's task list.
	 */
	public void removewTask() {
		// Keeps an entry only if some task in the manager's list for threeId has the same
		// identification; the manager's list is fetched again for every entry.
		Iterator<DownLoad> it = lists.iterator();
		while (it.hasNext()) {
			DownLoad item = it.next();
			boolean isRemove = true;
			List<DownLoad> source = dltManager.getAppointList(threeId);
			if (source != null) {
				for (DownLoad dltItem : source) {
					if (item.getIdentification().equals(
							dltItem.getIdentification())) {
						isRemove = false;
						break;
					}
				}
			}
			if (isRemove) {
				it.remove();
			}
		}
	}

	/**
	 * Called from onTick when the manager's count changed. It only removes entries, so new tasks
	 * appear only after init runs. It clears changeData so the next tick goes on, and stops the
	 * timer when nothing is left.
	 */
	public void dataChange() {
		removewTask();
		lAdapter.changeData(lists);
		if (lists.size() == 0) {
			checkTimer(false);
			lAdapter.notifyDataSetChanged();
			changeData = false;
		} else {
			changeData = false;
			lAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 从下载管理器重新加载数据
	 */
	public void dataChange2() {

		// Reloads from the manager like init, but uses the threeId field and notifies the adapter
		// once for each active task found.
		List<DownLoad> datas = dltManager.getAppointList(threeId);
		if (datas != null) {
			dataCunt = datas.size();
			lists.clear();
			for (DownLoad item : datas) {
				lists.add(item);
			}
		}
		if (lists != null) {
			for (DownLoad download : lists) {
				if (download.getFlag()) {
					checkTimer(true);
					lAdapter.notifyDataSetChanged();
				}
			}
		} else {
			checkTimer(false);
		}

		if (lAdapter != null) {
			lAdapter.setLists(lists);
			lAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * CountDownTimer does not say whether it is running, so mcdTimer.flag records it. A true
	 * argument creates the timer once or restarts a stopped one; false cancels it. Calling it
	 * repeatedly with true is harmless.
	 */
	public void checkTimer(boolean flag) {
		if (flag) {
			if (mcdTimer == null) {
				// Ticks every 1000 ms, so the progress display refreshes once per second.
				mcdTimer = new MyCountDownTimer(200000000, 1000);
				mcdTimer.start();
				mcdTimer.flag = true;
			} else if (!mcdTimer.flag) {
				/** 打开计时器 **/
				mcdTimer.start();
				mcdTimer.flag = true;
			}
		} else {
			if (mcdTimer != null) {
				mcdTimer.flag = false;
				mcdTimer.cancel();
			}
		}
	}

	public void dealTask() {
		// Deletes only if the row at delePostition still has the identification captured at
		// long-click time; otherwise the confirmation is ignored.
		String cur_id = getDelId(delePostition);
		if (cur_id != null && deleId.equals(cur_id)) {
			DownLoad download = (DownLoad) lAdapter.getItem(delePostition);
			dltManager.deleteDownload(download, fBean.getThreeId());

		}
	}

	/**
	 * Returns null when the adapter is not built yet or the position is past the end of its data.
	 */
	public String getDelId(int position) {
		String id = null;
		if (lAdapter != null && position < lAdapter.getDatas().size()) {
			id = lAdapter.getDatas().get(delePostition).getIdentification();
		}
		return id;
	}

	@Override
	public void reLoad(int position, int repetCount) {
		fBean.setThreeId(position);
		init();
		if (lAdapter != null) {
			lAdapter.setLists(lists);
			lAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void clear() {
		fBean.setPage(1);
		// The adapter's data is normally the same object as lists, so both calls empty the same
		// list.
		lAdapter.getDatas().clear();
		lists.clear();
		if (lAdapter != null) {
			lAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Holds the fragment weakly, so messages that arrive after it has been collected are dropped.
	 * arg1 8 deletes, 1 and 2 reload, and 6 opens the detail page.
	 */
	private static class MyHandler extends Handler {
		WeakReference<LoaingFragment> loaingFragment = null;

		public MyHandler(LoaingFragment lfragment) {
			loaingFragment = new WeakReference<LoaingFragment>(lfragment);
		}

		@Override
		public void handleMessage(Message msg) {
			LoaingFragment lf = loaingFragment.get();
			if (lf != null) {
				switch (msg.arg1) {
				case DELETE_SATE:
					lf.dealTask();
					break;
				case 1:
					lf.init();
					break;
				case 2:
					lf.init();
					break;
				case 6:
					lf.goAppDetail(msg);
					break;
				}
			}
		}
	}

	/**
	 * 计时器
	 */
	private class MyCountDownTimer extends CountDownTimer {
		long millisInFuture;
		long countDownInterval;
		/**
		 * Running flag kept by checkTimer and onFinish; a tick also clears it when the list is
		 * empty.
		 */
		boolean flag = false;

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.millisInFuture = millisInFuture;
			this.countDownInterval = countDownInterval;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			int startposition = main_gv.getFirstVisiblePosition();
			int endposition = main_gv.getLastVisiblePosition();
			// Skipped while a dataChange is in progress.
			if (!changeData) {
				if (lists.size() == 0) {
					flag = false;
				}
				int count = dltManager.getAppointDatasSize(
						getType(threeId), threeId);

				// Same count: only the visible rows are refreshed in place, e.g. if rows 4 to 9
				// are on screen, views tagged "a4" to "a9", "b4" to "b9" and "c4" to "c9" are
				// updated.
				if (dataCunt == count) {
					for (int i = startposition; i <= endposition; i++) {
						ProgressBar pb = (ProgressBar) main_gv
								.findViewWithTag(tag + i);

						TextView tv_progress = (TextView) main_gv
								.findViewWithTag(tag2 + i);

						TextView tv_control = (TextView) main_gv
								.findViewWithTag(tag3 + i);

						// If a row's views are not found or the index is past the list, the whole
						// tick ends here; the next tick tries again.
						if (tv_progress == null || i >= lists.size()
								|| tv_control == null || pb == null) {
							return;
						}
						if (pb.getMax() == 0) {
							pb.setMax(lists.get(i).getFileStroe().getTotal());
						}
						// Three states, the same as in getView: paused shows the progress text
						// stored when pausing, running shows live progress, and an inactive task
						// shows waiting with an empty control label.
						if (lists.get(i).getFlag()) {
							if (lists.get(i).getPause()) {
								pb.setProgress(lists.get(i).getFileStroe()
										.getCurrentTotal());
								tv_progress.setText(lists.get(i).getFileStroe()
										.getTempProgress());
								tv_control.setText(R.string.load_pause);
							} else {
								pb.setProgress(lists.get(i).getFileStroe()
										.getCurrentTotal());
								tv_progress.setText(StringUtil
										.getProgress(lists.get(i)
												.getFileStroe()
												.getCurrentTotal(),
												lists.get(i).getFileStroe()
														.getTotal()));
								tv_control.setText(R.string.load_start);
							}
						} else {
							tv_control.setText("");
							tv_progress.setText(R.string.load_waiting);
						}
					}
				} else {
					// Count changed: record it and prune lists; the rows are then rebuilt through
					// notifyDataSetChanged.
					dataCunt = count;
					changeData = true;
					dataChange();
				}
			}
		}

		@Override
		public void onFinish() {
			// Marks the timer stopped once its full duration runs out, so checkTimer(true) can
			// start it again.
			flag = false;
		}
	}

	/**
	 * Static, so it gets the context, list, handler and grid through its constructor; it is also
	 * the click listener for each row's control area.
	 */
	private static class LoadingAdapter extends BaseAdapter implements
			View.OnClickListener {
		private Context context;
		private List<DownLoad> lists;
		private Handler handler;
		private BitmapLoader bitmapLoader;
		private GridView main_gv = null;

		public LoadingAdapter(Context context, List<DownLoad> lists,
				Handler handler, GridView main_gv) {
			this.context = context;
			this.lists = lists;
			this.handler = handler;
			bitmapLoader = BitmapLoader.getInstance(context);
			this.main_gv = main_gv;
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.gridview_item_download, parent, false);
				holder.imagePic = (ImageView) convertView
						.findViewById(R.id.imagePic);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_xilie_name = (TextView) convertView
						.findViewById(R.id.tv_xilie_name);
				holder.tv_num_M = (TextView) convertView
						.findViewById(R.id.tv_num_M);
				holder.tv_num_dou = (TextView) convertView
						.findViewById(R.id.tv_num_dou);
				holder.tv_company_name = (TextView) convertView
						.findViewById(R.id.tv_company_name);
				holder.tv_progress = (TextView) convertView
						.findViewById(R.id.download_tv_progress);
				holder.tv_control = (TextView) convertView
						.findViewById(R.id.down_tv_control);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
				holder.ll_contorl = (LinearLayout) convertView
						.findViewById(R.id.linarlayout02);
				convertView.setTag(holder);
			}
			// 打标记到按钮上
			holder.ll_contorl.setOnClickListener(this);
			holder.ll_contorl.setTag(position);
			holder.pb.setTag(tag + position);
			holder.tv_progress.setTag(tag2 + position);
			holder.tv_control.setTag(tag3 + position);

			String url = lists.get(position).getFileStroe().getAppRecommend()
					.getIcon();
			holder.imagePic.setTag(url);
			bitmapLoader.loaderBitmap(url, bitmapLoader.getImageListener(
					holder.imagePic, R.drawable.ic_launcher,
					R.drawable.ic_launcher, this, url));

			holder.tv_name.setText(lists.get(position).getFileStroe()
					.getAppRecommend().getName());
			holder.tv_xilie_name.setText(lists.get(position).getFileStroe()
					.getAppRecommend().getCatena());
			holder.tv_num_M.setText(lists.get(position).getFileStroe()
					.getAppRecommend().getSize());
			holder.tv_num_dou.setText(lists.get(position).getFileStroe()
					.getAppRecommend().getPrice());
			holder.tv_company_name.setText(lists.get(position).getFileStroe()
					.getAppRecommend().getPublishing());

			holder.pb.setProgress(lists.get(position).getFileStroe()
					.getCurrentTotal());
			holder.pb.setMax(lists.get(position).getFileStroe().getTotal());

			if (lists.get(position).getFlag()) {
				if (lists.get(position).getPause()) {
					holder.tv_progress.setText(lists.get(position)
							.getFileStroe().getTempProgress());
					holder.tv_control.setText(R.string.load_pause);
				} else {
					holder.tv_progress.setText(StringUtil
							.getProgress(lists.get(position).getFileStroe()
									.getCurrentTotal(), lists.get(position)
									.getFileStroe().getTotal()));
					holder.tv_control.setText(R.string.load_start);
				}
			} else {
				holder.tv_progress.setText(R.string.load_waiting);
				holder.tv_control.setText("");
			}
			return convertView;
		}

		/**
		 * 修改数据
		 */
		public void changeData(List<DownLoad> lists) {
			this.lists = lists;
		}

		public List<DownLoad> getDatas() {
			return lists;
		}

		class ViewHolder {
			TextView tv_name;
			TextView tv_xilie_name;
			TextView tv_num_M;
			TextView tv_num_dou;
			TextView tv_company_name;
			TextView tv_progress;
			TextView tv_control;
			ImageView imagePic;
			ProgressBar pb;
			LinearLayout ll_contorl;

		}

		@Override
		public void onClick(View v) {
			// The control area's tag holds its row position. Only active tasks that are not in the
			// middle of a state change respond.
			if (lists.get((Integer) v.getTag()).getFlag()
					&& !lists.get((Integer) v.getTag()).getChangeState()) {
				int posistion = (Integer) v.getTag();
				TextView tv_progress = (TextView) main_gv
						.findViewWithTag(tag2 + posistion);

				TextView tv_control = (TextView) main_gv
						.findViewWithTag(tag3 + posistion);

				if (tv_progress != null && tv_control != null) {
					String flag_pause = context.getResources().getString(
							R.string.load_start);
					String flag_continue = context.getResources().getString(
							R.string.load_pause);
					String current_state = tv_control.getText().toString();
					// The label decides the action. load_start means the task is running: the
					// current progress text is saved as temp progress, the manager is told to
					// pause (true), and the label switches. load_pause resumes the task (false).
					if (flag_pause.equals(current_state)) {
						lists.get(posistion)
								.getFileStroe()
								.setTempProgress(
										StringUtil.getProgress(
												lists.get(posistion)
														.getFileStroe()
														.getCurrentTotal(),
												lists.get(posistion)
														.getFileStroe()
														.getTotal()));
						tv_progress
								.setText(lists.get(posistion).getFileStroe()
										.getTempProgress());
						DownLoadTasKManager.getInstance().pauseOrloading(
								lists.get(posistion), true);
						tv_control.setText(R.string.load_pause);
					} else if (flag_continue.equals(current_state)) {
						DownLoadTasKManager.getInstance().pauseOrloading(
								lists.get(posistion), false);
						tv_control.setText(R.string.load_start);
					}
				}
			} else {
				return;
			}
		}

		public void setLists(List<DownLoad> lists) {
			this.lists = lists;
		}
	}

	@Override
	public void dealCustomMessage(Message msg) {

	}

	@Override
	public void onDestroy() {
		if (mcdTimer != null) {
			mcdTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * If the manager returns null, lists keeps its old entries. Otherwise it is replaced with the
	 * manager's tasks for fBean's threeId, and any active task starts the timer.
	 */
	public void init() {
		List<DownLoad> datas = dltManager.getAppointList(fBean.getThreeId());
		if (datas != null) {
			dataCunt = datas.size();
			lists.clear();
			for (DownLoad item : datas) {
				lists.add(item);
			}
			for (DownLoad download : lists) {
				if (download.getFlag()) {
					checkTimer(true);
				}
			}
		}

		if (lAdapter != null) {
			lAdapter.setLists(lists);
			lAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Maps a category index to the type string used by getAppointDatasSize, e.g. 3 gives "video".
	 * Values 0 to 4 are named; any other value gives "software".
	 */
	public String getType(int threeId) {
		String type = null;
		switch (threeId) {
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
		default:
			type = "software";
			break;
		}
		return type;
	}

}
