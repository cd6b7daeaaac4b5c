/*
 * Shows the user's download history in a grid, loaded page by page from the server through
 * BaseContent and checked against local storage through ResourcesManager. init calls initContent,
 * which builds the request from fBean and starts or restarts bContent; the completion message
 * reaches loadData and then laodSuccess, which appends the filtered items to lists and moves the
 * page counter on. Scrolling to the last item while the grid is idle asks for the next page,
 * guarded by isScollLoaidng so only one request runs at a time. A tap plays a local resource on a
 * background thread or offers to download it again. A long press on a local item asks for
 * confirmation, which returns as a message with arg1 1000 that dealCustomMessage turns into
 * delete.
 */
package com.ixvetec.wawalooo.android.phone.manage;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.bean.Resources;
import com.ixvetec.wawalooo.android.phone.common.BaseContent;
import com.ixvetec.wawalooo.android.phone.common.DownloadFragmentHelper;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.common.PlayerManager;
import com.ixvetec.wawalooo.android.phone.common.PromptLoadingUtil;
import com.ixvetec.wawalooo.android.phone.common.RepeatFragement;
import com.ixvetec.wawalooo.android.phone.download.DownLoadTasKManager;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.manage.adapter.FinishAdapter;
import com.ixvetec.wawalooo.android.phone.parser.ParserHelper;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.tool.DialogHelper;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.util.Constant;
import com.ixvetec.wawalooo.android.phone.util.ResourcesManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @category 资源管理下完成下载的资源的显示类
 *
 */
