/*
 * Builds a category browser for search: a ListView whose rows each show a category name and a
 * GridView of that category's labels, from a map of category name to label beans. Tapping a label
 * clears the SearchFragment view, puts it in its classify-click state with the label's return
 * value, and requests matching apps over HTTP. That request runs through one BaseContent that
 * lives across clicks: the first click creates and starts it, and later clicks cancel it, reload
 * it with new parameters and start it again. Handler messages go to the Back callback, and each
 * success message advances the FragmentBean page.
 */
package com.ixvetec.wawalooo.android.phone.search;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.common.BaseContent;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.parser.ParserHelper;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.search.Bean.ClassfyBean;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClassfyHelper {
	private Context context;
	private RelativeLayout rl;
	private FragmentBean fBean;
	private Map<String, List<ClassfyBean>> datas;
	private boolean isAdded = true;
	private SearchFragment sf;
	private BaseContent<List<AppRecommend>> content;
	private Back back;
	private List<AppRecommend> lists;
	/**
	 * Builds no views: only the FragmentBean is stored, and context, layout, data and fragment
	 * stay null because init is not run.
	 */
	public ClassfyHelper(FragmentBean fBean)
	{
		this.fBean = fBean;
	}
	public ClassfyHelper(
			SearchFragment sf,Context context, RelativeLayout rl, Map<String, List<ClassfyBean>> datas,
			FragmentBean fBean) {
		this.sf = sf;
		this.context = context;
		this.rl = rl;
		this.datas = datas;
		this.fBean = fBean;
		// init runs last because it reads context, rl and datas, which are assigned above.
		init();
	}
	private void init()
	{
		View ll_classfy = View.inflate(context, R.layout.search_classfy_list, null);
		ListView xlv = (ListView) ll_classfy.findViewById(R.id.search_classfy_list);
		xlv.setAdapter(new MyListViewAdatper());
		if(isAdded)
		{
			rl.addView(xlv);
		}
	}
	/**
	 * Receives every message the request handler gets: the error message (what 0, arg2 0) or the
	 * success message (what 1, arg2 1).
	 */
	public interface Back
	{
		public void back(Message msg);
	}
	/**
	 * Must be called before the first label tap, because the handler calls back.back without a
	 * null check.
	 */
	public void setBack(Back back)
	{
		this.back = back;
	}
	private class MyListViewAdatper extends BaseAdapter
	{
		@Override
		public int getCount() {
			return datas.size();
		}

		// Returns the label list of the category at the given position in key iteration order.
		@Override
		public Object getItem(int position) {
			// Walks the keys while counting positions. With keys A, B, C, position 1 returns B's
			// list. getValue does the same walk, so a row's name and labels match while the map is
			// left unchanged. Each lookup takes time linear in the position.
			Set<String> keys = datas.keySet();	
			int temp_psotion = 0;
			for(String item:keys)
			{
				if(temp_psotion==position)
				{
					return datas.get(item);
				}
				temp_psotion++;
			}
			// Reached only when position is not below the number of keys.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolerView view = null;
			if(convertView==null)
			{
				view  = new HolerView();
				convertView = View.inflate(context, R.layout.search_classfy, null);
				view.tv_parent = (TextView) convertView.findViewById(R.id.tv_parent);
				view.gv = (GridView) convertView.findViewById(R.id.gv_search_labls);
				convertView.setTag(view);
			}else
			{
				view =  (HolerView) convertView.getTag();
			}
			view.tv_parent.setText(getValue(position));
			// A new grid adapter and listener are set on every bind, because a recycled row can
			// show a different category.
			final MyGridViewAdatper mgAdatper = new MyGridViewAdatper((List<ClassfyBean>) getItem(position));
			view.gv.setAdapter(mgAdatper);
			view.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Here position is the grid cell inside this row, not the list row.
					Object obj = mgAdatper.getItem(position);	
					sf.viewClear();
					String valuse =  ((ClassfyBean)obj).getRenturn_value();
					// The view is cleared and the state is set before the request is sent for the
					// same return value.
					sf.setState(SearchFragment.STATE_CLASSFY_CLICK, valuse);
					initClassfyCLickConent(valuse);
				}
			});	
			return convertView;
		}
		
		// Returns the category name at the given position in key iteration order.
		private String getValue(int position)
		{
			Set<String> keys = datas.keySet();	
			int temp_psotion = 0;
			String s = null;
			Iterator<String> iterator = keys.iterator();
			while(iterator.hasNext())
			{
				s = iterator.next();
				if(temp_psotion==position)
				{
					return s;
				}
				temp_psotion++;
			}
			return null;
		}
		
	}
	private class MyGridViewAdatper extends BaseAdapter
	{
		private List<ClassfyBean> item_datas;
		
		public MyGridViewAdatper(List<ClassfyBean> item_datas)
		{
			this.item_datas = item_datas;
		}
		@Override
		public int getCount() {
			return item_datas.size();
		}

		@Override
		public Object getItem(int position) {
			return item_datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			if(convertView==null)
			{
				tv = new TextView(context);
				tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
				tv.setPadding(1, 0, 0, 0);
				tv.setTextColor(context.getResources().getColor(R.color.search_classfy_item));
				tv.setTextSize(15);
				// The tag holds the TextView itself, so a recycled cell returns the same view.
				tv.setTag(tv);
			}else
			{
				tv = (TextView) convertView.getTag();
			}
			tv.setText(item_datas.get(position).getLable_name());
			return tv;
		}
		/**
		 * Replaces the list without notifying the grid, so the shown cells do not change until the
		 * grid next asks the adapter for data.
		 */
		public void setDatas(List<ClassfyBean> item_datas)
		{
			this.item_datas = item_datas;
		}

	}
	public void setAdded(boolean isAdded)
	{
		this.isAdded = isAdded;
	}
	static class HolerView
	{
		TextView tv_parent;
		GridView gv;
	}
	/**
	 * Builds the label search request from the user fields in fBean, the label's return value, the
	 * current page and page size, and the application type chosen by fBean.getThreeId().
	 */
	private HttpAgent getClassfyClickedHttpAgent(String valuse)
	{
		Map<String,String> paras = new HashMap<String, String>();
		paras.put("user_id", fBean.getUid());
		paras.put("imei", fBean.getImei());
		paras.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
		paras.put("account_type", fBean.getAccountType());
		paras.put("return_value", valuse);
		paras.put("page", fBean.getPage()+"");
		paras.put("each_pn", fBean.getEachPage()+"");
		paras.put("application_type", Constant.APPLICATION_TYPES[fBean.getThreeId()]);
		return RequestAgent.getInstall().getHttpAgent(paras,"http://admin.appstore.example/api/search_by_lable", null);
	}
	public void initClassfyCLickConent(String valuse)
	{
		HttpAgent httpAgent = getClassfyClickedHttpAgent(valuse);
		// New messages are obtained on every call, because reLoad takes the error and success
		// messages again each time.
		Message error = Message.obtain();
		error.arg1 = 0;
		error.arg2 = 0;
		error.what = 0;
		Message success  = Message.obtain();
		success.arg1 = 0;
		success.arg2 = 1;
		success.what = 1;
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				List<AppRecommend> appRecommend = new ArrayList<AppRecommend>();
				back.back(msg);
				// Only the success message has arg2 set to 1. The page grows after back has run,
				// so the next request asks for the following page.
				if(msg.arg2==1)		
				{
					fBean.setPage(fBean.getPage()+1);
				}
			}
		};
		// BaseContent is created once and kept. The handler given here stays with it, because
		// reLoad takes no handler, so later handlers are never used.
		if(content==null)		
		{
			content = new BaseContent<List<AppRecommend>>(httpAgent, handler,error, success, new ParserHelper<List<AppRecommend>>() {

				@Override
				public List<AppRecommend> parser(InputStream inputStream) {
					return ParserManager.parserRecommend(inputStream);
				}
			});
			content.start();
		}else
		{
			// On later taps, cancle runs before reLoad and start, so the new parameters are loaded
			// only after the call on the previous request.
			content.cancle();
			content.reLoad(httpAgent, error, success);
			content.start();
		}
	}
}
