/*
 * Hosts the main screen: a header with a back button and title, a content frame, and a three-tab
 * bottom bar that swaps cached fragment layouts into the frame. On create it starts a traveler
 * login request. When that request answers, setSelBomBtn shows the first tab. On success the login
 * response also fills userBeanCache and starts an update check and a user-info query. The static
 * fields currBomIndex, imgv_redpot and instance let the static showRedPot reach the last created
 * activity and its tab state. The back key always opens an exit dialog that closes the course
 * database and kills the process.
 */
package com.talnonia.anyframe.ui.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnonia.anyframe.BaseActivity;
import com.talnonia.anyframe.BaseFragment;
import com.talnonia.anyframe.BaseLoadActivity;
import com.talnonia.anyframe.control.mydialog.UpdateOrCancelDialog;
import com.talnonia.anyframe.db.LoadCourseDB;
import com.talnonia.anyframe.http.AsynRequestParam;
import com.talnonia.anyframe.http.AsyncHttpClientListener;
import com.talnonia.anyframe.http.MyAsyncHttpClient;
import com.talnonia.anyframe.ui.home.HomeFragment;
import com.talnonia.anyframe.ui.manage.ManageFragment;
import com.talnonia.anyframe.ui.myload.MyLoadFragment;
import com.umeng.analytics.MobclickAgent;
import com.ixvetec.wawalooo.android.phone.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseLoadActivity implements View.OnClickListener {

    private TextView txtv_back;
    private TextView txtv_title;
    private FrameLayout layout_content;

    private LinearLayout layout_kind;
    private ImageView imgv_bombtn_kind;
    private TextView txtv_bombtn_kind;

    private RelativeLayout layout_myload;
    private ImageView imgv_bombtn_myload;
    private TextView txtv_bombtn_myload;
    /**
     * Static so that the static showRedPot can reach it. It holds the view of the most recently
     * created activity, assigned in initView.
     */
    private static ImageView imgv_redpot;

    private LinearLayout layout_manage;
    private ImageView imgv_bombtn_manage;
    private TextView txtv_bombtn_manage;

    /**
     * Tab indices compared against currBomIndex. They are also the case labels in setSelBomBtn, so
     * they must stay distinct constants.
     */
    private static final int BomIndex_Kind = 0;
    private static final int BomIndex_MyLoad = 1;
    private static final int BomIndex_Manage = 2;
    /**
     * Static, so the value outlives an activity instance within the process. onCreate resets it to
     * the first tab for that reason.
     */
    private static int currBomIndex = BomIndex_Kind;

    /**
     * The fragment whose layout is currently in layout_content. It stays null until the first
     * setSelBomBtn call, which happens only after the login request answers.
     */
    private BaseFragment fragment = null;

    /**
     * Per-activity cache keyed by fragment class name. Each tab's fragment is built once and then
     * reused, so its state survives tab switches.
     */
    private HashMap<String, BaseFragment> allFragment;

    /**
     * Last created activity, read by showRedPot for the notification and the refresh.
     */
    private static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageName = "MainActivity";
        // Assigned before any request starts, so showRedPot never sees an older activity once this
        // one exists.
        instance = this;
        setContentView(R.layout.activity_main);
        initView();

        allFragment = new HashMap<String, BaseFragment>();
        currBomIndex = BomIndex_Kind;

        // No tab is drawn here. The content frame stays empty until the login callback calls
        // setSelBomBtn, on success or on failure.
        travelerLogin(); // 登录游客
    }

    @Override
    protected void initView() {
        // 标题
        txtv_back = (TextView) findViewById(R.id.txtv_back);
        txtv_back.setOnClickListener(this);
        txtv_title = (TextView) findViewById(R.id.txtv_title);
        layout_content = (FrameLayout) findViewById(R.id.layout_content);
        // 底部按钮
        layout_kind = (LinearLayout) findViewById(R.id.layout_kind);
        layout_kind.setOnClickListener(this);
        imgv_bombtn_kind = (ImageView) findViewById(R.id.imgv_bombtn_kind);
        txtv_bombtn_kind = (TextView) findViewById(R.id.txtv_bombtn_kind);
        layout_myload = (RelativeLayout) findViewById(R.id.layout_myload);
        layout_myload.setOnClickListener(this);
        imgv_bombtn_myload = (ImageView) findViewById(R.id.imgv_bombtn_myload);
        txtv_bombtn_myload = (TextView) findViewById(R.id.txtv_bombtn_myload);
        imgv_redpot = (ImageView) findViewById(R.id.imgv_redpot);
        layout_manage = (LinearLayout) findViewById(R.id.layout_manage);
        layout_manage.setOnClickListener(this);
        imgv_bombtn_manage = (ImageView) findViewById(R.id.imgv_bombtn_manage);
        txtv_bombtn_manage = (TextView) findViewById(R.id.txtv_bombtn_manage);
    }

    @Override
    public void onClick(View v) {
        // Tab clicks only set the title and index and then delegate to setSelBomBtn. The back
        // button defers to whatever fragment is current.
        switch (v.getId()) {
            case R.id.txtv_back:// 返回
                fragment.back();
                break;
            case R.id.layout_kind:// 课件分类
                txtv_title.setText("课件分类");
                currBomIndex = BomIndex_Kind;
                setSelBomBtn();
                break;
            case R.id.layout_myload:// 我的下载
                txtv_title.setText("我的下载");
                currBomIndex = BomIndex_MyLoad;
                setSelBomBtn();
                // Back is hidden for the download and manage tabs. The first tab leaves back
                // visibility to its fragment, through setTitleBackIsShow.
                txtv_back.setVisibility(View.GONE);
                break;
            case R.id.layout_manage:// 管理
                txtv_title.setText("管理");
                currBomIndex = BomIndex_Manage;
                setSelBomBtn();
                txtv_back.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Every tab is first reset to its off icon and colour, so exactly one tab looks selected
     * afterwards. Only the case for currBomIndex turns one back on. Then the previous fragment is
     * finished, the frame is emptied, and the tab's fragment is taken from allFragment, or built
     * and cached on first visit. It is refreshed and its newsLayout is added.
     */
    private void setSelBomBtn() {
        Resources res = getResources();
        imgv_bombtn_kind.setImageResource(R.drawable.bom_btn_kind_off);
        txtv_bombtn_kind.setTextColor(res.getColor(R.color.tab_nosel_color));
        imgv_bombtn_myload.setImageResource(R.drawable.bom_btn_load_off);
        txtv_bombtn_myload.setTextColor(res.getColor(R.color.tab_nosel_color));
        imgv_bombtn_manage.setImageResource(R.drawable.bom_btn_manage_off);
        txtv_bombtn_manage.setTextColor(res.getColor(R.color.tab_nosel_color));
        switch (currBomIndex) {
            case BomIndex_Kind:
                imgv_bombtn_kind.setImageResource(R.drawable.bom_btn_kind_on);
                txtv_bombtn_kind.setTextColor(res.getColor(R.color.tab_sel_color));
                if (fragment != null) {
                    fragment.finish();
                }
                // The cached newsLayout is re-added on every visit. Clicking the same tab twice
                // would add a view that already has this frame as parent, which Android rejects
                // with IllegalStateException, so the frame is cleared first.
                layout_content.removeAllViews();
                if (allFragment.get("HomeFragment") == null) {
                    fragment = new HomeFragment(this);
                    fragment.refresh();
                    allFragment.put("HomeFragment", fragment);
                } else {
                    fragment = allFragment.get("HomeFragment");
                    fragment.refresh();
                }
                layout_content.addView(fragment.newsLayout);
                hideHandDown();
                break;
            case BomIndex_MyLoad:
                imgv_bombtn_myload.setImageResource(R.drawable.bom_btn_load_on);
                txtv_bombtn_myload.setTextColor(res.getColor(R.color.tab_sel_color));
                if (fragment != null) {
                    fragment.finish();
                }
                layout_content.removeAllViews(); // 清空Layout中所有的View
                if (allFragment.get("MyLoadFragment") == null) {
                    fragment = new MyLoadFragment(this);
                    fragment.refresh();
                    allFragment.put("MyLoadFragment", fragment);
                } else {
                    fragment = allFragment.get("MyLoadFragment");
                    fragment.refresh();
                }
                layout_content.addView(fragment.newsLayout);
                // Opening the download tab clears the dot that showRedPot raised.
                hideRedPot(); // 进入我的下载时消除小红点
                break;
            case BomIndex_Manage:
                imgv_bombtn_manage.setImageResource(R.drawable.bom_btn_manage_on);
                txtv_bombtn_manage.setTextColor(res.getColor(R.color.tab_sel_color));
                if (fragment != null) {
                    fragment.finish();
                }
                layout_content.removeAllViews();
                if (allFragment.get("ManageFragment") == null) {
                    fragment = new ManageFragment(this);
                    fragment.refresh();
                    allFragment.put("ManageFragment", fragment);
                } else {
                    fragment = allFragment.get("ManageFragment");
                }
                // Runs on both branches, so the manage fragment is refreshed on every visit. A
                // newly built one is refreshed both at construction and here.
                fragment.refresh();
                layout_content.addView(fragment.newsLayout);
                break;
            default:
                break;
        }
    }

    /**
     * Lets fragments rename the header, for example when navigating inside the first tab.
     */
    public void setTitle(String title) {
        txtv_title.setText(title);
    }

    /**
     * Fragments call this to show back when they have a level to return to. The back click then
     * calls that fragment's back().
     */
    public void setTitleBackIsShow(boolean ishow) {
        if (ishow) {
            txtv_back.setVisibility(View.VISIBLE);
        } else {
            txtv_back.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default handler never finishes the activity.
        // Leaving is only possible through the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitAppDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        // Only the manage tab reloads on resume. The cast holds because setSelBomBtn always sets
        // fragment to the ManageFragment whenever the index is BomIndex_Manage.
        if (currBomIndex == BomIndex_Manage) {
            ((ManageFragment) fragment).refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed on only while the manage tab is showing. A result that arrives while
        // another tab is current reaches no fragment.
        if (currBomIndex == BomIndex_Manage) {
            ((ManageFragment) fragment).onMyActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void refresh() {
        // Called from showRedPot after a download finishes. The list is reloaded only when the
        // download tab is visible, and the other tabs reload when they are next selected.
        if (currBomIndex == BomIndex_MyLoad) {
            ((MyLoadFragment) fragment).refresh();
        }
    }

    private void exitAppDialog() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("温馨提示");
        ab.setMessage("您确定要离开娃娃路吗？");
        // Not cancelable, so only the two buttons close the dialog.
        ab.setCancelable(false);
        ab.setPositiveButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The database is closed before the process is killed. killProcess ends the
                // process at once, with no onPause or onDestroy to clean up afterwards.
                LoadCourseDB db = LoadCourseDB.getInstance(getApplicationContext());
                db.closeAll();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        ab.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ab.create().show();
    }

    /**
     * 显示红点
     */
    public static void showRedPot() {
        // The dot is shown only when the user is not already on the download tab. The view change
        // is posted to mhandler rather than done inline.
        if (currBomIndex != BomIndex_MyLoad) {
            mhandler.post(new Runnable() {
                @Override
                public void run() {
                    imgv_redpot.setVisibility(View.VISIBLE);
                }
            });
        }

        // 发出一条通知
        notifyLoadSuccOne(instance);
        instance.refresh();
    }

    /**
     * 隐藏红点
     */
    public void hideRedPot() {
        // Posted the same way as in showRedPot, so show and hide requests run in the order they
        // were posted.
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                imgv_redpot.setVisibility(View.GONE);
            }
        });
    }

    public void showHandDown() {
        mhandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void hideHandDown() {
        mhandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * 客户端升级
     */
    private void clientUpdate() {
        AsynRequestParam param = new AsynRequestParam(getApplicationContext());
        // The version code is sent as a fixed string; the reply decides whether to offer an
        // update.
        param.add("version_code", "228");
        MyAsyncHttpClient http = new MyAsyncHttpClient();
        http.httpPost(new AsyncHttpClientListener() {
            @Override
            public void onToastInfo(String info) {
            }

            @Override
            public void onSuccess(String jsonostr) {
                try {
                    JSONObject jsono = new JSONObject(jsonostr);

                    // Only a status of exactly "update" leads to a dialog; any other status, or
                    // none, does nothing. path is read without a null check, so a reply lacking it
                    // throws and is swallowed, and no dialog appears.
                    if (!jsono.isNull("status") && jsono.getString("status").equals("update")) {
                        final String path = jsono.getString("path");

                        String version_name = "";
                        if (!jsono.isNull("version_name")) {
                            version_name = jsono.getString("version_name");
                        }

                        String version_information = "";
                        if (!jsono.isNull("version_information")) {
                            version_information = jsono.getString("version_information");
                        }

                        // Optional fields default to "". For example, a reply with only
                        // version_name "x" builds the message "发现新版本\nx\n\n", with the blank lines
                        // left in.
                        String reson = "";
                        if (!jsono.isNull("reson")) {
                            reson = jsono.getString("reson");
                        }

                        final StringBuffer sb = new StringBuffer();
                        sb.append("发现新版本");
                        sb.append("\n");
                        sb.append(version_name).append("\n");
                        sb.append(version_information).append("\n");
                        sb.append(reson);

                        // The dialog is built and shown inside a runnable posted to mhandler, not
                        // in the HTTP callback itself.
                        mhandler.post(new Runnable() {
                            @Override
                            public void run() {
                                UpdateOrCancelDialog.Builder updatecancelDialog = new UpdateOrCancelDialog.Builder(MainActivity.this);
                                updatecancelDialog.setMessage(sb.toString());
                                updatecancelDialog.setPositiveButton("立即升级", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // path is appended to the fixed host. ACTION_VIEW hands
                                        // the URL to whichever app handles it, so the download
                                        // happens outside this activity.
                                        Uri content_url = Uri.parse("http://server.example" + path);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                                        startActivity(intent);
                                    }
                                });

                                updatecancelDialog.setCancelButton("稍后升级", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });

                                updatecancelDialog.create().show();
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(String data) {
            }
        }, "http://server.example/api/terminal_upgrade", param.params, getApplicationContext());
    }

    private void travelerLogin() {
        AsynRequestParam params = new AsynRequestParam(getApplicationContext());
        MyAsyncHttpClient http = new MyAsyncHttpClient();
        http.httpPost(new AsyncHttpClientListener() {
            @Override
            public void onToastInfo(String info) {

            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsono = new JSONObject(content);

                    // Each field is copied into userBeanCache with a default when it is null or
                    // missing. Strings default to "", flags to true, balance to "0" and
                    // account_type to "traveler". Some setters also receive the activity as
                    // context.
                    userBeanCache.setUid(jsono.isNull("uid") ? "" : jsono.getString("uid"));
                    userBeanCache.setBirthday(MainActivity.this, jsono.isNull("birthday") ? "" : jsono.getString("birthday"));
                    userBeanCache.setCity_name(jsono.isNull("city_name") ? "" : jsono.getString("city_name"));
                    userBeanCache.setIs_first(jsono.isNull("is_first") ? true : jsono.getBoolean("is_first"));
                    userBeanCache.setIs_vip(jsono.isNull("is_vip") ? true : jsono.getBoolean("is_vip"));
                    userBeanCache.setOther_kindergarten(jsono.isNull("other_kindergarten") ? "" : jsono
                            .getString("other_kindergarten"));
                    userBeanCache.setAvatar(MainActivity.this, jsono.isNull("avatar") ? "" : jsono.getString("avatar"));
                    userBeanCache.setKindergarten_name(jsono.isNull("kindergarten_name") ? "" : jsono
                            .getString("kindergarten_name"));
                    userBeanCache.setIs_student(jsono.isNull("is_student") ? true : jsono.getBoolean("is_student"));
                    userBeanCache.setCity(MainActivity.this, jsono.isNull("city") ? "" : jsono.getString("city"));
                    userBeanCache.setUser_id(MainActivity.this, jsono.isNull("id") ? "" : jsono.getString("id"));
                    userBeanCache.setBalance(MainActivity.this, jsono.isNull("balance") ? "0" : jsono.getString("balance"));
                    userBeanCache.setCustomer_number(jsono.isNull("customer_number") ? "" : jsono.getString("customer_number"));
                    userBeanCache.setMy_teacher_id(MainActivity.this, jsono.isNull("my_teacher_id") ? "" : jsono.getString("my_teacher_id"));
                    userBeanCache.setProvince_name(jsono.isNull("province_name") ? "" : jsono.getString("province_name"));
                    userBeanCache.setProvince_Id(MainActivity.this, jsono.isNull("province") ? "" : jsono.getString("province"));
                    userBeanCache.setEmail(MainActivity.this, jsono.isNull("email") ? "" : jsono.getString("email"));
                    userBeanCache.setTeacher_name(MainActivity.this, jsono.isNull("teacher_name") ? "" : jsono.getString("teacher_name"));
                    userBeanCache.setTeacher_avatar(jsono.isNull("teacher_avatar") ? "" : jsono.getString("teacher_avatar"));
                    userBeanCache.setName(MainActivity.this, jsono.isNull("name") ? "" : jsono.getString("name"));
                    userBeanCache.setScreen_name(MainActivity.this, jsono.isNull("screen_name") ? "" : jsono.getString("screen_name"));
                    userBeanCache.setKindergartenId(MainActivity.this, jsono.isNull("kindergarten") ? "" : jsono.getString("kindergarten"));
                    userBeanCache.setKindergarten_name(jsono.isNull("kindergarten_name") ? "" : jsono.getString("kindergarten_name"));
                    userBeanCache.setAccount_type(jsono.isNull("account_type") ? "traveler" : jsono.getString("account_type"));

                    // The first tab is shown only after the cache is filled, so its fragment can
                    // read the user data. The update check and the user-info query are chained
                    // here so they run after login.
                    setSelBomBtn();

                    // A JSONException from any field, such as a flag sent as text, ends the block
                    // early. Later fields, the tab display and both follow-up requests are then
                    // skipped.
                    clientUpdate(); // 客户端升级
                    queryUserInfo(); // 查询用户信息

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(String data) {
                // On failure the first tab is still shown, so the screen is not left empty. No
                // update check or user-info query is made in this case.
                setSelBomBtn();
            }
        }, "http://server.example/api/traveler_login", params.params, getApplicationContext());
    }

    // 查询用户信息
    private void queryUserInfo() {
        AsynRequestParam params = new AsynRequestParam(this);
        MyAsyncHttpClient http = new MyAsyncHttpClient();
        http.httpPost(new AsyncHttpClientListener() {
            @Override
            public void onSuccess(String jsono) {
                try {
                    JSONObject jsonObject = new JSONObject(jsono);
                    // Unlike the login fields, freeze_flag has no null check. getInt throws when
                    // it is absent or not numeric, and that case is swallowed with the stored
                    // value left unchanged.
                    userBeanCache.setFreeze_flag(MainActivity.this, jsonObject.getInt("freeze_flag"));
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(String data) {
                // Unlike the login and update requests, this one shows failures and info messages
                // to the user as short toasts.
                BaseActivity.ToastInfoShort(data);
            }

            @Override
            public void onToastInfo(String info) {
                BaseActivity.ToastInfoShort(info);
            }
        }, "http://server.example/api/query_userInfo", params.params, this);
    }
}
