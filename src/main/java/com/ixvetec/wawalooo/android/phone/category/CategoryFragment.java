/*
 * Shows one category's apps as a paged grid and asks for more pages as the user scrolls.
 * onCreateView builds the grid and shows a loading view. When the grid stops scrolling with its
 * last item visible, it calls initContent, and isScollLoaidng blocks a second request. loadData
 * hands a successful reply (arg2 1) to loadSuccess, which appends the items, builds or refreshes
 * the adapter and moves fBean to the next page. getHttpAgent builds each request from fBean's
 * current page, tab (threeId) and repeat count, which clear and reLoad change.
 */
package com.ixvetec.wawalooo.android.phone.category;

import android.app.Activity;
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
import com.ixvetec.wawalooo.android.phone.category.adapter.CategoryAdatper;
import com.ixvetec.wawalooo.android.phone.common.DownloadFragment;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.common.PromptLoadingUtil;
import com.ixvetec.wawalooo.android.phone.download.listener.DownLoadTasktListener;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryFragment extends DownloadFragment {
    
    /**
     * Set only by loadSuccess on page 1 and nulled by destoryDatas, so it is null until the first
     * page arrives.
     */
    private CategoryAdatper cAdapter;
    
    /**
     * Android re-creates fragments through a public no-argument constructor.
     */
    public CategoryFragment() {
        
    }
    
    public CategoryFragment(FragmentBean fBean) {
        super(fBean);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment system adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.recommend_comm, container, false);
		main_gv = (GridView)view.findViewById(R.id.main_gv);
		mRelativeLoading = (LinearLayout) view.findViewById(R.id.ll_popup);
		setGridViewScrollListener();
		PromptLoadingUtil.showLoading(mRelativeLoading);
		return view;
	}
    
    @Override
    public void loadData(Message msg){
        super.loadData(msg);
        // Clearing the flag when detached lets a later scroll request again.
        if(getActivity() == null){
        	isScollLoaidng = false;
        	return;
        }
        // Only arg2 1 reaches loadSuccess; any other value just clears the loading flag below.
        switch(msg.arg2){
        case 1:
            if(getActivity() == null){
            	return;
            }
            loadSuccess();
            break;
        }
        isScollLoaidng = false;
    }
    
    @Override
    public void onStop(){
        super.onStop();
    }
    
    private void setGridViewScrollListener(){
		main_gv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(getActivity() == null){
					return;
				}
				((MainActivity)getActivity()).dismissPopUpwindow();
				switch(scrollState){
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// load the next page once the last item is visible
					int positon = view.getLastVisiblePosition();
					int totalcount = cAdapter.getCount();
					// With 20 items, the last visible position must be 19 to fetch the next page.
					if(positon == totalcount-1){
					    // Checking and setting the flag together stops a second idle event from
					    // sending a duplicate request before loadData clears it.
					    synchronized (this) {
					        if(isScollLoaidng){
				                break;
				            }
				            isScollLoaidng = true;
                        }
						initContent();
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
				// Returning false leaves the grid's own touch handling untouched.
				return false;
			}
		});
		
		main_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    Message msg = Message.obtain();
			    // The product id string is parsed to an int, so a non-numeric id throws
			    // NumberFormatException here.
			    msg.arg2 = Integer.parseInt(lists.get(position).getProduct_id());
			    goAppDetail(msg);
			}
		});
	}
    
	@Override
	public void onStart(){
	    super.onStart();
	    // Refreshes rows at most once per return to the screen, and only when isChangeState was
	    // raised while away.
	    if(cAdapter != null && isChangeState){
	        cAdapter.notifyDataSetChanged();
	    }
	    isChangeState = false;
	}
	
	@Override
	public void onDestroy(){
	  destoryDatas();
	  super.onDestroy();
	}
	
	@Override
    public void setDownLoadCallback(DownLoadTasktListener dltListener) {
	    // Always registers this fragment as the listener, whatever argument is passed.
	    this.dltListener = this;     
    }
	
	@Override
	public void clear(){
	    // Back on page 1, the next successful load takes the page-1 branch and sets a new adapter.
	    fBean.setPage(1);
	    if(cAdapter != null){
	        if(cAdapter.lists != null){
	            cAdapter.lists.clear();
	        }
	        cAdapter.notifyDataSetChanged();
	    }
	}
	
	 @Override
	 public void reLoad(int position,int repetCount){
	     // Choosing the current tab again toggles the repeat count, and another tab switches
	     // threeId. The page number is not reset here.
	     if(fBean.getThreeId() == position){
	         changeRepetCount();
	     }else{
	         fBean.setThreeId(position);
	     }
	     initContent();
	 }
	 
	 public void changeRepetCount(){
	     // 1 becomes 2, and any other value, including 0, becomes 1.
	     if(fBean.getRepeatCount() == 1){
             fBean.setRepeatCount(2);
         }else{
             fBean.setRepeatCount(1);
         }
	 }
	    
	public void destoryDatas(){
	    lists = null;
        cAdapter = null;
	    dltListener = null;
	}
    
    public void loadErr(String message){
        if(getActivity() == null){
            return;
        }
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
    
    public void loadSuccess(){
        List<? extends AppRecommend> tempLists = bContent.getDatas();
        // An empty page leaves the page number unchanged, so the next scroll asks for the same
        // page.
        if(tempLists == null || tempLists.size() <= 0){
            return;
        }
        // After the first load this is the adapter's own list, so items are appended to what the
        // grid already shows.
        lists = checkData();
        for(AppRecommend appItem : tempLists){
            lists.add(appItem);
        }
        checkAppState(lists);
		// Page 1 builds an adapter holding this fragment's handler, so its download buttons post
		// back here.
		if(fBean.getPage() != 1){
		    cAdapter.setLists(lists);
			cAdapter.notifyDataSetChanged();
		}else{
			cAdapter = new CategoryAdatper(getActivity(), lists,fBean.getOneId(),fBean.getTwoId(),handler);
			main_gv.setAdapter(cAdapter);
		}
		// The page advances only after a non-empty reply, for example from 1 to 2.
		int page = fBean.getPage() + 1;
		fBean.setPage(page);
    }

	public List<AppRecommend> checkData(){
		return cAdapter == null ? new ArrayList<AppRecommend>() : cAdapter.getLists();
	}
	
	@Override
	public HttpAgent getHttpAgent(){
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", fBean.getUid());
		paras.put("imei",fBean.getImei());
		paras.put("is_fee", fBean.getFree());
		// threeId indexes APPLICATION_TYPES, so it must be within that array.
		paras.put("application_type",Constant.APPLICATION_TYPES[fBean.getThreeId()] );
		paras.put("each_pn", fBean.getEachPage() + "");
		paras.put("page", fBean.getPage() +"");
		paras.put("sequence", Constant.SEQUENCES[0]);
		paras.put("account_type",fBean.getAccountType() );
		paras.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
		paras.put("order", getOrder());
		return RequestAgent.getInstall().getHttpAgent(paras, "http://admin.appstore.example/api/category",
				null);
	}
	
	private String getOrder(){
	    String order;
	    if(fBean.getThreeId() == 1){
            // For threeId 1, a nonzero repeat count picks ORDERS[0] and zero picks ORDERS[1].
            // Otherwise the count indexes ORDERS directly, so 2 gives ORDERS[2].
            int index = fBean.getRepeatCount() != 0 ? 0 : 1;
            order = Constant.ORDERS[index];
        }else{
            order = Constant.ORDERS[fBean.getRepeatCount()];
        }
	    return order;
	}
}
