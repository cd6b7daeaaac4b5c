/*
 * Base fragment whose MyHandler maps Message.arg1 codes onto subclass hooks. Code 2 hides the
 * loading view, 6 is a button click, 8 a dialog action, 10 a returned result and 13 a friend
 * refresh. Messages with other codes, and messages arriving after the fragment is collected, are
 * dropped. The loading view is hidden when the fragment stops.
 */
package com.ixvetec.wawalooo.android.phone.common;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public abstract class BaseFragment2 extends Fragment {

	public MyHandler handler = null;
	public LinearLayout mRelativeLoading;
	public boolean isTaskLoading = false; //判断是否有任务下载判断，如果有任务下载，提示不能下载
	public ProgressBar progress;

	public Handler mainHandler;
	public TextView txt_loading;
	public String is_fee; // 该页面的渣宝类型
	public Boolean isScollLoaidng = false;
	//当前页面的信息
	public boolean isPaserSccuess = false;
	public boolean isLoadingSuccess = true;

	public BaseFragment2() {
		super();
		// The handler is created in the no-argument constructor, so every instance has one,
		// holding the fragment only weakly.
		handler = new MyHandler(this);
	}

	public static class MyHandler extends Handler {

		WeakReference<BaseFragment2> wr = null;

		public MyHandler(BaseFragment2 bf) {
			wr = new WeakReference<BaseFragment2>(bf);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseFragment2 bf = wr.get();
			// Code 6 means a button click here, whereas in BaseFragment the same code opens the
			// app detail.
			if (bf != null)
				switch (msg.arg1) {
				// 加载成功
				case 2:
					bf.loadDate(msg);
					break;
				// 按钮点击处理
				case 6:
					bf.buttonClicked(msg);
					break;
				// 所有dialog 的处理
				case 8:
					bf.dialogClicked(msg);
					break;
				// 返回结果处理
				case 10:
					bf.dealCallback(msg);
					break;
				// 刷新新浪好友
				case 13:
					bf.buttonSinaFriend(msg);
					break;
				default:
					break;
				}
		}
	}

	/**
	 * Default success handling only hides the loading view; subclasses override it to show the
	 * loaded data.
	 */
	public void loadDate(Message msg) {
		PromptLoadingUtil.hideLoading(mRelativeLoading);
	}

	/**
	 * 按钮点击处理
	 */
	public abstract void buttonClicked(Message msg);

	@Override
	public void onStop() {
		PromptLoadingUtil.hideLoading(mRelativeLoading);
		super.onStop();
	}

	/**
	 * 所有dialog的处理
	 */
	public abstract void dialogClicked(Message msg);

	/**
	 * 刷新新浪好友
	 */
	public abstract void buttonSinaFriend(Message msg);

	/**
	 * 处理返回结果
	 */
	public abstract void dealCallback(Message msg);

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
