/*
 * Shows a ListView whose rows are an optional search bar, an optional keyword grid, data rows and
 * a final fixed-height spacer. Callers reach the header views through the getters, fill the
 * keyword grid with setKeysDatas, and supply data through setContentAdapter or getDefaultAdafper,
 * which build or update the inner MPLAdafper. In classify mode each map key becomes a titled row
 * whose grid lists that key's labels. Tapping a label clears the map, updates the
 * NewSearchFragment state, shows a loading view and starts a request whose messages return through
 * ItemClickCallBack.back(Message). setBaseFragment must be called before rows bind or touches
 * arrive, since those paths read baseFragment.
 */
package com.ixvetec.wawalooo.android.phone.search;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.common.BaseContent;
import com.ixvetec.wawalooo.android.phone.common.BaseFragment;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.common.PromptLoadingUtil;
import com.ixvetec.wawalooo.android.phone.parser.ParserHelper;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.search.Bean.ClassfyBean;
import com.ixvetec.wawalooo.android.phone.search.adapter.SearchAdapter;
import com.ixvetec.wawalooo.android.phone.tool.BoxHistoryGridView;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers itself as its own touch listener, and inflates the two header views once so that every
 * adapter reuses the same instances.
 */
public class MulitSearchListView extends ListView implements View.OnTouchListener {

	private RelativeLayout item_search;
	private EditText et_input;
	private Button button_search;
	private BoxHistoryGridView keysGridView;
	/**
	 * Owning fragment: content rows use its handler, fBean and loading view, and touches and label
	 * clicks cast it to NewSearchFragment.
	 */
	private BaseFragment baseFragment;

