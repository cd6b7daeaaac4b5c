/*
 * Shows a paged grid of apps the user may share, each row with a comment box, a preset-phrase
 * button and a share button. initDatas fetches a page through a reused BaseContent; its handler
 * messages reach loadData, which appends the items, builds the adapter on page 1 and advances the
 * page counter, and an idle scroll onto the last row fetches the next page. Button taps store the
 * row in location and open a dialog whose result returns through dealCustomMessage to
 * dialogClicked, which either fills the comment or sends a share. The share reply reaches
 * dealCallback, which removes the row on success or unlocks it again; isScollLoaidng and
 * isFareingApp keep page loads and shares from overlapping.
 */
package com.ixvetec.wawalooo.android.phone.interaction;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.common.BaseContent;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.common.PromptLoadingUtil;
import com.ixvetec.wawalooo.android.phone.common.RepeatFragement;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.parser.ParserHelper;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.tool.BitmapLoader;
import com.ixvetec.wawalooo.android.phone.tool.DialogHelper;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享页面
 */

public class MyShareFrgement extends RepeatFragement implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		View.OnTouchListener, AbsListView.OnScrollListener {

	/**
	 * Rows are looked up in this grid by the tag "e" plus their position, which the adapter sets
	 * on each row's EditText.
	 */
	public GridView main_gv;

	/**
	 * 要分享的内容
	 */
	private List<AppRecommend> lists = new ArrayList<AppRecommend>();

	/**
	 * 填写的内容所在的位置
	 */
	private int location;

	/**
	 * 正在分享的应用
	 */
	private AppRecommend sharingItem;

	/**
	 * 是否正在发送分享内容
	 */
	private boolean isFareingApp = false;

	/**
	 * Created in loadData when page 1 arrives, and notified after every change to lists so the
	 * grid redraws.
	 */
	private MyShareAdapter msAdapter;

	/**
	 * Shows the prompt-phrase and share dialogs and the sending prompt; dealCallback dismisses
	 * that prompt.
	 */
	private DialogHelper dialogHelper;

	/**
	 * arg1 value on both share-request messages; dealCustomMessage routes it to dealCallback,
	 * while PROMPT_CONTENT and START_LEVEL both go to dialogClicked.
	 */
	public static final int MESSAGE_CALL_BACK = 100;

	/**
	 * 预提示语
	 */
	public static final int PROMPT_CONTENT = 101;

	/**
	 * 星级评价
	 */
	public static final int START_LEVEL = 102;

	/**
	 * 服务器获取的要分享的内容
	 */
	public BaseContent<List<? extends AppRecommend>> bContent;

	/**
	 * 服务器返回发送这的信息
	 */
	public BaseContent<String[]> sendContent;

	/**
	 * 分享成功
	 */
	public static final String SHARE_SUCCESS = "success";

	public MyShareFrgement() {
		super();
	}

