/*
 * Shows a paged conversation with one friend, plus a box for sending a reply. onCreate reads the
 * friend id and a FragmentBean from the Intent, sets page 1 with 12 rows, and starts the first
 * load. Each page load and each reply post runs through a BaseContent that reports back to
 * MyHandler. The message's arg1 picks the path: 2 goes to loadData and SEND_MESSAGE_STATE goes to
 * dealRepalyResult, while arg2 is 0 on error and 1 on success. Scrolling to the last row fetches
 * the next page, and a reply result closes the screen.
 */
package com.ixvetec.wawalooo.android.phone.interaction;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.bean.User;
import com.ixvetec.wawalooo.android.phone.common.BaseContent;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.common.PromptLoadingUtil;
import com.ixvetec.wawalooo.android.phone.interaction.bean.MessageBean;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.parser.ParserHelper;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.service.impl.UserService;
import com.ixvetec.wawalooo.android.phone.tool.BitmapLoader;
import com.ixvetec.wawalooo.android.phone.tool.DialogHelper;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.tool.StringUtil;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDetailActivity extends Activity implements View.OnClickListener,AbsListView.OnScrollListener{
	/**
	 * Reused for every page load: the first load creates it, and later loads cancel it and reload
	 * it with a request built for the current page.
	 */
	private BaseContent<List<? extends MessageBean>> bContent;
	
	private ListView lv;
	private EditText et;
	private LinearLayout mRelativeLoading;
	
	private FragmentBean fBean;
	
	/**
	 * Set when a scroll reaches the last row and cleared in loadData, so only one next-page load
	 * runs at a time.
	 */
	private boolean isScollLoaidng=false;
	
	/**留言id标识*/
	private String frined_id;
	
	private messageDetailAdapter mbAdapter;

	public static final int SEND_MESSAGE_STATE=111;
	
	
	private Dialog dialog;
	
	public DialogHelper dHelper;
	
	/**
	 * Captured in sendMessage and read again in repalySuccess to build the local row for the sent
	 * reply.
	 */
	private String message,time;
	
	public SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	
	/**
	 * True while a reply is in flight; loadData ignores page results until dealRepalyResult clears
	 * it.
	 */
	private boolean isSendingReplay=false;
	
	private MyHandler handler=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		handler=new MyHandler(this);
		frined_id=intent.getStringExtra("friend_id");
		fBean=intent.getParcelableExtra("datas");
		// getHttpAgent reads page and eachPage when it builds each request, so these must be set
		// before initContent runs.
		fBean.setPage(1);
		fBean.setEachPage(12);
		dHelper=DialogHelper.getInstanll();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.i_message_box_d);
		// initId must run before initContent, because initContent shows the loading view that
		// initId looks up.
		initId(intent.getStringExtra("to_whom"));
		initContent();
		
	}
	
	private void initId(String whom){
		String whom_1="to "+whom+" :";
		lv=(ListView)findViewById(R.id.i_mb_listview);
		et=(EditText)findViewById(R.id.m_b_et_content);
		ImageView iv_send=(ImageView)findViewById(R.id.m_b_rp);
		mRelativeLoading=(LinearLayout)findViewById(R.id.ll_popup);
		
		TextView to_whom=(TextView)findViewById(R.id.to_whom);
		to_whom.setText(whom_1);
		
		lv.setOnScrollListener(this);
		
		iv_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		sendMessage();
	}
	
	/**
	 * Both prepared messages carry arg1=2, so MyHandler routes their results to loadData; the
	 * request always asks for fBean's current page.
	 */
	private void initContent(){
		PromptLoadingUtil.showLoading(mRelativeLoading);
		HttpAgent httpAgent=getHttpAgent();
		Message errMessage=Message.obtain();
		errMessage.arg1=2;
		errMessage.arg2=0;
		errMessage.what=0;
		
		Message compleMessage=Message.obtain();
		compleMessage.arg1=2;
		compleMessage.arg2=1;
		compleMessage.what=1;
		if(bContent==null){
			bContent=new BaseContent<List<? extends MessageBean>>(httpAgent, handler, errMessage, compleMessage, new ParserHelper<List<? extends MessageBean>>() {
				@Override
				public List<? extends MessageBean> parser(InputStream is) {
					return ParserManager.parserMessageDetail(is);
				}
			});
			bContent.start();
		}else{
			
			bContent.cancle();
			bContent.reLoad(httpAgent, errMessage, compleMessage);
			bContent.start();
		}
		
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // SCROLL_STATE_IDLE 这个值表示滚动停止。
			int positon = view.getLastVisiblePosition();//获取最后一个可见的position
			int totalcount = mbAdapter.getCount();//获取总共的行数
			// With 12 rows loaded, last visible position 11 equals 12-1, so the next page is
			// requested.
			if (positon == totalcount - 1) {
				/**
				 * 如果设置了锁定，按下抬起滚动停止后，就加锁
				 * 
				 */
				synchronized (this) {
					if (isScollLoaidng)
						return;
					isScollLoaidng = true;
				}
				initContent();
			}
			break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
	
	/**
	 * Creates the adapter with an empty list on first use and returns its backing list, which
	 * callers add to in place.
	 */
	private List<MessageBean> checkSa(){
		if(mbAdapter==null)
			mbAdapter=new messageDetailAdapter(new ArrayList<MessageBean>());
		return mbAdapter.getSa();
	}
	
	/**
	 * On page 1 the adapter is attached to the ListView; later pages keep the same list object and
	 * only notify, so the view keeps its scroll position.
	 */
	private void showDatas(List<MessageBean> sa,boolean isScrolling){
		int page=fBean.getPage();
		if(page==1){
			mbAdapter.setSa(sa);
			lv.setAdapter(mbAdapter);
		}else{
			mbAdapter.setSa(sa);
			
			mbAdapter.notifyDataSetChanged();
			
		}
		// The page advances only after rows were shown, e.g. 1 becomes 2 after the first load, so
		// the next request asks for the following page.
		fBean.setPage(++page);
	}

	public void sendMessage() {

		message = et.getText().toString();
		if (message == null || "".equals(message)) {
			Toast.makeText(MessageDetailActivity.this, "请输入留言！", Toast.LENGTH_SHORT)
					.show();
		}else{
			isSendingReplay=true;
			Date date=new Date();
			time=dateFormat.format(date);
			sendReplayMessage(message);
		}
	}

	/**
	 * The loading view is hidden for every result, but while a reply is sending the result is
	 * dropped and isScollLoaidng stays set.
	 */
	public void loadData(Message msg) {
		PromptLoadingUtil.hideLoading(mRelativeLoading);
		if(!isSendingReplay){
			if(msg.arg2==0)
				//加载出现了异常
				loadErr((String)msg.obj);
			else
				//加载成功
				loadSuccess();
			isScollLoaidng=false;
		}
		
	}
	
	public void loadErr(String errMsg){
		Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
	}
	
	public void loadSuccess(){
		List<? extends MessageBean> datas=bContent.getDatas();
		// An empty or missing page returns without advancing the page, so the next scroll to the
		// bottom asks for the same page again.
		if(datas==null||datas.size()<1)
			return;
		List<MessageBean> tempSa=checkSa();
		for(int i=0;i<datas.size();i++){
			tempSa.add(datas.get(i));
		}
		showDatas(tempSa, true);
	}
	
	@Override
	protected void onDestroy() {
		PromptLoadingUtil.hideLoading(mRelativeLoading);
		if(mbAdapter!=null)
			mbAdapter.clear();
		super.onDestroy();
	}

	/**
	 * Uses its own local BaseContent, so the page-loading field is left untouched;
	 * arg1=SEND_MESSAGE_STATE sends the result to dealRepalyResult.
	 */
	public void sendReplayMessage(String message) {
		dHelper.initPrompt(this, "回信发送中,请稍后!");
		HttpAgent httpAgent=getRpayAgent(frined_id, message);
		Message errMessage=Message.obtain();
		errMessage.arg1=SEND_MESSAGE_STATE;
		errMessage.arg2=0;
		errMessage.what=0;
		
		Message compleMessage=Message.obtain();
		compleMessage.arg1=SEND_MESSAGE_STATE;
		compleMessage.arg2=1;
		compleMessage.what=1;
		
		BaseContent<String> bContent=new BaseContent<String>(httpAgent, handler, errMessage, compleMessage, new ParserHelper<String>() {
			@Override
			public String parser(InputStream is) {
				return ParserManager.parserState(is);
			}
		});
		bContent.start();
		
	}
	
	public void dealRepalyResult(Message msg){
		dHelper.dismissDialog();
		// On error obj becomes the toast text; on success obj is the parsed state string, and the
		// activity finishes right after repalySuccess runs.
		if(msg.arg2==0){
			replayErr(""+msg.obj);
		}else{
			repalySuccess(""+msg.obj);
			finish();
		}
		// Cleared on both paths, so page results are handled again afterwards.
		isSendingReplay=false;
	}
	
	public void replayErr(String errMsg){
		Toast.makeText(MessageDetailActivity.this, errMsg, Toast.LENGTH_SHORT).show();
	}
	
	public void repalySuccess(String state){
		// A "fail" state shows a failure toast and adds no row.
		if("fail".equals(state)){
			replayErr("发送失败！请稍后再试");
		}else{
			Toast.makeText(MessageDetailActivity.this, "发送留言成功！", Toast.LENGTH_SHORT).show();
			List<MessageBean> tempSa=checkSa();
			MessageBean mb=new MessageBean();
			mb.setScreen_name(MainActivity.pay_name);
			mb.setMessage(message);
			mb.setMessage(message);
			mb.setTime(time);
			try{
				// Any exception while reading the user is printed, and the row is then added
				// without a head image.
				User user=UserService.getInstance(getApplicationContext(), "test123").getUser();
				if(user!=null&&(user.getHeand_image()!=null&&!"".equals(user.getHeand_image()))){
					String path;
					// A value containing "http" is used as given; any other value is joined to the
					// fixed host through StringUtil.getAppPath.
					if(user.getHeand_image().contains("http"))
						path=user.getHeand_image();
					else
						path = "http://admin.example/"+ StringUtil.getAppPath((user.getHeand_image()));
					mb.setHead_address(path);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// Appends to the adapter's own list, so the new reply appears as the last row.
			tempSa.add(tempSa.size(), mb);
			this.addData(tempSa);
			
		}
		
	}
	
	public void dailogDismiss(){
		if(dialog!=null&&dialog.isShowing())
			dialog.dismiss();
	}
	
	public void addData(List<MessageBean> sa) {
		// The input box is emptied before the list refreshes.
		et.setText("");
		if (mbAdapter == null)
		{
			mbAdapter = new messageDetailAdapter(sa);
			lv.setAdapter(mbAdapter);
		}
		else 
		{	
			mbAdapter.setSa(sa);
			mbAdapter.notifyDataSetChanged();
			// Stacking from the bottom and selecting the last index brings the newly added reply
			// into view.
			lv.setStackFromBottom(true);
			lv.setSelection(sa.size() - 1);
		}
	}
	
	/**
	 * page and each_pn come from fBean at call time; id is the friend id from the Intent.
	 */
	public HttpAgent getHttpAgent() {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", fBean.getUid());

		paras.put("imei", fBean.getImei());
		paras.put("each_pn", fBean.getEachPage()+"");
		paras.put("page", fBean.getPage() + "");
		paras.put("account_type", fBean.getAccountType());
		paras.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
		paras.put("id", frined_id);
		return RequestAgent.getInstall().getHttpAgent(paras, Constant.MESSAGE_DETAIL, null);
	}
	
	/**
	 * target_id receives the friend id and leave_message receives the typed text; there are no
	 * paging fields.
	 */
	public HttpAgent getRpayAgent(String target_id,String content){
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("user_id", fBean.getUid());
		postParams.put("imei", fBean.getImei());
		postParams.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
		postParams.put("account_type", fBean.getAccountType());
		postParams.put("target_id", target_id);
		postParams.put("leave_message", content);
		return RequestAgent.getInstall().getHttpAgent(postParams, Constant.LEAVE_MESSAGE,null);
		
	}

	/**
	 * Holds the same list object that checkSa hands to the activity; setSa swaps the reference, so
	 * callers must notify afterwards.
	 */
	private class messageDetailAdapter extends BaseAdapter{

		private List<MessageBean> sa;
		private BitmapLoader bitmapLoader=BitmapLoader.getInstance(MessageDetailActivity.this);
		public messageDetailAdapter(List<MessageBean> sa){
			this.sa=sa;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolerView holder;
			// Recycled rows reuse the holder stored in their tag, so findViewById runs only when a
			// row is first inflated.
			if(convertView!=null){
				holder=(HolerView) convertView.getTag();
			}else{
				holder=new HolerView();
				convertView=LayoutInflater.from(MessageDetailActivity.this).inflate(R.layout.main_i_m_item, null);
				holder.iv_head=(ImageView)convertView.findViewById(R.id.m_b_head_iamge);
				holder.tv_name=(TextView)convertView.findViewById(R.id.m_b_nk);
				holder.tv_time=(TextView)convertView.findViewById(R.id.m_b_time);
				holder.tv_content=(TextView)convertView.findViewById(R.id.m_b_content_2);
				convertView.setTag(holder);
			}
			
			holder.tv_name.setText(sa.get(position).getScreen_name());
			holder.tv_content.setSingleLine(false);
			String url=sa.get(position).getHead_address();
			// The URL is set as a tag on the image view and is also passed to the image listener
			// along with the adapter.
			holder.iv_head.setTag(url);
			// A reply of a user without a head image is added with none (repalySuccess).
			if(url!=null)
				bitmapLoader.loaderBitmap(url, bitmapLoader.getImageListener(holder.iv_head,R.drawable.ic_launcher,R.drawable.ic_launcher,this,url));
			holder.tv_time.setVisibility(View.VISIBLE);
			holder.tv_name.setText(sa.get(position).getScreen_name());
			holder.tv_time.setText(sa.get(position).getTime());
			holder.tv_content.setText(sa.get(position).getMessage());
			holder.tv_content.setTag(position);
			return convertView;
		}
		
		public List<MessageBean> getSa() {
			return sa;
		}

		public void setSa(List<MessageBean> sa) {
			this.sa = sa;
		}

		
		/**
		 * Empties the shared list itself, so the activity's reference sees the same empty list.
		 */
		public void clear(){
			if(this.sa!=null)
				sa.clear();
		}
		
		class HolerView{
			ImageView iv_head;
			TextView tv_name;
			TextView tv_time;
			TextView tv_content;
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity, meaning no child view consumed it, closes the
		// screen.
		finish();
		return true;
	}
	
	/** 自定义Handler避免内存泄漏 */
	private static class MyHandler extends Handler {
		/**
		 * When the activity has been collected, get() returns null and the message is dropped.
		 */
		private WeakReference<MessageDetailActivity> wr;

		public MyHandler(MessageDetailActivity ac) {
			wr = new WeakReference<MessageDetailActivity>(ac);
		}

		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			MessageDetailActivity deAc = wr.get();
			if (deAc != null) {
				// Messages whose arg1 is neither 2 nor SEND_MESSAGE_STATE are ignored.
				switch (msg.arg1) {
				case 2:
					deAc.loadData(msg);
					break;
				case SEND_MESSAGE_STATE:
					deAc.dealRepalyResult(msg);
					break;
				default:
					break;
				}
			}
		}
	}
}