	public MulitSearchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

	}

	public MulitSearchListView(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}

	public MulitSearchListView(Context context) {
		super(context);
		init(context);
	}
	
	public void setBaseFragment(BaseFragment baseFragment) {
		this.baseFragment = baseFragment;
	}

	/**
	 * Inflates the headers with no parent, so they stay detached until getView returns them as
	 * list rows.
	 */
	private void init(Context context) {
		setOnTouchListener(this);
		LayoutInflater factory = LayoutInflater.from(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		item_search = (RelativeLayout) factory.inflate(R.layout.mulitpatten_search_item, null);
		item_search.setLayoutParams(lp);
		et_input = (EditText) item_search.findViewById(R.id.mulitpatten_edittext_input);
		button_search = (Button) item_search.findViewById(R.id.mulitpatten_search);
		keysGridView = (BoxHistoryGridView) factory.inflate(R.layout.mulitpattern_keys_item, null);
	}

	public BoxHistoryGridView getKeysGridView() {
		return keysGridView;
	}

	public RelativeLayout getItem_search() {
		return item_search;
	}

	public EditText getEditText() {
		return et_input;
	}

	public Button getSearchButton() {
		return button_search;
	}

	/**
	 * Replaces the keyword grid's adapter; a List<String> does not match the List<Object>
	 * constructor, so the Object constructor is chosen and casts it. Clicks report the grid
	 * position, not the list position.
	 */
	public void setKeysDatas(List<String> gDatas, final ItemClickCallBack callBack) {
		final MyGridViewAdatper mgAdatper = new MyGridViewAdatper(gDatas);
		keysGridView.setAdapter(mgAdatper);
		keysGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				callBack.back(view, position);
			}
		});
	}

	/**
	 * The first call creates the adapter with no keyword list; later calls only swap the type and
	 * map and refresh, so showSearch and callBack from the first call stay in force.
	 */
	public void setContentAdapter(Map<String, ? extends Object> cMap, boolean showSearch, int type, ItemClickCallBack callBack) {
		Adapter adapter = this.getAdapter();
		if(adapter==null){
			this.setAdapter(new MPLAdafper(null, cMap, showSearch, type, callBack));
		}else{
			((MPLAdafper)adapter).setType(type);
			((MPLAdafper)adapter).setcMap(cMap);
			((MPLAdafper)adapter).notifyDataSetChanged();
		}
	}


	/**
	 * Fills the keyword grid only when it is visible and gDatas is non-null; the returned adapter
	 * is not installed, so the caller must set it.
	 */
	public MPLAdafper getDefaultAdafper(List<String> gDatas, Map<String, ? extends Object> cDatas, boolean showSearch, int type, ItemClickCallBack callBack) {
		if (keysGridView.getVisibility() == View.VISIBLE && gDatas != null) {
			setKeysDatas(gDatas, callBack);
		}
		return new MPLAdafper(gDatas, cDatas, showSearch, type, callBack);
	}

	/**
	 * Rows run in order: search row if visible, keyword grid if visible, data rows, then one
	 * spacer.
	 */
	public class MPLAdafper extends BaseAdapter {
		public static final int TYPE_FOR_CLASSFY = 0;
		public static final int  TYPE_FOR_CONTENT = -1;
		private List<String> gDatas;
		private Map<String, ? extends Object> cMap;
		private boolean showSearch = false;
		private int type = TYPE_FOR_CLASSFY;
		private ItemClickCallBack callBack;
		private TextView hideTV;
		public MPLAdafper(List<String> gDatas, Map<String, ? extends Object> cMap, boolean showSearch, int type, ItemClickCallBack callBack) {
			this.gDatas = gDatas;
			this.cMap = cMap;
			this.showSearch = showSearch;
			this.type = type;
			this.callBack = callBack;
			// Spacer returned for the last row, 20 pixels tall.
			hideTV = new TextView(getContext());
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 20);
			hideTV.setLayoutParams(lp);
		}
		
		public void isBottom(){
			
		}

   		public void setCallBack(ItemClickCallBack callBack) {
			this.callBack = callBack;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}

		@Override
		public int getCount() {
			// A type other than the two constants adds no data rows, leaving only the headers and
			// the spacer.
			int count = 0;
			if (item_search.getVisibility() == View.VISIBLE) {
				count++;
			}
			if (keysGridView.getVisibility() == View.VISIBLE) {
				count++;
			}
			if (cMap != null) {
				int size = cMap.size();
				if (type == TYPE_FOR_CLASSFY) {
					count += size;
				} else if (type == TYPE_FOR_CONTENT) {
					// Ceiling of size/3: 7 entries give 3 rows, 6 give 2; with both headers
					// visible, 7 entries make getCount 2 + 3 + 1 = 6.
					count += (size % 3 == 0 ? size / 3 : size / 3 + 1);
				}
			}
			// one extra row for the bottom spacer
			return count + 1;
		}

		@Override
		public Object getItem(int position) {
			// Subtracts one per visible header to turn a list position into a map index, then
			// walks the keys in the map's iteration order; an index past the last key returns
			// null.
			if (item_search.getVisibility() == View.VISIBLE) {
				position--;
			}
			if (keysGridView.getVisibility() == View.VISIBLE) {
				position--;
			}
			Set<String> keys = cMap.keySet();
			int temp_psotion = 0;
			for (String item : keys) {
				if (temp_psotion == position) {
					return cMap.get(item);
				}
				temp_psotion++;
			}
			return null;
		}
		
		/**
		 * Clears the map object passed in, so other holders of it see it empty, and refreshes so
		 * only the headers and spacer remain.
		 */
		public void clearCMap(){
			if(cMap!=null){
				cMap.clear();
			}
			notifyDataSetChanged();
		}
		
		

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Position 0 is the search row when it is visible, otherwise the keys grid if it
			// is visible; position 1 is the keys grid if it is visible; every other position is a
			// content or spacer row.
			return position ==0 ?(item_search.getVisibility() == View.VISIBLE ? item_search : keysGridView.getVisibility() == View.VISIBLE ? keysGridView : loadContentDatas(position, convertView)):
				position ==1 ? (keysGridView.getVisibility() == View.VISIBLE ? keysGridView : loadContentDatas(position, convertView)): loadContentDatas(position, convertView);
		}

		/**
		 * The spacer test comes first, so the last position is the spacer in either mode; with
		 * getCount 6, position 5 returns hideTV.
		 */
		private View loadContentDatas(int position, View convertView) {
			if(position+1==getCount()){
			   convertView = hideTV;
			}else if (type == TYPE_FOR_CLASSFY) {
				convertView = getClassfyView(convertView, position, false);
			} else if (type ==TYPE_FOR_CONTENT) {
				convertView = getContentView(convertView, position);
			}
			return convertView;
			
		}
		/**
		 * Reuses convertView only when its tag holds a HolerView; a recycled view with a null tag,
		 * such as the spacer, is replaced by a fresh inflation.
		 */
		private View getContentView(View convertView, int position) {
			HolerView view;
			if (convertView == null) {
				view = new HolerView();
				convertView = View.inflate(getContext(), R.layout.search_classfy, null);
				view.tv_parent = (TextView) convertView.findViewById(R.id.tv_parent);
				view.tv_parent.setVisibility(View.GONE);
				ImageView iv = (ImageView) convertView.findViewById(R.id.search_classfy_line);
				iv.setVisibility(View.GONE);
				view.gv = (BoxHistoryGridView) convertView.findViewById(R.id.gv_search_labls);
				convertView.setTag(view);
			} else {
				view = (HolerView) convertView.getTag();
				if (view == null) {
					view = new HolerView();
					convertView = View.inflate(getContext(), R.layout.search_classfy, null);
					view.tv_parent = (TextView) convertView.findViewById(R.id.tv_parent);
					view.tv_parent.setVisibility(View.GONE);
					ImageView iv = (ImageView) convertView.findViewById(R.id.search_classfy_line);
					iv.setVisibility(View.GONE);
					view.gv = (BoxHistoryGridView) convertView.findViewById(R.id.gv_search_labls);
					convertView.setTag(view);
				}
			}
			// Hidden on every bind because a view recycled from classify mode has the title shown.
			view.tv_parent.setVisibility(View.GONE);
			// Each content row binds the list stored under key "-1", whatever its position; that
			// entry must be a List<AppRecommend>.
			final SearchAdapter mgAdatper = new SearchAdapter(getContext(), (List<AppRecommend>) cMap.get("-1"),baseFragment.handler);
			view.gv.setAdapter(mgAdatper);
			view.gv.setTag(position);
			view.gv.setNumColumns(2);
			view.gv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
					Message msg = Message.obtain();
					// The tapped app's product id must parse as an int, and it travels to
					// goAppDetail in arg2.
					msg.arg2 = Integer.parseInt(mgAdatper.getLists().get(position).getProduct_id());
					baseFragment.goAppDetail(msg);
				}

			});
			return convertView;
		}

		/**
		 * Binds one category row: the title is the map key at this position and the three-column
		 * grid lists that key's value, whose items must be ClassfyBean or String.
		 */
		private View getClassfyView(View convertView, int position, boolean iskey) {
			HolerView view;
			if (convertView == null) {
				view = new HolerView();
				convertView = View.inflate(getContext(), R.layout.search_classfy, null);
				view.tv_parent = (TextView) convertView.findViewById(R.id.tv_parent);
				view.gv = (BoxHistoryGridView) convertView.findViewById(R.id.gv_search_labls);
				convertView.setTag(view);
			} else {
				view = (HolerView) convertView.getTag();
				if (view == null) {
					view = new HolerView();
					convertView = View.inflate(getContext(), R.layout.search_classfy, null);
					view.tv_parent = (TextView) convertView.findViewById(R.id.tv_parent);
					view.gv = (BoxHistoryGridView) convertView.findViewById(R.id.gv_search_labls);
					convertView.setTag(view);
				}
			}
			// Both made visible on each bind because a view created in content mode has them
			// hidden.
			view.tv_parent.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.search_classfy_line).setVisibility(View.VISIBLE);
			view.tv_parent.setText(getValue(position));
			view.gv.setNumColumns(3);
			final MyGridViewAdatper mgAdatper = new MyGridViewAdatper((List<Object>) getItem(position));
			view.gv.setAdapter(mgAdatper);
			view.gv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					
					// Clears the categories and refreshes before the request, so only the headers
					// and spacer show while loading. The label's return value is both the new
					// fragment state and the request filter.
					Object obj = mgAdatper.getItem(position);
					getcMap().clear();
					notifyDataSetChanged();
					String valuse = ((ClassfyBean) obj).getRenturn_value();
					((NewSearchFragment)baseFragment).setState(NewSearchFragment.STATE_CLASSFY_CLICK,valuse );
					PromptLoadingUtil.showLoading(baseFragment.mRelativeLoading);
					initClassfyCLickConent(valuse);

				}
			});
			return convertView;
		}
		/**
		 * Uses the same header offset and key walk as getItem but returns the key, which becomes
		 * the row title.
		 */
		private String getValue(int position) {
			if (item_search.getVisibility() == View.VISIBLE) {
				position--;
			}
			if (keysGridView.getVisibility() == View.VISIBLE) {
				position--;
			}
			Set<String> keys = cMap.keySet();
			int temp_psotion = 0;
			for (String item : keys) {
				if (temp_psotion == position) {
					return item;
				}
				temp_psotion++;
			}
			return null;
		}
		
		

		/**
		 * Maps a data row and a column (0 to 2) to a flat item index: with both headers visible,
		 * position 3 and index 1 give (3 - 2) * 3 + 1 = 4.
		 */
		public int getContentPosition(int position, int index) {
			if (item_search.getVisibility() == View.VISIBLE) {
				position--;
			}
			if (keysGridView.getVisibility() == View.VISIBLE) {
				position--;
			}
			return position * 3 + index;
		}

		public boolean isShowSearch() {
			return showSearch;
		}

		public Map<String, ? extends Object> getcMap() {
			return cMap;
		}

		public void setcMap(Map<String, ? extends Object> cMap) {
			this.cMap = cMap;
		}

		public List<String> getgDatas() {
			return gDatas;
		}

		public void setgDatas(List<String> gDatas) {
			this.gDatas = gDatas;
		}
		
		
		/**
		 * Hands BaseContent two prepared messages: what 0 and arg2 0 for errors, and what 1 and
		 * arg2 1 for completion.
		 */
		public void initClassfyCLickConent(String valuse) {
			HttpAgent httpAgent = getClassfyClickedHttpAgent(valuse);
			Message errMessage = Message.obtain();
			errMessage.arg1 = 0;
			errMessage.arg2 = 0;
			errMessage.what = 0;
			Message compleMessage = Message.obtain();
			compleMessage.arg1 = 0;
			compleMessage.arg2 = 1;
			compleMessage.what = 1;
			// Created on the calling thread, which needs a Looper; the click path runs on the UI
			// thread. Every message is relayed to callBack, and only arg2 == 1 advances the page
			// so that the next request fetches the following page.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(final Message msg) {
					callBack.back(msg);
					if (msg.arg2 == 1) {
						baseFragment.fBean.setPage(baseFragment.fBean.getPage() + 1);
					}
				}
			};
			BaseContent<List<AppRecommend>> content =new BaseContent<List<AppRecommend>>(httpAgent, handler, errMessage, compleMessage, new ParserHelper<List<AppRecommend>>() {
				@Override
				public List<AppRecommend> parser(InputStream is) {
					return ParserManager.parserRecommend(is);
				}
			});
			content.start();
		}
		
		/**
		 * Combines user and device fields from fBean with the chosen label value.
		 */
		private HttpAgent getClassfyClickedHttpAgent(String valuse) {
			Map<String, String> paras = new HashMap<String, String>();
			FragmentBean fBean = baseFragment.fBean;
			paras.put("user_id", fBean.getUid());
			paras.put("imei", fBean.getImei() );
			paras.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
			paras.put("account_type", fBean.getAccountType());
			paras.put("return_value", valuse);
			paras.put("page",fBean.getPage()+"");
			// Asks for three times the per-page count: 10 per page requests 30 items.
			paras.put("each_pn", (fBean.getEachPage() * 3)+"");
			// getThreeId must be a valid index into APPLICATION_TYPES.
			paras.put("application_type", Constant.APPLICATION_TYPES[fBean.getThreeId()]);
			return RequestAgent.getInstall().getHttpAgent(paras, "http://admin.search.example/api/search_by_lable", null);
		}


		
		/**
		 * Holder kept in the row's tag so reused rows skip findViewById.
		 */
		class HolerView {
			BoxHistoryGridView gv;
			TextView tv_parent;
		}

	}

	/**
	 * Grid adapter over ClassfyBean or String items; each cell is a plain TextView.
	 */
	private class MyGridViewAdatper extends BaseAdapter {
		private List<Object> item_datas;

		public MyGridViewAdatper(List<Object> item_datas) {
			this.item_datas = item_datas;
		}
		
		/**
		 * Casts whatever it receives, so an argument that is not a List fails here.
		 */
		public MyGridViewAdatper(Object obj) {
			this.item_datas = (List<Object>) obj;
		}

		@Override
		public int getCount() {
			// item_datas must be non-null.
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
			TextView tv = null;
			if (convertView == null) {
				tv = new TextView(getContext());
				tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				tv.setPadding(1, 0, 0, 0);
				tv.setTextColor(getContext().getResources().getColor(R.color.search_classfy_item));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
				// The TextView tags itself, so on reuse getTag returns the same view.
				tv.setTag(tv);
			} else {
				tv = (TextView) convertView.getTag();
			}
			Object obj = item_datas.get(position);
			// Any item that is not a ClassfyBean is cast to String.
			if (obj instanceof ClassfyBean) {
				tv.setText(((ClassfyBean) obj).getLable_name());
			} else {
				tv.setText((String) item_datas.get(position));
			}
			return tv;
		}

	}

	/**
	 * back(View, int) reports keyword-grid taps; back(Message) relays the request messages from
	 * initClassfyCLickConent.
	 */
	public interface ItemClickCallBack {
		void back(View view, int position);
		void back(Message msg);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			((NewSearchFragment) baseFragment).hideInput();
			System.out.print("onTouch : : " );
			break;
		}
		
		return false;
	}

	/**
	 * Claims a scroll only when its vertical distance is at least its horizontal one: dx 3 and dy
	 * 5 return true, dx 5 and dy 3 return false.
	 */
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (Math.abs(distanceY) >= Math.abs(distanceX)) {
				return true;
			}
			return false;
		}
	}

}
