/*
 * Runs a search screen with two modes: a category view built by ClassfyHelper, and a keyword
 * search whose results fill a paged grid while ranked keywords fill a gallery. The STATE field
 * picks the mode, and initContent reads it to start a category request, a keyword search or a
 * category-click load. Requests run through BaseContent loaders that post error or completion
 * Messages tagged in arg1, and dealCustomMessage routes them to loadClassfy or loadKeyWordSearch.
 * Each successful grid load appends to the adapter's list and advances fBean's page, and scrolling
 * to the last item requests the next page. isScollLoaidng tells a fresh search apart from a
 * next-page load.
 */
package com.ixvetec.wawalooo.android.phone.search;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.common.BaseContent;
import com.ixvetec.wawalooo.android.phone.common.DownloadFragment;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.common.PromptLoadingUtil;
import com.ixvetec.wawalooo.android.phone.download.DownLoadTasKManager;
import com.ixvetec.wawalooo.android.phone.download.listener.DownLoadTasktListener;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.parser.ParserHelper;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.search.Bean.ClassfyBean;
import com.ixvetec.wawalooo.android.phone.search.adapter.SearchAdapter;
import com.ixvetec.wawalooo.android.phone.search.adapter.SearchGalleryAdatper;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.util.AnimationTool;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SearchFragment extends DownloadFragment implements
        View.OnClickListener {

    /**
     * Mode in which initContent loads the category list through initClassifyContent; onCreate
     * picks it when neither constructor flag is set.
     */
    public static final int STATE_CLASSFY = 1;

    /**
     * Mode for a typed or picked keyword: initContent clears the grid on a fresh search and then
     * calls initSeachConent.
     */
    public static final int STATE_KEYWORD_CLICK = 2;

    public static final int STATE_KEYWORD_SCOLL = 3;

    /**
     * Mode for a category chosen from outside; initContent passes the static value to
     * ClassfyHelper.
     */
    public static final int STATE_CLASSFY_CLICK = 4;

    /**
     * Tags written to arg1 of the request Messages so dealCustomMessage can route a reply to
     * loadClassfy (101) or loadKeyWordSearch (102).
     */
    public static final int SEARCH_CLASSFY = 101, SEARCH_CLASSFY_KEYWORD = 102;

    /**
     * Keyword search loader; its parsed map holds the ranking list under keyword_ranking and the
     * result list under search_results.
     */
    private BaseContent<Map<String, List<? extends Object>>> newsearchContent;

    /**
     * Category list loader, started by initClassifyContent and cancelled in initContent when a
     * keyword search begins.
     */
    private BaseContent<Map<String, List<ClassfyBean>>> classfyContent;

    private Gallery gallery;

    private EditText input_keyword;

    @Deprecated
    private RelativeLayout fl_lay;

    private Button search_start;

    private SearchAdapter cAdapter;

    private SearchGalleryAdatper sgAdatper;

    /**
     * type flips between 0 and 1 on every checkType call; pro_type records the type already
     * handled by dealLoadDataErr, so an error resets the page only once per toggle.
     */
    private int type = 0, pro_type = 0;

    /**
     * Extra slots added to the keyword count when laodKeyWordView splits the layout into pieces,
     * so keywords spread over more positions than there are words.
     */
    private int space_size = 10;

    /**
     * onClick stores fBean's page here right after clear(), which is always 1 at that point, and
     * dealLoadDataErr also sets it to 1.
     */
    private int tempPage;

    /**
     * Map keys of the parsed search response, read by dealLoadSuccess.
     */
    private static String SEARCH_RESULTS = "search_results",
            KEYWORD_RANKING = "keyword_ranking";

    @Deprecated
    private boolean isFrist = true;

    @Deprecated
    private boolean isFirstClickSearch = true;

    /**
     * Category helper, built either by loadClassfy or by the STATE_CLASSFY_CLICK branch of
     * initContent, and reused once it exists.
     */
    private ClassfyHelper cf;

    /**
     * Set by the constructor; together with state_classfy it chooses the starting STATE in
     * onCreate.
     */
    private boolean threeMenuClicked;

    /**
     * Takes precedence in onCreate: when true the start state is STATE_CLASSFY_CLICK whatever
     * threeMenuClicked says.
     */
    private boolean state_classfy = false;

    /**
     * Static, so every instance shares it: the category value stored by setState and passed to
     * ClassfyHelper.initClassfyCLickConent.
     */
    public static String value = null;

    /**
     * Leaves both flags false, so onCreate starts in STATE_CLASSFY.
     */
    public SearchFragment() {
        super();
    }

    public SearchFragment(FragmentBean fBean, boolean threeMenuClicked,
            boolean state_classfy) {
        super(fBean);
        this.state_classfy = state_classfy;
        this.threeMenuClicked = threeMenuClicked;
    }

    /**
     * STATE is chosen before super.onCreate, so base-class code run from there already sees the
     * mode. Example: threeMenuClicked true and state_classfy false gives STATE_KEYWORD_CLICK,
     * while state_classfy true gives STATE_CLASSFY_CLICK in either case.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (threeMenuClicked && !state_classfy) {
            STATE = STATE_KEYWORD_CLICK;
        } else if (state_classfy) {
            STATE = STATE_CLASSFY_CLICK;
        } else {
            STATE = STATE_CLASSFY;
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Registers this fragment with the shared download task manager so download callbacks reach
     * it.
     */
    private void init() {
        DownLoadTasKManager dltManager = DownLoadTasKManager.getInstance();
        dltManager.addCallBackListener(this);
    }

    /**
     * The grid starts hidden and becomes visible once a search or category-click load places it in
     * fl_lay.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search, container, false);
        main_gv = (GridView) view.findViewById(R.id.main_gv);
        main_gv.setVisibility(View.GONE);
        gallery = (Gallery) view.findViewById(R.id.frind_conn_gl);
        mRelativeLoading = (LinearLayout) view.findViewById(R.id.ll_popup);
        input_keyword = (EditText) view.findViewById(R.id.search_input);
        fl_lay = (RelativeLayout) view.findViewById(R.id.fl_search_contair);
        search_start = (Button) view.findViewById(R.id.search_start);
        search_start.setOnClickListener(this);
        setGridViewScrollListener();
        setGalleryListener();
        PromptLoadingUtil.showLoading(mRelativeLoading);
        init();
        return view;
    }

    /**
     * A gallery tap runs a fresh keyword search for the tapped item: page 1, keyword copied into
     * the input box (getHttpAgent reads it back from there), type toggled, and isScollLoaidng
     * cleared so initContent resets the grid.
     */
    private void setGalleryListener() {
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                isScollLoaidng = false;
                STATE = STATE_KEYWORD_CLICK;
                fBean.setPage(1);
                String temp = (String) gallery.getItemAtPosition(arg2);
                input_keyword.setText(temp);
                fBean.setKeyWord(temp);
                checkType();
                initContent();
                PromptLoadingUtil.showLoading(mRelativeLoading);
            }
        });
    }

    /**
     * Handles a search reply only when msg.obj is set: arg2 0 is the error message, and any other
     * arg2 takes the parsed map from newsearchContent. isScollLoaidng is cleared on every path so
     * a later scroll can load again.
     */
    @Override
    public void loadData(Message msg) {
        super.loadData(msg);
        // With no activity attached nothing is updated, but the scroll flag is still released.
        if (getActivity() == null) {
            isScollLoaidng = false;
            return;
        }
        if (msg.obj != null) {
            switch (msg.arg2) {
            case 0:
                dealLoadDataErr(null);
                break;
            default:
                Map<String, List<? extends Object>> map = newsearchContent
                        .getDatas();
                dealLoadSuccess(map);
                break;
            }
        }
        isScollLoaidng = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Wires the grid so that reaching the bottom loads the next page and a tap opens the detail
     * view of that item.
     */
    private void setGridViewScrollListener() {
        main_gv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll change first closes the keyboard and the activity's popup.
                hideInput();
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).dismissPopUpwindow();
                }
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    int positon = view.getLastVisiblePosition();
                    int totalcount = cAdapter.getCount();
                    // Only a scroll that stops with the last adapter item visible loads more.
                    // Example: with 24 items, last visible position 23 triggers a load, but
                    // position 22 does not.
                    if (positon == totalcount - 1) {
                        // The check and set of isScollLoaidng happen under one lock on the
                        // listener object, so a second idle event during a load returns early. The
                        // flag is cleared when the reply is handled in loadData, loadKeyWordSearch
                        // or a ClassfyHelper callback.
                        synchronized (this) {
                            if (isScollLoaidng) {
                                return;
                            } else {
                                isScollLoaidng = true;
                            }
                        }
                        // With isScollLoaidng true, initContent keeps the current grid and
                        // managerGridView appends the next page, because fBean's page was advanced
                        // after the previous load.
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
                return false;
            }
        });

        main_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Message msg = Message.obtain();
                // The product id string must parse as an int; it reaches goAppDetail in arg2.
                msg.arg2 = Integer.parseInt(lists.get(position).getProduct_id());
                goAppDetail(msg);
            }

        });
    }

    // 記錄現在所作的操作是分類還是關鍵字搜索
    public int STATE = -1;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.search_start:
            MainActivity ma = (MainActivity) getActivity();
            if (ma != null) {
                hideInput();
                // Any search still running is cancelled before a new one starts.
                if (newsearchContent != null) {
                    newsearchContent.cancle();
                }
                isFrist = false;
                String temp = input_keyword.getText().toString();
                // An empty box shows a prompt instead of searching.
                if (!("".equals(temp)) && temp != null) {
                    // Switching to keyword mode: the activity leaves category mode, the keyword
                    // views are removed, and clear() empties the list and sets page 1, so tempPage
                    // gets 1 here.
                    STATE = STATE_KEYWORD_CLICK;
                    ma.setClassfySate(false);
                    fl_lay.removeAllViews();
                    clear();
                    tempPage = fBean.getPage();
                    fBean.setPage(1);
                    fBean.setKeyWord(temp);
                    // Toggling type lets a later error in dealLoadDataErr reset paging once for
                    // this search.
                    checkType();
                    initContent();
                    if (isFirstClickSearch) {
                        isFirstClickSearch = false;
                    }
                } else {
                    Toast.makeText(getActivity(),
                            getResources().getText(R.string.input_keyword),
                            Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    /**
     * 状态改变后刷新列表
     */
    @Override
    public void onStart() {
        // Redraws the grid after a change flagged in isChangeState, then resets the flag so the
        // refresh happens once per change.
        super.onStart();
        if (lists != null) {
            if (isChangeState) {
               if(cAdapter!=null){
                   cAdapter.notifyDataSetChanged();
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
        // References are dropped before super.onDestroy runs.
        destoryDatas();
        super.onDestroy();
    }

    public void hideInput() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden from the input box's window only when the input manager
            // reports itself active.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(input_keyword.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void setDownLoadCallback(DownLoadTasktListener dltListener) {
        // The passed listener is not stored; the fragment always registers itself.
        this.dltListener = this;
    }

    /**
     * Resets to page 1 and empties the adapter's own list in place, so the next page-1 call to
     * managerGridView starts from an empty list.
     */
    @Override
    public void clear() {
    	fBean.setPage(1);
        if (cAdapter != null) {
            if (cAdapter.lists != null) {
                cAdapter.lists.clear();
            }
            cAdapter.notifyDataSetChanged();
        }
    }

    public void checkType() {
        if (type == 0) {
            type = 1;
        } else {
            type = 0;
        }
    }

    /**
     * The map argument is not read. An error resets paging only when type differs from pro_type.
     * Example: with pro_type 0, a search toggles type to 1, the first error sets pro_type 1 and
     * page 1 and rebinds the grid to lists, and a second error before another toggle changes
     * nothing.
     */
    public void dealLoadDataErr(Map<String, Object> map) {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        if (type != pro_type) {
            pro_type = type;
            tempPage = 1;
            fBean.setPage(tempPage);
            mangaerGridViewAdater();
            return;
        }
    }

    /**
     * Both parts of the reply come from one map: the ranking list feeds the gallery and the result
     * list feeds the grid. A null map leaves both untouched.
     */
    public void dealLoadSuccess(Map<String, List<? extends Object>> map) {
        if (map != null) {
            List<? extends Object> tempData1 = (List<? extends Object>) map
                    .get(KEYWORD_RANKING);
            managerGellery(tempData1);
            List<AppRecommend> tempData2 = (List<AppRecommend>) map
                    .get(SEARCH_RESULTS);
            managerGridView(tempData2);
        }
    }

    /**
     * The gallery adapter is built only once, from the first non-empty ranking list, and later
     * rankings are ignored while sgAdatper exists. getGallerySuitablePosition sets the first
     * selection.
     */
    public void managerGellery(List<? extends Object> datas) {
        if (getActivity() == null) {
            return;
        }
        if (datas != null && datas.size() > 0) {
            if (sgAdatper == null) {
                if (datas.size() > 0) {
                    sgAdatper = new SearchGalleryAdatper(getActivity(),
                            datas);
                    gallery.setAdapter(sgAdatper);
                    gallery.setSelection(getGallerySuitablePosition(datas
                            .size()));
                }
            }
        }
    }

    /**
     * New results are appended to the adapter's list, or to a new list when no adapter exists. On
     * page 1 a new adapter is bound, on later pages the existing one is notified, and the page is
     * then advanced. Example: a load at page 1 binds a new adapter and leaves page 2, and a scroll
     * load at page 2 appends, notifies and leaves page 3.
     */
    public void managerGridView(List<AppRecommend> datas) {
        if (getActivity() == null) {
            return;
        }
        lists = checkDatas();
        for (int i = 0; i < datas.size(); i++) {
            lists.add(datas.get(i));
        }
        // Download states are matched against the list before it is shown.
        checkAppState(lists);
        int page = fBean.getPage();
        if (page != 1) {
            cAdapter.notifyDataSetChanged();
        } else {
            cAdapter = new SearchAdapter(getActivity(), lists, handler);
            main_gv.setAdapter(cAdapter);
        }
        fBean.setPage(++page);
    }

    /**
     * Chooses the first selected gallery item: index 2 for three or more items, otherwise half the
     * count by integer division, so 2 items give 1 and 1 item gives 0.
     */
    private int getGallerySuitablePosition(int i) {
        if (i >= 3) {
            return 2;
        } else {
            return (i / 2);
        }
    }

    /**
     * The position becomes threeId, which getHttpAgent uses as an index into
     * Constant.APPLICATION_TYPES, so it must be a valid index of that array. repetCount is not
     * read.
     */
    @Override
    public void reLoad(int position, int repetCount) {
        fBean.setThreeId(position);
        initContent();
    }

    /**
     * Rebinds the grid to the current lists and creates the adapter only when none exists.
     */
    public void mangaerGridViewAdater() {
        if (cAdapter != null) {
            cAdapter.setLists(lists);
            cAdapter.notifyDataSetChanged();
        } else {
            cAdapter = new SearchAdapter(getActivity(), lists, handler);
            main_gv.setAdapter(cAdapter);
        }
    }

    public void managerGelleyAdatper() {

    }

    /**
     * Drops the list, adapter, listener, gallery and input references held by the fragment.
     */
    public void destoryDatas() {
        lists = null;
        cAdapter = null;
        dltListener = null;
        cAdapter = null;
        gallery = null;
        input_keyword = null;
    }

    /**
     * Returns the adapter's own list when an adapter exists, so appending to it changes what the
     * adapter shows; otherwise returns a new empty list.
     */
    public List<AppRecommend> checkDatas() {
        List<AppRecommend> datas = null;
        if (cAdapter == null) {
            datas = new ArrayList<AppRecommend>();
            return datas;
        } else {
            return cAdapter.getLists();
        }
    }

    /**
     * Routes to laodKeyWordView when isShow is true and to hideKeyWordView otherwise.
     */
    public void managerKeyWord(boolean isShow, List<? extends Object> list) {
        if (isShow) {
            laodKeyWordView(list);
        } else {
            hideKeyWordView();
        }
    }

    /**
     * Places each keyword as a TextView inside fl_lay at a random, non-repeating slot. Width and
     * height are each split into datas.size() + space_size pieces, getOffsets shuffles the slot
     * numbers, and slot number times piece size becomes the left and top margin.
     */
    public void laodKeyWordView(final List<? extends Object> datas) {

        if (datas == null || getActivity() == null) {
            return;
        }

        // Width and height come from the laid-out fl_lay, so they are 0 before layout, and every
        // piece is then 0.
        int wide = fl_lay.getWidth();
        int height = fl_lay.getHeight();
        // Example: 6 keywords and a width of 720 give 16 pieces of 45 px. Slot 1 lands at 45, and
        // slot 16 lands at 720, which checkDoundary pulls back to 620.
        int wide_piece = wide / (datas.size() + space_size);
        int height_piece = height / (datas.size() + space_size);
        LinkedList<String> ll_wide = getOffsets(datas.size() + space_size);
        // There are five fewer vertical slots than pieces. With 6 keywords they run 1..11 while
        // the piece size still divides by 16, so tops stay within 11/16 of the height. Both lists
        // still hold more entries than there are keywords, so get(i) stays in range.
        LinkedList<String> ll_height = getOffsets(datas.size() + space_size - 5);
        for (int i = 0; i < datas.size(); i++) {
            final TextView stv = new TextView(getActivity());
            stv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            stv.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
            // Colours repeat every four keywords, chosen by setTextViewColor from the index modulo
            // 4.
            stv.setTextColor(setTextViewColor(i));
            // 超出布局直接 减去所超出的部分
            RelativeLayout.LayoutParams margin = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            int wide_piece_pointer_right = checkDoundary(wide,
                    Integer.parseInt(ll_wide.get(i)) * wide_piece, true);
            int height_piece_pointer_top = checkDoundary(height,
                    Integer.parseInt(ll_height.get(i)) * height_piece, false);
            // Right and bottom margins are -1, so only the left and top margins place the view.
            int wide_piece_porinter_left = -1;
            int height_piect_porinter_bottom = -1;
            margin.setMargins(wide_piece_pointer_right,
                    height_piece_pointer_top, wide_piece_porinter_left,
                    height_piect_porinter_bottom);
            stv.setLayoutParams(margin);
            stv.setText(datas.get(i) + "");
            // The tag keeps the original object, and the click handler later casts it to String.
            stv.setTag(datas.get(i));
            fl_lay.addView(stv);
        }
        // Click handlers are attached in a second pass over fl_lay's children, and each one
        // captures its own index.
        for (int i = 0; i < fl_lay.getChildCount(); i++) {
            final TextView smallIcon = (TextView) fl_lay.getChildAt(i);
            final int position = i;
            smallIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // A keyword tap only sets the keyword and plays animations: the tapped view
                    // gets a grow animation that is given the handler, and the others shrink. No
                    // request is sent here; endAnimation is the method that shows loading and
                    // calls initContent.
                    isFrist = false;
                    String keyword = (String) smallIcon.getTag();
                    checkType();
                    smallIcon.startAnimation(new AnimationTool().getMaxAnimation(
                            400, handler));
                    main_gv.setVisibility(View.VISIBLE);
                    for (int j = 0; j < fl_lay.getChildCount(); j++) {
                        if (j != position) {
                            TextView otherIcon = (TextView) fl_lay
                                    .getChildAt(j);
                            otherIcon.startAnimation(new AnimationTool()
                                    .getMiniAnimation(300));
                        }
                    }
                    input_keyword.setText(keyword);
                    fBean.setKeyWord(keyword);
                }
            });
        }
    }

    public void hideKeyWordView() {
    }

    private int setTextViewColor(int position) {
        int remainder = position % 4;
        switch (remainder) {
        case 0:
            return getActivity().getResources().getColor(
                    (R.color.gellery_1));
        case 1:
            return getActivity().getResources().getColor(
                    (R.color.gellery_2));
        case 2:
            return getActivity().getResources().getColor(
                    (R.color.gellery_3));
        case 3:
            return getActivity().getResources().getColor(
                    (R.color.gellery_4));
        default:
            return getActivity().getResources().getColor(
                    (R.color.gellery_1));
        }
    }

    /**
     * 按第 i 个位置在圆周上计算左、上、右、下坐标
     * 
     * @param wide
     * @param height
     * @param i
     * @param n
     *            范围
     */
    public int[] getOffsets(int wide, int height, int i, int n) {
        // Returns left, top, right and bottom for slot i of n around a circle centred at (i1,
        // height / 2), where i1 is half the shorter side and the radius is two-thirds of i1. The
        // angle value is the integer quotient i * 360 / n and is passed straight to Math.sin and
        // Math.cos. Example: width 600 and height 400 give i1 200 and radius 133, with a box about
        // 20 wide and 10 tall.
        int view_height = 10;
        double radian_r = (i * 360) / n;
        int i1 = 0;
        if (wide > height) {
            i1 = height / 2;
        } else {
            i1 = wide / 2;
        }
        int height_center_point = height / 2;
        int radius_length = i1 * 2 / 3;
        int left = (int) (i1 - 10 + Math.sin(radian_r) * radius_length);
        int top = (int) (height_center_point - Math.cos(radian_r)
                * radius_length);
        int right = (int) (i1 + 10 + Math.sin(radian_r)
                * radius_length);
        int botton = (int) (height_center_point - Math.cos(radian_r)
                * radius_length) + view_height;
        int[] attribute = new int[] { left, top, right, botton };
        return attribute;
    }
    
    /**
     * 从 1..n 中随机取出不重复的值
     * @param n
     * @return
     */
    public LinkedList<String> getOffsets(int n) {

        // Builds the strings "1".."n", then moves a random remaining one to the result on each of
        // n passes, giving a shuffled order. Example: n 3 may give "2", "3", "1", and n 0 returns
        // an empty list.
        LinkedList<String> src_ll = new LinkedList<String>();
        
        Random random = new Random();
        for (int k = 0; k < n; k++) {
            src_ll.add("" + (k + 1));
        }

        LinkedList<String> des_ll = new LinkedList<String>();
        for (int j = n - 1; j >= 0; j--) {
            String s = "";
            int h = (src_ll.size() - 1);
            // When one element is left it is taken directly without drawing a random index.
            if (h == 0) {
                s = src_ll.get(0);
                des_ll.add(s);
                src_ll.remove(0);
            } else {
                // nextInt(h + 1) can return any remaining index, and one element is taken on every
                // pass, so the returned list holds all n values.
                int i = random.nextInt(h + 1);
                s = src_ll.get(i);
                des_ll.add(s);
                src_ll.remove(i);
            }
        }
        return des_ll;
    }

    /**
     * Shows loading and runs initContent for the current STATE; this is the load step for a
     * keyword tapped in laodKeyWordView, whose click handler sends no request.
     */
    @Override
    public void endAnimation() {
        PromptLoadingUtil.showLoading(mRelativeLoading);
        initContent();
    }

    /**
     * 判断偏移值是否超出布局
     * 
     * @param bodndary
     * @param position
     * @param flag
     */
    private int checkDoundary(int bodndary, int position, boolean flag) {
        // Pulls a margin back once when a view of fixed assumed size would cross the edge: by 100
        // px across when flag is true (touching the edge counts), and by 30 px down otherwise
        // (only passing it counts). Example: boundary 480 and top 460 give 460 + 30 = 490, so 430
        // is returned.
        int view_width = 100;
        int view_height = 30;
        if (flag) {
            if (position + view_width >= bodndary) {
                position = position - view_width;
            }
        } else {
            if (position + view_height > bodndary) {
                position = position - view_height;
            }
        }
        return position;
    }

    @Override
    public HttpAgent getHttpAgent() {
        // The keyword is read from the input box and written into fBean, so the box's text is what
        // gets searched. When the box reference is gone, the keyword parameter is null.
        String tempKeyWrod = null;
        if (input_keyword != null) {
            tempKeyWrod = input_keyword.getText().toString();
            fBean.setKeyWord(tempKeyWrod);
        }
        Map<String, String> paras = new HashMap<String, String>();
        paras.put("user_id", fBean.getUid());
        paras.put("imei", fBean.getImei());
        // threeId selects the application type by index.
        paras.put("application_type", Constant.APPLICATION_TYPES[fBean.getThreeId()]);
        paras.put("each_pn", fBean.getEachPage() + "");
        // This is the page left by managerGridView, which is what makes scroll loads fetch the
        // following page.
        paras.put("page", fBean.getPage() + "");
        paras.put("keyword", tempKeyWrod);
        paras.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
        paras.put("account_type", fBean.getAccountType());
        return RequestAgent.getInstall().getHttpAgent(
                paras, "https://admin.appstore.example/api/search", null);
    }


    /**
     * 栏目页面加载模块接口
     */
    @Override
    public void initContent() {
        // Without an activity nothing loads, and the scroll flag is released.
        if (getActivity() == null) {
            isScollLoaidng = false;
            return;
        }
        if (STATE == STATE_CLASSFY) {
            initClassifyContent();
        } else if (STATE == STATE_KEYWORD_CLICK) {
            // The category helper is marked as not added before the view switches to search
            // results.
            if (cf != null) {
                cf.setAdded(false);
            }
            // Only a fresh search resets the grid and puts it alone in fl_lay; a scroll load keeps
            // the shown items so the next page is appended.
            if (!isScollLoaidng) {
                if (cAdapter != null) {
                    cAdapter.clear();
                }
                fl_lay.removeAllViews();
                fl_lay.addView(main_gv);
                main_gv.setVisibility(View.VISIBLE);
            }
            // Any category request in flight is given setBack(false) and cancelled before the
            // keyword search starts.
            if (classfyContent != null) {
                classfyContent.setBack(false);
                classfyContent.cancle();
            }
            initSeachConent();
        } else if (STATE == STATE_CLASSFY_CLICK) {
                    // An existing helper just loads the category stored in value. Otherwise a
                    // helper is created with the bean from fBean.copyOf() set to page 1 and 12 per
                    // page, and its callback fills the grid.
                    if (cf != null) {
                        cf.initClassfyCLickConent(value);
                    } else {
                        fl_lay.removeAllViews();
                        FragmentBean fCopy = fBean.copyOf();
            fCopy.setPage(1);
            fCopy.setEachPage(12);
                        cf = new ClassfyHelper(fCopy);
                        cf.setBack(new ClassfyHelper.Back() {
                            @Override
                            public void back(Message msg) {
                                PromptLoadingUtil.hideLoading(mRelativeLoading);
                                if (getActivity() == null) {
                                    isScollLoaidng = false;
                                    return;
                                }
                                // Results are shown only on success (arg2 not 0) while STATE is
                                // still STATE_CLASSFY_CLICK, and a fresh load first clears fl_lay
                                // and the adapter. The scroll flag is released whatever the
                                // outcome.
                                if (msg.arg2 != 0) {
                                    if (STATE == STATE_CLASSFY_CLICK) {
                                        if (!isScollLoaidng) {
                                            fl_lay.removeAllViews();
                                            if (cAdapter != null) {
                                                cAdapter.clear();
                                            }
                                            fl_lay.addView(main_gv);
                                            main_gv.setVisibility(View.VISIBLE);
                                        }
                                        List<AppRecommend> tempData2 = (List<AppRecommend>) msg.obj;
                                        managerGridView(tempData2);
                                    }
                                }
                                isScollLoaidng = false;
                            }
                        });
                        cf.initClassfyCLickConent(value);
                    }
        } else {
            // Any other STATE value runs a keyword search.
            initSeachConent();
        }
    }

    /** 栏目分类页面接口 */
    private void initClassifyContent() {
        // Both Messages carry SEARCH_CLASSFY in arg1 so dealCustomMessage sends the reply to
        // loadClassfy; arg2 0 marks the error message and 1 marks completion.
        HttpAgent httpAgent = getClassfyHttpAgent();
        Message errMessage = Message.obtain();
        errMessage.arg1 = SEARCH_CLASSFY;
        errMessage.arg2 = 0;
        errMessage.what = 0;
        Message compleMessage = Message.obtain();
        compleMessage.arg1 = SEARCH_CLASSFY;
        compleMessage.arg2 = 1;
        compleMessage.what = 1;
        // A new loader is created on every call, and its parser turns the response into the
        // category map.
        classfyContent = new BaseContent<Map<String, List<ClassfyBean>>>(
                httpAgent, handler, errMessage, compleMessage,
                new ParserHelper<Map<String, List<ClassfyBean>>>() {
                    @Override
                    public Map<String, List<ClassfyBean>> parser(InputStream is) {
                        return ParserManager.ParserClassfy(is);
                    }
                });
        classfyContent.start();
    }

    public void initSeachConent() {
        // Building the request also copies the input text into fBean's keyword; both Messages
        // carry SEARCH_CLASSFY_KEYWORD.
        HttpAgent httpAgent = getHttpAgent();
        Message errMessage = Message.obtain();
        errMessage.arg1 = SEARCH_CLASSFY_KEYWORD;
        errMessage.arg2 = 0;
        errMessage.what = 0;
        Message compleMessage = Message.obtain();
        compleMessage.arg1 = SEARCH_CLASSFY_KEYWORD;
        compleMessage.arg2 = 1;
        compleMessage.what = 1;
        // The branch tests the inherited bContent field. While it is null, a new newsearchContent
        // is built and started; otherwise the existing newsearchContent is cancelled, given the
        // new agent and messages, and started again.
        if (bContent == null) {
            newsearchContent = new BaseContent<Map<String, List<? extends Object>>>(
                    httpAgent, handler, errMessage, compleMessage,
                    new ParserHelper<Map<String, List<? extends Object>>>() {
                        @Override
                        public Map<String, List<? extends Object>> parser(
                                InputStream is) {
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
        // The category request sends only the user, device, terminal and account parameters, with
        // no keyword or page.
        Map<String, String> paras = new HashMap<String, String>();
        paras.put("user_id", fBean.getUid());
        paras.put("imei", fBean.getImei());
        paras.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
        paras.put("account_type", fBean.getAccountType());
        return RequestAgent.getInstall().getHttpAgent(
                paras, "https://admin.appstore.example/api/get_lables", null);
    }

    @Override
    public void dealCustomMessage(Message msg) {
        // After the base handling, replies are routed by the arg1 tag set when the request was
        // built; other arg1 values get only the base handling.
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
        // Unlike loadData, this path does not check msg.obj; arg2 alone separates error (0) from
        // success.
        super.loadData(msg);
        if (getActivity() == null) {
            isScollLoaidng = false;
            return;
        }
        switch (msg.arg2) {
        case 0: {
                dealLoadDataErr(null);
            }
            break;
        default:
                Map<String, List<? extends Object>> map = newsearchContent
                        .getDatas();
                dealLoadSuccess(map);
            break;
        }
        isScollLoaidng = false;
    }

    private void loadClassfy(Message msg) {
        super.loadData(msg);
        if (getActivity() == null) {
            isScollLoaidng = false;
            return;
        }
        // The category view is built only if data arrived and the mode is still STATE_CLASSFY, so
        // a switch to keyword search in the meantime leaves fl_lay alone. The helper gets this
        // fragment, fl_lay, the category map and the bean from fBean.copyOf() set to page 1 and 12
        // per page.
        Map<String, List<ClassfyBean>> datas = classfyContent.getDatas();
        if (datas != null && STATE == STATE_CLASSFY) {
            fl_lay.removeAllViews();
            FragmentBean fCopy = fBean.copyOf();
            fCopy.setPage(1);
            fCopy.setEachPage(12);
            cf = new ClassfyHelper(this, getActivity(), fl_lay, datas, fCopy);
            cf.setBack(new ClassfyHelper.Back() {
                @Override
                public void back(Message msg) {
                    PromptLoadingUtil.hideLoading(mRelativeLoading);
                    if (getActivity() == null) {
                        isScollLoaidng = false;
                        return;
                    }
                    if (msg.arg2 != 0) {
                        if (STATE == STATE_CLASSFY_CLICK) {
                            if (!isScollLoaidng) {
                                if (cAdapter != null) {
                                    cAdapter.clear();
                                }
                                fl_lay.addView(main_gv);
                                main_gv.setVisibility(View.VISIBLE);
                            }
                            List<AppRecommend> tempData2 = (List<AppRecommend>) msg.obj;
                            managerGridView(tempData2);
                        }
                    }
                    isScollLoaidng = false;
                }
            });
        }
        // The flag is released even when no helper was built.
        isScollLoaidng = false;
    }

    public void viewClear() {
        fl_lay.removeAllViews();
    }

    /**
     * Puts the activity in category mode and stores the value in the static field before changing
     * STATE. No request is sent, so initContent must be called afterwards to load with the new
     * state.
     */
    public void setState(int state, String value) {
        MainActivity ma = (MainActivity) getActivity();
        if (ma != null) {
            ma.setClassfySate(true);
        }
        SearchFragment.value = value;
        STATE = state;
    }

}