public class FinishFragment extends RepeatFragement{
	private GridView main_gv;
	private FinishAdapter fAdapter;
	private DialogHelper dialogHelper;
	/**
	 * Matches the arg1 of 1000 that execteLongClick puts on the confirmation message, so
	 * dealCustomMessage can recognise the confirmed delete.
	 */
	private final int delete_state=1000;
	/**
	 * Set by the last long press and read later by delete; delePosition is an index into lists.
	 */
	private String deleId;
	private int delePosition=-1;
	private BaseContent<List<? extends AppRecommend>> bContent;
	/**
	 * When true, only items found in local storage are listed; when false, all items are listed
	 * and the local ones are flagged.
	 */
	private boolean isShowLocal=true;
	private List<AppRecommend> lists;
	public FinishFragment() {
		super();
	}
	public FinishFragment(FragmentBean fBean,boolean isShowLocal) {
		super(fBean);
		// Forces a page size of 100 items per request, sent as each_pn.
		fBean.setEachPage(100);
		this.isShowLocal=isShowLocal;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sends the request for the current page as soon as the fragment is created.
		init();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recommend_comm, container, false);
		// mRelativeLoading is the inherited loading panel that PromptLoadingUtil shows while a
		// request is pending.
		mRelativeLoading=(LinearLayout)view.findViewById(R.id.ll_popup);
		main_gv=(GridView)view.findViewById(R.id.main_gv);
		setGridViewListener();
		PromptLoadingUtil.showLoading(mRelativeLoading);
		return view;
	}
	@Override
	public void loadData(Message msg) {
		super.loadData(msg);
		// arg2 is 1 only on the completion message built in initContent; the error message carries
		// 0 and adds no items.
		if(msg.arg2==1){
		 laodSuccess();
		}
		// Cleared on both success and error, so the next scroll to the end can request again.
		isScollLoaidng=false;
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	private void setGridViewListener(){
		main_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				// Taps are ignored while a dialog is showing, for example the prompt during
				// playback.
				if(!dialogHelper.isShow()){
				AppRecommend appClick=lists.get(position);
				encryption(appClick);
				}
			}
		});
		 main_gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				delePosition=arg2;
				AppRecommend appRecommend=lists.get(arg2);
				// Only items marked local can be deleted; the long press is consumed even for
				// other items, so no click follows.
				if(appRecommend.isLocal()){
				deleId=appRecommend.getProduct_id();
				execteLongClick(deleId);
				}
				return true;
			}
		});
		 main_gv.setOnScrollListener(new AbsListView.OnScrollListener() {
			 @Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
					((MainActivity)getActivity()).dismissPopUpwindow();
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// reached the last item: load the next page
						int positon = view.getLastVisiblePosition();
						int totalcount = fAdapter.getCount();
						if (positon == totalcount - 1) {
							// The check and set of the flag run together, so a second idle event
							// while a request is pending does nothing.
							synchronized (this) {
								if (isScollLoaidng) {
								    break;
								}else{
									isScollLoaidng=true;
								}
							}
							// The page in fBean was already advanced by laodSuccess, so this
							// fetches the next page.
							initContent(fBean.getPage());
							PromptLoadingUtil.showLoading(mRelativeLoading);
						}
						break;
					}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		 main_gv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}
	public void execteLongClick(String resId){
		// A resource that is still in the download manager cannot be deleted.
		if(checkISLoading(resId)){
		Toast.makeText(getActivity(), getResources().getString(R.string.app_loading_err_del), Toast.LENGTH_SHORT).show();
		}else{
		Message msg=Message.obtain();
		msg.arg1=1000;
		dialogHelper.initChooseDialog(getActivity(), msg, handler, "是否删除该资源！");
		}
	}
	
	public void init(){
		initContent(fBean.getPage());
		dialogHelper=DialogHelper.getInstanll();
	}
	/**
	 * @category 加载资源数据
	 * @param appr
	 */
	public void encryption(AppRecommend appr){
		if(appr!=null){
			  // A resource that is still in the download manager cannot be played.
			  if(checkISLoading(appr.getProduct_id())){
				    Toast.makeText(getActivity(), getResources().getString(R.string.app_loading_err_run), Toast.LENGTH_SHORT).show();
				  }else{
					try {
						ResourcesManager rManager = ResourcesManager.getInstance(getActivity().getApplicationContext(), "test123", fBean.getUid());
						final Resources resourcesClick = rManager.getResourcesByResId(appr.getProduct_id());
						// The history entry exists but the local resource does not, so the user is
						// offered a new download.
						if(resourcesClick==null) deal_resource_not_exits(appr.getProduct_id(), appr);
						else{
							dialogHelper.initPrompt(getActivity(),"请稍后！");
							// Playback runs off the main thread; the finally block dismisses the
							// prompt whether play returns or throws.
							new Thread(new Runnable() {
								@Override
								public void run() {
									PlayerManager pm = PlayerManager.getInstall(fBean.getUid());
									try {
										pm.play(resourcesClick, getActivity(), dialogHelper);
									} catch (IOException e) {
										e.printStackTrace();
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									} finally {
										dialogHelper.dismissDialog();
									}
								}
							}).start();
						}
				} catch (Exception e) {
					dialogHelper.dismissDialog();
					e.printStackTrace();
				}
				  }
		  }
	}
	public void initContent(int page){
     if(getActivity()==null){
    	 // With no activity there is nothing to load into, so the flag is reset and scrolling can
    	 // try again later.
    	 isScollLoaidng=false;
     }else{
		HttpAgent httpAgent = getHttpAgent();
		// Both messages carry arg1 2; arg2 and what are 0 for error and 1 for completion, which is
		// how loadData tells them apart.
		Message errMessage = Message.obtain();
		errMessage.arg1 = 2;
		errMessage.arg2 = 0;
		errMessage.what = 0;
		Message compleMessage = Message.obtain();
		compleMessage.arg1 = 2;
		compleMessage.arg2 = 1;
		compleMessage.what = 1;
		// The first call creates the content with a parser for the recommendation list; later
		// calls cancel any running request and reload it with a request for the current page.
		if (bContent == null) {
			bContent = new BaseContent<List<? extends AppRecommend>>(httpAgent, handler,
					errMessage, compleMessage,
					new ParserHelper<List<? extends AppRecommend>>() {
						@Override
						public List<? extends AppRecommend> parser(InputStream is) {
							return ParserManager.parserRecommend(is);
						}
					});
			bContent.start();
		} else {
			bContent.cancle();
			bContent.reLoad(httpAgent, errMessage, compleMessage);
			bContent.start();
		}
      }
	}
	public boolean checkISLoading(String appId){
		// True when the download task manager reports a task for this product id.
		return DownLoadTasKManager.getInstance().isExits(null, appId);
	}
	@Override
	public void reLoad(int position,int repetCount) {
		    // position selects the application type, which getHttpAgent looks up in
		    // Constant.APPLICATION_TYPES.
		    fBean.setThreeId(position);
		    initContent(fBean.getPage());
	}
	@Override
	public void clear() {
		// Resetting to page 1 makes the next successful load create a new adapter instead of
		// appending.
		fBean.setPage(1);
		if(fAdapter!=null){
			if(fAdapter.lists!=null){
				fAdapter.lists.clear();
			}
			fAdapter.notifyDataSetChanged();
		}
	}
	public void loadErr(String message){
		if(getActivity()!=null)Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
	public void laodSuccess(){
			// A null or empty page leaves the page counter unchanged, so the same page is
			// requested next time.
			List<? extends AppRecommend> tempLists=bContent.getDatas();
			if(tempLists!=null&&tempLists.size()>0){
					// On page 1 this is a new list; after that it is the adapter's list, so items
					// appended below show up after notifyDataSetChanged.
					lists=checkData();
					checkIsPad(tempLists);
					int page = fBean.getPage();
					if (page != 1) {
						fAdapter.notifyDataSetChanged();
					} else {
						fAdapter = new FinishAdapter(getActivity(), lists, fBean.getOneId(), fBean.getTwoId(),handler);
						main_gv.setAdapter(fAdapter);
					}
					// For example, after page 1 loads, the next request asks for page 2.
					fBean.setPage(page+1);
			}
	}
	public List<AppRecommend> checkData(){
		return fAdapter==null?new ArrayList<AppRecommend>():fAdapter.getLists();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onStart() {
		new Thread(new Runnable() {
			@Override
			public void run() {
		    // Skipped when the uid is null or empty; it runs on its own thread so the main thread
		    // is not blocked.
		    if(fBean.getUid()!=null&&!"".equals(fBean.getUid()))PlayerManager.getInstall(fBean.getUid()).clearAddress(getActivity());
		}}).start();
		super.onStart();
	}

	/**
	 * @category 本地资源已被删除时，提示用户是否重新下载
	 */
	public void deal_resource_not_exits(String prudcut_id, final AppRecommend appr){
		DialogHelper.Back back=new DialogHelper.Back() {
			@Override
			public void call_back() {
				DownloadFragmentHelper.DownLoadBack down_back=new DownloadFragmentHelper.DownLoadBack() {
					@Override
					public void validata_success(Message msg) {
					}
					@Override
					public void validata_err(Message msg) {
					}
					@Override
					public void to_recharge() {
					}
					// Only the confirmation result is reported to the user; the other callbacks do
					// nothing.
					@Override
					public void confirm_down(Message msg) {
						if(msg.arg2==1){
							Toast.makeText(getActivity(), "已加入下载队列！",Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getActivity(), "添加下载任务失败！", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void confirm_cancle() {

					}
				};
				DownloadFragmentHelper dHelper=new DownloadFragmentHelper(down_back,null,appr, fBean, getActivity(), null);
				dHelper.valalidataAccount();
			}

			@Override
			public void call_cancle() {
			}
		};

		dialogHelper.initChooseDilaog(back, null, "资源已被删除,是否重新下载？", "下载提示", getActivity(), -1, -1);
	}

	@Override
	public void dealCustomMessage(Message msg) {
		switch(msg.arg1){
		case delete_state:
			delete();
			break;
		}
	}
	 public HttpAgent getHttpAgent(){
		    Map<String,String> paras=new HashMap<String, String>();
		    paras.put("user_id", fBean.getUid());
		    paras.put("imei", fBean.getImei());
			// threeId is used as an index into Constant.APPLICATION_TYPES, so it must be within
			// that array's range.
			paras.put("application_type", Constant.APPLICATION_TYPES[fBean.getThreeId()]);
			paras.put("each_pn", fBean.getEachPage()+"");
			paras.put("page",fBean.getPage()+"");
			paras.put("account_type", fBean.getAccountType());
			paras.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
			return RequestAgent.getInstall().getHttpAgent(paras,"http://admin.kidsapp.example/api/download_history", null);
	    }
	 public void delete(){
		 try {
			// The grid entry is removed first and the local data afterwards; any exception is only
			// printed, so a failure can leave the entry gone from the grid while the data stays.
			lists.remove(delePosition);
			fAdapter.notifyDataSetChanged();
			ResourcesManager rManager=ResourcesManager.getInstance(getActivity().getApplicationContext(), "test123", fBean.getUid());
			rManager.remove(deleId);
			// The data is deleted only if the id is still present after remove.
			if(rManager.hasResID(deleId))rManager.delete(deleId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void showLoacl(boolean isShowLocal){
		 this.isShowLocal=isShowLocal;
	 	 // Cancels any request in flight, empties the grid, and reloads from page 1 with the new
	 	 // filter.
	 	 bContent.cancle();
		 clear();
		 initContent(1);
	 }
	 public void checkIsPad(List<? extends AppRecommend> tempLists){
			ResourcesManager rManager=getResourcesManager();
			// For example, with isShowLocal true and a page of 5 items of which 2 are stored
			// locally, only those 2 are added, both flagged local.
			if(isShowLocal){
				if(rManager==null){
					for(AppRecommend appItem:tempLists){
						lists.add(appItem);
					}
				}else{
					for(AppRecommend appItem:tempLists){
						if(rManager.hasResID(appItem.getProduct_id())){
							appItem.setLocal(true);
							lists.add(appItem);
						}
					}
				}
			}else{
				if(rManager==null){
					for(AppRecommend appItem:tempLists){
						lists.add(appItem);
					}
				}else{
					for(AppRecommend appItem:tempLists){
						if(rManager.hasResID(appItem.getProduct_id())){
							appItem.setLocal(true);
						}
						lists.add(appItem);
					}
				}
			}
		}
	  /**
	   * Returns null if the manager cannot be obtained; checkIsPad then lists every item without
	   * flagging any as local.
	   */
	  private ResourcesManager getResourcesManager(){
		ResourcesManager rManager=null;
		try {
			rManager=ResourcesManager.getInstance(getActivity().getApplicationContext(), "test123", fBean.getUid());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rManager;
	 }
}
