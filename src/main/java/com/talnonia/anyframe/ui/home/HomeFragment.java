/*
 * Shows course categories and lets the user either browse one category or run a keyword search,
 * with both feeding the same pull-to-refresh list. The constructor builds the views at once.
 * refresh() then loads the category groups through requestSearchHome, and initContentView turns
 * them into rows of tappable labels. Tapping a label stores its return value and name, while
 * searchData stores keyStr. After that, refreshList and the get-more listener call
 * requestFirstSearch while keyStr is empty and requestSearch otherwise, paging with pageIndex and
 * stopping once isHaveData turns false. back() swaps the category view back in and clears the
 * query.
 */
package com.talnonia.anyframe.ui.home;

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
import com.talnonia.anyframe.BaseFragment;
import com.talnonia.anyframe.control.pulltorefresh.PullListView;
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
 * @ClassName: HomeFragment
 * @Description: 主页-课程分类及搜索
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Tapping the box toggles the keyword suggestion list, and the keyboard send action or Enter
	 * starts a search.
	 */
	private EditText search_ed;
	private ImageView imgv_search;
	private ListView listv_key;
	private PullListView mListView;
	/**
	 * One-based page number sent as "page" with every list request. refreshList and searchData
	 * reset it to 1, and each get-more adds one before requesting.
	 */
	private int pageIndex = 1;
	private static final int Each_Pn = 20;// 每页的数据是20条数据
	/**
	 * Set to true by a list request that returned rows and to false by one that returned an empty
	 * array.
	 */
	private boolean isHaveData = true;// 是否还有数据，true=有，false=没有了

	private SearchResultAdapter adapter;
	/**
	 * A non-empty keyStr puts the list in search mode. return_value is the tapped category label's
	 * value, sent as "return_value" while browsing.
	 */
	private String keyStr, return_value;
	/**
	 * Name of the tapped category label, used as the title and copied into every list item built
	 * by either request.
	 */
	private String lable;
	private LinearLayout layout_scrollvcontent;
	/**
	 * Category groups from the server. refresh() fetches them only while this list is null or
	 * empty.
	 */
	private List<KindListBean> values;

	/**
	 * The adapter and list must exist before onCreateView, because initView attaches the adapter
	 * to the pull list. Calling onCreateView here makes newsLayout ready as soon as the object is
	 * constructed.
	 */
	public HomeFragment(MainActivity context) {
		mcontext = context;
		adapter = new SearchResultAdapter(mcontext);
		values = new ArrayList<KindListBean>();
		onCreateView(LayoutInflater.from(context), null);
	}

	/**
	 * Inflates without attaching to the container (false) and keeps the root in newsLayout before
	 * wiring the child views.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {

		newsLayout = inflater.inflate(R.layout.fragment_home, container, false);

		initView(newsLayout);
		return newsLayout;
	}

	@SuppressWarnings("deprecation")
	private void initView(View v) {
		layout_scrollvcontent = (LinearLayout) v
				.findViewById(R.id.layout_scrollvcontent);
		search_ed = (EditText) v.findViewById(R.id.search_ed);
		search_ed.setOnClickListener(this);
		search_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			// The event can be null for plain keyboard actions, so the Enter check guards it.
			// Returning false leaves the action unconsumed.
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 发送键或回车键触发搜索
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					searchData();
				}
				return false;
			}

		});
		imgv_search = (ImageView) v.findViewById(R.id.imgv_search);
		imgv_search.setOnClickListener(this);
		mListView = (PullListView) v.findViewById(R.id.xListView);
		mListView.setOnRefreshListener(new PullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshList();
			}

		});
		mListView.setOnGetMoreListener(new PullListView.OnGetMoreListener() {

			@Override
			public void onGetMore() {
				// isHaveData reflects the last page received. pageIndex moves on before the
				// request, so the call asks for the next page of the current search or category.
				if (isHaveData) {
					pageIndex++;
					// An empty keyStr means category browsing, so the stored return_value is
					// reused for the next page.
					if (StringUtil.isEmpty(keyStr)) {
						requestFirstSearch(return_value);
					} else {
						requestSearch(keyStr);
					}
				} else {
					BaseActivity.ToastInfoShort("全部加载完毕");
					mListView.setNoMore();
				}
			}

		});
		mListView.setAdapter(adapter);
		listv_key = (ListView) v.findViewById(R.id.listv_key);
		// The suggestion text is copied into the box first, because searchData reads the query
		// from the box, not from the list.
		listv_key.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listv_key.setVisibility(View.GONE);
				search_ed.setText(((AutoTxtAdapter) listv_key.getAdapter())
						.getItem(position).getAutoTxt());
				searchData();
			}
		});
	}

	/**
	 * Resets to page 1 and empties the visible list before the request, so the first page replaces
	 * the old rows instead of being appended.
	 */
	private void refreshList() {
		pageIndex = 1;
		adapter.clearALl();
		adapter.notifyDataSetChanged();
		if (StringUtil.isEmpty(keyStr)) {
			requestFirstSearch(return_value);
		} else {
			requestSearch(keyStr);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_search:
			searchData();
			break;
		// Pressing the box shows the suggestion list if it is hidden and hides it if it is shown.
		case R.id.search_ed:
			if (listv_key.isShown()) {
				listv_key.setVisibility(View.GONE);
			} else {
				listv_key.setVisibility(View.VISIBLE);
			}
			break;
		// Both cells of a category row share this case. initContentView put the return value under
		// id_tag_first and the label name under id_tag_second, and refreshList takes the category
		// route only while keyStr is empty.
		case R.id.txtv_kinditem0:
		case R.id.txtv_kinditem1:
			return_value = v.getTag(R.id.id_tag_first).toString();
			lable = v.getTag(R.id.id_tag_second).toString();
			search_ed.setText("");
			adapter.clearALl();
			layout_scrollvcontent.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			refreshList();
			mcontext.setTitle(lable);
			mcontext.setTitleBackIsShow(true);
			break;
		}
	}

	/**
	 * 搜索内容
	 * 
	 */
	private void searchData() {
		keyStr = search_ed.getText().toString();
		if (StringUtil.isEmpty(keyStr)) {
			BaseActivity.ToastInfoShort("输入要搜索的内容");
		} else {
			mcontext.setTitleBackIsShow(true);
			mcontext.setTitle("搜索课件");
			pageIndex = 1;
			adapter.clearALl();
			adapter.notifyDataSetChanged();
			mListView.setVisibility(View.VISIBLE);
			layout_scrollvcontent.setVisibility(View.GONE);
			requestSearch(keyStr);
		}
	}

	@Override
	public void refresh() {
		back();
		keyStr = null;
		search_ed.setText("");
		if (values == null || values.size() <= 0) {
			requestSearchHome("");
		}
	}

	@Override
	public boolean back() {
		if (!layout_scrollvcontent.isShown()) {
			layout_scrollvcontent.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			onLoadFinish();
		}
		search_ed.setText("");
		keyStr = null;
		mcontext.setTitle("课程分类");
		mcontext.setTitleBackIsShow(false);
		return true;
	}

	@Override
	public void finish() {

	}

	/**
	 * Stops both the pull-to-refresh and the load-more indicators. The list handlers call it after
	 * each outcome so neither indicator is left spinning.
	 */
	private void onLoadFinish() {
		mListView.refreshComplete();
		mListView.getMoreComplete();
	}

	/**
	 * 主页网络请求实现，获取课程分类
	 * 
	 * @param content
	 *            --未使用
	 * 
	 */
	private void requestSearchHome(String content) {
		if (!MyAsyncHttpClient.isNetworkConnected(mcontext)) {
			BaseActivity.ToastInfoLong("当前无网络，请检查您的网络链接");
		} else {
			final Dialog loadingDialog = BaseActivity.createLoadingDialog(
					mcontext, "加载中……");
			AsynRequestParam params = new AsynRequestParam(mcontext);
			MyAsyncHttpClient http = new MyAsyncHttpClient();
			http.httpPost(new AsyncHttpClientListener() {

				@Override
				public void onToastInfo(String info) {
					// @ 数据请求错误处理函数
					try {
						loadingDialog.dismiss();
					} catch (Exception e) {

					}
					BaseActivity.ToastInfoShort(info);
				}

				@Override
				public void onSuccess(String content) {
					// @ 接口访问成功后返回值返回
					try {
						loadingDialog.dismiss();
					} catch (Exception e) {

					}
					// Parsed groups are appended to this list and never cleared here.
					if (values == null) {
						values = new ArrayList<KindListBean>();
					}
					// Expects an array of groups, each with parent_lable_name and a lable_array of
					// children keyed "lable_name" and "renturn_value". On a JSONException, groups
					// added before the bad entry stay and initContentView still runs.
					try {
						JSONArray jsona = new JSONArray(content);
						int n = jsona.length();
						for (int i = 0; i < n; i++) {
							JSONObject jsoni = jsona.getJSONObject(i);
							KindListBean kindlistBean = new KindListBean();
							kindlistBean.setParent_lable_name(jsoni.getString("parent_lable_name"));
							JSONArray jsonai = jsoni.getJSONArray("lable_array");
							int m = jsonai.length();
							for (int j = 0; j < m; j++) {
								JSONObject jsonii = jsonai.getJSONObject(j);
								String lable_name = jsonii.getString("lable_name");
								// Children named "---" are skipped, so they never become tappable
								// labels.
								if(lable_name.equals("---")){
									continue;
								}
								LableChildBean childBean = new LableChildBean();
								childBean.setLable_name(lable_name);
								childBean.setReturn_value(jsonii.getString("renturn_value"));
								kindlistBean.addParent_lable_name(childBean);
							}
							values.add(kindlistBean);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					initContentView();
				}

				@Override
				public void onFailure(String data) {
					// @ 数据请求异常处理函数(比如链接服务器无响应等)
					try {
						loadingDialog.dismiss();
					} catch (Exception e) {

					}
					BaseActivity.ToastInfoShort(data);
				}

			}, "http://admin.courses.example/api/get_lables", params.params,
					mcontext);
			loadingDialog.show();
		}
	}

	@SuppressLint("InflateParams")
	private void initContentView() {
		// runOnUiThread makes the view inflation and addView calls run on the UI thread, whichever
		// thread the callback arrives on.
		mcontext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Each group adds one heading row followed by its label rows, appended under
				// whatever layout_scrollvcontent already holds.
				int n = values.size();
				for (int i = 0; i < n; i++) {
					KindListBean kindbean = values.get(i);
					LinearLayout kindItemLable = (LinearLayout) LayoutInflater
							.from(mcontext).inflate(
									R.layout.item_main_kind_lable, null);
					((TextView) kindItemLable.findViewById(R.id.txtv_kind_lable))
					.setText(kindbean.getParent_lable_name());
					layout_scrollvcontent.addView(kindItemLable);

					List<LableChildBean> list = kindbean.getLable_array();
					int m = list.size();
					// 每行放两个分类标签
					for (int j = 0; j < m; j = j + 2) {
						LableChildBean childbean = list.get(j);
						LinearLayout kindItemLayout = (LinearLayout) LayoutInflater
								.from(mcontext).inflate(
										R.layout.item_main_kind, null);
						TextView txtv_kinditem0 = (TextView) kindItemLayout
								.findViewById(R.id.txtv_kinditem0);
						txtv_kinditem0.setText(childbean.getLable_name());
						txtv_kinditem0.setTag(R.id.id_tag_first,
								childbean.getReturn_value());
						txtv_kinditem0.setTag(R.id.id_tag_second,
								childbean.getLable_name());
						txtv_kinditem0.setOnClickListener(HomeFragment.this);
						if (j + 1 < m) {
							LableChildBean childbean1 = list.get(j + 1);
							TextView txtv_kinditem1 = (TextView) kindItemLayout
									.findViewById(R.id.txtv_kinditem1);
							txtv_kinditem1.setText(childbean1.getLable_name());
							txtv_kinditem1.setTag(R.id.id_tag_first,
									childbean1.getReturn_value());
							txtv_kinditem1.setTag(R.id.id_tag_second,
									childbean1.getLable_name());
							txtv_kinditem1.setOnClickListener(HomeFragment.this);
						}
						layout_scrollvcontent.addView(kindItemLayout);
					}
				}
			}
		});
	}

	/**
	 * 网络请求实现
	 * 
	 * @param return_value
	 *            --课程所属分类ID类型
	 * */
	private void requestFirstSearch(String return_value) {
		if (!MyAsyncHttpClient.isNetworkConnected(mcontext)) {
			BaseActivity.ToastInfoLong("当前无网络，请检查您的网络链接");
		} else {
			AsynRequestParam params = new AsynRequestParam(mcontext);
			params.add("application_type", "all");// 应用类型，该字段都为：all
			params.add("return_value", return_value);// 课程所属分类ID类型
			params.add("page", String.valueOf(pageIndex));// 当前页码
			params.add("each_pn", String.valueOf(Each_Pn));// 每页包含
															// 数据条目数量
			MyAsyncHttpClient http = new MyAsyncHttpClient();
			http.httpPost(
					new AsyncHttpClientListener() {

						@Override
						public void onToastInfo(String info) {
							// @ 数据请求错误处理函数
							mcontext.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									BaseActivity.ToastInfoShort(info);
									onLoadFinish();
								}
							});
						}

						@Override
						public void onSuccess(String jsono) {
							// @ 接口访问成功后返回值返回
							if (pageIndex == 1) {
								adapter.clearALl();
							}
							try {
								JSONArray jsona = new JSONArray(jsono);
								int length = jsona.length();
								if (length > 0) {
									for (int i = 0; i < length; i++) {
										LoadCourseBean bean = new LoadCourseBean();
										JSONObject jsoni = jsona
												.getJSONObject(i);
										// The course store is opened and closed once per item. A
										// stored record for product_id is refreshed with the
										// server fields, and otherwise a fresh bean is filled.
										LoadCourseDB db = LoadCourseDB
												.getInstance(mcontext);
										String product_id = jsoni
												.getString("product_id");
										LoadCourseBean dbloadbean = db
												.getOneRecord(product_id);
										if (dbloadbean != null) {
											// When the activity's getItem returns a bean for this
											// product_id, that bean is updated and listed instead
											// of the copy read from the store.
											if (mcontext.getItem(product_id) != null) {
												dbloadbean = mcontext
														.getItem(product_id);
											}
											dbloadbean.setAge(jsoni
													.getString("age"));
											dbloadbean.setCatena(jsoni
													.getString("catena"));
											dbloadbean.setIconUrl(jsoni
													.getString("icon"));
											dbloadbean.setName(jsoni
													.getString("name"));
											dbloadbean.setPactage_name(jsoni
													.getString("pactage_name"));
											dbloadbean.setBalance(jsoni
													.getDouble("price"));
											dbloadbean.setPro_type(jsoni
													.getString("pro_type"));
											dbloadbean
													.setProduct_id(product_id);
											dbloadbean.setPublishing(jsoni
													.getString("publishing"));
											dbloadbean.setSize(jsoni
													.getString("size"));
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
											bean.setCatena(jsoni
													.getString("catena"));
											bean.setIconUrl(jsoni
													.getString("icon"));
											bean.setName(jsoni
													.getString("name"));
											bean.setPactage_name(jsoni
													.getString("pactage_name"));
											bean.setBalance(jsoni
													.getDouble("price"));
											bean.setPro_type(jsoni
													.getString("pro_type"));
											bean.setProduct_id(product_id);
											bean.setPublishing(jsoni
													.getString("publishing"));
											bean.setSize(jsoni
													.getString("size"));
											bean.setStar_level(jsoni
													.getInt("star_level"));
											bean.setVersion(jsoni
													.getString("version"));
											bean.setVersion_code(jsoni
													.getString("version_code"));
											bean.setLable(lable);
											adapter.addItem(bean);
										}
										db.close();
									}
									// A non-empty page keeps paging open. For example, if page 3
									// comes back as an empty array, isHaveData becomes false and
									// the next get-more shows a toast and setNoMore without
									// sending a request.
									isHaveData = true;
									adapter.notifyDataSetChanged();
									onLoadFinish();
								} else {
									isHaveData = false;
									// The refresh indicator is ended only when page 1 itself came
									// back empty.
									if (pageIndex == 1) {
										mListView.refreshComplete();
									}
									mListView.setNoMore();
								}
							} catch (JSONException e) {
								BaseActivity.ToastInfoShort("数据解析错误");
								onLoadFinish();
							}
						}

						@Override
						public void onFailure(String data) {
							// @ 数据请求异常处理函数(比如链接服务器无响应等)
							mcontext.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									BaseActivity.ToastInfoShort(data);
									onLoadFinish();
								}
							});
						}

					}, "http://admin.courses.example/api/search_by_lable",
					params.params, mcontext);
		}
	}

	/**
	 * 搜索
	 * 
	 * @param keyStr
	 */
	private void requestSearch(String keyStr) {
		if (!MyAsyncHttpClient.isNetworkConnected(mcontext)) {
			BaseActivity.ToastInfoLong("当前无网络，请检查您的网络链接");
		} else {
			final Dialog loadingDialog = BaseActivity.createLoadingDialog(
					mcontext, "加载中……");
			AsynRequestParam params = new AsynRequestParam(mcontext);
			params.add("application_type", "all");// 应用类型，该字段都为：all
			params.add("keyword", keyStr);// 搜索的关键字
			params.add("page", String.valueOf(pageIndex));// 当前页码
			params.add("each_pn", String.valueOf(Each_Pn));// 每页包含
															// 数据条目数量
			MyAsyncHttpClient http = new MyAsyncHttpClient();
			http.httpPost(new AsyncHttpClientListener() {

				@Override
				public void onToastInfo(String info) {
					// @ 数据请求错误处理函数
					mcontext.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							onLoadFinish();
							loadingDialog.dismiss();
						}
					});
				}

				@Override
				public void onSuccess(final String jsonoStr) {
					// @ 接口访问成功后返回值返回
					loadingDialog.dismiss();
					// The body expects an object with "search_results" and "keyword_ranking".
					// Parsing and list updates run on the UI thread.
					mcontext.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								JSONObject jsono = new JSONObject(jsonoStr);
								JSONArray jsona = jsono
										.getJSONArray("search_results");
								int length = jsona.length();
								if (length > 0) {
									for (int i = 0; i < length; i++) {
										LoadCourseBean bean = new LoadCourseBean();
										JSONObject jsoni = jsona
												.getJSONObject(i);
										LoadCourseDB db = LoadCourseDB
												.getInstance(mcontext);
										String product_id = jsoni
												.getString("product_id");
										LoadCourseBean dbloadbean = db
												.getOneRecord(product_id);
										if (dbloadbean != null) {
											if (mcontext.getItem(product_id) != null) {
												dbloadbean = mcontext
														.getItem(product_id);
											}
											dbloadbean.setAge(jsoni
													.getString("age"));
											dbloadbean.setCatena(jsoni
													.getString("catena"));
											dbloadbean.setIconUrl(jsoni
													.getString("icon"));
											dbloadbean.setName(jsoni
													.getString("name"));
											dbloadbean.setPactage_name(jsoni
													.getString("pactage_name"));
											dbloadbean.setBalance(jsoni
													.getDouble("price"));
											dbloadbean.setPro_type(jsoni
													.getString("pro_type"));
											dbloadbean
													.setProduct_id(product_id);
											dbloadbean.setPublishing(jsoni
													.getString("publishing"));
											dbloadbean.setSize(jsoni
													.getString("size"));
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
											bean.setCatena(jsoni
													.getString("catena"));
											bean.setIconUrl(jsoni
													.getString("icon"));
											bean.setName(jsoni
													.getString("name"));
											bean.setPactage_name(jsoni
													.getString("pactage_name"));
											bean.setBalance(jsoni
													.getDouble("price"));
											bean.setPro_type(jsoni
													.getString("pro_type"));
											bean.setProduct_id(product_id);
											bean.setPublishing(jsoni
													.getString("publishing"));
											bean.setSize(jsoni
													.getString("size"));
											bean.setStar_level(jsoni
													.getInt("star_level"));
											bean.setVersion(jsoni
													.getString("version"));
											bean.setVersion_code(jsoni
													.getString("version_code"));
											bean.setLable(lable);
											adapter.addItem(bean);
										}
										db.close();
									}
									isHaveData = true;
									adapter.notifyDataSetChanged();
									// A missing "keyword_ranking" throws after the rows are added,
									// which leads to the parse-error toast. listv_key gets the new
									// suggestion adapter only when at least one keyword is
									// returned, and it stays hidden until the box is tapped.
									JSONArray jsonaKey = jsono
											.getJSONArray("keyword_ranking");
									length = jsonaKey.length();
									AutoTxtAdapter autoadapter = new AutoTxtAdapter(
											mcontext);
									for (int i = 0; i < length; i++) {
										AutoTxtBean autobean = new AutoTxtBean();
										autobean.setAutoTxt(jsonaKey
												.getString(i));
										autoadapter.addItem(autobean);
										listv_key.setAdapter(autoadapter);
										listv_key.setVisibility(View.GONE);
									}
									onLoadFinish();
								} else {
									// An empty result page stops further get-more requests and
									// shows a toast.
									isHaveData = false;
									BaseActivity.ToastInfoShort("全部加载完毕");
									if (pageIndex == 1) {
										mListView.refreshComplete();
									}
									mListView.setNoMore();
								}
							} catch (JSONException e) {
								BaseActivity.ToastInfoShort("数据解析错误");
								onLoadFinish();
							}
						}
					});
				}

				@Override
				public void onFailure(String data) {
					// @ 数据请求异常处理函数(比如链接服务器无响应等)
					mcontext.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadingDialog.dismiss();
							mListView.refreshComplete();
							mListView.setNoMore();
						}
					});
				}

			}, "http://admin.courses.example/api/search", params.params, mcontext);
			loadingDialog.show();
		}
	}
}