	public MyShareFrgement(FragmentBean fBean) {
		super(fBean);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fetched before the view exists so dialogs and the sending prompt can be shown from any
		// later callback.
		this.dialogHelper = DialogHelper.getInstanll();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.interaction_share, container,
				false);
		// Loading panel that initDatas shows through PromptLoadingUtil before each request.
		this.mRelativeLoading = (LinearLayout) view
				.findViewById(R.id.ll_popup);
		this.main_gv = (GridView) view.findViewById(R.id.main_gv);
		this.main_gv.setOnItemClickListener(this);
		this.main_gv.setOnItemLongClickListener(this);
		this.main_gv.setOnTouchListener(this);
		this.main_gv.setOnScrollListener(this);
		// Starts the first page fetch as soon as the grid is wired; results arrive later in
		// loadData.
		initDatas();
		return view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed so the grid still scrolls and clicks
		// normally.
		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll state change closes the soft keyboard and the activity's popup before paging
		// is considered.
		hideInput(this.main_gv);
		((MainActivity) getActivity()).dismissPopUpwindow();
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 标记是否来到了最后一条数据
			int positon = view.getLastVisiblePosition();
			int totalcount = this.msAdapter.getCount();
			// Only an idle stop with the last item visible loads more; with 20 items, last visible
			// position 19 triggers a fetch.
			if (positon == totalcount - 1) {
				// Check-and-set under the lock lets just one page load start; it is also skipped
				// while a share is pending, and loadData clears the flag.
				synchronized (this) {
					if (this.isScollLoaidng || this.isFareingApp)
						break;
					this.isScollLoaidng = true;
				}
				initDatas();
			}
			break;

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 弹出框中点击事件处理
	 * 
	 * @param msg
	 */
	public void dialogClicked(Message msg) {
		if (getActivity() == null)
			return;
		// arg2 is the value onClick put on the dialog message: 1 for the phrase dialog, whose obj
		// is the chosen phrase, and 2 for the share dialog.
		switch (msg.arg2) {
		case 1:
			((EditText) this.main_gv.findViewWithTag("e" + this.location))
					.setText((String) msg.obj);
			// Writes the phrase into both the visible box and the item so a rebound row shows the
			// same text.
			this.lists.get(this.location).setPingyu((String) msg.obj);
			break;
		default:
			// Reads the comment straight from the row's EditText found by its "e" tag.
			String comment = ((EditText) this.main_gv.findViewWithTag("e"
					+ this.location)).getText().toString();
			if (comment != null)
				comment = comment.trim();
			// 判断是否输入指定的内内容
			if ("".equals(comment)) {
				if (getActivity() != null)
					Toast.makeText(getActivity(), "请输入分享内容",
							Toast.LENGTH_SHORT).show();
				break;
			}
			// One share at a time; a second request while one is pending only gets a toast.
			if (this.isFareingApp) {
				Toast.makeText(getActivity(), "分享中,请稍后再试！",
						Toast.LENGTH_SHORT).show();
			} else {
				this.isFareingApp = true;
				// dealCallback works on this object, not on location, so a later tap on another
				// row cannot redirect the reply.
				this.sharingItem = this.lists.get(this.location);
				// Locks the row while sending: loadMessage hides its buttons and makes the box
				// read-only when isShow is false.
				this.lists.get(this.location).setShow(false);
				this.msAdapter.notifyDataSetChanged();
				String product_id = this.lists.get(this.location)
						.getProduct_id();
				// The star level travels in msg.what and is sent as text, so what 4 becomes "4".
				String star_level = "" + msg.what;
				sendShareMessage(product_id, comment, star_level);
			}
			break;
		}
	}

