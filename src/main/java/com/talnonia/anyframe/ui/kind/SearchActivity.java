/*
 * Searches courses by keyword and shows the results in a paged list with pull-to-refresh and
 * load-more. Every search starts from the editor's search action, the search icon, or a picked
 * suggestion, and ends in requestSearch. requestSearch posts the keyword and page number to the
 * server and appends the parsed results to the adapter on the UI thread. The keyword, pageIndex
 * and isHaveData fields are shared by the refresh listener, the suggestion list and the response
 * handler. A refresh resets pageIndex to 1 and clears the list before requesting, while load-more
 * increments pageIndex. Each non-empty response also rebuilds the hidden suggestion list from the
 * server's keyword ranking.
 */
package com.talnonia.anyframe.ui.kind;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnonia.anyframe.BaseLoadActivity;
import com.talnonia.anyframe.control.pulltorefresh.PullToRefreshLayout;
import com.talnonia.anyframe.db.LoadCourseDB;
import com.talnonia.anyframe.dbbean.LoadCourseBean;
import com.talnonia.anyframe.http.AsynRequestParam;
import com.talnonia.anyframe.http.AsyncHttpClientListener;
import com.talnonia.anyframe.http.MyAsyncHttpClient;
import com.talnonia.anyframe.ui.searchrel.AutoTxtAdapter;
import com.talnonia.anyframe.ui.searchrel.AutoTxtBean;
import com.talnonia.anyframe.ui.searchrel.SearchResultAdapter;
import com.talnonia.anyframe.util.StringUtil;
import com.umeng.analytics.MobclickAgent;
import com.ixvetec.wawalooo.android.phone.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索
 * 要注意自动显示的搜索条目点击后的情况
 *
 */
public class SearchActivity extends BaseLoadActivity implements View.OnClickListener {

