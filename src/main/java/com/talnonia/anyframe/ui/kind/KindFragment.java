/*
 * Drives a label-browsing and search screen shown inside MainActivity. On creation it inflates the
 * layout, wires listeners and fetches a two-level label tree, which is drawn as headed rows of two
 * clickable labels. Tapping a label, submitting a keyword or picking a suggested keyword swaps the
 * label panel for a pull-to-refresh result list that is filled page by page. The fields pageIndex,
 * keyStr, return_value, lable and isHaveData carry the current query between the refresh and
 * load-more callbacks and the two request methods. An empty keyStr selects browsing by label
 * value; any other value selects keyword search.
 */
package com.talnonia.anyframe.ui.kind;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talnonia.anyframe.BaseActivity;
import com.talnonia.anyframe.control.pulltorefresh.PullToRefreshLayout;
import com.talnonia.anyframe.db.LoadCourseDB;
import com.talnonia.anyframe.dbbean.LoadCourseBean;
import com.talnonia.anyframe.http.AsynRequestParam;
import com.talnonia.anyframe.http.AsyncHttpClientListener;
import com.talnonia.anyframe.http.MyAsyncHttpClient;
import com.talnonia.anyframe.ui.main.KindListBean;
import com.talnonia.anyframe.ui.main.LableChildBean;
import com.talnonia.anyframe.ui.main.MainActivity;
import com.talnonia.anyframe.ui.searchrel.AutoTxtAdapter;
import com.talnonia.anyframe.ui.searchrel.AutoTxtBean;
import com.talnonia.anyframe.ui.searchrel.SearchResultAdapter;
import com.talnonia.anyframe.util.StringUtil;
import com.ixvetec.wawalooo.android.phone.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click handler serves the back text, the search icon, the search field and every label cell
 * that initContentView creates.
 */
public class KindFragment implements View.OnClickListener {
	private EditText search_ed;
	private TextView txtv_back;
	private LinearLayout layout_scrollvcontent;
	private ImageView imgv_search;
	public View newsLayout;
	public MainActivity mcontext;
	/**
	 * Page size sent as each_pn with every paged request in both search modes.
	 */
	private final static int Each_Pn = 20;
	private ListView listv,listv_key;
	private PullToRefreshLayout refresh_view_search;
	private SearchResultAdapter adapter;
	/**
	 * One-based page counter. It is reset to 1 by a refresh, a new search or a suggestion pick,
	 * and incremented only by load-more while isHaveData is true.
	 */
	private int pageIndex = 1;
	/**
	 * return_value and lable come from the tags of the last tapped label. lable is stamped onto
	 * every result bean in both modes.
	 */
	private String keyStr, return_value,lable;
	/**
	 * Becomes false once a page comes back empty, after which load-more only ends its spinner and
	 * toasts instead of requesting.
	 */
	private boolean isHaveData = true;
	/**
	 * Label tree. refresh fetches it only while it is empty, and the parser appends to it, so the
	 * tree is loaded once per instance.
	 */
	private List<KindListBean> values;

	/**
	 * The view is built inside the constructor, so newsLayout is ready as soon as construction
	 * returns. The adapter and values must exist first, because initView binds the adapter and
	 * refresh reads values.
	 */
	public KindFragment(MainActivity ac) {
		mcontext = ac;
		adapter = new SearchResultAdapter(mcontext);
		values = new ArrayList<KindListBean>();
		// With a null container and attachToRoot false, the inflated root is detached, so the
		// caller must add newsLayout to its own hierarchy.
		onCreateView(LayoutInflater.from(ac), null);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		newsLayout = inflater.inflate(R.layout.fragment_kind, container, false);
		initView(newsLayout);
		// Runs after initView because refresh and back touch the views that initView looks up.
		refresh();
		return newsLayout;
	}

