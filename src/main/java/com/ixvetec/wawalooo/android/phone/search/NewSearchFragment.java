/*
 * Drives a search screen that shows either classification labels or keyword search results in one
 * MulitSearchListView, and mirrors download progress onto the list's buttons. The int STATE, set
 * in onCreate, setState or by clicks, picks what initContent requests: the label list, a keyword
 * search page, or a classify-click load handed to the adapter. Requests run through BaseContent
 * objects that post Messages to the inherited handler; arg1 tags the request kind and arg2 is 0
 * for failure and 1 for completion. The load methods turn results into adapter data kept under the
 * key "-1". fBean carries page, keyword and category across requests, and isScollLoaidng blocks
 * overlapping next-page loads until a result or an early exit clears it.
 */
package com.ixvetec.wawalooo.android.phone.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.common.BaseContent;
import com.ixvetec.wawalooo.android.phone.common.DownloadFragment;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.common.PromptLoadingUtil;
import com.ixvetec.wawalooo.android.phone.download.DownLoad;
import com.ixvetec.wawalooo.android.phone.download.DownLoadTasKManager;
import com.ixvetec.wawalooo.android.phone.download.listener.DownLoadTasktListener;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.parser.ParserHelper;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.search.Bean.ClassfyBean;
import com.ixvetec.wawalooo.android.phone.search.MulitSearchListView.ItemClickCallBack;
import com.ixvetec.wawalooo.android.phone.search.MulitSearchListView.MPLAdafper;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索页面
 * */
public class NewSearchFragment extends DownloadFragment implements android.view.View.OnClickListener {

    /**
     * Key under which the parsed search map holds the AppRecommend result list; dealLoadSuccess
     * reads it.
     */
    private static String SEARCH_RESULTS = "search_results";// 搜索相关结果
    /**
     * Key under which the parsed search map holds the hot word strings shown in the keywords grid.
     */
    private static String KEYWORD_RANKING = "keyword_ranking";// 搜索热词
    /**
     * Static, so every instance shares it; onCreate resets it to empty except on the keyword-click
     * path, and onCreateView copies it into the search box.
     */
    public static String value = "";// 分类查询key值 或者关键字key值

    /**
     * Used as arg1 on classification request messages and in dealCustomMessage to route them to
     * loadClassfy.
     */
    public static final int SEARCH_CLASSFY = 101;// 分类查询

    /**
     * Routes messages to loadKeyWordSearch in dealCustomMessage; dealLoadSuccess also hides the
     * hot word grid when STATE equals this value.
     */
    public static final int SEARCH_CLASSFY_KEYWORD = 102;// 关键字查询

    private MulitSearchListView mpList;// 搜索列表

    public static final int STATE_CLASSFY = 1;// 分类状态

    public static final int STATE_KEYWORD_CLICK = 2;// 关键字状态

    /**
     * initContent runs a keyword search for this state and for any STATE other than 1, 2 and 4.
     */
    public static final int STATE_KEYWORD_SCOLL = 3;// 关键字状态

    public static final int STATE_CLASSFY_CLICK = 4;// 分类点击状态

    /**
     * True when the next successful search result must replace the list instead of being appended;
     * the search button and item clicks set it, and it is cleared once a result is merged or when
     * loadData gets a failure message carrying an object.
     */
    private boolean changeType = false;// 切换标记

    /**
     * Stays -1 until onCreate picks a state from the constructor flags.
     */
    public int STATE = -1;// 状态值

    /**
     * Obtained in onCreate, so hideInput must not run before it.
     */
    private InputMethodManager imm;// 软键盘

    /**
     * Reused for every keyword search page; initSeachConent cancels and reloads it instead of
     * building a new one.
     */
    private BaseContent<Map<String, List<? extends Object>>> newsearchContent;

    /**
     * Built anew each time the classification labels are loaded.
     */
    private BaseContent<Map<String, List<ClassfyBean>>> classfyContent;

    private boolean threeMenuClicked; // 是否是三级菜单中默认的搜索状态

    private boolean state_classfy = false; // 是否是分类的三级状态

    public NewSearchFragment() {

    }