    private SearchResultAdapter adapter;
    private ListView listv;
    private ListView listv_key;//自动条目所在的listview
    private EditText search_ed;
    private TextView txtv_back;
    private ImageView imgv_search;
    private PullToRefreshLayout refresh_view;
    private String keyword;
    /**
     * Page size sent as each_pn with every request.
     */
    private static final int Each_Pn = 20;
    /**
     * 1-based page number read when a request is built; set to 1 before a fresh search and
     * incremented before a load-more.
     */
    private int pageIndex = 1;
    /**
     * Set false when a response has an empty search_results array, after which load-more only
     * closes the footer without requesting; any non-empty response sets it back to true.
     */
    private boolean isHaveData = true;
    // 用来标识搜索的分类
    private String lable = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page name reported to analytics in onResume and onPause, so it is set here before either
        // runs.
        mPageName = "SearchActivity";
        setContentView(R.layout.activity_search);
        // Started without a "keyword" extra (as from the launcher), the keyword is null.
        keyword = getIntent().getStringExtra("keyword");
        adapter = new SearchResultAdapter(this);
        initView();
        // This only fills the box; the first search comes from onWindowFocusChanged's autoRefresh,
        // which uses the same keyword field.
        search_ed.setText(keyword);
    }

    @Override
    protected void initView() {
        txtv_back = (TextView) findViewById(R.id.txtv_back);
        txtv_back.setOnClickListener(this);
        search_ed = (EditText) findViewById(R.id.search_ed);
        search_ed.setOnClickListener(this);
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs after searchData.
        search_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchData();
                }
                return false;
            }
        });
        imgv_search = (ImageView) findViewById(R.id.imgv_search);
        imgv_search.setOnClickListener(this);
        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refresh_view.releasePull();
        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A refresh restarts at page 1 and empties the list first, because requestSearch
                // only appends.
                pageIndex = 1;
                adapter.clearALl();
                adapter.notifyDataSetChanged();
                requestSearch(keyword);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // After an empty response no request is made and the footer is closed at once, so
                // scrolling past the end stops asking for pages.
                if (isHaveData) {
                    // Incremented before the request because requestSearch reads pageIndex; after
                    // pages 1 and 2 are shown, this asks for page 3.
                    pageIndex++;
                    requestSearch(keyword);
                } else {
                    refresh_view.loadmoreFinish(0);
                }
            }
        });
        listv = (ListView) findViewById(R.id.content_view);
        listv.setAdapter(adapter);
        listv_key = (ListView) findViewById(R.id.listv_key);
        listv_key.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View v, int i, long l) {
                // The suggestion list is hidden so the result list is visible again once a term is
                // picked.
                listv_key.setVisibility(View.GONE);
                pageIndex = 1;
                // The chosen suggestion becomes the keyword and replaces the current list, so
                // later pull or load-more requests use it too.
                keyword = ((AutoTxtAdapter) listv_key.getAdapter()).getItem(i).getAutoTxt();
                search_ed.setText(keyword);
                adapter.clearALl();
                adapter.notifyDataSetChanged();
                requestSearch(keyword);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // While isFirstIn is set, the first window focus triggers autoRefresh and so onRefresh's
        // initial search; clearing the flag stops later focus changes from reloading the list.
        if (isFirstIn) {
            refresh_view.autoRefresh();
            isFirstIn = false;
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtv_back:
                finish();
                break;
            case R.id.imgv_search:
                searchData();
                break;
            case R.id.search_ed:
                // Tapping the search box toggles the suggestion list, which only a successful
                // non-empty response fills.
                if (listv_key.isShown()) {
                    listv_key.setVisibility(View.GONE);
                } else {
                    listv_key.setVisibility(View.VISIBLE);
                }
            default:
                break;
        }
    }

    private void searchData() {
        String keyStr = search_ed.getText().toString();
        // An empty box only shows a toast; the keyword and the list stay as they were.
        if (StringUtil.isEmpty(keyStr)) {
            ToastInfoShort("输入要搜索的内容");
        } else {
            // Stored in the field so later refresh and load-more requests use the new term.
            keyword = keyStr;
            // autoRefresh runs onRefresh, which asks for page 1 of keyword.
            refresh_view.autoRefresh();
        }
    }

    /**
     * pageIndex is read when the request is built, so callers set it first. Results are always
     * appended; the adapter is cleared in onRefresh and when a suggestion is picked.
     */
    private void requestSearch(String keyStr) {
        AsynRequestParam params = new AsynRequestParam(this);
        params.add("application_type", "all");
        params.add("keyword", keyStr);
        // page and each_pn together pick the block of results, e.g. page 3 with each_pn 20 asks
        // for the third block of 20.
        params.add("page", String.valueOf(pageIndex));
        params.add("each_pn", String.valueOf(Each_Pn));
        new MyAsyncHttpClient().httpPost(new AsyncHttpClientListener() {
            @Override
            public void onToastInfo(String info) {
                ToastInfoShort(info);
                refresh_view.refreshFinish(0);
                refresh_view.loadmoreFinish(0);
            }

            @Override
            public void onSuccess(final String jsonoStr) {
                // Adapter and view changes must happen on the UI thread, so the whole response
                // handler runs there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsono = new JSONObject(jsonoStr);
                            // A missing search_results key throws JSONException, handled below
                            // with a parse-error toast.
                            JSONArray jsona = jsono.getJSONArray("search_results");
                            int length = jsona.length();
                            // 结果中有数据
                            if (length > 0) {
                                for (int i = 0; i < length; i++) {
                                    LoadCourseBean bean = new LoadCourseBean();
                                    JSONObject jsoni = jsona.getJSONObject(i);
                                    // Each result is looked up by product_id in the local course
                                    // database; the database is fetched and closed once per
                                    // result.
                                    LoadCourseDB db = LoadCourseDB.getInstance(SearchActivity.this);
                                    String product_id = jsoni.getString("product_id");
                                    LoadCourseBean dbloadbean = db.getOneRecord(product_id);
                                    // No stored record: a new bean is filled entirely from the
                                    // server fields.
                                    if (dbloadbean == null) {
                                        bean.setAge(jsoni.getString("age"));
                                        bean.setCatena(jsoni.getString("catena"));
                                        bean.setIconUrl(jsoni.getString("icon"));
                                        bean.setName(jsoni.getString("name"));
                                        bean.setPactage_name(jsoni.getString("pactage_name"));
                                        // The server's price is stored as the bean's balance; a
                                        // non-numeric price throws JSONException.
                                        bean.setBalance(jsoni.getDouble("price"));
                                        bean.setPro_type(jsoni.getString("pro_type"));
                                        bean.setProduct_id(product_id);
                                        bean.setPublishing(jsoni.getString("publishing"));
                                        bean.setSize(jsoni.getString("size"));
                                        bean.setStar_level(jsoni.getInt("star_level"));
                                        bean.setVersion(jsoni.getString("version"));
                                        bean.setVersion_code(jsoni.getString("version_code"));
                                        bean.setLable(lable);
                                        adapter.addItem(bean);
                                    } else {
                                        // A bean that getItem returns for this product_id takes
                                        // the place of the database record, and the server fields
                                        // are copied over whichever bean is used.
                                        if (getItem(product_id) != null) {
                                            dbloadbean = getItem(product_id);
                                        }
                                        dbloadbean.setAge(jsoni.getString("age"));
                                        dbloadbean.setCatena(jsoni.getString("catena"));
                                        dbloadbean.setIconUrl(jsoni.getString("icon"));
                                        dbloadbean.setName(jsoni.getString("name"));
                                        dbloadbean.setPactage_name(jsoni.getString("pactage_name"));
                                        dbloadbean.setBalance(jsoni.getDouble("price"));
                                        dbloadbean.setPro_type(jsoni.getString("pro_type"));
                                        dbloadbean.setProduct_id(product_id);
                                        dbloadbean.setPublishing(jsoni.getString("publishing"));
                                        dbloadbean.setSize(jsoni.getString("size"));
                                        dbloadbean.setStar_level(jsoni.getInt("star_level"));
                                        dbloadbean.setVersion(jsoni.getString("version"));
                                        dbloadbean.setVersion_code(jsoni.getString("version_code"));
                                        dbloadbean.setLable(lable);
                                        adapter.addItem(dbloadbean);
                                    }
                                    db.close();
                                }
                                // Any results mean more pages may exist, so load-more is allowed
                                // again.
                                isHaveData = true;
                                adapter.notifyDataSetChanged();

                                // keyword_ranking is read only after the results are added and
                                // shown, so if it is missing the JSONException toast appears while
                                // the new items stay in the list.
                                JSONArray jsonaKey = jsono.getJSONArray("keyword_ranking");
                                int length_key = jsonaKey.length();
                                // Only a ranking with entries replaces the suggestion adapter; an
                                // empty ranking leaves the previous suggestions in place.
                                AutoTxtAdapter autoadapter = new AutoTxtAdapter(SearchActivity.this);
                                for (int i = 0; i < length_key; i++) {
                                    AutoTxtBean autobean = new AutoTxtBean();
                                    autobean.setAutoTxt(jsonaKey.getString(i));
                                    autoadapter.addItem(autobean);
                                    listv_key.setAdapter(autoadapter);
                                    listv_key.setVisibility(View.GONE);
                                }

                                refresh_view.refreshFinish(0);
                                refresh_view.loadmoreFinish(0);
                            } else {
                                // The list is left unchanged, so an empty first page shows no
                                // results, and load-more stops until a later non-empty response.
                                isHaveData = false;
                                refresh_view.refreshFinish(0);
                                refresh_view.loadmoreFinish(0);
                            }
                        } catch (JSONException e) {
                            // The toast is followed by closing both header and footer, or they
                            // would stay in their loading state.
                            ToastInfoShort("数据解析错误");
                            refresh_view.refreshFinish(0);
                            refresh_view.loadmoreFinish(0);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String data) {
                // The failure text is shown as given, and both header and footer are closed as in
                // the other callbacks.
                ToastInfoShort(data);
                refresh_view.refreshFinish(0);
                refresh_view.loadmoreFinish(0);
            }
        }, "http://admin.api.example/api/search", params.params, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟参数 onPageStart和onPageEnd要对应，pageName 页面名称
        MobclickAgent.onPageStart(mPageName);
        //友盟参数
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟参数 onPageStart和onPageEnd要对应，pageName 页面名称
        MobclickAgent.onPageEnd(mPageName);
        //友盟参数
        MobclickAgent.onPause(this);
    }
}
