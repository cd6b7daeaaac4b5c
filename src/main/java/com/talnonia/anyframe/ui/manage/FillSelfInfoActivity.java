/*
 * Collects a user's profile (nickname, email, real name, birthday) plus a province, city,
 * kindergarten and optional teacher, then passes them all to updateUserInfo on save. The three
 * places are chosen in order through one shared drop-down list, and each tapped row fills
 * whichever level is still empty: the list's current level is inferred from which of
 * currSelProvince and currSelCity are null. Provinces and cities come from one POST keyed by a
 * parent id, kindergartens from a second keyed by city id, and teachers from a paged third request
 * shown in a pull-to-refresh grid. The birthday is filled from a date dialog that opens when its
 * field is clicked or focused.
 */
package com.talnonia.anyframe.ui.manage;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnonia.anyframe.control.pulltorefresh.PullToRefreshLayout;
import com.talnonia.anyframe.http.AsynRequestParam;
import com.talnonia.anyframe.http.AsyncHttpClientListener;
import com.talnonia.anyframe.http.MyAsyncHttpClient;
import com.talnonia.anyframe.util.StringUtil;
import com.umeng.analytics.MobclickAgent;
import com.ixvetec.wawalooo.android.phone.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillSelfInfoActivity extends  BaseUserInfoActivity implements View.OnClickListener{
    private TextView txtv_cancel;
    private TextView txtv_save;

    //用户信息
    private EditText edit_nickName;
    private EditText edit_email;
    private EditText edit_name;
    private EditText edit_birthday;
    private LinearLayout layout_province;//省份
    private TextView txtv_province;
    private ImageView imgv_arrow_province;
    private LinearLayout layout_city;//城市
    private TextView txtv_city;
    private ImageView imgv_arrow_city;
    private RelativeLayout layout_kindergarten_name;//幼儿园
    private TextView txtv_kindergarten_name;
    private ImageView imgv_arrow_kindergarten_name;
    private GridView gridv_teacher;//老师列表

    private LinearLayout layout_list_spinner;
    private TextView txtv_loadinfo;
    private ListView listv_spinner;

    private ProvinceCityAdapter adapterProvince;//省份
    private ProvinceCityAdapter adapterCity;//城市
    private KindergartenAdapter adapterKindergarten;//幼儿园
    private TeacherAdapter adapterTeacher;

    private ProvinceCityBean currSelProvince;
    private ProvinceCityBean currSelCity;
    private KindergartenBean currSelKindergarten;
    private TeacherBean currSelTeacher;
    private PullToRefreshLayout refresh_view;
    /**
     * Set by each successful teacher response: true when that page held at least one row.
     * onLoadMore reads it to decide whether to ask for the next page.
     */
    private boolean isHaveData;
    /**
     * Zero-based page number sent as "page" to the teacher request. It is reset to 0 for a new
     * kindergarten or a pull-down refresh, raised by load-more, and stepped back when a request
     * fails.
     */
    private int pageIndex;
    /**
     * mYear, mMonth and mDay are the date the picker dialog opens at. onCreate seeds them with
     * today's date, and each pick overwrites them.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Writes the picked date into the birthday field as year-month-day, with month and day padded
     * to two digits.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    String month;
                    String day;
                    mYear = year;
                    // monthOfYear is zero-based, so 1 is added before padding. For example,
                    // monthOfYear 2 gives mMonth 3 and text "03", while monthOfYear 10 gives "11"
                    // with no padding.
                    if(monthOfYear<9){
                        mMonth = monthOfYear +1;
                        month = "0" + mMonth;
                    }else {
                        mMonth = monthOfYear +1;
                        month = String.valueOf(mMonth);
                    }
                    // Days 1 to 9 get a leading zero, so dayOfMonth 5 becomes "05".
                    if(dayOfMonth<=9){
                        mDay = dayOfMonth;
                        day = "0" + mDay;
                    }else {
                        mDay = dayOfMonth;
                        day = String.valueOf(mDay);
                    }
                    mDay = dayOfMonth;

                    edit_birthday.setText(new StringBuilder().append(String.valueOf(mYear))
                            .append("-").append(month).append("-").append(day));

                }
            };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Names this screen for the analytics page start and end calls in onResume and onPause.
        mPageName = "FillSelfInfoActivity";
        setContentView(R.layout.activity_filluserinfo);
        initView();

        // Seeds the picker's starting date with today, so the first dialog opens on the current
        // day.
        Calendar mycalendar=Calendar.getInstance(Locale.CHINA);
        Date mydate = new Date(); //获取当前日期Date对象
        mycalendar.setTime(mydate);//为Calendar对象加入当前日期

        mYear = mycalendar.get(Calendar.YEAR);
        mMonth = mycalendar.get(Calendar.MONTH);
        mDay = mycalendar.get(Calendar.DAY_OF_MONTH);

    }
    @Override
    protected void initView() {
        txtv_cancel = (TextView) findViewById(R.id.txtv_cancel);
        txtv_cancel.setOnClickListener(this);
        txtv_save = (TextView) findViewById(R.id.txtv_save);
        txtv_save.setOnClickListener(this);
        //其它
        edit_nickName = (EditText) findViewById(R.id.edit_nickName);
        edit_email = (EditText) findViewById(R.id.edit_email);
        edit_name = (EditText) findViewById(R.id.edit_name);
        edit_birthday = (EditText) findViewById(R.id.edit_birthday);
        edit_birthday.setOnClickListener(this);
        // Focus opens the date dialog as well as a click, so the birthday can be set even when the
        // field is reached without a tap. The soft keyboard is hidden first so it does not cover
        // the dialog.
        edit_birthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    hideIM(v);
                    onCreateDialog().show();
                }
            }
        });
        layout_province = (LinearLayout) findViewById(R.id.layout_province);
        layout_province.setOnClickListener(this);
        txtv_province = (TextView) findViewById(R.id.txtv_province);
        imgv_arrow_province = (ImageView) findViewById(R.id.imgv_arrow_province);
        layout_city = (LinearLayout) findViewById(R.id.layout_city);
        layout_city.setOnClickListener(this);
        txtv_city = (TextView) findViewById(R.id.txtv_city);
        imgv_arrow_city = (ImageView) findViewById(R.id.imgv_arrow_city);
        layout_kindergarten_name = (RelativeLayout) findViewById(R.id.layout_kindergarten_name);
        layout_kindergarten_name.setOnClickListener(this);
        txtv_kindergarten_name = (TextView) findViewById(R.id.txtv_kindergarten_name);
        imgv_arrow_kindergarten_name = (ImageView) findViewById(R.id.imgv_arrow_kindergarten_name);

        gridv_teacher = (GridView) findViewById(R.id.gridv_teacher);

        layout_list_spinner = (LinearLayout) findViewById(R.id.layout_list_spinner);
        txtv_loadinfo = (TextView) findViewById(R.id.txtv_loadinfo);
        listv_spinner= (ListView) findViewById(R.id.listv_spinner);
        // The one list serves all three levels. The branch is chosen by which selection is still
        // empty, not by the adapter the list currently shows, so each layout click must clear the
        // matching selection before it opens the list.
        listv_spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int i, long l) {
                // No province yet means this list is the province list. The tap stores the
                // province and sets its arrow back to pointing down.
                if(currSelProvince==null){
                    currSelProvince = adapterProvince.getItem(i);
                    txtv_province.setText(currSelProvince.getName());
                    imgv_arrow_province.setImageResource(R.drawable.icon_downarrow);
                }else if(currSelCity==null){
                    currSelCity = adapterCity.getItem(i);
                    if(currSelCity!=null) {
                        txtv_city.setText(currSelCity.getName());
                    }
                    imgv_arrow_city.setImageResource(R.drawable.icon_downarrow);
                }else{
                    currSelKindergarten = adapterKindergarten.getItem(i);
                    currSelTeacher = null;
                    if(currSelKindergarten!=null) {
                        txtv_kindergarten_name.setText(currSelKindergarten.getName());
                    }
                    imgv_arrow_kindergarten_name.setImageResource(R.drawable.icon_downarrow);
                    refresh_view.setVisibility(View.GONE);
                    pageIndex = 0;
                    // The rows start again from page 0. getTeacher clears the old rows and makes
                    // the grid visible again once its response arrives.
                    getTeacher();
                }
                layout_list_spinner.setVisibility(View.GONE);
            }
        });

        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        gridv_teacher= (GridView)findViewById(R.id.gridv_teacher);
        // Marks one teacher as the only selected one. The adapter clears all flags, this row's
        // flag is set, and the grid is redrawn.
        gridv_teacher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int i, long l) {
                currSelTeacher = adapterTeacher.getItem(i);
                adapterTeacher.resetSelTeacher();
                currSelTeacher.setSeled(true);
                adapterTeacher.notifyDataSetChanged();
            }
        });
        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down refresh reloads from the first page, which replaces the shown rows.
                pageIndex = 0;
                getTeacher();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Load-more asks for the next page only if the last page returned rows. Otherwise
                // the footer is finished at once, so the spinner does not hang.
                if (isHaveData) {
                    pageIndex++;
                    getTeacher();
                } else {
                    refresh_view.loadmoreFinish(0);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txtv_cancel:
                // Cancel closes the screen and then hides the keyboard.
                finish();
                hiddenKeyboard();
                break;
            case R.id.txtv_save:
                // Nickname and email are required and stop the save with a toast when empty. Real
                // name, birthday and teacher are optional and are sent as empty strings when
                // missing.
                String nickName = edit_nickName.getText().toString();
                if(StringUtil.isEmpty(nickName)){
                    ToastInfoShort("请填写用户昵称");
                    return;
                }
                String name  = edit_name.getText().toString();
                if(StringUtil.isEmpty(name)){
                    name = "";
                }
                String email = edit_email.getText().toString();
                if(StringUtil.isEmpty(email)) {
                    ToastInfoShort("请填写邮箱");
                    return;
                }
                String bithday  = edit_birthday.getText().toString();
                if(StringUtil.isEmpty(bithday)){
                    bithday = "";
                }
                String teacherName = "";
                if(currSelTeacher!=null){
                teacherName = currSelTeacher.getScreen_name();
                }
                String teacherId = "";
                if(currSelTeacher!=null){
                teacherId = currSelTeacher.getTeacher_id();
                }
                // A kindergarten is chosen only below a chosen city and province, and re-choosing
                // either drops it, so this one check covers all three.
                if(currSelKindergarten==null){
                    ToastInfoShort("请你选择幼儿园！");
                    return;
                }
                // Province and city ids and names are passed as they are, relying on the
                // kindergarten check above. The teacher id and name may be empty strings.
                updateUserInfo(this,nickName,name,bithday,email,currSelCity.getId(),
                        currSelKindergarten.getId(),currSelProvince.getId(),teacherId,
                        currSelCity.getName(),currSelKindergarten.getName(),currSelProvince.getName(),teacherName);
                break;

            //开启下拉列表
            case R.id.layout_province:
                // Choosing a province again resets the whole chain. It clears all three selections
                // and the kindergarten rows, hides the teacher grid and blanks the three labels,
                // so that the list's next tap is treated as a province.
                currSelProvince = null;
                currSelCity = null;
                currSelKindergarten = null;
                if(adapterKindergarten!=null){
                    adapterKindergarten.clearALl();
                }
                refresh_view.setVisibility(View.GONE);
                imgv_arrow_province.setImageResource(R.drawable.icon_uparrow);
                if(adapterProvince == null){
                    adapterProvince = new ProvinceCityAdapter(this);
                }else{
                    adapterProvince.clearALl();
                }
                layout_list_spinner.setVisibility(View.VISIBLE);
                txtv_loadinfo.setText("省份数据获取中……");
                // "0" as the parent id asks for the top level. getProvinceCity uses the same value
                // to send the rows to the province adapter.
                getProvinceCity("0");
                txtv_province.setText("");
                txtv_city.setText("");
                txtv_kindergarten_name.setText("");
                break;
            case R.id.layout_city:
                // Cities need a province id for the request.
                if(currSelProvince==null){
                    ToastInfoShort("请先选择省份！");
                    return;
                }
                // Re-choosing a city drops the kindergarten below it and returns the list to city level.
                currSelCity = null;
                currSelKindergarten = null;
                txtv_kindergarten_name.setText("");
                imgv_arrow_city.setImageResource(R.drawable.icon_uparrow);
                if(adapterCity==null){
                    adapterCity = new ProvinceCityAdapter(this);
                }else{
                    adapterCity.clearALl();
                }
                layout_list_spinner.setVisibility(View.VISIBLE);
                txtv_loadinfo.setText("城市数据获取中……");
                // The province id is the parent id, so the response fills the city adapter.
                getProvinceCity(currSelProvince.getId());
                break;
            case R.id.layout_kindergarten_name:
                // Both checks are needed because the kindergarten request is keyed by the city id.
                // With both set, the list's next tap falls through to the kindergarten branch.
                if(currSelProvince==null){
                    ToastInfoShort("请先选择省份！");
                    return;
                }
                if(currSelCity == null){
                    ToastInfoShort("请先选择城市！");
                    return;
                }
                imgv_arrow_kindergarten_name.setImageResource(R.drawable.icon_uparrow);
                if(adapterKindergarten==null){
                    adapterKindergarten = new KindergartenAdapter(this);
                }else{
                    adapterKindergarten.clearALl();
                }
                layout_list_spinner.setVisibility(View.VISIBLE);
                txtv_loadinfo.setText("幼儿园数据获取中……");
                // Requests the kindergartens under the selected city. The response rebinds the
                // shared list to the kindergarten adapter.
                getKindergarten(currSelCity.getId());
                break;
            //日期
            case R.id.edit_birthday:
                // The dialog opens at the stored mYear, mMonth and mDay, and mDateSetListener
                // writes the result.
                DatePickerDialog dpd= new DatePickerDialog(this,mDateSetListener,
                        mYear, mMonth, mDay);
                dpd.show();
                break;
            default:
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Starts and ends the analytics page timing under mPageName, paired across onResume and
        // onPause.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
    /**
     * Builds a new date dialog on each call, used by the birthday focus listener. It shares the
     * same listener and starting date as the click path.
     */
    protected Dialog onCreateDialog() {//选择日期
        return new DatePickerDialog(this,mDateSetListener,
                mYear, mMonth, mDay);

    }

    /**
     * Hides the soft keyboard for the window that holds the given view. Any exception is
     * swallowed, so a failure only leaves the keyboard shown.
     */
    private void hideIM(View edt) {
        try {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder windowToken = edt.getWindowToken();
            // A view that is not attached has no window token, so nothing is hidden.
            if (windowToken != null) {
                im.hideSoftInputFromWindow(windowToken, 0);
            }

        } catch (Exception e) {

        }
    }
    /**
     * @param pro_id 0,省份
     */
    private void getProvinceCity(final String pro_id) {
        // Sends the parent id as "pro_id". The response is a JSON array of objects with id, proId
        // and name.
        AsynRequestParam param = new AsynRequestParam(this);
        param.add("pro_id", pro_id);
        MyAsyncHttpClient http = new MyAsyncHttpClient();
        http.httpPost(new AsyncHttpClientListener() {
            @Override
            public void onToastInfo(String toastInfo) {
                ToastInfoShort(toastInfo);

            }
            @Override
            public void onSuccess(String content) {
                JSONArray jsona;
                try {
                    jsona = new JSONArray(content);
                    int n = jsona.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject jsoni = jsona.getJSONObject(i);
                        ProvinceCityBean bean = new ProvinceCityBean();
                        bean.setId(jsoni.getString("id"));
                        bean.setProId(jsoni.getString("proId"));
                        bean.setName(jsoni.getString("name"));
                        // Rows whose id is "-1" are left out of both lists.
                        if(bean.getId().equals("-1")){
                            continue;
                        }
                        // The parent id chooses the target list: "0" fills provinces, and any
                        // other id fills cities. The adapter must already exist, because the
                        // layout click creates or clears it before this request.
                        if(pro_id.equals("0")){
                            adapterProvince.addItem(bean);
                        }else{
                            adapterCity.addItem(bean);
                        }
                    }

                } catch (JSONException e) {
                }
                // Runs even after a parse error, so whatever rows were added before the error are
                // still shown. The list is rebound to the matching adapter and its label changes
                // from the loading text to a prompt.
                if(pro_id.equals("0")){
                    txtv_loadinfo.setText("请选择省份");
                    listv_spinner.setAdapter(adapterProvince);
                }else{
                    txtv_loadinfo.setText("请选择城市");
                    listv_spinner.setAdapter(adapterCity);
                }
                ((ProvinceCityAdapter)listv_spinner.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onFailure(String data) {
                ToastInfoShort(data);
            }
        }, "http://admin.service.example/api/get_pc",param.params,this);
    }

    /**
     * @param city_id 城市ID
     */
    private void getKindergarten(final String city_id) {
        // Sends "city_id" and fills adapterKindergarten, which the layout click has already
        // created or cleared, from a JSON array of objects with id and name.
        AsynRequestParam param = new AsynRequestParam(this);
        param.add("city_id", city_id);
        MyAsyncHttpClient http = new MyAsyncHttpClient();
        http.httpPost(new AsyncHttpClientListener() {
            @Override
            public void onToastInfo(String toastInfo) {
                ToastInfoShort(toastInfo);
            }
            @Override
            public void onSuccess(String content) {
                JSONArray jsona;
                try {
                    jsona = new JSONArray(content);
                    int n = jsona.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject jsoni = jsona.getJSONObject(i);
                        KindergartenBean bean = new KindergartenBean();
                        bean.setId(jsoni.getString("id"));
                        bean.setName(jsoni.getString("name"));
                        adapterKindergarten.addItem(bean);
                    }

                } catch (JSONException e) {
                }
                // As with provinces and cities, the list is bound even after a parse error, with
                // the rows added so far. A failed request only shows a toast and leaves the
                // loading text in place.
                txtv_loadinfo.setText("请选择幼儿园");
                listv_spinner.setAdapter(adapterKindergarten);
                adapterKindergarten.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String data) {
                ToastInfoShort(data);
            }
        }, "http://admin.service.example/api/get_nurseries",param.params,this);
    }

    /**
     * 请求参数：kindergarten 幼儿园ID,必选；each_pn 请求数据的条数；page 请求页码
     */
    private void getTeacher() {
        // Refresh and load-more can reach this with no kindergarten chosen, so it stops with a
        // toast.
        if(currSelKindergarten==null){
            ToastInfoShort("请你选择幼儿园！");
            return;
        }
        // Page 0 starts the list afresh; a later page is added to the rows shown.
        if(adapterTeacher==null){
            adapterTeacher = new TeacherAdapter(this);
        }else if(pageIndex==0){
            adapterTeacher.clearALl();
        }
        AsynRequestParam param = new AsynRequestParam(this);
        param.add("kindergarten", currSelKindergarten.getId());
        // Asks for 20 teachers per page, with the page number taken from pageIndex.
        param.add("each_pn", "20");
        param.add("page", String.valueOf(pageIndex));
        MyAsyncHttpClient http = new MyAsyncHttpClient();
        http.httpPost(new AsyncHttpClientListener() {
            @Override
            public void onToastInfo(String toastInfo) {
                ToastInfoShort(toastInfo);
            }
            @Override
            public void onSuccess(String content) {
                // Both pull states are closed on success and on failure, so neither the header nor
                // the footer spinner keeps running.
                refresh_view.refreshFinish(0);
                refresh_view.loadmoreFinish(0);
                try {
                    JSONArray jsona = new JSONArray(content);
                    int length = jsona.length();
                    // An empty page marks the end of the data and stops load-more. Any rows are
                    // appended to the adapter, which was cleared beforehand if this is page 0.
                    if(length>0){
                        for (int i = 0; i < length; i++) {
                            TeacherBean bean = new TeacherBean();
                            JSONObject jsoni = jsona.getJSONObject(i);
                            bean.setHead_portrait_path(jsoni.getString("head_portrait_path"));
                            bean.setScreen_name(jsoni.getString("screen_name"));
                            bean.setTeacher_id(jsoni.getString("teacher_id"));
                            adapterTeacher.addItem(bean);
                        }
                        isHaveData = true;
                    }else {
                        isHaveData = false;
                    }
                } catch (JSONException e) {
                }
                // The adapter is attached on the first response only. Later pages reuse the same
                // adapter object and just notify it.
                if(gridv_teacher.getAdapter()==null){
                    gridv_teacher.setAdapter(adapterTeacher);
                }else{
                    adapterTeacher.notifyDataSetChanged();
                }
                refresh_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String data) {
                refresh_view.refreshFinish(0);
                refresh_view.loadmoreFinish(0);
                // Steps the page back after a failed load-more, so the next attempt asks for the
                // same page again. Page 0 stays at 0.
                if(pageIndex>0){
                    pageIndex--;
                }
                ToastInfoShort(data);
            }
        }, "http://admin.service.example/api/get_teachers",param.params,this);

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(layout_list_spinner.isShown()){//如果显示的话，就隐藏它，并直接返回，让父类不要再处理
                layout_list_spinner.setVisibility(View.GONE);
                // Back while the drop-down is open closes only the list, without leaving the
                // screen. The province and city arrows point down again.
                imgv_arrow_city.setImageResource(R.drawable.icon_downarrow);
                imgv_arrow_province.setImageResource(R.drawable.icon_downarrow);
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }
}
