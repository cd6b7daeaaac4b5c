/*
 * Base fragment whose MyHandler turns Message.arg1 codes into calls on the fragment. Code 2 hides
 * the loading view through loadData, 6 opens the app-detail screen, 9 and 15 call overridable
 * hooks, and 3 is ignored. Any other code goes to the subclass's dealCustomMessage. The handler
 * and fBean are set only by the FragmentBean constructor, so with the no-argument constructor both
 * stay null. Stop and destroy also hide the loading view.
 */
package com.ixvetec.wawalooo.android.phone.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixvetec.wawalooo.android.phone.appdetail.ApplicationDetailFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 
 * 类作用描述 fragment 基类
 * 
 */
public abstract class BaseFragment extends Fragment {

	public MyHandler handler;
	// 正在加载提示
	public LinearLayout mRelativeLoading;
	// 是否正在从应用详情来的
	public static boolean isAppDetail = false;
	public FragmentBean fBean;
	public boolean isAppStarting = false;
	public Boolean isScollLoaidng = false;
	public boolean isTaskLoading = false;
	/**
	 * Static, so one list is shared by every BaseFragment instance and outlives any single
	 * fragment.
	 */
	public static ArrayList<Activity> appActivity = new ArrayList<Activity>();

	public BaseFragment() {
		super();
	}

	public BaseFragment(FragmentBean fBean) {
		super();
		handler = new MyHandler(this);
		this.fBean = fBean;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public abstract void clear();

	public void loadData(Message msg) {
		PromptLoadingUtil.hideLoading(mRelativeLoading);
	}

	/**
	 * The product id comes from msg.arg2 as an int, so arg2 1234 gives "1234". msg.obj becomes the
	 * "flag" string, and a null obj gives "null". A copy of fBean carries the id, leaving this
	 * fragment's bean unchanged. The detail screen is started with request code 4.
	 */
	public void goAppDetail(Message msg) {
		if (isTaskLoading) {// 如果在请求下载数据，或者在下载，不跳转其他应用详情
			Toast.makeText(getActivity().getApplicationContext(), "正在请求下载任务,请稍后再试!", Toast.LENGTH_SHORT).show();
		} else {

			Intent intent = new Intent(getActivity().getApplicationContext(), ApplicationDetailFragmentActivity.class);
			Bundle bundler = new Bundle();
			String product_id = msg.arg2 + "";
			FragmentBean fBean_copy = fBean.copyOf();
			fBean_copy.setProductId(product_id);
			bundler.putParcelable("fBean", fBean_copy);
			bundler.putString("flag", msg.obj + "");
			intent.putExtras(bundler);
			startActivityForResult(intent, 4);
		}
	}

	@Override
	public void onStop() {
		// Resetting the flag on stop means that when the fragment comes back, the detail screen is
		// no longer blocked by a task from before.
		isTaskLoading = false;
		PromptLoadingUtil.hideLoading(mRelativeLoading);
		super.onStop();
	}

	public void buttonClicked(Message msg) {

	}

	@Override
	public void onDestroy() {
		PromptLoadingUtil.hideLoading(mRelativeLoading);
		super.onDestroy();
	}

	public void endAnimation() {
	}

	public static class MyHandler extends Handler {
		WeakReference<BaseFragment> fragment = null;

		public MyHandler(BaseFragment fragment) {
			this.fragment = new WeakReference<BaseFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// The weak reference returns null once the fragment has been collected, and the
			// message then goes to dealEmpty, which does nothing.
			BaseFragment tempFragment = fragment.get();
			if (tempFragment == null)
				BaseFragment.dealEmpty();
			else
			// 如果拿却到这个对象
				switch (msg.arg1) {
				// 加载成功
				case 2:
					tempFragment.loadData(msg);
					break;
				case 3:
					break;
				// 跳转到应用详情页信息
				case 6:
					tempFragment.goAppDetail(msg);
					break;
				// 按钮点击
				case 9:
					tempFragment.buttonClicked(msg);
					break;
				// 动画效果结束
				case 15:
					tempFragment.endAnimation();
					break;
				default:
					tempFragment.dealCustomMessage(msg);
					break;
				}

		}
	}

	public abstract void dealCustomMessage(Message msg);

	// 客户端回收
	public static void dealEmpty() {

	}

}