	/**
	 * 处理分享请求的返回结果
	 * 
	 * @param msg
	 */
	public void dealCallback(Message msg) {
		// Prompt and flag are reset before the activity check so a detached fragment does not stay
		// stuck in the sending state.
		this.dialogHelper.dismissDialog();
		this.isFareingApp = false;
		if (getActivity() == null)
			return;
		switch (msg.arg2) {
		// An arg2 of 0 marks the error message and restores the row for another try.
		case 0:
			this.sharingItem.setShow(true);
			this.msAdapter.notifyDataSetChanged();
			
			break;
		default:
			// Success is a first parsed string equal to "success"; any other value unlocks the row
			// and reports failure.
			if (SHARE_SUCCESS .equals(this.sendContent.getDatas()[0])) {
				this.lists.remove(this.sharingItem);
				this.msAdapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), "分享成功!", Toast.LENGTH_SHORT).show();
			}else{
				this.sharingItem.setShow(true);
				this.msAdapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), "分享失败！请稍后再试！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onStop() {
		// Closes the keyboard while the grid's window token is still valid.
		hideInput(this.main_gv);
		super.onStop();
	}

	/**
	 * 隐藏键盘显示框
	 * 
	 * @param et_input
	 */
	public void hideInput(View et_input) {
		if (getActivity() == null)
			return;
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides whatever keyboard is attached to the window of the given view.
		imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
	}

	/**
	 * Binds each item of lists to a row and handles the row's two buttons.
	 */
	private class MyShareAdapter extends BaseAdapter implements
			View.OnClickListener {

		private BitmapLoader bitmapLoader = BitmapLoader
				.getInstance(MyShareFrgement.this
						.getActivity());

		/**
		 * 是否可点击
		 */
		private boolean isClickable = true;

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
			ViewHolder holder;
			// A recycled row reuses its holder from the tag; only new rows inflate the layout and
			// attach the TextWatcher.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.interaction_share_item, null);
				holder.imagePic = (ImageView) convertView.findViewById(R.id.imagePic);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_xilie_name = (TextView) convertView
						.findViewById(R.id.tv_xilie_name);
				holder.tv_num_M = (TextView) convertView.findViewById(R.id.tv_num_M);
				holder.tv_num_dou = (TextView) convertView
						.findViewById(R.id.tv_num_dou);
				holder.tv_company_name = (TextView) convertView
						.findViewById(R.id.tv_company_name);
				holder.tv_referee = (TextView) convertView
						.findViewById(R.id.tv_referee);
				// The referee field is never shown in this grid.
				holder.tv_referee.setVisibility(View.INVISIBLE);
				holder.et_content = (EditText) convertView.findViewById(R.id.ms_et);
				// Final copy so the watcher can reach the holder's EditText.
				final ViewHolder textHolder = holder;
				holder.et_content.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// The tag is read at edit time, so after recycling the text goes to the
						// row's current item; tag "e7" writes item 7.
						String tag = (String) textHolder.et_content.getTag();
						lists.get(Integer.parseInt(tag.substring(1))).setPingyu(s.toString());
					}
				});
				holder.bt_pompt = (Button) convertView.findViewById(R.id.ms_prompt);
				holder.bt_share = (Button) convertView.findViewById(R.id.ms_share);
				convertView.setTag(holder);
			}

			// Tags must be reset before loadMessage, because its setText fires the watcher, which
			// uses this tag to choose the item.
			holder.et_content.setTag("e" + position);
			holder.bt_pompt.setTag(position);
			holder.bt_share.setTag(position);

			loadMessage(position, holder);
			return convertView;
		}

		private void loadMessage(int position, ViewHolder holder) {
			String url = MyShareFrgement.this.lists.get(position)
					.getIcon();
			// The url is stored on the image view and passed to the listener with the placeholder
			// used while loading and on error.
			holder.imagePic.setTag(url);
			this.bitmapLoader
					.loaderBitmap(
							url,
							this.bitmapLoader.getImageListener(holder.imagePic,
									R.drawable.ic_launcher,
									R.drawable.ic_launcher, this, url));

			// 应用显示预评论或者预评论框
			if (MyShareFrgement.this.lists.get(position).isShow()) {
				// Editable state: both buttons active and a multi-line input box holding the
				// item's comment.
				holder.bt_pompt.setVisibility(View.VISIBLE);
				holder.bt_share.setVisibility(View.VISIBLE);
				holder.bt_pompt.setOnClickListener(this);
				holder.bt_share.setOnClickListener(this);
				holder.et_content
						.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				holder.et_content.setSingleLine(false);
				holder.et_content.setHorizontallyScrolling(false);
				holder.et_content
						.setBackgroundResource(R.drawable.i_share_input_bg);
				holder.et_content.setText(MyShareFrgement.this.lists.get(position)
						.getPingyu());
			} else {
				// Locked state: buttons hidden and input disabled, with the comment shown as plain
				// commentary.
				holder.bt_pompt.setVisibility(View.INVISIBLE);
				holder.bt_share.setVisibility(View.INVISIBLE);
				holder.et_content.setInputType(EditorInfo.TYPE_NULL);
				holder.et_content
						.setBackgroundResource(R.drawable.i_share_commentary_bg);
				holder.et_content.setText(MyShareFrgement.this.lists.get(position)
						.getPingyu());
			}
			holder.tv_name.setText(MyShareFrgement.this.lists.get(position)
					.getName());
			holder.tv_xilie_name.setText(MyShareFrgement.this.lists.get(position)
					.getCatena());
			holder.tv_num_M.setText(MyShareFrgement.this.lists.get(position)
					.getSize());
			// Price followed by the text held in this view's tag.
			holder.tv_num_dou.setText(MyShareFrgement.this.lists.get(position)
					.getPrice()
					+ holder.tv_num_dou.getTag().toString());
			holder.tv_company_name.setText(MyShareFrgement.this.lists
					.get(position).getPublishing());
		}

		@Override
		public void onClick(View v) {
			// Buttons are told apart by view id; their tags hold the row position set in getView.
			switch (v.getId()) {
			case R.id.ms_prompt:
				// 点击提示语按钮
				Message msg = Message.obtain();
				msg.arg1 = PROMPT_CONTENT;
				msg.arg2 = 1;
				// The tapped row is remembered in location for the dialog result;
				// a pending share keeps its own row in sharingItem.
				MyShareFrgement.this.location = (Integer) v.getTag();
				// The preset phrases offered in the comment dialog.
				String[] dates = getActivity().getResources()
						.getStringArray(R.array.shutcut_message);
				MyShareFrgement.this.dialogHelper.initCommentDialog(
						getActivity(), MyShareFrgement.this.handler, msg,
						dates);
				break;
			case R.id.ms_share:
				// 分享应用按钮
				Message msg2 = Message.obtain();
				msg2.arg1 = START_LEVEL;
				msg2.arg2 = 2;
				// Row whose comment dialogClicked will read when the share dialog returns.
				MyShareFrgement.this.location = (Integer) v.getTag();
				MyShareFrgement.this.dialogHelper.initShareDialog(
						getActivity(), MyShareFrgement.this.handler, msg2);
				break;

			default:
				String tag = (String) v.getTag();
				// Parses the "e" tag back to a position, so "e3" gives 3.
				int position = Integer.parseInt(tag.substring(1, tag.length()));
				if (!MyShareFrgement.this.lists.get(position).isShow()) {
					((EditText) v).setInputType(EditorInfo.TYPE_NULL);
					hideInput(v);
				}
				break;
			}
		}

		/**
		 * Caches one row's child views so recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageView imagePic;
			TextView tv_name, tv_xilie_name, tv_num_M, tv_num_dou,
					tv_company_name, tv_referee;
			Button bt_pompt, bt_share;
			EditText et_content;
		}

	}

	/**
	 * 初始化数据
	 */
	public void initDatas() {
		// The loading panel is shown even when detached; the flag is still cleared on that early
		// return.
		PromptLoadingUtil.showLoading(this.mRelativeLoading);
		if (getActivity() == null) {
			this.isScollLoaidng = false;
			return;
		}
		HttpAgent httpAgent = getHttpAgent();
		// Both messages return through the handler to loadData, which treats arg2 0 as failure and
		// anything else as data ready.
		Message errMessage = Message.obtain();
		errMessage.arg1 = 2;
		errMessage.arg2 = 0;
		errMessage.what = 0;

		Message compleMessage = Message.obtain();
		compleMessage.arg1 = 2;
		compleMessage.arg2 = 1;
		compleMessage.what = 1;

		// The first call builds the content with its parser; later calls cancel any running
		// request and reload with an agent for the current page.
		if (this.bContent == null) {
			this.bContent = new BaseContent<List<? extends AppRecommend>>(
					httpAgent, this.handler, errMessage, compleMessage,
					new ParserHelper<List<? extends AppRecommend>>() {

						@Override
						public List<? extends AppRecommend> parser(
								InputStream is) {
							return ParserManager.parserRecommend(is);
						}
					});
			this.bContent.start();
		} else {
			this.bContent.cancle();
			this.bContent.reLoad(httpAgent, errMessage, compleMessage);
			this.bContent.start();
		}
	}

	@Override
	public void loadData(Message msg) {
		super.loadData(msg);

		Context context = getActivity();
		if (context == null) {
			this.isScollLoaidng = false;
			return;
		}

		switch (msg.arg2) {
		case 0:
			break;
		default:
			// New items are appended, so earlier pages stay in the grid.
			List<? extends AppRecommend> templists = this.bContent.getDatas();
			if (templists == null || templists.size() <= 0)
				break;
			for (AppRecommend appItem : templists) {
				this.lists.add(appItem);
			}
			// Page 1 creates the adapter, later pages only notify; the counter then advances, so
			// after page 1 the next request asks for page 2.
			int page = this.fBean.getPage();
			if (page == 1) {
				this.msAdapter = new MyShareAdapter();
				this.main_gv.setAdapter(this.msAdapter);
			} else {
				this.msAdapter.notifyDataSetChanged();
			}
			this.fBean.setPage(page + 1);

			break;
		}
		// Cleared after error or empty results too, so scrolling can retry.
		this.isScollLoaidng = false;
	}

	@Override
	public void reLoad(int position, int repetCount) {
		// The index chooses the application_type sent by getHttpAgent, then the fetch restarts.
		this.fBean.setThreeId(position);
		initDatas();
	}

	@Override
	public void clear() {
		// Back to page 1, so the next load creates a fresh adapter over the emptied list.
		this.fBean.setPage(1);
		if (this.msAdapter != null) {
			if (this.lists != null)
				this.lists.clear();
			this.msAdapter.notifyDataSetChanged();
		}
	}

	public void destoryDatas() {
		this.lists = null;
	}

	/**
	 * 接收自定义消息
	 * 
	 * @param msg
	 */
	@Override
	public void dealCustomMessage(Message msg) {

		// PROMPT_CONTENT and START_LEVEL both go to dialogClicked, which then branches on arg2.
		switch (msg.arg1) {
		case PROMPT_CONTENT:
			dialogClicked(msg);
			break;
		case START_LEVEL:
			dialogClicked(msg);
			break;
		case MESSAGE_CALL_BACK:
			dealCallback(msg);
			break;
		default:
			break;
		}

	}

	public HttpAgent getHttpAgent() {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", this.fBean.getUid());
		paras.put("imei", this.fBean.getImei());
		// threeId indexes Constant.APPLICATION_TYPES, so it must be a valid index into that array.
		paras.put("application_type",
				Constant.APPLICATION_TYPES[this.fBean.getThreeId()]);
		paras.put("each_pn", this.fBean.getEachPage() + "");
		// Sends the current page from fBean, which loadData advances after each successful page.
		paras.put("page", this.fBean.getPage() + "");
		paras.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
		paras.put("account_type", this.fBean.getAccountType());
		return RequestAgent.getInstall().getHttpAgent(paras,
				"http://admin.appshare.example/api/allow_the_sharing_list", null);
	}

	/**
	 * 得到分享信息的Agent
	 * 
	 * @param product_id
	 * @param message
	 * @param star_level
	 * @return
	 */
	public HttpAgent getShareAgent(String product_id, String message,
			String star_level) {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", this.fBean.getUid());
		paras.put("imei", this.fBean.getImei());
		paras.put("product_id", product_id);
		paras.put("message", message);
		paras.put("star_level", star_level);
		paras.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
		paras.put("account_type", this.fBean.getAccountType());
		// Same user fields as the list request, plus the product, comment text and star level
		// chosen in the share dialog.
		return RequestAgent.getInstall().getHttpAgent(paras,
				Constant.SHERE_PRODUCT, null);
	}

	/**
	 * 发送分享消息
	 * 
	 * @param product_id
	 * @param message
	 * @param star_level
	 */
	public void sendShareMessage(String product_id, String message,
			String star_level) {
		// Returns without a request when the fragment is detached.
		if (getActivity() == null) {
			this.isScollLoaidng = false;
			return;
		}
		// dealCallback dismisses this prompt on either reply.
		this.dialogHelper.initPrompt(getActivity(), "分享内容发送中...");
		HttpAgent httpAgent = getShareAgent(product_id, message, star_level);
		Message errMessage = Message.obtain();
		errMessage.arg1 = MESSAGE_CALL_BACK;
		errMessage.arg2 = 0;
		errMessage.what = 0;

		Message compleMessage = Message.obtain();
		compleMessage.arg1 = MESSAGE_CALL_BACK;
		compleMessage.arg2 = 1;
		compleMessage.what = 1;

		// Same reuse rule as initDatas: build once, afterwards cancel and reload with the new
		// agent.
		if (this.sendContent == null) {
			this.sendContent = new BaseContent<String[]>(httpAgent,
					this.handler, errMessage, compleMessage,
					new ParserHelper<String[]>() {

						@Override
						public String[] parser(InputStream is) {
							return ParserManager.parserSendBack(is);
						}
					});
			this.sendContent.start();
		} else {
			this.sendContent.cancle();
			this.sendContent.reLoad(httpAgent, errMessage, compleMessage);
			this.sendContent.start();
		}
	}

}
