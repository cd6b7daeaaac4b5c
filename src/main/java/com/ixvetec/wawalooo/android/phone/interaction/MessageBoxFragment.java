/*
 * Shows a paged list of left messages: initContent asks a shared loader for the page held in
 * fBean, and loadData then hands the parsed result to dealLoadDataSuccess. dealLoadDataSuccess
 * appends each non-empty page to the messages list and advances the page counter. When the list is
 * scrolled to its last row and comes to rest, the next page is requested, and the isScollLoaidng
 * flag keeps more than one request from running at once. When the first page has no messages, the
 * adapter shows a single row whose link opens the add-friend screen. Tapping a message opens
 * MessageDetailActivity for that sender.
 */
package com.ixvetec.wawalooo.android.phone.interaction;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.common.BaseContent;
import com.ixvetec.wawalooo.android.phone.common.BaseFragment;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.common.PromptLoadingUtil;
import com.ixvetec.wawalooo.android.phone.interaction.bean.MessageBean;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.parser.ParserHelper;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.tool.BitmapLoader;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageBoxFragment extends  BaseFragment implements View.OnClickListener,AbsListView.OnScrollListener , AdapterView.OnItemClickListener{

	private ListView lv_content;
	/**
	 * Replaced by a new adapter for the first non-empty page or for an empty first page; otherwise
	 * it is kept and only notified.
	 */
	private MessageBoxAdapter mbAdpter;
	/**
	 * Holds every page loaded so far; it stays null until a page with at least one message
	 * arrives.
	 */
	private List<MessageBean> messages;
	public final static int SEND_MESSAGE_STATE = 107;
	public static String REPALY = "\u56de\u590d";
	/**
	 * Created on the first load and reused after that, so a later page cancels any running request
	 * before reloading.
	 */
	BaseContent<List<? extends MessageBean>> bContent; 
	public String oldMessage;
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	
	public MessageBoxFragment() {
		super();
	}

	public MessageBoxFragment(FragmentBean fBean){
		super(fBean);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.i_message_box,container,false);
		lv_content = (ListView) view.findViewById(R.id.i_mb_listview);
		mRelativeLoading = (LinearLayout) view.findViewById(R.id.ll_popup);
		lv_content.setOnScrollListener(this);
		lv_content.setOnItemClickListener(this);
		initContent();
		return view;
	}

	/**
	 * Starts a load of the page currently stored in fBean; it runs from onCreateView and again
	 * from the scroll listener.
	 */
	public void initContent(){
		PromptLoadingUtil.showLoading(mRelativeLoading);
		// Without an attached activity nothing is requested, so the scroll flag is cleared here or
		// no later scroll could start a load.
		if(getActivity()==null){
			PromptLoadingUtil.hideLoading(mRelativeLoading);
			isScollLoaidng = false;
			
			return;
		}
		HttpAgent httpAgent = getHttpAgent();
		// Both messages go to the same handler: arg2 is 0 for the error case and 1 for completion,
		// which loadData switches on.
		Message errMessage = Message.obtain();
		errMessage.arg1 = 2;
		errMessage.arg2 = 0;
		errMessage.what = 0;
		
		Message compleMessage = Message.obtain();
		compleMessage.arg1 = 2;
		compleMessage.arg2 = 1;
		compleMessage.what = 1;
		if(bContent==null){
			bContent = new BaseContent<List<? extends MessageBean>>(httpAgent,
					handler,errMessage,compleMessage, new ParserHelper<List<? extends MessageBean>>() {
						@Override
						public List<? extends MessageBean> parser(InputStream is) {
							return ParserManager.parserMessgaeBox(is);
						}});
			bContent.start();
		}else{
			// getHttpAgent reads the page number again, so the reload asks for the page that
			// dealLoadDataSuccess last advanced to.
			bContent.cancle();
			bContent.reLoad(httpAgent, errMessage, compleMessage);
			bContent.start();
		}
	}
	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void loadData(Message msg){
		super.loadData(msg);
		if (getActivity() == null) {
			isScollLoaidng = false;
			
			return;
		}
		// arg2 == 0 marks a failed load
		switch (msg.arg2) {
		case 0:
			break;
		default:
			dealLoadDataSuccess();
			break;
		}
		// Cleared on every outcome, including failures, so the next scroll to the end can retry.
		isScollLoaidng = false;
	}
	
	/**
	 * Merges the loader's latest result; only a non-empty page advances the page number, so an
	 * empty later page leaves the list and counter unchanged.
	 */
	private void  dealLoadDataSuccess(){
		List<? extends MessageBean> tempSp =  bContent.getDatas();
		int currentPage = fBean.getPage();
		if (tempSp == null) {
			if (currentPage == 1) {
				// 没有数据
				mbAdpter = new MessageBoxAdapter();
				mbAdpter.setType(MessageBoxAdapter.TYPE_SEARCH);
				lv_content.setAdapter(mbAdpter);
			}
		} else{
			// For example, 10 items at page 1 bring messages to 10 and set the page to 2, so the
			// next scroll fetches page 2.
			if(tempSp.size()>0){
				if (messages == null) {
					messages = new ArrayList<MessageBean>();
				}
				for (int i= 0; i < tempSp.size(); i++) {
					messages.add(tempSp.get(i));	
				}

				// The adapter is created on the first non-empty page, replacing the no-data one, and
				// only notified after that, because it reads the shared messages list directly.
				if(mbAdpter==null||mbAdpter.type==MessageBoxAdapter.TYPE_SEARCH){
					mbAdpter = new MessageBoxAdapter();
					lv_content.setAdapter(mbAdpter);
				}else{
					mbAdpter.notifyDataSetChanged();
				}

				fBean.setPage(currentPage+1);
			
			}else {
				if (currentPage == 1) {
					// 没有数据
					mbAdpter = new MessageBoxAdapter();
					mbAdpter.setType(MessageBoxAdapter.TYPE_SEARCH);
					lv_content.setAdapter(mbAdpter);
				}
			}
		}
	}
	@Override
	public void clear() {
		
	}

	/**
	 * Works in one of two modes: TYPE_CONTENT lists the shared messages, and TYPE_SEARCH shows one
	 * no-data row.
	 */
	private class MessageBoxAdapter extends BaseAdapter implements View.OnClickListener{

		public int type = TYPE_CONTENT;
		private BitmapLoader bitmapLoader;
		@Override
		public int getCount() {
			// The no-data mode reports exactly one row, which also lets a scroll to that row start
			// another load.
			return type==TYPE_CONTENT?messages.size():1;
		}
		public static final int TYPE_SEARCH = 1;
		public static final int TYPE_CONTENT = 2;
		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		
		public MessageBoxAdapter() {
			bitmapLoader = BitmapLoader.getInstance(getActivity());
        }

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if(type==TYPE_CONTENT){
				HolerView holer = null;
				if (view != null) {
					holer = (HolerView) view.getTag();
				} else {
					holer = new HolerView();
					view = LayoutInflater.from(getActivity()).inflate(R.layout.main_i_m_item, null);
					//m_b_head_iamge iv_head
					holer.iv_head = (ImageView) view.findViewById(R.id.m_b_head_iamge);
					//m_b_nk tv_name
					holer.tv_name = (TextView) view.findViewById(R.id.m_b_nk);

					//m_b_content_1 tv_content_1
					holer.tv_content_1 = (TextView) view.findViewById(R.id.m_b_content_1);

					//m_b_content_2 tv_content_2
					holer.tv_content_2 = (TextView) view.findViewById(R.id.m_b_content_2);
					holer.ll = (LinearLayout) view.findViewById(R.id.m_b_ll_2);
					view.setTag(holer);
				}
				String content_1 = messages.get(position).getMessage_part();
				String content_2 = messages.get(position).getMessage_part2();
				// Each part is split at the first "~~": text before it takes the message_box_2
				// colour, and text from the marker to the end is black, so "Ann~~hello" shows
				// "Ann" coloured and "~~hello" black.
				if(content_1!=null&&!"".equals(content_1)){
					SpannableStringBuilder spb = new SpannableStringBuilder (content_1);
				    spb.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.message_box_2)), 0, content_1.indexOf("~~"),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				    spb.setSpan(new ForegroundColorSpan(Color.BLACK), content_1.indexOf("~~"), content_1.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					holer.tv_content_1.setText(spb);
				}
				if(content_2!=null&&!"".equals(content_2)){
					SpannableStringBuilder spb = new SpannableStringBuilder (content_2);
				    spb.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.message_box_2)), 0, content_2.indexOf("~~"),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				    spb.setSpan(new ForegroundColorSpan(Color.BLACK), content_2.indexOf("~~"), content_2.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					holer.tv_content_2.setText(spb);
				}
				holer.tv_name.setText(messages.get(position).getScreen_name());
				
				String url = messages.get(position).getHead_address();
				
				// The row's URL is stored on the image view and is also passed to the image
				// listener along with the launcher placeholder.
				holer.iv_head.setTag(url);
				bitmapLoader.loaderBitmap(url, bitmapLoader.getImageListener(holer.iv_head, R.drawable.ic_launcher, R.drawable.ic_launcher, this, url));
				holer.tv_name.setText(messages.get(position).getScreen_name());
				// Stores the row position so that the adapter's onClick can find the message.
				holer.ll.setTag(position);
			}else{
				view = LayoutInflater.from(getActivity()).inflate(R.layout.message_no_data_item, null);
				TextView tv = (TextView) view.findViewById(R.id.message_to_friend_search);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final MainActivity ma = (MainActivity) getActivity();
						// Sends the user to the add-friend screen, passing fBean's id and the
						// radio button to select.
						ma.toAddFrinend(fBean.getOneId(), R.id.rb_5_4);
					}
				});
			}
			return view;

		}

		public void setType(int type){
			this.type = type;
		}

		class HolerView{
			ImageView iv_head;
			TextView tv_name;
			TextView tv_content_1;
			TextView tv_content_2;
			LinearLayout ll;
		}

		@Override
		public void onClick(View v) {
			Integer location = (Integer) v.getTag();
			Intent intent = new Intent(getActivity(),
					MessageDetailActivity.class);
			intent.putExtra("friend_id", messages.get(location).getId());
			startActivity(intent);
		
		}
	}


	@Override
	public void onClick(View v) {
		
		
	
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if (getActivity() == null) {
			return;
		}
		((MainActivity) getActivity()).dismissPopUpwindow();
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			int positon = view.getLastVisiblePosition();
			// For example, with 20 messages the next page loads only when row 19 is the last
			// visible row and the list is at rest.
			int totalcount = mbAdpter.getCount();
			// load the next page once the last item is visible
			if (positon == (totalcount - 1)) {
				// Checks and sets the flag in a single step, so two idle events cannot both start
				// a load; loadData clears it again.
				synchronized (this) {
					if (isScollLoaidng) {

						return;
					}

					isScollLoaidng = true;
				}
				initContent();
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		
	
	}
	public void sendReplayMessage(String message){
		


	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// The "no data" row stands for no message.
		if (messages == null) return;
		Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
		intent.putExtra("friend_id", messages.get(position).getId());
		intent.putExtra("to_whom", messages.get(position).getScreen_name());
		// The detail screen gets a copy of fBean, so whatever it does to that copy does not reach
		// this fragment's paging state.
		FragmentBean fBean_copy = fBean.copyOf();
		intent.putExtra("datas", fBean_copy);
		startActivity(intent);
	}
	public void sendMessageDtail(){
	

	}

	@Override
	public void dealCustomMessage(Message msg) {
	
	}
	
	/**
	 * Builds the request for the message list from fBean's user, device, page size and current
	 * page number, so it must be called after the page is updated.
	 */
	public HttpAgent getHttpAgent() {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", fBean.getUid());
		paras.put("imei",fBean.getImei());
		paras.put("each_pn", "" + fBean.getEachPage());
		paras.put("page",  "" + fBean.getPage());
		paras.put("account_type", fBean.getAccountType());
		paras.put("terminal_type",Constant.TERMINAL_TYPE_VALUE);
		return RequestAgent.getInstall().getHttpAgent(paras,
				Constant.LEAVE_MESSAGE_LIST, null);
	}

	/**
	 * Builds a request that leaves content for target_id, using the same user, device and account
	 * parameters as the list request.
	 */
	public HttpAgent getRpayAgent(String target_id,String content) {
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("user_id", fBean.getUid());
		postParams.put("imei",fBean.getImei());
		postParams.put("terminal_type",Constant.TERMINAL_TYPE_VALUE);
		postParams.put("account_type",fBean.getAccountType());
		postParams.put("target_id", target_id);
		postParams.put("leave_message", content);
		return RequestAgent.getInstall().getHttpAgent(
				postParams, Constant.LEAVE_MESSAGE, null);
	}
	
}
