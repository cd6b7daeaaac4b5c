/*
 * Shows a paged list of relationships, either friends or, when fBean.isFriend() is false, a second
 * list, and lets the user open a friend's detail dialog, delete a friend, leave a message, or add
 * someone from the second list. Each network call runs through a BaseContent given two Messages
 * that share an arg1 code: arg2 is 0 on the error Message and 1 on the completion Message.
 * loadData handles list pages by arg2, and dealCustomMessage dispatches everything else by arg1.
 * Pages are appended to ar, which FriendCicleAdapter renders, and an idle list showing its last
 * row asks for the next page. clickPosition is set by a row click or a row button, and every later
 * delete, add, message or detail request reads ar at that index.
 */
package com.ixvetec.wawalooo.android.phone.interaction;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.bean.User;
import com.ixvetec.wawalooo.android.phone.common.BaseContent;
import com.ixvetec.wawalooo.android.phone.common.BaseFragment;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.common.PromptLoadingUtil;
import com.ixvetec.wawalooo.android.phone.common.StarLevelManager;
import com.ixvetec.wawalooo.android.phone.interaction.bean.Relationship;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.parser.ParserHelper;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.service.impl.UserService;
import com.ixvetec.wawalooo.android.phone.tool.BitmapLoader;
import com.ixvetec.wawalooo.android.phone.tool.DialogHelper;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.tool.StringUtil;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnScrollListener to load more pages, and OnItemClickListener to open the friend
 * detail.
 */
