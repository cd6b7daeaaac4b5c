/*
 * Shows a paged grid of apps recommended by friends and marks the ones the user has not opened
 * yet. Results arrive through loadData as a Message. dealDatas appends the items held in the
 * inherited bContent to the adapter's list and flags items that ShareManager has no record of. It
 * then reports SHOW_STAR to the host handler and advances fBean's page. When the grid stops
 * scrolling on its last item, initContent requests the next page; the inherited isScollLoaidng
 * flag blocks a second request until loadData clears it. Clicking an item stores a record for it,
 * hides its marker and opens its details.
 */
package com.ixvetec.wawalooo.android.phone.recommend;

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
import com.ixvetec.wawalooo.android.phone.bean.ShareBean;
import com.ixvetec.wawalooo.android.phone.common.DownloadFragment;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.common.PromptLoadingUtil;
import com.ixvetec.wawalooo.android.phone.download.DownLoadTasKManager;
import com.ixvetec.wawalooo.android.phone.download.listener.DownLoadTasktListener;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.recommend.adpter.FriendRecommendAdapter;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.util.Constant;
import com.ixvetec.wawalooo.android.phone.util.ShareManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友推荐
 */
public class FriendRecommendFragment extends DownloadFragment {

    /**
     * Created on demand in dealDatas, replaced on every first-page load, and set to null in
     * destoryDatas.
     */
    private FriendRecommendAdapter cAdapter;
    private boolean isCliked = false;
    
    /**
     * Sent as msg.obj to goAppDetail so the detail request carries this screen's marker.
     */
    public static final String FLAG = "friend_commary";

    /**
     * fBean carries the ids, the page counter, the page size and the host handler used throughout
     * this fragment.
     */
    public FriendRecommendFragment(FragmentBean fBean) {
        super(fBean);
    }

