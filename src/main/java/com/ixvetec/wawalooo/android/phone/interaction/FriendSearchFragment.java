/*
 * Searches for friends by keyword, or lists kindergarten or same-city users, in a paged grid, and
 * lets the user send a friend add for one row. The buttons in onClick set type, clear the list,
 * reset the page to 1 and call initContent. initContent builds the parameters in getHttpAgent and
 * starts a BaseContent, whose completion or error message reaches loadData. loadData appends each
 * page to relationList, which FriendSearchAdapter renders, and advances the page; scrolling to the
 * last item fetches the next page. An add-button press records clickPosition and marks the row as
 * a friend, then sendAddingFriendMessage posts an ADD_FRIEND-tagged reply that dealCallback
 * handles. isScollLoaidng blocks a new list load while one is pending, and isAddingFriend blocks a
 * second add.
 */
package com.ixvetec.wawalooo.android.phone.interaction;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qqweibo.api.FriendsAPI;
import com.qqweibo.oauthv2.OAuthV2;
import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.common.BaseContent;
import com.ixvetec.wawalooo.android.phone.common.BaseFragment;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.common.PromptLoadingUtil;
import com.ixvetec.wawalooo.android.phone.interaction.bean.Relationship;
import com.ixvetec.wawalooo.android.phone.interaction.content.SinaFriendAddContent;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.parser.ParserHelper;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.tool.BitmapLoader;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendSearchFragment extends BaseFragment implements View.OnClickListener{
	
	public static String TAG = "FriendSearchFragment";
	private EditText et_input;
	private ImageView iv_search;
	private TextView kindergarten_list;
	private TextView city_list;
	private CheckBox weibo_f;
	private GridView gridview;
	private FriendSearchAdapter fsAdapter;
	/*
	 * 0 默认为搜索
	 * 1 查看幼儿园列表
	 * 2 查看同城列表
	 */
	private int type = 0;
	/**
	 * Mode of the rows currently in relationList. loadData clears the list when a page arrives for
	 * a different type, and buttonClicked and dealCallback act only while the two values match.
	 */
	private int pro_type = 0;
	/**
	 * Rows of every page loaded so far in the current mode, in arrival order. The adapter reads it
	 * directly, so each change must be followed by notifyDataSetChanged.
	 */
	private List<Relationship> relationList;
	/**
	 * Shared by every list request: initContent creates it once, then cancels and reloads it for
	 * each later page or mode.
	 */
	BaseContent<List<? extends Relationship>> bContent;
	private boolean isAddWFFriend = true;//是否添加微博粉丝为好友
	private boolean isAddingFriend = false;
	/**
	 * Index into relationList of the row whose add button was last pressed. The add request, the
	 * Sina add data and the failure rollback all read it.
	 */
	private int clickPosition;//保存点击添加好友的position
	private String add_id;
	private String add_screen_name;
	/**
	 * arg1 tag of the add-friend messages, which dealCustomMessage routes to dealCallback; list
	 * loads use arg1 2 instead.
	 */
	public static final int ADD_FRIEND = 222;
	
	public FriendSearchFragment(FragmentBean fBean)  {
		super(fBean);
	}
	public FriendSearchFragment() {

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		relationList = new ArrayList<Relationship>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.i_friend_search, container,false);
		et_input = (EditText) view.findViewById(R.id.i_fs_input);
		iv_search = (ImageView) view.findViewById(R.id.i_fs_serch);   
		kindergarten_list = (TextView) view.findViewById(R.id.i_fs_kindergarten_list);
		city_list = (TextView) view.findViewById(R.id.i_fs_city_list);
		weibo_f = (CheckBox) view.findViewById(R.id.i_fs_add_weibo_f);
		// The Weibo-follower checkbox is hidden when the host activity reports the traveler state.
		MainActivity  ma = (MainActivity) getActivity();
		if(ma != null && "traveler".equals(ma.getState())){
			weibo_f.setVisibility(View.GONE);
		}
		gridview = (GridView) view.findViewById(R.id.i_fs_gridview);
		mRelativeLoading = (LinearLayout) view.findViewById(R.id.ll_popup);
		mRelativeLoading.setVisibility(View.INVISIBLE);
		
		//监听事件
		iv_search.setOnClickListener(this);
		kindergarten_list.setOnClickListener(this);
		city_list.setOnClickListener(this);
		// A checked box clears isAddWFFriend and an unchecked one sets it, so the flag is always
		// the inverse of the checkbox.
		weibo_f.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					//设置勾选
					isAddWFFriend = false;
				}else{
					//设置取消勾选
					isAddWFFriend = true;
				}
			}
		});
		
		//设置gridview监听
		setGridViewScrollListener();
		return view;
	}
	
	/**
	 * Reached from the adapter's add-button click after it has set isAddingFriend and
	 * clickPosition. The add is sent only while no mode switch is pending, so clickPosition still
	 * indexes the list of the mode on screen.
	 */
	@Override
	public void buttonClicked(Message message) {
		//单击添加
		if(isAddingFriend && pro_type == type){
			//发送添加信息
			sendAddingFriendMessage(relationList.get(clickPosition).getId());
		}
	}
	
	/**
	 * Handles list replies: arg2 1 means the request completed and bContent holds the parsed page,
	 * while arg2 0 means it failed. Every path resets isScollLoaidng, so the next scroll or button
	 * press can load again.
	 */
	@Override
	public void loadData(Message msg) {
		super.loadData(msg);
		if(getActivity() == null) {
			isScollLoaidng = false;
			return;
		} 
		switch (msg.arg2) {
			case 1://请求列表成功

				List<? extends Relationship> tempList = bContent.getDatas();
				if(tempList == null){
					isScollLoaidng = false;
					return;
				}
				int length = tempList.size();
				// An empty or missing page leaves the list and the page number unchanged, so the
				// next scroll to the end asks for the same page again.
				if(length <= 0){//列表返回为空
					isScollLoaidng = false;
					return;
				}else{
					// This is the first page of a new mode, so the old mode's rows are dropped and
					// pro_type catches up with type. Example: after the city list is pressed, type
					// is 2 while pro_type stays 0 until this page lands. The page is set to 1 here
					// and becomes 2 below, so the next scroll fetches page 2.
					if(pro_type != type){
						clearData();
						pro_type = type;
						fBean.setPage(1);
					}
					for(int i = 0; i < tempList.size();i++){
						relationList.add(tempList.get(i));
					}
					
					// The adapter is created on the first non-empty page; later pages only refresh
					// it.
					if (fsAdapter == null) {
						fsAdapter = new FriendSearchAdapter();
						gridview.setAdapter(fsAdapter);
					} else {//绑定适配器
						fsAdapter.notifyDataSetChanged();
					}
					//server page++
					fBean.setPage(fBean.getPage() + 1);
				}
				break;
			case 0://请求列表网络错误
			default:
				break;
		}
		isScollLoaidng = false;
	}

	
	/**
	 * Handles the add-friend reply. isAddingFriend is cleared first, even when the fragment is
	 * detached, so another add can start. Toasts and the rollback happen only if the mode is
	 * unchanged since the press, because clickPosition indexes that mode's list.
	 */
	public void dealCallback(Message msg) {
		isAddingFriend = false;
		Context context = getActivity();
		if(context == null)
			return;
		switch (msg.arg2) {
			case 1: //请求成功
				if(pro_type == type){
					Toast.makeText(context, getResources().getText(R.string.add_success).toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			case 0: //请求失败
				if(pro_type == type){
					Toast.makeText(context, getResources().getText(R.string.add_lose).toString(), Toast.LENGTH_SHORT).show();
					// The row was marked as a friend when the add was sent; it is not one.
					if(clickPosition < relationList.size()) relationList.get(clickPosition).setFriend(false);
					// The add button carries its row position as its tag, so this finds the button
					// only while that row is on screen. A row that has scrolled off picks up the
					// rolled-back isFriend value when getView binds it again.
					ImageView ib_add = (ImageView) gridview.findViewWithTag(clickPosition);
					if(ib_add != null){
						ib_add.setImageResource(R.drawable.i_fs_add_f_default);
						ib_add.setClickable(false);
						ib_add.setFocusable(false);
					}
				}
				break;
			default:
				break;
		}
    }
	
	private void setGridViewScrollListener() {
		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Any change in scroll state dismisses the activity's popup and hides the keyboard.
			// When scrolling stops with the last item visible, the next page is requested.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				((MainActivity)getActivity()).dismissPopUpwindow();
				hideInput();
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					int positon = view.getLastVisiblePosition();
					int totalcount = fsAdapter.getCount();
					// Example: with 20 rows the last index is 19, so stopping with position 19
					// visible loads the page that fBean now points at.
					if (positon == (totalcount - 1)) {
						// The flag is checked and set in one step. If a load is already pending,
						// break leaves the switch without sending a request.
						synchronized (this) {
							if (isScollLoaidng){
								break;
							}
							isScollLoaidng = true;
						}
						initContent();
					}
						break;
					}
				}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		gridview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// 设置gridview的item点击事件
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
					}
		});
	}
	
	/**
	 * Each of the three buttons starts a fresh first-page load for its mode, but only when no list
	 * load is pending; otherwise a toast is shown and the current rows stay.
	 */
	@Override
	public void onClick(View v) {
		hideInput();//隐藏输入
		switch (v.getId()) {
		case R.id.i_fs_serch:
			String key_word = et_input.getText().toString();
			// The keyword is stored in fBean before it is checked. An empty entry shows a prompt
			// and sends nothing.
			fBean.setKeyWord(key_word);
			if("".equals(key_word) || key_word == null){
				Toast.makeText(getActivity(), getResources().getText(R.string.input_keyword).toString(), Toast.LENGTH_SHORT).show();
				break;
			}
			mRelativeLoading.setVisibility(View.VISIBLE);
			if (isScollLoaidng) {
				Toast.makeText(getActivity(), "数据加载中...", Toast.LENGTH_SHORT).show();
				break;
			}
			clearData();
			isScollLoaidng = true;
			type = 0;
			fBean.setPage(1);
			PromptLoadingUtil.showLoading(mRelativeLoading);
			initContent();
			break;
		case R.id.i_fs_kindergarten_list://幼儿园列表
			mRelativeLoading.setVisibility(View.VISIBLE);
			if (isScollLoaidng) {
				Toast.makeText(getActivity(), "数据加载中...", Toast.LENGTH_SHORT).show();
				break;
			}
			clearData();
			isScollLoaidng = true;
			type = 1;
			fBean.setPage(1);
			initContent();
			break;
		case R.id.i_fs_city_list://同城列表
			mRelativeLoading.setVisibility(View.VISIBLE);
			if (isScollLoaidng) {
				Toast.makeText(getActivity(), "数据加载中...", Toast.LENGTH_SHORT).show();
				break;
			}
			clearData();
			isScollLoaidng = true;
			type = 2;
			fBean.setPage(1);
			initContent();
			break;
		}
	}
	
	/** 隐藏输入法 **/
	public void hideInput() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
	}
	
	/**
	 * 添加好友
	 */
	public void sendAddingFriendMessage(String friend_id) {
		if (getActivity() != null) {
			// getAddHttpAgent takes the request's friend_id from the row at clickPosition. Both
			// messages carry arg1 ADD_FRIEND, with arg2 1 on completion and 0 on error, which is
			// the only field dealCallback switches on.
			HttpAgent httpAgent = getAddHttpAgent();
			Message errMessage = Message.obtain();
			errMessage.arg1 = ADD_FRIEND;
			errMessage.arg2 = 0;
			errMessage.what = 0;
			Message compleMessage = Message.obtain();
			compleMessage.arg1 = ADD_FRIEND;
			compleMessage.arg2 = 1;
			compleMessage.what = 1;
			new BaseContent<Map<String, Object>>(httpAgent, handler,
					errMessage, compleMessage,
					new ParserHelper<Map<String, Object>>() {
						public Map<String, Object> parser(InputStream is) {
							return ParserManager.parserFriendDetail(is);
						}
					}).start();
		}
	}
	
	@Override
    public void onStop() {
        super.onStop();
    }
	public void buttonSinaFriend(Message msg) {
		new SinaFriendAddContent(handler, "YOUR_SINA_APP_KEY", Constant.ACCESS_TOKEN,add_id,add_screen_name);
	}
	public void buttonQQ() {
    	OAuthV2 oAuth = new OAuthV2(Constant.redirectUri);
        oAuth.setClientId(Constant.clientId);
        oAuth.setClientSecret(Constant.clientSecret);
        buttonQqFriend(oAuth,Constant.WWL_NAME,Constant.WWA_QQ_FOPENIDS);
	}
	
	/**
	 * Returns the response text of the add call, or null if creating the API, making the call or
	 * shutting down its connection throws.
	 */
	private String buttonQqFriend(OAuthV2 oAuth,String name,String fopenids) {
    	FriendsAPI FriendsAPI;
    	String str = null;
		try {
			FriendsAPI = new FriendsAPI("2.a");
			str = FriendsAPI.add(oAuth, "json", name,fopenids);
        	//最后请调用shotdown方法关闭所有HttpClient连接．
        	FriendsAPI.shutdownConnection();
		} catch (Exception e) {
			e.printStackTrace();
			str = null;
		}
        
        return str;
    }
	
	/**
	 * Empties the rows and, if an adapter exists, redraws the now-empty grid.
	 */
	private void clearData(){
		if(relationList != null)
			relationList.clear();
		if (fsAdapter != null)
			fsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows the loading indicator, then picks the endpoint by type. Type 0 uses the keyword
	 * search; types 1 and 2 share the city-or-kindergarten endpoint and are told apart by the type
	 * parameter in getHttpAgent.
	 */
	private void initContent() {
		PromptLoadingUtil.showLoading(mRelativeLoading);
		if (getActivity() == null) {
			PromptLoadingUtil.hideLoading(mRelativeLoading);
			isScollLoaidng = false;
			return;
		}
		String url ;
		if(type == 0)//搜索好友
			url = Constant.SEARCH_FOR_FRIENDS;
		else//列表
			url = Constant.SEARCH_FOR_CITY_OR_KINDERGARTEN;
		HttpAgent httpAgent = getHttpAgent(url);
		// Both messages carry arg1 2, with arg2 1 marking completion and 0 an error, which
		// loadData switches on.
		Message errMessage = Message.obtain();
		errMessage.arg1 = 2;
		errMessage.arg2 = 0;
		errMessage.what = 0;
		Message compleMessage = Message.obtain();
		compleMessage.arg1 = 2;
		compleMessage.arg2 = 1;
		compleMessage.what = 1;
		if(bContent == null){
			bContent = new BaseContent<List<? extends Relationship>>(httpAgent, handler,errMessage, compleMessage,
					new ParserHelper<List<? extends Relationship>>() {
						public List<? extends Relationship> parser(InputStream is) {
							return ParserManager.parserFriend(is);
						}
					});
			bContent.start();
		}else{
			// A later request cancels whatever the shared bContent is still doing, then reloads it
			// with the new agent and messages before starting it again.
			bContent.cancle();
			bContent.reLoad(httpAgent, errMessage, compleMessage);
			bContent.start();
		}

	}
	/**
	 * Builds the list request from fBean. page is the next page to fetch: it starts at 1 and
	 * loadData advances it after each non-empty page, while each_pn gives the page size. Type 0
	 * adds key_word, type 1 sets type to KINDERGARTEN, and any other value sets type to CITY.
	 */
	public HttpAgent getHttpAgent(String url) {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", fBean.getUid());
		paras.put("imei", fBean.getImei());
		paras.put("each_pn", fBean.getEachPage() + "");
		paras.put("page", fBean.getPage() + "");
		paras.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
		paras.put("account_type", fBean.getAccountType());
		if(type == 0){//搜索好友
			paras.put("key_word", fBean.getKeyWord());
		}else if(type == 1){//幼儿园列表
			paras.put("type",Constant.KINDERGARTEN);
		}else{//同城列表
			paras.put("type",Constant.CITY);
		}
		return RequestAgent.getInstall().getHttpAgent(paras, url, null);
	}

	/**
	 * Uses the same identity parameters as the list request, without paging, plus friend_id from
	 * the clicked row. clickPosition must be a valid index in relationList when this is called.
	 */
	public HttpAgent getAddHttpAgent() {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", fBean.getUid());
		paras.put("imei", fBean.getImei());
		paras.put("account_type", fBean.getAccountType());
		paras.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
		paras.put("friend_id", relationList.get(clickPosition).getId());
		return RequestAgent.getInstall().getHttpAgent(paras, Constant.ADD_FRIEND,
				null);
	}
	
	@Override
	public void clear() {
		
	}

	/**
	 * Routes only messages tagged ADD_FRIEND; other arg1 values are ignored here.
	 */
	public void dealCustomMessage(Message msg) {
		switch (msg.arg1) {
		case ADD_FRIEND:
			dealCallback(msg);
			break;
		}
	}
	
	
	/**
	 * Renders relationList as grid cells and also serves as the click listener for each cell's add
	 * button.
	 */
	private class FriendSearchAdapter extends BaseAdapter implements View.OnClickListener{
		private BitmapLoader bitmapLoader;
		public FriendSearchAdapter(){
			bitmapLoader = BitmapLoader.getInstance(getActivity());
		}
		@Override
		public int getCount() {
			return relationList.size();
		}

		@Override
		public Object getItem(int position) {
			return relationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Recycled cells reuse their Holder, so every row field below is rebound on each call.
			if(convertView != null){
				holder = (Holder) convertView.getTag();
			}else{
				holder = new Holder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.i_friend_search_item, null);
				holder.iv_head = (ImageView) convertView.findViewById(R.id.i_fs_gv_head);
				holder.ib_add = (ImageView) convertView.findViewById(R.id.i_fs_gv_add_friend);
				holder.tv_city = (TextView) convertView.findViewById(R.id.i_fs_gv_city);
				holder.tv_screen_name= (TextView) convertView.findViewById(R.id.i_fs_gv_sreen_name);
				holder.tv_kindergarten= (TextView) convertView.findViewById(R.id.i_fs_gv_kindergarten);  
				convertView.setTag(holder);
			}
			
			//设置点击按钮当前的position
			holder.ib_add.setTag(position);
			// Because cells are recycled, the position tag is reset on each bind. It is how
			// onClick and dealCallback map a button back to its row.
			holder.ib_add.setOnClickListener(this);
			// The add button's image and clickability come from the row's isFriend flag, so an
			// early mark or a rollback shows once the row is bound again.
			setIB_ADDState(position,holder);
			//昵称
			holder.tv_screen_name.setText(relationList.get(position).getmNickname());
			//注册城市
			holder.tv_city.setText(relationList.get(position).getProvince() + relationList.get(position).getCity());
			//幼儿园
			holder.tv_kindergarten.setText(relationList.get(position).getmKindergarten());
			//头像
			String url = relationList.get(position).getmIcon();
			// The head image is tagged with its URL, the same URL that is passed to the image
			// listener.
			holder.iv_head.setTag(url);
			bitmapLoader.loaderBitmap(url, bitmapLoader.getImageListener(holder.iv_head, R.drawable.ic_launcher, R.drawable.ic_launcher, this, url));
			
			return convertView;
		}
		
		/**
		 * Rows already marked as friends get the added image and a non-clickable button; all other
		 * rows get the add image and a clickable button.
		 */
		private void setIB_ADDState(int position, Holder holder) {
			if(relationList.get(position).isFriend()){
				holder.ib_add.setImageResource(R.drawable.i_fs_gv_added_default);//设置已经添加画像
				holder.ib_add.setClickable(false);
				holder.ib_add.setFocusable(false);
			}else{
				holder.ib_add.setImageResource(R.drawable.i_fs_gv_add_default);
				holder.ib_add.setClickable(true);
			}
		}

		class Holder{
			ImageView iv_head;
			ImageView ib_add;
			TextView tv_kindergarten;
			TextView tv_city;
			TextView tv_screen_name;
		}

		/**
		 * While an add is pending, further presses only show a toast. Otherwise the row is marked
		 * and drawn as a friend before the server replies, and dealCallback reverts the flag if
		 * the add fails.
		 */
		@Override
		public void onClick(View v) {
			if(isAddingFriend){
				Toast.makeText(getActivity(), "请求发送中，请稍后！", Toast.LENGTH_SHORT).show();
			}else{
				isAddingFriend = true;//添加中状态
				((ImageView)v).setImageResource(R.drawable.i_fs_gv_added_default);
				//记录当前点击的position
				clickPosition = (Integer) v.getTag();
				// The id and nickname are kept for buttonSinaFriend.
				add_id = relationList.get(clickPosition).getId();
				add_screen_name = relationList.get(clickPosition).getmNickname();
				//设置当前list value
				relationList.get(clickPosition).setFriend(true);
				
				// buttonClicked sends the request using clickPosition; it does not read the null
				// message.
				buttonClicked(null);
			}
		}
	}

}