public class FriendCicleFragment extends BaseFragment implements
		OnScrollListener, OnItemClickListener {

	/**
	 * These are the arg1 codes that dealCustomMessage dispatches on. DELET_STATE and SEND_STATE
	 * tag the confirm and reply dialogs' Messages, while SEND_DELETE_STATE, SEND_MESSAGE_STATE,
	 * ADD_STATE and DETAIL_STATE tag network results. List loads use arg1 2, which matches none of
	 * them.
	 */
	public static final int ADD_STATE = 102;
	public static final int DELET_STATE = 100;
	public static final int DETAIL_STATE = 106;
	public static final int SEND_ADD_STATE = 103;
	public static final int SEND_DELETE_STATE = 104;
	public static final int SEND_MESSAGE_STATE = 107;
	public static final int SEND_STATE = 101;
	/**
	 * dealAddFriend compares the parsed result with this; dealDelSucceed and dealRepalySucceed
	 * compare the same literal directly.
	 */
	public static final String SUCESS_STATE = "success";

	public FriendCicleFragment() {
	}

	public FriendCicleFragment(FragmentBean fBean) {
		super(fBean);
	}

	/**
	 * Lock shared by the list and grid scroll handlers for their check-and-set of isScollLoaidng
	 * and isLoadingFriendDetail.
	 */
	private Object obj = new Object();
	private ListView lv_content;
	private FriendCicleAdapter fcAdapter;
	/**
	 * Every loaded relationship, in display order. It is created on the first non-empty page;
	 * after that it only grows as pages are appended and shrinks on removals. Nothing shown here
	 * resets it. Row positions, clickPosition and the row buttons' position tags all index into
	 * it.
	 */
	private ArrayList<Relationship> ar;
	private FrendCicleHelper mFHelper;
	private DialogHelper dialogHelper;
	/**
	 * Created on the first initContent and reused afterwards, so getDatas in loadData reads the
	 * latest list request.
	 */
	BaseContent<List<? extends Relationship>> bContent;
	/**
	 * True while a detail page requested by grid scrolling is outstanding. It is set under obj and
	 * cleared in showContent when a completion arrives.
	 */
	private boolean isLoadingFriendDetail = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogHelper = DialogHelper.getInstanll();
		bitmapLoader = BitmapLoader.getInstance(getActivity());
		// mFHelper records, per relationship id, whether an add-friend request succeeded; getView
		// reads it to hide the add button.
		mFHelper = new FrendCicleHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.i_frend_clicle, container, false);
		lv_content = (ListView) view.findViewById(R.id.i_fc_listview);
		// The loading strip stays invisible until initContent shows it at the start of a request.
		mRelativeLoading = (LinearLayout) view.findViewById(R.id.ll_popup);
		mRelativeLoading.setVisibility(View.INVISIBLE);
		lv_content.setFocusable(true);
		lv_content.setClickable(true);
		lv_content.setOnScrollListener(this);
		// Only the friend list opens the detail dialog on a row click; the second list uses its
		// row add button instead.
		if (fBean.isFriend()) {
			lv_content.setOnItemClickListener(this);
		}
		// Sends the first page request; the page number comes from fBean, which loadData advances.
		initContent();
		return view;
	}

	@Override
	public void buttonClicked(Message msg) {

	}

	@Override
	public void loadData(Message msg) {
		// arg2 is 0 for the error Message and 1 for the completion Message built in initContent.
		// The error case leaves the list untouched and only clears the scroll flag at the end.
		super.loadData(msg);
		Context context = getActivity();
		if (context == null) {
			isScollLoaidng = false;
			return;
		}
		switch (msg.arg2) {
		case 0:
			break;

		default:
			// page is the number that was just requested, because fBean is advanced only after a
			// non-empty page.
			int page = fBean.getPage();
			List<? extends Relationship> arTemp = (List<? extends Relationship>) bContent
					.getDatas();
			// A null result on page 1 of the friend list shows the single no-data row. In every
			// other case nothing changes and the page is not advanced, so the next scroll to the
			// end asks for the same page again.
			if (arTemp == null) {
				//如果页码是1的话，需要显示空的内容
				if (page == 1) {
					if (fBean.isFriend()) {
						fcAdapter = new FriendCicleAdapter();
						fcAdapter.setType(FriendCicleAdapter.TYPE_NO_FRIEND);
						lv_content.setAdapter(fcAdapter);
					}
				}
				isScollLoaidng = false;
				return;
			} else {
				if (arTemp.size() > 0) {
					// If the user's teacher is on this page, it is pulled out here so the loop
					// below can place it second.
					User user = getUser();
					Relationship tearcher = null;
					if (user != null) {
						String id = user.getMy_teacher_id();
						if (id != null) {
							Relationship rs = new Relationship();
							rs.setId(id);
							Log.i("teacher_id", id + "");
							// indexOf depends on Relationship.equals matching this probe, which
							// carries only the id, against the teacher's entry.
							int position = arTemp.indexOf(rs);
							Log.i("position", position + "");
							if (position != -1) {
								// 存在该老师
								tearcher = arTemp.get(position);
								arTemp.remove(position);
							}
						}
					}
					if (ar == null) {
						ar = new ArrayList<Relationship>();
					}
					// The teacher, if found, is placed second in this page's batch, right after
					// its first entry. For example, a page of [T, A, B], where T is the teacher,
					// becomes A, T, B when appended to ar. Note that arTemp.remove changes the
					// list held by bContent. A page whose only entry was the teacher keeps it.
					if (arTemp.isEmpty()) {
						// arTemp can be empty here only when the teacher was the page's sole entry
						// and was removed, so tearcher is non-null.
						ar.add(tearcher);
					}
					for (int i = 0; i < arTemp.size(); i++) {
						if (i == 0 && tearcher != null) {
							ar.add(arTemp.get(i));
							ar.add(tearcher);
						} else {
							ar.add(arTemp.get(i));
						}

					}

					// Page 1 gets a fresh adapter of type TYPE_FRIEND over ar; later pages keep
					// the existing adapter and just redraw it.
					if (page == 1) {
						fcAdapter = new FriendCicleAdapter();
						fcAdapter.setType(FriendCicleAdapter.TYPE_FRIEND);
						lv_content.setAdapter(fcAdapter);
					} else {
						fcAdapter.notifyDataSetChanged();
					}
					// The page advances only after a non-empty page. For example, once page 2
					// arrives with entries, the next request sends page 3.
					fBean.setPage(++page);
				} else {
					if (page == 1) {
						if (fBean.isFriend()) {
							fcAdapter = new FriendCicleAdapter();
							fcAdapter
									.setType(FriendCicleAdapter.TYPE_NO_FRIEND);
							lv_content.setAdapter(fcAdapter);
						}
					}
				}
			}

			break;
		}
		// Every path that reaches this line clears the flag, so the next scroll to the end can
		// load again.
		isScollLoaidng = false;
	}

	// true when the list is not loaded or the position is outside it
	private boolean checkBound(int posiotn) {
		// With three rows loaded, positions 0 to 2 give false and position 3 gives true.
		return (ar == null || posiotn >= ar.size());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void clear() {
	}

	public void initContent() {
		PromptLoadingUtil.showLoading(mRelativeLoading);
		if (getActivity() == null) {
			isScollLoaidng = false;
			return;
		}
		String url;
		// The friend list and the second list share all of this code and differ only in the URL.
		if (fBean.isFriend()) {
			url = Constant.FRIEND_LIST;
		} else {
			url = Constant.FNS_LIST;
		}
		// The agent is built from fBean's current page and each_pn, so loadData must advance the
		// page before the next call.
		HttpAgent httpAgent = getHttpAgent(url);
		Message errMessage = Message.obtain();
		// arg1 2 marks list results; arg2 lets loadData tell an error (0) from a completion (1).
		errMessage.arg1 = 2;
		errMessage.arg2 = 0;
		errMessage.what = 0;
		Message compleMessage = Message.obtain();
		compleMessage.arg1 = 2;
		compleMessage.arg2 = 1;
		compleMessage.what = 1;
		// The first call creates bContent with the friend parser. Later calls reuse the same
		// object through cancle, reLoad and start, which keeps loadData's getDatas tied to the
		// latest list request.
		if (bContent == null) {
			bContent = new BaseContent<List<? extends Relationship>>(httpAgent,
					handler, errMessage, compleMessage,
					new ParserHelper<List<? extends Relationship>>() {

						@Override
						public List<? extends Relationship> parser(
								InputStream is) {
							return ParserManager.parserFriend(is);
						}
					});

			bContent.start();
		} else {
			bContent.cancle();
			bContent.reLoad(httpAgent, errMessage, compleMessage);
			bContent.start();
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (getActivity() == null) {
			return;
		}
		((MainActivity) getActivity()).dismissPopUpwindow();
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:// 当只为滚动状态为静止；未滚动，单纯点击事件，或者滚动结束的时候
			// More is loaded only when the list is idle and its last visible row is the adapter's
			// last row. For example, with 20 rows, row 19 being visible triggers the load.
			int positon = view.getLastVisiblePosition();
			int totalcount = fcAdapter.getCount();
			if (positon == totalcount - 1) {
				// The flag is checked and set under obj so two idle events cannot both start a
				// load; loadData clears it once the page is handled.
				synchronized (obj) {
					if (isScollLoaidng) {
						return;
					} else {
						isScollLoaidng = true;
					}

				}
				initContent();
			}
			break;
		case OnScrollListener.SCROLL_STATE_FLING:// :滚动状态，一整屏到一整屏的滚动，中途不松手

			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// ：开始滚动，或者已经滚动，不松手
			// 在这个里面一般不定义我们需要的操作
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Runs after the delete is confirmed, because dealCustomMessage maps DELET_STATE here. The
	 * result comes back as SEND_DELETE_STATE and goes to dealDelSucceed, which removes the entry
	 * of ar at clickPosition.
	 */
	public void sendDelMessage() {
		if (getActivity() == null) {
			return;
		}
		if (isScollLoaidng) {
			Toast.makeText(getActivity(), "数据加载中，请稍后再试！", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		HttpAgent httpAgent = getDelHttpAgent();
		Message errMessage = Message.obtain();
		errMessage.arg1 = SEND_DELETE_STATE;
		errMessage.arg2 = 0;
		errMessage.what = 0;
		Message compleMessage = Message.obtain();
		compleMessage.arg1 = SEND_DELETE_STATE;
		compleMessage.arg2 = 1;
		compleMessage.what = 1;
		sendMessage(httpAgent, errMessage, compleMessage);
	}

	/**
	 * Reached from the reply box through SEND_STATE with the typed text. The target is the
	 * relationship at clickPosition, and the result returns as SEND_MESSAGE_STATE.
	 */
	public void sendMessageToFriend(String message) {
		if (getActivity() == null) {
			return;
		}
		HttpAgent httpAgent = getRpayAgent(ar.get(clickPosition).getId(),
				message);
		Message errMessage = Message.obtain();
		errMessage.arg1 = SEND_MESSAGE_STATE;
		errMessage.arg2 = 0;
		errMessage.what = 0;
		Message compleMessage = Message.obtain();
		compleMessage.arg1 = SEND_MESSAGE_STATE;
		compleMessage.arg2 = 1;
		compleMessage.what = 1;
		sendMessage(httpAgent, errMessage, compleMessage);
	}

	/**
	 * Shared by delete, message and add. It shows a prompt and starts a one-off BaseContent whose
	 * parser yields a state string. dealCustomMessage dismisses the prompt before handling either
	 * result Message.
	 */
	public void sendMessage(HttpAgent httpAgent, Message errMessage,
			Message compleMessage) {
		dialogHelper.initPrompt(getActivity(), "连接服务器中，请等待！");
		new BaseContent<String>(httpAgent, handler, errMessage, compleMessage,
				new ParserHelper<String>() {
					@Override
					public String parser(InputStream is) {
						return ParserManager.parserState(is);
					}
				}).start();
	}

	/**
	 * Asks to add the relationship at clickPosition; the result returns as ADD_STATE and goes to
	 * dealAddFriend.
	 */
	public void sendAddFriend() {
		if (getActivity() == null) {
			return;
		}
		HttpAgent httpAgent = getAddHttpAgent();
		Message errMessage = Message.obtain();
		errMessage.arg1 = ADD_STATE;
		errMessage.arg2 = 0;
		errMessage.what = 0;
		Message compleMessage = Message.obtain();
		compleMessage.arg1 = ADD_STATE;
		compleMessage.arg2 = 1;
		compleMessage.what = 1;
		sendMessage(httpAgent, errMessage, compleMessage);
	}

	/**
	 * On success the row at clickPosition is removed; for example, ar [A, B, C] with clickPosition
	 * 1 becomes [A, C]. Any other string is shown as a toast, including the text null when the
	 * result is missing.
	 */
	public void dealDelSucceed(String string) {
		if ("success".equals(string)) {
			ar.remove(clickPosition);
			fcAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * msg.obj + "" turns a null result into the text null, which never equals success, and only
	 * success gives any feedback.
	 */
	public void dealRepalySucceed(Message msg) {
		String state = msg.obj + "";
		if ("success".equals(state)) {
			Toast.makeText(getActivity(), "回复成功！", Toast.LENGTH_SHORT).show();
		}
	}

	public void dealAddFriendSucceed() {
		if (clickPosition < ar.size()) {
			ar.remove(clickPosition);
			fcAdapter.notifyDataSetChanged();
			Toast.makeText(getActivity(), "添加好友成功！", Toast.LENGTH_SHORT).show();
		}
	}

	private EditText et_input;

	/**
	 * Hides the soft keyboard for the given field, but only if the input method reports active; a
	 * null field does nothing.
	 */
	public void hideInput(EditText e_text) {
		if (e_text != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(e_text.getWindowToken(), 0);
			}
		}

	}

	/**
	 * Opens a detail for the clicked friend unless a detail is already loading or open; in that
	 * case only a toast is shown.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The "no data" row stands for no friend.
		if (checkBound(position)) return;
		if (fDetail == null) {
			view.setBackgroundResource(R.drawable.list_item_bg);
			// The clicked row is highlighted here, and getView keeps the highlight on the row
			// equal to clickPosition when rows are redrawn.
			fcAdapter.notifyDataSetChanged();
			lv_content.setFocusable(true);
			clickPosition = position;
			// Constructing FriendDeatal sends the first detail request at once; the dialog appears
			// only when showContent receives data.
			fDetail = new FriendDeatal();
		} else if (!fDetail.isShow) {
			view.setBackgroundResource(R.drawable.list_item_bg);
			fcAdapter.notifyDataSetChanged();
			lv_content.setFocusable(true);
			clickPosition = position;
			fDetail = new FriendDeatal();
		} else {
			Toast.makeText(getActivity(), "操作失败，请稍后再试", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void dealErr(String string) {
		Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Detail for the most recently clicked friend; its isShow flag gates row buttons and item
	 * clicks.
	 */
	private FriendDeatal fDetail;
	/**
	 * Index into ar shared by delete, add, message, detail and rename. It is set by onItemClick or
	 * from a row button's tag.
	 */
	private int clickPosition;

	// 好友详情
	public class FriendDeatal {
		private boolean isShow = false;
		/**
		 * Created on the first detail page; its cancel listener clears isShow.
		 */
		private Dialog dialog;
		private View view;
		private MyGridAdapter myAdapter;
		/**
		 * Created on the first request and reused for grid paging, so getDatas in showContent
		 * reads the latest page.
		 */
		BaseContent<Map<String, Object>> detailContent;
		/**
		 * Loading strip inside the dialog, shown while a further grid page loads.
		 */
		private LinearLayout innerRl;

		/**
		 * isShow turns true before any data arrives, which blocks further item clicks and row
		 * buttons until the request fails or brings no data, or the dialog closes. The copy of
		 * fBean gives the detail its own paging, 12 items per page starting at 1, so the friend
		 * list's page is left alone.
		 */
		public FriendDeatal() {
			isShow = true;
			fBean_copy = fBean.copyOf();
			fBean_copy.setPage(1);
			fBean_copy.setEachPage(12);
			sendFrindDetailMessage();
		}

		public void setShow(boolean isShow) {
			this.isShow = isShow;
		}

		public boolean isShow() {
			return isShow;
		}

		/**
		 * Handles both the first detail page, which builds and shows the dialog, and further
		 * pages, which append apps to the grid. The page number in fBean_copy tells them apart: it
		 * is 1 before the dialog exists and 2 or more after.
		 */
		@SuppressWarnings("unchecked")
		public void showContent(Message msg) {
			dialogHelper.dismissDialog();
			Context context = getActivity();
			if (context == null) {
				setShow(false);
				return;
			}
			// A failure clears isShow so the list accepts clicks again; a dialog that is already
			// open stays open.
			if (msg.arg2 == 0) {
				setShow(false);
				Toast.makeText(context, "获取数据失败！", Toast.LENGTH_SHORT).show();
			} else {
				isLoadingFriendDetail = false;
				Map<String, Object> map = (Map<String, Object>) detailContent
						.getDatas();
				int page = fBean_copy.getPage();
				if (page == 1) {
					if (map != null) {
						// The page advances before the dialog is built, so the first grid scroll
						// asks for page 2.
						fBean_copy.setPage(++page);
						dialog = new Dialog(context, R.style.ContentOverlay);
						view = View.inflate(context,
								R.layout.message_box_frend_detal_dialog, null);
						dialog.setContentView(view);
						dialog.setCanceledOnTouchOutside(true);
						dialog.setCancelable(true);
						dialog.setOnCancelListener(new OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								setShow(false);
							}

						});
						// initId has to run first because it finds innerRl in the new view.
						// initDatas creates myAdapter, which the grid scroll handler and later
						// pages rely on.
						initId(map);
						initListener();
						initDatas(map);
						dialog.show();
					} else {
						// No data on page 1 means no dialog is shown; clearing isShow lets clicks
						// work again.
						setShow(false);
					}
				} else {
					PromptLoadingUtil.hideLoading(innerRl);
					if (map != null) {
						Object obj_data = map.get("apprecommend");
						SparseArray<AppRecommend> temp;
						// A missing value, or one whose text is empty, is treated as a page with
						// no apps.
						if (obj_data == null || "".equals(obj_data + "")) {
							temp = new SparseArray<AppRecommend>();
						} else {
							temp = (SparseArray<AppRecommend>) obj_data;
						}
						if (temp == null || temp.size() > 0) {
							SparseArray<AppRecommend> orgDate = myAdapter
									.getDatas();
							// New entries are read by keys 0 to size minus 1 and appended after
							// the existing keys. For example, 12 shown apps plus 12 new ones puts
							// the new ones at keys 12 to 23.
							for (int i = 0; i < temp.size(); i++) {
								orgDate.append(orgDate.size(), temp.get(i));
							}
							myAdapter.setDatas(orgDate);
							myAdapter.notifyDataSetChanged();
							// The page advances only when the new page had apps, so an empty page
							// is requested again on the next scroll to the end.
							fBean_copy.setPage(++page);
						}
					}

				}
			}
		}

		/**
		 * Fills the header from the relationship in the map. A missing nickname or kindergarten,
		 * or one equal to the literal text null, leaves that view's text as the layout set it.
		 */
		public void initId(Map<String, Object> map) {
			ImageView head_image = (ImageView) view
					.findViewById(R.id.d_head_image);
			innerRl = (LinearLayout) view.findViewById(R.id.ll_popup);
			innerRl.setVisibility(View.INVISIBLE);
			TextView d_name = (TextView) view.findViewById(R.id.d_nick_name);
			TextView d_local = (TextView) view.findViewById(R.id.d_local);
			TextView d_kindergarten = (TextView) view
					.findViewById(R.id.d_kindergarten);
			Relationship r = (Relationship) map.get("relationship");
			String sName = r.getmNickname();
			if (sName != null && !"null".equals(sName)) {
				d_name.setText(sName);
			}
			// Province then city, joined with no separator. For example, province A and city B
			// give AB, and a null city gives just A.
			String local = "";
			String province = r.getProvince();
			String city = r.getCity();
			if (province != null && !"null".equals(province)) {
				local = local + province;
			}
			if (city != null && !"null".equals(city)) {
				local = local + city;
			}
			d_local.setText(local);
			String kin = r.getmKindergarten();
			if (kin != null && !"null".equals(kin)) {
				d_kindergarten.setText(kin);
			}
			String url = r.getmIcon();
			head_image.setTag(url);
			bitmapLoader.loaderBitmap(url, bitmapLoader.getImageListener(
					head_image, R.drawable.ic_launcher, R.drawable.ic_launcher,
					null, url));
		}

		@SuppressWarnings("unchecked")
		public void initDatas(Map<String, Object> map) {
			GridView gv_detail = (GridView) view.findViewById(R.id.d_gv);
			Object obj_data = map.get("apprecommend");
			SparseArray<AppRecommend> datas;
			if (obj_data == null || "".equals(obj_data + "")) {
				datas = new SparseArray<AppRecommend>();
			} else {
				datas = (SparseArray<AppRecommend>) obj_data;
			}
			myAdapter = new MyGridAdapter(datas);
			gv_detail.setAdapter(myAdapter);
			gv_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Choosing an app closes the detail and clears isShow, then calls goAppDetail
					// with arg2 set to the product id and obj set to friend_commary.
					// Integer.parseInt throws if the id is not a decimal int.
					dialog.dismiss();
					setShow(false);
					Message msg = Message.obtain();
					msg.arg2 = Integer.parseInt(((AppRecommend) myAdapter
							.getItem(position)).getProduct_id());
					msg.obj = "friend_commary";
					goAppDetail(msg);
				}
			});
			gv_detail.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_IDLE:// 当只为滚动状态为静止；未滚动，单纯点击事件，或者滚动结束的时候
						// Same end-of-list rule as the friend list: an idle grid whose last
						// visible cell is the last app asks for the next detail page, guarded by
						// isLoadingFriendDetail under obj.
						int positon = view.getLastVisiblePosition();
						int totalcount = myAdapter.getCount();
						if (positon == totalcount - 1) {
							synchronized (obj) {
								if (isLoadingFriendDetail) {
									return;
								} else {
									isLoadingFriendDetail = true;
								}

							}
							PromptLoadingUtil.showLoading(innerRl);
							sendFrindDetailMessage();
						}
						break;
					case OnScrollListener.SCROLL_STATE_FLING:// :滚动状态，一整屏到一整屏的滚动，中途不松手

						break;
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// ：开始滚动，或者已经滚动，不松手
						// 在这个里面一般不定义我们需要的操作
						break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});
		}

		public void initDialog(Map<String, Object> map) {
		}

		public void initListener() {
			// Delete is hidden for the relationship whose id is the string 1 and for the user's
			// teacher; the message button stays available for every friend.
			ImageView del_ok = (ImageView) view.findViewById(R.id.del_friend);
			ImageView send_ok = (ImageView) view.findViewById(R.id.send_message);
			if ("1".equals(ar.get(clickPosition).getId())) {
				del_ok.setVisibility(View.INVISIBLE);
			} else {
				del_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both buttons first close the detail and clear isShow, which frees the
						// row buttons. They then hand the action to a dialog whose Message, with
						// arg1 DELET_STATE or SEND_STATE, is dispatched by dealCustomMessage.
						dialog.dismiss();
						setShow(false);
						dialogHelper.initChooseDialog(getActivity(),
								getAppointMessage(DELET_STATE), handler,
								"是否删除好友？");
					}
				});
			}

			User user = getUser();
			if (user != null) {
				String id = user.getMy_teacher_id();
				if (id != null && id.equals(ar.get(clickPosition).getId())) {
					//代表 是老师
					del_ok.setVisibility(View.INVISIBLE);
				}
			}
			send_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					setShow(false);
					dialogHelper.initRepalyMessageBox(getActivity(), handler,
							getAppointMessage(SEND_STATE), ar.get(clickPosition)
									.getmNickname());
				}
			});
		}

		/**
		 * Requests the detail page numbered in fBean_copy for the friend at clickPosition. Without
		 * an activity it only clears isShow, so clicks are not left blocked.
		 */
		public void sendFrindDetailMessage() {
			Context context = getActivity();
			if (context == null) {
				Log.i("getActivity", "null");
				setShow(false);
			} else {
				dialogHelper.initPrompt(getActivity(), "数据加载中，请稍后！");
				HttpAgent httpAgent = getFriendDetailAgent();
				Message errMessage = Message.obtain();
				errMessage.arg1 = DETAIL_STATE;
				errMessage.arg2 = 0;
				errMessage.what = 0;
				Message compleMessage = Message.obtain();
				compleMessage.arg1 = DETAIL_STATE;
				compleMessage.arg2 = 1;
				compleMessage.what = 1;

				// The first request creates detailContent with the detail parser; later pages
				// reuse it through cancle and reLoad with the new page's agent.
				if (detailContent == null) {
					detailContent = new BaseContent<Map<String, Object>>(
							httpAgent, handler, errMessage, compleMessage,
							new ParserHelper<Map<String, Object>>() {

								@Override
								public Map<String, Object> parser(InputStream is) {
									return ParserManager.parserFriendDetail(is);
								}
							});
					detailContent.start();
				} else {
					detailContent.cancle();
					detailContent.reLoad(httpAgent, errMessage, compleMessage);
					detailContent.start();
				}

			}
		}
	}

	/**
	 * Applies a pending nickName to the relationship at clickPosition and then clears it, so it is
	 * applied once.
	 */
	public void bttonSureClicked(Message msg) {
		if (nickName != null) {
			Relationship r = ar.get(clickPosition);
			r.setmNickname(nickName);
			nickName = null;
		}
	}

	public void checkNickName() {
	}

	private String nickName = null;

	/**
	 * Every custom Message first dismisses the current DialogHelper dialog, then dispatches on
	 * arg1: dialog answers start requests, and request results update ar or the detail. Unknown
	 * codes are ignored.
	 */
	@Override
	public void dealCustomMessage(Message msg) {
		dialogHelper.dismissDialog();
		switch (msg.arg1) {
		case DELET_STATE:
			sendDelMessage();
			break;
		case SEND_STATE:
			sendMessageToFriend((String) msg.obj);
			break;
		case SEND_DELETE_STATE:
			dealDelSucceed(msg.obj + "");
			break;
		case SEND_MESSAGE_STATE:
			dealRepalySucceed(msg);
			break;
		case ADD_STATE:
			dealAddFriend(msg);
			break;
		case DETAIL_STATE:
			// DETAIL_STATE results come from requests sent by FriendDeatal and go to the current
			// fDetail.
			fDetail.showContent(msg);
			break;
		default:
			break;
		}
	}

	private BitmapLoader bitmapLoader;

	/**
	 * Renders ar as rows, or as a single placeholder row when type is TYPE_NO_FRIEND. Row buttons
	 * carry their position as a tag, and onClick copies it into clickPosition before acting.
	 */
	private class FriendCicleAdapter extends BaseAdapter implements
			View.OnClickListener {

		/**
		 * Read once when the adapter is built; a new adapter is made on each page-1 load.
		 */
		User user = getUser();

		private int type = TYPE_FRIEND;

		public void setType(int type) {
			this.type = type;
		}

		public static final int TYPE_NO_FRIEND = 1;
		public static final int TYPE_FRIEND = 4;

		@Override
		public int getCount() {
			// TYPE_NO_FRIEND shows exactly one row whether or not ar is loaded; for example, a
			// friend list with no entries shows only the no-data row.
			return type == TYPE_FRIEND ? ar.size() : 1;
		}

		@Override
		public Object getItem(int position) {
			return ar.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (type == TYPE_FRIEND) {
				Holder holder;
				if (convertView == null) {
					holder = new Holder();
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.i_frend_clicle_item, null);
					holder.iv_head = (ImageView) convertView
							.findViewById(R.id.i_fc_head);
					holder.tv_name = (TextView) convertView
							.findViewById(R.id.i_fc_nickname);
					holder.tv_mKindergarten = (TextView) convertView
							.findViewById(R.id.i_fc_kindergarten);
					holder.ib_del = (ImageView) convertView
							.findViewById(R.id.i_fc_del);
					holder.ib_share = (ImageView) convertView
							.findViewById(R.id.i_fc_message);
					holder.ib_change_name = (ImageView) convertView
							.findViewById(R.id.i_fc_change_nk);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				// Rows are recycled, so every bind sets or clears the highlight to follow
				// clickPosition.
				if (fBean.isFriend()) {
					if (position == clickPosition) {
						convertView
								.setBackgroundResource(R.drawable.list_item_bg);
					} else {
						convertView.setBackgroundDrawable(null);
					}
				}

				String url = ar.get(position).getmIcon();
				holder.iv_head.setTag(url);
				bitmapLoader.loaderBitmap(url,
						bitmapLoader.getImageListener(holder.iv_head,
								R.drawable.ic_launcher, R.drawable.ic_launcher,
								this, url));
				// Friend rows hide delete for id 1 and for the teacher, and always hide rename.
				// Rows of the second list hide delete and show the add button until mFHelper
				// records the id as added.
				if (fBean.isFriend()) {
					if ("1".equals(ar.get(position).getId())) {
						holder.ib_del.setVisibility(View.INVISIBLE);
					} else {
						holder.ib_del.setVisibility(View.VISIBLE);
						holder.ib_del.setOnClickListener(this);
					}
					if (user != null) {
						String id = user.getMy_teacher_id();
						if (id != null && id.equals(ar.get(position).getId())) {
							//代表 是老师
							holder.ib_del.setVisibility(View.INVISIBLE);
						}
					}
					holder.ib_change_name.setVisibility(View.INVISIBLE);
				} else {
					holder.ib_del.setVisibility(View.INVISIBLE);
					holder.ib_change_name.setVisibility(View.VISIBLE);
					if (mFHelper.getValue(ar.get(position).getId())) {
						holder.ib_change_name.setImageDrawable(null);
						holder.ib_change_name.setVisibility(View.INVISIBLE);
					} else {
						holder.ib_change_name
								.setImageResource(R.drawable.i_fc_add_selector);
						holder.ib_change_name.setVisibility(View.VISIBLE);
					}
				}

				holder.ib_share.setOnClickListener(this);
				holder.ib_change_name.setOnClickListener(this);
				holder.tv_name.setText(ar.get(position).getmNickname());
				holder.tv_name.setClickable(false);
				holder.tv_name.setBackgroundDrawable(null);
				// String concatenation renders a null province, city or kindergarten as the text
				// null here, whereas initId skips such values.
				holder.tv_mKindergarten
						.setText(ar.get(position).getProvince()
								+ ar.get(position).getCity()
								+ ar.get(position).getmKindergarten());
				holder.ib_share.setOnClickListener(this);
				holder.ib_change_name.setOnClickListener(this);
				// The name view is tagged a plus the position so findViewWithTag can find it; the
				// buttons carry the position as an Integer for onClick.
				holder.tv_name.setTag("a" + position);
				holder.ib_del.setTag(Integer.valueOf(position));
				holder.ib_share.setTag(Integer.valueOf(position));
				holder.ib_change_name.setTag(Integer.valueOf(position));

			}
			else {
				// Placeholder for an empty friend list. Its link passes fBean.getOneId() and
				// rb_5_4 to MainActivity.toAddFrinend.
				if (fBean.isFriend()) {
					//No data
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.message_no_data_item, null);
					TextView tv = (TextView) convertView
							.findViewById(R.id.message_to_friend_search);
					tv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							MainActivity ma = (MainActivity) getActivity();
							ma.toAddFrinend(fBean.getOneId(),
									R.id.rb_5_4);
						}
					});
				} else {
					// Any other list gets an empty View as its single row.
					convertView = new View(getActivity());
				}
			}

			return convertView;
		}

		/**
		 * Delete, message and add are ignored while the detail's isShow is true, which keeps
		 * clickPosition on the friend the detail was opened for.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.i_fc_nickname:
				v.setBackgroundResource(R.drawable.nk_bg);
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_IMPLICIT_ONLY);
				break;
			case R.id.i_fc_del:
				if (fDetail != null && fDetail.isShow()) {
					return;
				}
				// The tag written in getView gives the row index; the confirmation comes back to
				// dealCustomMessage as DELET_STATE.
				clickPosition = (Integer) v.getTag();
				dialogHelper.initChooseDialog(getActivity(),
						getAppointMessage(DELET_STATE), handler,
						"是否删除好友？");
				break;
			case R.id.i_fc_message:
				if (fDetail != null && fDetail.isShow()) {
					return;
				}
				clickPosition = (Integer) v.getTag();
				dialogHelper.initRepalyMessageBox(getActivity(), handler,
						getAppointMessage(SEND_STATE), ar.get(clickPosition)
								.getmNickname());
				break;
			case R.id.i_fc_change_nk:
				if (fBean.isFriend()) {
					// 修改昵称
					if (et_input != null) {
						et_input.setBackgroundDrawable(null);
					}
					clickPosition = (Integer) v.getTag();
					et_input = (EditText) (lv_content.findViewWithTag("a" + clickPosition));
					nickName = et_input.getText().toString();
					et_input.setFocusable(true);
					et_input.setFocusableInTouchMode(true);
					et_input.requestFocus();
					et_input.setBackgroundResource(R.drawable.nk_bg);
					InputMethodManager imm1 = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm1.showSoftInput(et_input,
							InputMethodManager.SHOW_FORCED);
					imm1.toggleSoftInput(InputMethodManager.SHOW_FORCED,
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				} else {
					if (fDetail != null && fDetail.isShow()) {
						return;
					}
					clickPosition = (Integer) v.getTag();
					if (checkBound(clickPosition)) {
						Toast.makeText(getActivity(),
								"操作失败，请稍后再试！", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					sendAddFriend();
				}
				break;
			}
		}

		class Holder {
			ImageView iv_head;
			TextView tv_name;
			TextView tv_mKindergarten;
			ImageView ib_del; //删除好友按钮
			ImageView ib_share; //留言按钮
			ImageView ib_change_name;  //更改/添加好友按钮
		}
	}

	/**
	 * Builds a Message that carries only the arg1 code dealCustomMessage dispatches on; it is
	 * handed to dialogs together with handler.
	 */
	public Message getAppointMessage(int arg1) {
		Message msg = Message.obtain();
		msg.arg1 = arg1;
		return msg;
	}

	/**
	 * Copy of fBean used only for detail paging; it is replaced each time a FriendDeatal is
	 * constructed.
	 */
	private FragmentBean fBean_copy;

	/**
	 * On success the id is stored as added in mFHelper and the relationship is marked as a friend,
	 * and the redraw then hides its add button. An out-of-range clickPosition is dropped without
	 * any message.
	 */
	private void dealAddFriend(Message msg) {
		if (!checkBound(clickPosition)) {
			if (SUCESS_STATE.equals(msg.obj)) {
				mFHelper.putKeyAndValueForBoolean(
						ar.get(clickPosition).getId(), true);
				ar.get(clickPosition).setFriend(true);
				fcAdapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), "添加好友成功！", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getActivity(),msg.obj + "",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Grid of recommended apps held in a SparseArray. getItem and getView read entries by key
	 * equal to position, so keys must run from 0 with no gaps; showContent keeps that by appending
	 * at the current size.
	 */
	public class MyGridAdapter extends BaseAdapter {

		private SparseArray<AppRecommend> sa;

		public MyGridAdapter(SparseArray<AppRecommend> sa) {
			this.sa = sa;
		}

		@Override
		public int getCount() {
			return sa.size();
		}

		@Override
		public Object getItem(int position) {
			return sa.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The product id must parse as a long, or Long.parseLong throws.
			return Long.parseLong(sa.get(position).getProduct_id());
		}

		class ViewHolder {
			ImageView imagePic;
			TextView tv_name;
			TextView tv_xilie_name;
			TextView tv_num_dou;
			TextView tv_num_M;
			TextView tv_pj_name;
			TextView tv_company_name;
			List<View> listView;
			ImageView star_iv1, star_iv2, star_iv3, star_iv4, star_iv5;
			TextView star_num;
			RelativeLayout acommend_rl;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				// The stars are collected in order 1 to 5 so StarLevelManager can fill them for a
				// given level.
				holder.listView = new ArrayList<View>();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.gridview_item_2, parent, false);
				holder.acommend_rl = (RelativeLayout) convertView
						.findViewById(R.id.commend_rl);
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

				holder.star_iv1 = (ImageView) convertView
						.findViewById(R.id.main_star_iv1);
				holder.listView.add(holder.star_iv1);
				holder.star_iv2 = (ImageView) convertView
						.findViewById(R.id.main_star_iv2);
				holder.listView.add(holder.star_iv2);
				holder.star_iv3 = (ImageView) convertView
						.findViewById(R.id.main_star_iv3);
				holder.listView.add(holder.star_iv3);
				holder.star_iv4 = (ImageView) convertView
						.findViewById(R.id.main_star_iv4);
				holder.listView.add(holder.star_iv4);
				holder.star_iv5 = (ImageView) convertView
						.findViewById(R.id.main_star_iv5);
				holder.listView.add(holder.star_iv5);
				holder.star_num = (TextView) convertView
						.findViewById(R.id.main_star_num);

				Button btn = (Button) convertView
						.findViewById(R.id.gridview_download);
				// The download button from the shared grid item layout is hidden in this dialog.
				btn.setVisibility(View.INVISIBLE);
				convertView.setTag(holder);
			}
			String url = sa.get(position).getIcon();
			holder.imagePic.setTag(url);
			bitmapLoader.loaderBitmap(url,
					bitmapLoader.getImageListener(holder.imagePic,
							R.drawable.ic_launcher, R.drawable.ic_launcher,
							this, url));
			holder.tv_name.setText(sa.get(position).getName());

			holder.tv_xilie_name.setText(sa.get(position).getCatena());
			holder.tv_num_M.setText(sa.get(position).getSize());
			// The price is followed by the text tagged on tv_num_dou in the layout; a view without
			// a tag would throw here.
			holder.tv_num_dou.setText(sa.get(position).getPrice()
					+ holder.tv_num_dou.getTag().toString());

			holder.tv_company_name.setText(sa.get(position).getPublishing());

			holder.tv_company_name.setText(sa.get(position).getPublishing());

			// 将评星星的填满颜色
			StarLevelManager.setStar(holder.listView, sa.get(position)
					.getStar_level());
			// 设置分数
			holder.star_num.setText(StringUtil.getStar_level(sa.get(position)
					.getStar_level()));
			return convertView;
		}

		public SparseArray<AppRecommend> getDatas() {
			return sa;
		}

		public void setDatas(SparseArray<AppRecommend> sa) {
			this.sa = sa;
		}

	}

	/**
	 * Posts identity fields plus page and each_pn, turned to strings from fBean at the moment of
	 * the call.
	 */
	public HttpAgent getHttpAgent(String url) {
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("user_id", fBean.getUid());
		postParams.put("imei", fBean.getImei());
		postParams.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
		postParams.put("account_type", fBean.getAccountType());
		postParams.put("page", fBean.getPage() + "");
		postParams.put("each_pn", fBean.getEachPage() + "");
		return RequestAgent.getInstall().getHttpAgent(postParams, url, null);
	}

	/**
	 * friend_id comes from ar at clickPosition, so clickPosition must be a valid index when this
	 * runs.
	 */
	public HttpAgent getDelHttpAgent() {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", fBean.getUid());
		paras.put("imei", fBean.getImei());
		paras.put("account_type", fBean.getAccountType());
		paras.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
		paras.put("friend_id", ar.get(clickPosition).getId());
		return RequestAgent.getInstall().getHttpAgent(paras,
				Constant.DELETE_FRIEND, null);
	}

	public HttpAgent getAddHttpAgent() {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", fBean.getUid());
		paras.put("imei", fBean.getImei());
		paras.put("account_type", fBean.getAccountType());
		paras.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
		paras.put("friend_id", ar.get(clickPosition).getId());
		return RequestAgent.getInstall().getHttpAgent(paras,
				Constant.ADD_FRIEND, null);
	}

	/**
	 * Identity and paging come from fBean_copy so detail pages leave the list's page alone, while
	 * the friend id still comes from ar at clickPosition.
	 */
	public HttpAgent getFriendDetailAgent() {
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("user_id", fBean_copy.getUid());
		postParams.put("imei", fBean_copy.getImei());
		postParams.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
		postParams.put("account_type", fBean_copy.getAccountType());
		// 对方
		postParams.put("friend_id", ar.get(clickPosition).getId());
		postParams.put("page", fBean_copy.getPage() + "");
		postParams.put("each_pn", fBean_copy.getEachPage() + "");
		return RequestAgent.getInstall().getHttpAgent(postParams,
				Constant.SHOW_FRIEND, null);
	}

	/**
	 * Posts the reply text as leave_message, addressed to target_id.
	 */
	public HttpAgent getRpayAgent(String target_id, String content) {
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("user_id", fBean.getUid());
		postParams.put("imei", fBean.getImei());
		postParams.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
		postParams.put("account_type", fBean.getAccountType());
		// 对方
		postParams.put("target_id", target_id);
		postParams.put("leave_message", content);
		return RequestAgent.getInstall().getHttpAgent(postParams,
				Constant.LEAVE_MESSAGE, null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Any exception is printed and yields null, including a NullPointerException when the fragment
	 * has no activity. Every caller checks the result for null.
	 */
	public User getUser() {
		User user = null;
		try {
			user = UserService.getInstance(
					getActivity().getApplicationContext(), "test123").getUser();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return user;
	}
}