    /**
     * Only onCreate reads the two flags, to choose the starting STATE.
     */
    public NewSearchFragment(FragmentBean fBean, boolean threeMenuClicked, boolean state_classfy) {
        super(fBean);
        this.state_classfy = state_classfy;
        this.threeMenuClicked = threeMenuClicked;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Example: threeMenuClicked true and state_classfy false gives STATE_KEYWORD_CLICK and
        // keeps the static value; state_classfy true gives STATE_CLASSFY_CLICK; both false gives
        // STATE_CLASSFY. The last two cases clear value.
        if (threeMenuClicked && !state_classfy) {
            STATE = STATE_KEYWORD_CLICK;
        } else {
            if (state_classfy) {
                STATE = STATE_CLASSFY_CLICK;
                value = "";
            } else {
                value = "";
                STATE = STATE_CLASSFY;
            }
        }
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        DownLoadTasKManager dltManager = DownLoadTasKManager.getInstance();
        dltManager.addCallBackListener(NewSearchFragment.this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.new_search, container, false);
        mpList = (MulitSearchListView) view.findViewById(R.id.search_mpList);
        // Prefills the search box with the shared value, which getHttpAgent later reads back as
        // the keyword.
        mpList.getEditText().setText(value);
        mpList.getSearchButton().setOnClickListener(this);
        mpList.setBaseFragment(this);
        mRelativeLoading = (LinearLayout) view.findViewById(R.id.ll_popup);
        // Paging trigger: when scrolling stops at the end of a result list, the next page is
        // requested.
        mpList.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_FLING:
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                        break;

                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // The label list shown in STATE_CLASSFY is not paged, so idle scrolls
                        // there do nothing.
                        if (STATE != STATE_CLASSFY) {
                            Context context = NewSearchFragment.this.getActivity();
                            if (context == null) {
                                // 判断Activity是否为null 如果为null退出该方法

                            } else {
                                ((MainActivity) context).dismissPopUpwindow();
                                BaseAdapter baseAdatper = (BaseAdapter) mpList.getAdapter();
                                int totalItemCount = baseAdatper.getCount();// 获取全部item的数据
                                int lastVisibleItem = mpList.getLastVisiblePosition();
                                // Example: with 20 items the last position is 19, and 19 + 1 == 20
                                // starts a load of the page stored in fBean.
                                if (totalItemCount == lastVisibleItem + 1) {
                                    // 滑到最后一项时加载下一页, 防止重复加载
                                    synchronized (this) {
                                        if (isScollLoaidng) {
                                            break;
                                        }
                                        isScollLoaidng = true;
                                    }
                                    PromptLoadingUtil.showLoading(mRelativeLoading);
                                    NewSearchFragment.this.initContent();
                                }
                            }

                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Shown as soon as the view exists, before any data arrives.
        PromptLoadingUtil.showLoading(mRelativeLoading);
        return view;
    }

    @Override
    public void loadData(Message msg) {
        // The superclass handles the message first; this override only adjusts changeType or
        // merges results.
        super.loadData(msg);
        if (getActivity() == null) {
            // 判断Activity是否为null 如果为null退出该方法

        } else {
            if (msg.obj != null) {
                // arg2 0 marks the error message built in initSeachConent or initClassifyContent;
                // any other value counts as a completed load.
                switch (msg.arg2) {
                    case 0:
                        changeType = false;
                        break;

                    default:
                        dealLoadSuccess(msg);
                        break;
                }
            }
        }
        // Cleared on every path, including a missing activity, so scrolling can request again.
        isScollLoaidng = false;
    }

    @Override
    public void onStop() {

        super.onStop();

    }

    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.mulitpatten_search:
                // The keyboard is hidden even when the activity is gone.
                MainActivity ma = ((MainActivity) getActivity());
                hideInput();
                if (ma != null) {
                    // Any pending search request is cancelled before the new keyword is checked.
                    if (newsearchContent != null)
                        newsearchContent.cancle();
                    String temp = mpList.getEditText().getText().toString();
                    // An empty box shows a prompt and sends no request.
                    if ("".equals(temp) || temp == null) {
                        Toast.makeText(getActivity(), getResources().getText(R.string.input_keyword), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    ((MPLAdafper) mpList.getAdapter()).clearCMap();
                    STATE = STATE_KEYWORD_CLICK;
                    // Tells MainActivity the screen has left classification mode; setState sets it
                    // back to true.
                    ma.setClassfySate(false);
                    changeType = true;
                    fBean.setPage(1);
                    fBean.setKeyWord(temp);
                    initContent();
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the visible rows once after isChangeState was raised, then clears the flag so
        // later starts skip the refresh.
        if (lists != null) {
            if (isChangeState) {
                if (mpList != null) {
                    BaseAdapter adapter = (BaseAdapter) mpList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                isChangeState = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Drops the result list and the listener before the superclass tears down.
        destoryDatas();
        super.onDestroy();
    }

    public void hideInput() {
        // Uses the search box's window token, so mpList must already exist.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mpList.getEditText().getWindowToken(), 0);
        }
    }

    @Override
    public void setDownLoadCallback(DownLoadTasktListener dltListener) {
        this.dltListener = this;
    }

    @Override
    public void clear() {
        fBean.setPage(1);
    }

    public void dealLoadDataErr(Map<String, Object> map) {
        // 数据请求失败

    }

    /**
     * Reads the parsed map from newsearchContent, not from msg, so it must follow a completed
     * search request.
     */
    public void dealLoadSuccess(Message msg) {
        // 数据请求成功
        Map<String, List<? extends Object>> map = newsearchContent.getDatas();
        if (map != null) {
            // Outside that state the hot words are refreshed with each successful page and share
            // the results' click callback.
            if (STATE == SEARCH_CLASSFY_KEYWORD) {
                // 关键字查询状态 热词将不显示
                mpList.getKeysGridView().setVisibility(View.INVISIBLE);
            } else {
                mpList.getKeysGridView().setVisibility(View.VISIBLE);
                List<String> tempData1 = (List<String>) map.get(KEYWORD_RANKING);
                mpList.setKeysDatas(tempData1, getCallBack());
            }
            List<AppRecommend> tempData2 = (List<AppRecommend>) map.get(SEARCH_RESULTS);// 获取相关结果
            checkAppState(tempData2);
            Map<String, List<AppRecommend>> cMap = new LinkedHashMap<String, List<AppRecommend>>();
            Adapter adapter = mpList.getAdapter();
            // This is the page sent with the request that produced these results; it is advanced
            // after merging.
            int page = fBean.getPage();
            // No adapter yet: the first page becomes lists and the adapter is built around the
            // "-1" entry.
            if (adapter == null) {
                // 第一次加载相关结果
                lists = tempData2;
                cMap.put("-1", tempData2);
                ItemClickCallBack callBack = getCallBack();
                mpList.setAdapter(mpList.getDefaultAdafper(null, cMap, true, MPLAdafper.TYPE_FOR_CONTENT, callBack));
            } else {
                // 先获取原有的数据集合
                List<AppRecommend> temp = null;
                // Appending takes the adapter's own "-1" list as lists, so rows already shown stay
                // in place and new ones follow.
                if (changeType == false) {
                    temp = (List) ((MPLAdafper) adapter).getcMap().get("-1");
                    if (temp != null) {
                        lists = temp;
                    }
                } else {
                    // New keyword: old rows are dropped and page is forced back to 1.
                    page = 1;
                    lists.clear();
                    changeType = false;
                }
                for (AppRecommend app : tempData2) {
                    lists.add(app);
                }
                cMap.put("-1", lists);
                ((MPLAdafper) adapter).setType(-1);
                ((MPLAdafper) adapter).setcMap(cMap);
                ((MPLAdafper) adapter).notifyDataSetChanged();
            }
            // Example: after a button search, page 1 results replace the list and fBean's page
            // becomes 2; the next scroll load appends page 2 and stores 3.
            fBean.setPage(++page);
        }
    }

    @Override
    public void reLoad(int position, int repetCount) {
        // The position selects the category, which getHttpAgent uses as the index into
        // Constant.APPLICATION_TYPES for application_type.
        fBean.setThreeId(position);
        initContent();
    }

    public void destoryDatas() {
        // 释放数据集合
        lists = null;
        dltListener = null;
    }

    @SuppressWarnings("rawtypes")
    public void managerKeyWord(boolean isShow, List<? extends Object> list) {

        if (!isShow) {

            hideKeyWordView();
        }
    }

    public void hideKeyWordView() {

    }

    @Override
    public void endAnimation() {
        // Shows the loading indicator, then issues whatever request the current STATE calls for.
        PromptLoadingUtil.showLoading(mRelativeLoading);
        initContent();
    }

    @Override
    public HttpAgent getHttpAgent() {
        // The keyword is read from the search box at request time and written back into fBean, so
        // the box text overrides any keyword set earlier.
        String tempKeyWrod = mpList.getEditText().getText().toString();
        fBean.setKeyWord(tempKeyWrod);
        Map<String, String> paras = new HashMap<String, String>();
        paras.put("user_id", fBean.getUid());
        paras.put("imei", fBean.getImei());
        // getThreeId must be a valid index into Constant.APPLICATION_TYPES, or this line throws
        // ArrayIndexOutOfBoundsException.
        paras.put("application_type", Constant.APPLICATION_TYPES[fBean.getThreeId()]);
        // each_pn and page together select the slice of results; page is what dealLoadSuccess
        // advances.
        paras.put("each_pn", fBean.getEachPage() + "");
        paras.put("page", fBean.getPage() + "");
        paras.put("keyword", tempKeyWrod);
        paras.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
        paras.put("account_type", fBean.getAccountType());
        return RequestAgent.getInstall().getHttpAgent(paras, "http://admin.example/api/search", null);
    }

    @Override
    public void initContent() {
        // Without an activity nothing is requested, and the scroll guard is released so a later
        // idle scroll can retry.
        if (getActivity() == null) {
            // 判断Activity是否为null 如果为null退出该方法
            isScollLoaidng = false;
            return;
        }
        if (STATE == STATE_CLASSFY) {
            initClassifyContent();
        } else if (STATE == STATE_KEYWORD_CLICK) {
            // A running label request is cancelled, with setBack(false), before a keyword search
            // starts.
            if (classfyContent != null) {
                classfyContent.setBack(false);
                classfyContent.cancle();
            }
            initSeachConent();
        } else {
            if (STATE == STATE_CLASSFY_CLICK) {
                // Classify-click loads go to the adapter with the shared value; back(Message) in
                // getCallBack is the handler that merges results while STATE is
                // STATE_CLASSFY_CLICK.
                ItemClickCallBack callBack = getCallBack();
                MPLAdafper adafper = mpList.getDefaultAdafper(null, null, true, MPLAdafper.TYPE_FOR_CONTENT, callBack);
                adafper.initClassfyCLickConent(value);
                // The scroll guard is released right away on this path.
                isScollLoaidng = false;
                return;
            }
            // Reached for STATE_KEYWORD_SCOLL and any other state.
            initSeachConent();
        }

    }

    private void initClassifyContent() {

        HttpAgent httpAgent = getClassfyHttpAgent();

        // Both messages carry arg1 SEARCH_CLASSFY; arg2 and what are 0 for failure and 1 for
        // completion, matching the arg2 checks in the load handlers.
        Message errMessage = Message.obtain();
        errMessage.arg1 = SEARCH_CLASSFY;
        errMessage.arg2 = 0;
        errMessage.what = 0;

        Message compleMessage = Message.obtain();
        compleMessage.arg1 = SEARCH_CLASSFY;
        compleMessage.arg2 = 1;
        compleMessage.what = 1;

        // The parser turns the response stream into a map of ClassfyBean lists, which loadClassfy
        // hands to the adapter.
        classfyContent = new BaseContent<Map<String, List<ClassfyBean>>>(httpAgent, handler, errMessage, compleMessage, new ParserHelper<Map<String, List<ClassfyBean>>>() {

            @Override
            public Map<String, List<ClassfyBean>> parser(InputStream is) {
                return ParserManager.ParserClassfy(is);
            }

        });
        classfyContent.start();
    }

    public void initSeachConent() {

        HttpAgent httpAgent = getHttpAgent();
        Message errMessage = Message.obtain();
        // arg1 2 tags keyword search messages; arg2 is 0 on failure and 1 on completion.
        errMessage.arg1 = 2;
        errMessage.arg2 = 0;
        errMessage.what = 0;

        Message compleMessage = Message.obtain();
        compleMessage.arg1 = 2;
        compleMessage.arg2 = 1;
        compleMessage.what = 1;
        // The first search builds the content object; later ones cancel any pending request and
        // reload the same object with the new agent and messages before starting again.
        if (newsearchContent == null) {
            newsearchContent = new BaseContent<Map<String, List<? extends Object>>>(httpAgent, handler, errMessage, compleMessage, new ParserHelper<Map<String, List<? extends Object>>>() {

                @Override
                public Map<String, List<? extends Object>> parser(InputStream is) {
                    return ParserManager.parserSearchData(is);
                }

            });
            newsearchContent.start();
        } else {
            newsearchContent.cancle();
            newsearchContent.reLoad(httpAgent, errMessage, compleMessage);
            newsearchContent.start();
        }
    }

    private HttpAgent getClassfyHttpAgent() {
        // Only identity and terminal parameters are sent: the label list has no keyword or paging.
        Map<String, String> paras = new HashMap<String, String>();
        paras.put("user_id", fBean.getUid());
        paras.put("imei", fBean.getImei());
        paras.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
        paras.put("account_type", fBean.getAccountType());
        return RequestAgent.getInstall().getHttpAgent(paras, "http://admin.example/api/get_lables", null);
    }

    @Override
    public void dealCustomMessage(Message msg) {
        // Routes by arg1 after the superclass has seen the message; other arg1 values get no extra
        // handling here.
        super.dealCustomMessage(msg);
        switch (msg.arg1) {
            case SEARCH_CLASSFY:
                loadClassfy(msg);
                break;
            case SEARCH_CLASSFY_KEYWORD:
                loadKeyWordSearch(msg);
                break;
        }
    }

    private void loadKeyWordSearch(Message msg) {
        super.loadData(msg);
        if (getActivity() == null) {
            // 判断Activity是否为null 如果为null退出该方法

        } else {
            // arg2 0 is the failure message; anything else merges results through dealLoadSuccess.
            switch (msg.arg2) {
                case 0:
                    dealLoadDataErr(null);
                    break;

                default:
                    dealLoadSuccess(msg);
                    break;
            }
        }
        isScollLoaidng = false;
    }

    private void loadClassfy(Message msg) {
        super.loadData(msg);
        if (getActivity() == null) {
            // 判断Activity是否为null 如果为null退出该方法

        } else {
            // The labels replace the whole adapter with a classification-type one, and the hot
            // word grid is hidden.
            Map<String, List<ClassfyBean>> datas = classfyContent.getDatas();
            mpList.getKeysGridView().setVisibility(View.INVISIBLE);
            ItemClickCallBack callBack = getCallBack();
            mpList.setAdapter(mpList.getDefaultAdafper(null, datas, true, MPLAdafper.TYPE_FOR_CLASSFY, callBack));
        }
        isScollLoaidng = false;
    }

    /**
     * Marks MainActivity as in classification mode and stores the value used by the classify-click
     * load; the new state takes effect on the next initContent.
     */
    public void setState(int state, String value) {
        MainActivity ma = ((MainActivity) getActivity());
        if (ma != null) {
            ma.setClassfySate(true);
        }
        NewSearchFragment.value = value;
        STATE = state;
    }

    public ItemClickCallBack getCallBack() {

        // One callback serves both clicks on text items and Message results.
        return new ItemClickCallBack() {

            @Override
            public void back(View view, int position) {
                // A clicked label or hot word becomes a fresh keyword search: the state change,
                // changeType, page 1 and a cleared map make dealLoadSuccess replace the list. The
                // clicked view must be a TextView.
                STATE = STATE_KEYWORD_CLICK;
                changeType = true;
                fBean.setPage(1);
                ((MPLAdafper) mpList.getAdapter()).clearCMap();
                String temp = ((TextView) view).getText().toString();
                mpList.getEditText().setText(temp);
                value = temp;
                fBean.setKeyWord(temp);
                initContent();
                PromptLoadingUtil.showLoading(mRelativeLoading);
            }

            @Override
            public void back(Message msg) {
                PromptLoadingUtil.hideLoading(mRelativeLoading);
                if (getActivity() == null) {
                    // 判断Activity是否为null 如果为null退出该方法
                    isScollLoaidng = false;
                    return;
                }
                // Only successful messages in classify-click state are merged, and msg.obj must
                // hold a list of AppRecommend.
                if (msg.arg2 != 0 && STATE == STATE_CLASSFY_CLICK) {
                    List<AppRecommend> tempData2 = (List<AppRecommend>) msg.obj;// 获取相关结果
                    checkAppState(tempData2);
                    Map<String, List<AppRecommend>> map = new LinkedHashMap<String, List<AppRecommend>>();
                    Adapter adapter = mpList.getAdapter();
                    // With an adapter present, the new items are appended to lists and the row
                    // callback is replaced.
                    if (adapter != null) {
                        for (AppRecommend app : tempData2) {
                            lists.add(app);
                        }
                        ItemClickCallBack itemBack = new ItemClickCallBack() {

                            @Override
                            public void back(View view, int position) {
                            }

                            @Override
                            public void back(Message msg) {
                                // msg.arg1 is used as an index into lists, and that row's product
                                // id is parsed as an int into arg2 for goAppDetail; a non-numeric
                                // id throws NumberFormatException.
                                Message go = Message.obtain();
                                go.arg2 = Integer.parseInt(lists.get(msg.arg1).getProduct_id());
                                goAppDetail(go);
                            }
                        };
                        map.put("-1", lists);
                        ((MPLAdafper) adapter).setType(-1);
                        ((MPLAdafper) adapter).setcMap(map);
                        ((MPLAdafper) adapter).setCallBack(itemBack);
                        ((MPLAdafper) adapter).notifyDataSetChanged();
                    } else {
                        // The first classify-click result becomes lists and builds a content
                        // adapter with a fresh callback.
                        lists = tempData2;
                        map.put("-1", lists);
                        ItemClickCallBack callBack = getCallBack();
                        mpList.setAdapter(mpList.getDefaultAdafper(null, map, true, MPLAdafper.TYPE_FOR_CONTENT, callBack));
                    }
                }
                isScollLoaidng = false;
            }

        };

    }

    @Override
    public void down(boolean isPaserSccuess, AppRecommend appRecommend) {
        // The button is looked up by its tag, the current AppRecommend; findViewWithTag returns
        // null when no view carries it, and the user is pointed to the download manager.
        Button button = (Button) mpList.findViewWithTag(getAppRecommend());
        if (button == null) {
            Toast.makeText(getActivity(), "下载状态丢失,请查看下载管理!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Flags follow the button drawables: 2 goes with download_finish, 1 with download_press, 0
        // with download_default. A failed task fetch restores the button and shows a failure
        // toast.
        if (!isPaserSccuess) {
            if (appRecommend.getFlag() == 2) {
                button.setBackgroundResource(R.drawable.download_finish);
            } else {
                button.setBackgroundResource(R.drawable.download_default);
                lists.get(getLocation()).setFlag(0);
            }
            Toast.makeText(getActivity(), "任务获取失败", Toast.LENGTH_SHORT).show();
            lists.get(getLocation()).setFlag(0);
            button.setClickable(true);
            button.setFocusable(false);
            return;
        }
        // A task without a path shows appRecommend's reason and restores the button as in the
        // failure case.
        if ("".equals(appRecommend.getPath()) || appRecommend.getPath() == null) {
            isTaskLoading = false;
            if (appRecommend.getFlag() == 2) {
                button.setBackgroundResource(R.drawable.download_finish);
            } else {
                button.setBackgroundResource(R.drawable.download_default);
                lists.get(getLocation()).setFlag(0);
            }
            button.setClickable(true);
            button.setFocusable(false);
            lists.get(getLocation()).setFlag(0);
            Toast.makeText(getActivity().getApplicationContext(), appRecommend.getReason(), Toast.LENGTH_LONG).show();
            return;
        }
        // On success the button shows the pressed drawable and stays unclickable, and the entry at
        // getLocation is marked 1.
        isTaskLoading = false;
        button.setBackgroundResource(R.drawable.download_press);
        button.setClickable(false);
        lists.get(getLocation()).setFlag(1);
    }

    @Override
    public void dealDownloadCompleted(DownLoad successDownLoad) {
        if (lists != null) {
            for (int i = 0; i < lists.size(); i++) {
                // Entries are matched by product id against the download identification; if a
                // matched entry has no button, the scan ends there.
                if (lists.get(i).getProduct_id().equals(successDownLoad.getIdentification())) {
                    lists.get(i).setFlag(2);
                    Button button = (Button) mpList.findViewWithTag(lists.get(i));
                    if (button == null) {
                        return;
                    }
                    button.setBackgroundResource(R.drawable.download_finish);
                    button.setClickable(true);
                    button.setFocusable(false);
                }
            }
        }

    }

    @Override
    public void dealNetWorkErr(Message msg) {
        // Shows msg.obj as a String toast, then restores the current item's button the same way a
        // failed fetch does in down.
        isTaskLoading = false;
        Context context = getActivity();
        if (context != null) {
            Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
        }
        Button button = (Button) mpList.findViewWithTag(getAppRecommend());
        if (button == null) {
            return;
        }
        if (appRecommend.getFlag() == 2) {
            button.setBackgroundResource(R.drawable.download_finish);
        } else {
            button.setBackgroundResource(R.drawable.download_default);
            lists.get(getLocation()).setFlag(0);
        }
        button.setClickable(true);
        button.setFocusable(false);
    }
}