	private void initView(View v) {
		layout_scrollvcontent = (LinearLayout) v
				.findViewById(R.id.layout_scrollvcontent);

		search_ed = (EditText) v.findViewById(R.id.search_ed);
		search_ed.setOnClickListener(this);
		search_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// event is null when the callback comes from an IME action, so the key code is
				// read only after a null check. Returning false leaves the editor's default
				// handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					searchData();
				}
				return false;
			}
		});

		imgv_search = (ImageView) v.findViewById(R.id.imgv_search);
		imgv_search.setOnClickListener(this);

		refresh_view_search = (PullToRefreshLayout) v
				.findViewById(R.id.refresh_view_search);
		refresh_view_search.releasePull();
		refresh_view_search
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(
							PullToRefreshLayout pullToRefreshLayout) {
						// Restarts from page 1 with an empty list, then repeats whichever mode is
						// active: label browsing when keyStr is empty, keyword search otherwise.
						pageIndex = 1;
						adapter.clearALl();
						adapter.notifyDataSetChanged();
						if (StringUtil.isEmpty(keyStr))
							requestFirstSearch(return_value);
						else
							requestSearch(keyStr);
					}

					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {
						if (isHaveData) {
							// The page number is advanced before the request, so after the first
							// load the next call asks for page 2.
							pageIndex++;
							if (StringUtil.isEmpty(keyStr))
								requestFirstSearch(return_value);
							else
								requestSearch(keyStr);
						} else {
							// Ends the load-more state without sending a request, because the last
							// page came back empty.
							refresh_view_search.loadmoreFinish(0);
							BaseActivity.ToastInfoShort("全部加载完毕");
						}
					}
				});
		listv = (ListView) v.findViewById(R.id.content_view);
		listv.setAdapter(adapter);
		
		listv_key = (ListView) v.findViewById(R.id.listv_key);
		listv_key.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int i, long l) {
				// Picking a suggested keyword hides the list and requests page 1 of that keyword,
				// which refresh and load-more then search for too.
				listv_key.setVisibility(View.GONE);
				pageIndex = 1;
				adapter.clearALl();
				adapter.notifyDataSetChanged();
				// The suggestion adapter is replaced after each keyword search that returns
				// results, so row i's text becomes the new keyword and sets the search mode.
				keyStr = ((AutoTxtAdapter)listv_key.getAdapter()).getItem(i).getAutoTxt();
				search_ed.setText(keyStr);
				requestSearch(keyStr);
			}
		});

		txtv_back = (TextView) v.findViewById(R.id.txtv_back);
		txtv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtv_back:
			back();
			break;
		case R.id.imgv_search:
			searchData();
			break;
		case R.id.search_ed:
			// Each tap on the search field toggles the suggestion list between shown and gone.
			if (listv_key.isShown()) {
				listv_key.setVisibility(View.GONE);
			} else {
				listv_key.setVisibility(View.VISIBLE);
			}
			break;
		// Both cells of a label row share this branch. Tag first holds the label's return value
		// and tag second holds its display name, as set in initContentView.
		case R.id.txtv_kinditem0:
		case R.id.txtv_kinditem1:
			return_value = v.getTag(R.id.id_tag_first).toString();
			lable = v.getTag(R.id.id_tag_second).toString();
			search_ed.setText("");
			adapter.clearALl();
			layout_scrollvcontent.setVisibility(View.GONE);
			refresh_view_search.setVisibility(View.VISIBLE);
			// The fetch is started through the refresh layout's autoRefresh rather than by calling
			// a request method directly.
			refresh_view_search.autoRefresh();
			mcontext.setTitleBackIsShow(true);
			break;
		default:
			break;
		}
	}

	/**
	 * keyStr is assigned before the empty check, so a blank entry also returns later refreshes and
	 * load-mores to label-value mode, besides the toast.
	 */
	private void searchData() {
		keyStr = search_ed.getText().toString();
		if (StringUtil.isEmpty(keyStr)) {
			BaseActivity.ToastInfoShort("输入要搜索的内容");
		} else {
			// A new keyword always starts over at page 1 with a cleared list, then shows the
			// result list in place of the label panel.
			pageIndex = 1;
			adapter.clearALl();
			refresh_view_search.setVisibility(View.VISIBLE);
			layout_scrollvcontent.setVisibility(View.GONE);
			requestSearch(keyStr);
		}
	}

	/**
	 * Returns to the label panel, drops any keyword, and requests the label tree only if it has
	 * not been loaded yet.
	 */
	private void refresh() {
		back();
		keyStr = null;
		search_ed.setText("");
		if (values == null || values.size() <= 0) {
			requestSearchHome("");
		}
	}

	/**
	 * Back works in two stages. From the result list it returns to the label panel; from the label
	 * panel it hides the whole screen.
	 */
	private void back() {
		if (layout_scrollvcontent.isShown()) {
			newsLayout.setVisibility(View.GONE);
		} else {
			layout_scrollvcontent.setVisibility(View.VISIBLE);
			refresh_view_search.setVisibility(View.GONE);
		}
	}

	/**
	 * Label-tree request. It sends only the base parameters that AsynRequestParam builds, and the
	 * loading dialog it shows is dismissed in each of its three callbacks.
	 */
	private void requestSearchHome(String content) {
		final Dialog loadingDialog = BaseActivity.createLoadingDialog(mcontext,
				"加载中……");
		AsynRequestParam params = new AsynRequestParam(mcontext);
		MyAsyncHttpClient http = new MyAsyncHttpClient();
		http.httpPost(new AsyncHttpClientListener() {
			@Override
			public void onToastInfo(String info) {
				loadingDialog.dismiss();
				BaseActivity.ToastInfoShort(info);
			}

			@Override
			public void onSuccess(String content) {
				loadingDialog.dismiss();
				if (values == null) {
					values = new ArrayList<KindListBean>();
				}
				try {
					// Expects an array of groups, each with parent_lable_name and a lable_array of
					// objects holding lable_name and renturn_value. On a JSONException, the groups
					// already parsed stay in values.
					JSONArray jsona = new JSONArray(content);
					int n = jsona.length();
					for (int i = 0; i < n; i++) {
						JSONObject jsoni = jsona.getJSONObject(i);
						KindListBean kindlistBean = new KindListBean();
						kindlistBean.setParent_lable_name(jsoni
								.getString("parent_lable_name"));
						JSONArray jsonai = jsoni.getJSONArray("lable_array");
						int m = jsonai.length();
						for (int j = 0; j < m; j++) {
							JSONObject jsonii = jsonai.getJSONObject(j);
							String lable_name = jsonii.getString("lable_name");
							// "---" marks a placeholder entry, not a real label
							if (!lable_name.equals("---")) {
								LableChildBean childBean = new LableChildBean();
								childBean.setLable_name(lable_name);
								childBean.setReturn_value(jsonii
										.getString("renturn_value"));
								kindlistBean.addParent_lable_name(childBean);
							}
						}
						values.add(kindlistBean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs whether or not parsing succeeded, so the groups that did parse are still
				// drawn.
				initContentView();
			}

			@Override
			public void onFailure(String data) {
				loadingDialog.dismiss();
				BaseActivity.ToastInfoShort(data);
			}
		}, "http://admin.example/api/get_lables", params.params, mcontext);
		loadingDialog.show();
	}

	@SuppressLint("InflateParams")
	private void initContentView() {
		// Posted to the UI thread because the thread that delivers the HTTP callback is not fixed
		// here. Views are appended to the panel, never cleared.
		mcontext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int n = values.size();
				for (int i = 0; i < n; i++) {
					KindListBean kindbean = values.get(i);
					LinearLayout kindItemLable = (LinearLayout) LayoutInflater
							.from(mcontext).inflate(
									R.layout.item_main_kind_lable, null);
					((TextView) kindItemLable
							.findViewById(R.id.txtv_kind_lable)).setText(kindbean
							.getParent_lable_name());
					layout_scrollvcontent.addView(kindItemLable);

					// two labels per row
					List<LableChildBean> list = kindbean.getLable_array();
					int m = list.size();
					// Labels are consumed two at a time. For 5 labels, j takes 0, 2 and 4, giving
					// rows (0,1), (2,3) and (4).
					for (int j = 0; j < m; j += 2) {
						LableChildBean childbean = list.get(j);
						LinearLayout kindItemLayout = (LinearLayout) LayoutInflater
								.from(mcontext).inflate(R.layout.item_main_kind,
										null);
						TextView txtv_kinditem0 = (TextView) kindItemLayout
								.findViewById(R.id.txtv_kinditem0);
						txtv_kinditem0.setText(childbean.getLable_name());
						txtv_kinditem0.setTag(R.id.id_tag_first,childbean.getReturn_value());
						txtv_kinditem0.setTag(R.id.id_tag_second,childbean.getLable_name());
						txtv_kinditem0.setOnClickListener(KindFragment.this);
						// With an odd label count, the last row's second cell gets no text, no
						// tags and no listener.
						if (j + 1 < m) {
							LableChildBean childbean1 = list.get(j + 1);
							TextView txtv_kinditem1 = (TextView) kindItemLayout
									.findViewById(R.id.txtv_kinditem1);
							txtv_kinditem1.setText(childbean1.getLable_name());
							txtv_kinditem1.setTag(R.id.id_tag_first,childbean1.getReturn_value());
							txtv_kinditem1.setTag(R.id.id_tag_second,childbean1.getLable_name());
							txtv_kinditem1.setOnClickListener(KindFragment.this);
						}
						layout_scrollvcontent.addView(kindItemLayout);
					}
				}
			}
		});
	}

	/**
	 * Browse-by-label request. Unlike keyword search, it shows no loading dialog and expects a
	 * bare JSON array of products.
	 */
	private void requestFirstSearch(String return_value) {
		AsynRequestParam params = new AsynRequestParam(mcontext);
		params.add("application_type", "all");
		params.add("return_value", return_value);
		params.add("page", String.valueOf(pageIndex));
		params.add("each_pn", String.valueOf(Each_Pn));

		MyAsyncHttpClient http = new MyAsyncHttpClient();
		http.httpPost(new AsyncHttpClientListener() {
			@Override
			public void onToastInfo(String info) {
				BaseActivity.ToastInfoShort(info);
				refresh_view_search.refreshFinish(0);
				refresh_view_search.loadmoreFinish(0);
			}

			@Override
			public void onSuccess(String jsono) {
				// Both spinners are stopped because the same callback serves a pull-to-refresh and
				// a load-more.
				refresh_view_search.refreshFinish(0);
				refresh_view_search.loadmoreFinish(0);
				// A first-page response clears the list again, so items added between the caller's
				// clear and this response do not remain.
				if (pageIndex == 1)
					adapter.clearALl();
				try {
					JSONArray jsona = new JSONArray(jsono);
					int length = jsona.length();
					if (length > 0) {
						LoadCourseBean bean;
						for (int i = 0; i < length; i++) {
							bean = new LoadCourseBean();
							JSONObject jsoni = jsona.getJSONObject(i);

							// The database is opened per item and closed at the end of that item's
							// iteration.
							LoadCourseDB db = LoadCourseDB
									.getInstance(mcontext);
							String product_id = jsoni.getString("product_id");
							LoadCourseBean dbloadbean = db
									.getOneRecord(product_id);
							// If the product is already stored, the activity's own item for that
							// id is used when there is one, otherwise the stored record. Its
							// server-supplied fields are then overwritten, so any other fields it
							// holds are kept.
							if (dbloadbean != null) {
								LoadCourseBean tempBean = mcontext
										.getItem(product_id);
								if(tempBean != null)
									dbloadbean = tempBean;
								dbloadbean.setAge(jsoni.getString("age"));
								dbloadbean.setCatena(jsoni.getString("catena"));
								dbloadbean.setIconUrl(jsoni.getString("icon"));
								dbloadbean.setName(jsoni.getString("name"));
								dbloadbean.setPactage_name(jsoni
										.getString("pactage_name"));
								dbloadbean.setBalance(jsoni.getDouble("price"));
								dbloadbean.setPro_type(jsoni
										.getString("pro_type"));
								dbloadbean.setProduct_id(product_id);
								dbloadbean.setPublishing(jsoni
										.getString("publishing"));
								dbloadbean.setSize(jsoni.getString("size"));
								dbloadbean.setStar_level(jsoni
										.getInt("star_level"));
								dbloadbean.setVersion(jsoni
										.getString("version"));
								dbloadbean.setVersion_code(jsoni
										.getString("version_code"));
								dbloadbean.setLable(lable);
								adapter.addItem(dbloadbean);
							} else {
								bean.setAge(jsoni.getString("age"));
								bean.setCatena(jsoni.getString("catena"));
								bean.setIconUrl(jsoni.getString("icon"));
								bean.setName(jsoni.getString("name"));
								bean.setPactage_name(jsoni
										.getString("pactage_name"));
								bean.setBalance(jsoni.getDouble("price"));
								bean.setPro_type(jsoni.getString("pro_type"));
								bean.setProduct_id(product_id);
								bean.setPublishing(jsoni
										.getString("publishing"));
								bean.setSize(jsoni.getString("size"));
								bean.setStar_level(jsoni.getInt("star_level"));
								bean.setVersion(jsoni.getString("version"));
								bean.setVersion_code(jsoni
										.getString("version_code"));
								bean.setLable(lable);
								adapter.addItem(bean);
							}
							db.close();
						}
						isHaveData = true;
						adapter.notifyDataSetChanged();
					} else {
						// An empty page stops further load-more requests until a refresh or new
						// search sets the flag back to true.
						isHaveData = false;
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(String data) {
				BaseActivity.ToastInfoShort(data);
				refresh_view_search.refreshFinish(0);
				refresh_view_search.loadmoreFinish(0);
			}
		}, "http://admin.example/api/search_by_lable", params.params, mcontext);
	}

	/**
	 * Keyword request. The parameter shadows the keyStr field. It expects an object with a
	 * search_results array and a keyword_ranking array.
	 */
	private void requestSearch(final String keyStr) {
		final Dialog loadingDialog = BaseActivity.createLoadingDialog(mcontext,
				"加载中……");
		AsynRequestParam params = new AsynRequestParam(mcontext);
		params.add("application_type", "all");
		params.add("keyword", keyStr);
		params.add("page", String.valueOf(pageIndex));
		params.add("each_pn", String.valueOf(Each_Pn));

		MyAsyncHttpClient http = new MyAsyncHttpClient();
		http.httpPost(new AsyncHttpClientListener() {
			@Override
			public void onToastInfo(String info) {
				BaseActivity.ToastInfoShort(info);
				refresh_view_search.refreshFinish(0);
				refresh_view_search.loadmoreFinish(0);
				loadingDialog.dismiss();
			}

			@Override
			public void onSuccess(final String jsonoStr) {
				loadingDialog.dismiss();
				// Unlike requestFirstSearch, parsing and adapter changes here run on the UI
				// thread. No page-1 clear happens here, because every caller clears the list
				// first.
				mcontext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsono = new JSONObject(jsonoStr);
							JSONArray jsona = jsono
									.getJSONArray("search_results");
							int length = jsona.length();
							if (length > 0) {
								LoadCourseBean bean;
								for (int i = 0; i < length; i++) {
									bean = new LoadCourseBean();
									JSONObject jsoni = jsona.getJSONObject(i);

									LoadCourseDB db = LoadCourseDB
											.getInstance(mcontext);
									String product_id = jsoni
											.getString("product_id");
									LoadCourseBean dbloadbean = db
											.getOneRecord(product_id);
									if (dbloadbean != null) {
										if(mcontext.getItem(product_id)!=null)
											dbloadbean = mcontext.getItem(product_id);
										dbloadbean.setAge(jsoni.getString("age"));
										dbloadbean.setCatena(jsoni
												.getString("catena"));
										dbloadbean.setIconUrl(jsoni
												.getString("icon"));
										dbloadbean.setName(jsoni.getString("name"));
										dbloadbean.setPactage_name(jsoni
												.getString("pactage_name"));
										dbloadbean.setBalance(jsoni
												.getDouble("price"));
										dbloadbean.setPro_type(jsoni
												.getString("pro_type"));
										dbloadbean.setProduct_id(product_id);
										dbloadbean.setPublishing(jsoni
												.getString("publishing"));
										dbloadbean.setSize(jsoni.getString("size"));
										dbloadbean.setStar_level(jsoni
												.getInt("star_level"));
										dbloadbean.setVersion(jsoni
												.getString("version"));
										dbloadbean.setVersion_code(jsoni
												.getString("version_code"));
										dbloadbean.setLable(lable);
										adapter.addItem(dbloadbean);
									} else {
										bean.setAge(jsoni.getString("age"));
										bean.setCatena(jsoni.getString("catena"));
										bean.setIconUrl(jsoni.getString("icon"));
										bean.setName(jsoni.getString("name"));
										bean.setPactage_name(jsoni
												.getString("pactage_name"));
										bean.setBalance(jsoni.getDouble("price"));
										bean.setPro_type(jsoni.getString("pro_type"));
										bean.setProduct_id(product_id);
										bean.setPublishing(jsoni
												.getString("publishing"));
										bean.setSize(jsoni.getString("size"));
										bean.setStar_level(jsoni.getInt("star_level"));
										bean.setVersion(jsoni.getString("version"));
										bean.setVersion_code(jsoni
												.getString("version_code"));
										bean.setLable(lable);
										adapter.addItem(bean);
									}
									db.close();
								}
								isHaveData = true;
								adapter.notifyDataSetChanged();
								// Suggestions are read only when the page has results. They go
								// into a fresh AutoTxtAdapter that replaces the previous one, and
								// the list stays hidden until the search field is tapped.
								JSONArray jsonaKey = jsono
										.getJSONArray("keyword_ranking");
								length = jsonaKey.length();
								AutoTxtAdapter autoadapter = new AutoTxtAdapter(mcontext);
								AutoTxtBean autobean;
								for(int i=0;i<length;i++){
									autobean = new AutoTxtBean();
									autobean.setAutoTxt(jsonaKey.getString(i));
									autoadapter.addItem(autobean);
									// Runs inside the loop, so with zero rankings the previous
									// suggestion adapter stays in place.
									listv_key.setAdapter(autoadapter);
									listv_key.setVisibility(View.GONE);
								}
								refresh_view_search.refreshFinish(0);
								refresh_view_search.loadmoreFinish(0);
							} else {
								isHaveData = false;
								refresh_view_search.refreshFinish(0);
								refresh_view_search.loadmoreFinish(0);
								BaseActivity.ToastInfoShort("全部加载完毕");
							}
						} catch (JSONException e) {
							BaseActivity.ToastInfoShort("数据解析错误");
							refresh_view_search.refreshFinish(0);
							refresh_view_search.loadmoreFinish(0);
						}
					}
				});
			}
			
			@Override
			public void onFailure(String data) {
				BaseActivity.ToastInfoShort(data);
				refresh_view_search.refreshFinish(0);
				refresh_view_search.loadmoreFinish(0);
				loadingDialog.dismiss();
			}
		}, "http://admin.example/api/search", params.params, mcontext);
		// The dialog is shown after the request is handed to the client, and each callback
		// dismisses it.
		loadingDialog.show();
	}

}
