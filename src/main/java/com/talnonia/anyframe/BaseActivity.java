package com.talnonia.anyframe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetec.wawalooo.android.phone.R;

/**
 * Base of the course app's screens: the shared user cache, a UI-thread handler, toasts that any
 * thread may call, the loading dialog and the keyboard.
 */
public abstract class BaseActivity extends Activity {

    /** 当前用户（游客登录后填写） */
    public static UserBeanCache userBeanCache = new UserBeanCache();
    /** UI线程的Handler */
    public static Handler mhandler = new Handler(Looper.getMainLooper());
    private static Context appContext;

    /** 友盟统计的页面名 */
    protected String mPageName;
    /** 第一次获得焦点之前为true */
    protected boolean isFirstIn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        mhandler = new Handler(Looper.getMainLooper());
        ActivityStaticValue.init(appContext);
    }

    protected abstract void initView();

    public static void ToastInfoShort(String info) {
        showToast(info, Toast.LENGTH_SHORT);
    }

    public static void ToastInfoLong(String info) {
        showToast(info, Toast.LENGTH_LONG);
    }

    private static void showToast(final String info, final int duration) {
        if (appContext == null) {
            return;
        }
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, info, duration).show();
            }
        });
    }

    /**
     * 加载中对话框（未show）
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView img = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        img.startAnimation(animation);
        tipTextView.setText(msg);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return loadingDialog;
    }

    /**
     * 隐藏软键盘
     */
    public void hiddenKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