    public FriendRecommendFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the fragment as a download callback once for each creation, before any view
        // exists.
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStatea) {
        View view = inflater.inflate(R.layout.recommend_friend, container,
                false);
        
        main_gv = (GridView) view.findViewById(R.id.main_gv);
        // The loading panel is shown here until the first result arrives, and again before each
        // next-page request.
        mRelativeLoading = (LinearLayout) view.findViewById(R.id.ll_popup);
       
        setGridViewScrollListener();
        
        setGridViewOnItemClick();
        PromptLoadingUtil.showLoading(mRelativeLoading);
        return view;
    }

    
    @Override
    public void loadData(Message msg) {
        super.loadData(msg);
        // After detach there is no Context to show results, but the loading flag must still be
        // cleared or scrolling could never request another page.
        if (getActivity() == null) {
            isScollLoaidng = false;
            return;
        }
        switch (msg.arg2) {
            case 0: // 无网络
                break;
            default:
                dealDatas(msg);
                break;
        }
        // Releases the guard set in the scroll listener, so the next scroll to the bottom can load
        // a further page.
        isScollLoaidng = false;
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    private void setGridViewScrollListener() {
        // GridView 滚动事件
        main_gv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            	// Scroll callbacks can arrive after detach; without this check the cast below
            	// would fail on null.
            	if(getActivity()==null){
            		return;
            	}
            	 ((MainActivity)getActivity()).dismissPopUpwindow();
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 判断滚动条是否到底了
                    int positon = view.getLastVisiblePosition();
                    int totalcount = cAdapter.getCount();
                    // Example: with 20 items, a last visible position of 19 equals 20 - 1, so the
                    // next page is requested.
                    if (positon == totalcount - 1) {
                        // 相同的线程操作同一数据，要保证逻辑正确必须要加同步锁
                        synchronized (this) {
                            // Check and set form one step under the lock, so only one page request
                            // is pending until loadData resets the flag.
                            if (isScollLoaidng) {
                                return;
                            }
                            isScollLoaidng = true;
                        }
                        PromptLoadingUtil.showLoading(mRelativeLoading);
                      initContent();// 加载下一页数据
                    }
                    break;

                default:
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });

        // GridView触摸事件，不拦截
        main_gv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the GridView, so its own scrolling and item
                // clicks still work.
                return false;
            }
        });
    }
    
    
    @Override
    public void onStop() {
    	super.onStop();
    }
    
    @Override
    public void onDestroy() {
    	// References are dropped before the base class tears down.
    	destoryDatas();
    	super.onDestroy();
    }
    
    @Override
	public void onStart() {
    	isAppStarting = false;
		super.onStart();
	}
    

    /**
     * 初始化
     */
    public void init() {
        // 设置下载回调
        DownLoadTasKManager dltManager = DownLoadTasKManager.getInstance();
        dltManager.addCallBackListener(this);
    }

    
    @Override
    public void setDownLoadCallback(DownLoadTasktListener dltListener) {
        // The argument is ignored; the callback always points back to this fragment.
        this.dltListener = this;
    }

    /**
     * 要获得初始化数据，就必须清空以前数据，默认加载第一页数据
     */
    @Override
    public void clear() {
        // Resets to page 1 and empties the adapter's list in place, which also empties the
        // inherited lists field, because it refers to the same list.
        fBean.setPage(1);
        if (cAdapter != null) {
            if (cAdapter.lists != null) {
                cAdapter.lists.clear();
            }
            cAdapter.notifyDataSetChanged();
        }
    }

    public void dealDatas(Message msg) {
        // A what of 0 carries an error text in msg.obj; any other value means the parsed items are
        // waiting in bContent.
        if (msg.what == 0) {
            Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
        } else {
            List<? extends AppRecommend> datas = (List<? extends AppRecommend>) bContent.getDatas();
            // 判断集合中是否有数据
            if (datas != null) {
                // An empty page returns before the adapter or the page counter changes, so the
                // same page is requested again on the next scroll.
                if (datas.size() <= 0) {
                    return;
                }
                // 适配器为空时先创建
                if (cAdapter == null) {
                    // Starts with an empty list so that getLists below has a list to append to.
                    cAdapter = new FriendRecommendAdapter(getActivity(), new ArrayList<AppRecommend>(), fBean.getOneId(), fBean.getTwoId(), handler);
                }
                // lists now refers to the adapter's own list, so appended items show up in the
                // adapter directly.
                lists = cAdapter.getLists();
                // 拼装新的数据
                for (AppRecommend appItem : datas) {
                    lists.add(appItem);
                }
                
                
                // 如果有新的推荐，则发送通知消息
                boolean backToMain = false;
                ShareManager sManager = null;
				try {
					sManager = ShareManager.getInstance(getActivity().getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
                // If ShareManager cannot be obtained, no item is flagged and arg2 2 is sent.
                if(sManager != null){
                	// Checks every item loaded so far, not just this page. Example: three items,
                	// one with no stored record, gives one marked item and arg2 1.
                	for(AppRecommend appItem:lists){
                		// 这里要比较数据库中是否有这些记录
                		if(!sManager.findById(appItem.getFriend_id(), appItem.getProduct_id())){
                			appItem.setShowStar(true);
                    		backToMain = true;
                		}
                	}
                }
                // arg1 is SHOW_STAR either way; arg2 is 1 when any item has no stored record and 2
                // otherwise.
                if (backToMain) { // 有新的数据
                    Message msg1 = Message.obtain();
                    msg1.arg1 = MainActivity.SHOW_STAR;
                    msg1.arg2 = 1;
                    fBean.getHandler().sendMessage(msg1);
                } else { // 没有新加的数据
                    Message msg1 = Message.obtain();
                    msg1.arg1 = MainActivity.SHOW_STAR;
                    msg1.arg2 = 2;
                    fBean.getHandler().sendMessage(msg1);
                }
            }

            // Later pages keep the existing adapter and refresh it. Page 1 builds a new adapter
            // and attaches it to the grid, which resets the scroll position.
            if (fBean.getPage() != 1) {
                if (cAdapter == null) {
                    cAdapter = new FriendRecommendAdapter(getActivity(), lists, fBean.getOneId(), fBean.getTwoId(), handler);
                    main_gv.setAdapter(cAdapter);
                } else {
                    cAdapter.setLists(lists);
                    cAdapter.notifyDataSetChanged();
                }
            } else { // 首次加载数据
                cAdapter = new FriendRecommendAdapter(getActivity(), lists, fBean.getOneId(), fBean.getTwoId(), handler);
                main_gv.setAdapter(cAdapter);
            }

            // 每载完一次数据，就将其加一
            int page = fBean.getPage() + 1;
            fBean.setPage(page);
        }

    }

    // 按指定分类重新加载数据
    @Override
    public void reLoad(int position, int repetCount) {
        // The position becomes the index into Constant.APPLICATION_TYPES used by getHttpAgent, so
        // it must lie within that array; the page counter is not reset here.
        fBean.setThreeId(position);
        initContent();
    }

    // 释放资源
    public void destoryDatas() {
        lists = null;
        cAdapter = null;
        dltListener = null;
    }

    // 点击后，标记为已查看并进入应用详情
    public void setGridViewOnItemClick() {
        main_gv
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                    	// The item's flag is cleared before the invalidation, so the redraw hides
                    	// its red marker.
                    	changeState(position);
                    	cAdapter.notifyDataSetInvalidated();// 设置红色*图标不见 
                        Message msg = Message.obtain();
                        // The product id must be a decimal integer string, or parseInt throws.
                        msg.arg2 = Integer.parseInt(cAdapter.getLists().get(position).getProduct_id());// 软件id
                        msg.obj = FLAG;
                        goAppDetail(msg);
                    }
                });
    }
    
    public void changeState(int position){
    	// Stores the friend id, product id and comment so that a later lookup in dealDatas by the
    	// same ids finds a record and leaves the item unmarked.
    	ShareBean  sb = new ShareBean();
    	AppRecommend app = cAdapter.getLists().get(position);
    	app.setShowStar(false);
    	sb.setUser_id(app.getFriend_id());
    	sb.setProduct_id(app.getProduct_id());
    	sb.setContent(app.getPingyu());
    	try {
			ShareManager sm = ShareManager.getInstance(getActivity().getApplicationContext());
			sm.add(sb);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    public HttpAgent getHttpAgent() {
        // page and threeId come from fBean, so each request follows the paging state that
        // dealDatas and reLoad have set.
        Map<String, String> paras = new HashMap<String, String>();
        paras.put("user_id", fBean.getUid());
        paras.put("imei", fBean.getImei());
        paras.put("recommended_type", Constant.RECOMMEND_TYPES[0]);
        paras.put("is_fee", fBean.getFree());
        paras.put("application_type", Constant.APPLICATION_TYPES[fBean.getThreeId()]);
        paras.put("each_pn", String.valueOf(fBean.getEachPage()));
        paras.put("page", String.valueOf(fBean.getPage()));
        paras.put("account_type", fBean.getAccountType());
        paras.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
        return RequestAgent.getInstall().getHttpAgent(paras, "http://admin.example/api/recommend", null);
    }

}
