/*
 * Shows recharge packages and runs a recharge through message round trips on the fragment's
 * handler. onCreate asks RPayContent for the package list with the data flag, and PAY_LIST fills
 * the list. A package click (PAY_CLICK) fills rpBean and opens a confirm dialog. PAY_CONFIRM
 * resubmits rpBean with the pay flag, and PAY_BACK reports the outcome and forwards the new
 * balance. rpBean is the one request object used by both calls, so its flag and order fields must
 * be set before each RPayContent is created.
 */
package com.ixvetec.wawalooo.android.phone.manage;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.bean.User;
import com.ixvetec.wawalooo.android.phone.common.BaseFragment;
import com.ixvetec.wawalooo.android.phone.common.PromptLoadingUtil;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.manage.adapter.PayListAdapter;
import com.ixvetec.wawalooo.android.phone.manage.bean.PayBean;
import com.ixvetec.wawalooo.android.phone.manage.bean.RPayFragmentBean;
import com.ixvetec.wawalooo.android.phone.manage.content.RPayContent;
import com.ixvetec.wawalooo.android.phone.tool.DialogHelper;
import com.ixvetec.wawalooo.android.phone.tool.Tool;

import java.util.ArrayList;

/**
 * @category 资源管理下金币充值的显示类：充值套餐列表，选中后确认并提交充值
 */
public class RPayFragment extends BaseFragment {
	/**
	 * These flag values tell RPayContent which request to make; rpBean carries whichever was set
	 * last.
	 */
	private final String FLAG_DATA = "data";
	private final String FLAG_PAY = "pay";
	/** 套餐按钮点击 (PayListAdapter) */
	private final int PAY_CLICK = 1000;
	/** 套餐列表返回 (RPayContent) */
	private final int PAY_LIST = 1001;
	/** 充值返回 (RPayContent) */
	private final int PAY_BACK = 1002;
	/** 确认充值 */
	private final int PAY_CONFIRM = 1003;
	private ListView lv_pay;
	private PayListAdapter pAdapter;
	private DialogHelper dialogHelper;
	private RPayFragmentBean rpBean;

	public RPayFragment() {
		super();
	}

	public RPayFragment(RPayFragmentBean rpBean) {
		super(rpBean);
		this.rpBean = rpBean;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogHelper = DialogHelper.getInstanll();
		// The flag is set before RPayContent is built because RPayContent reads it from rpBean.
		rpBean.setFlag(FLAG_DATA);
		new RPayContent(handler, rpBean);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.manager_rpay, container, false);
		mRelativeLoading = (LinearLayout) view.findViewById(R.id.ll_popup);
		lv_pay = (ListView) view.findViewById(R.id.lv_pay);
		// Loading stays visible until the list reply hides it, whether that reply succeeded or
		// not.
		PromptLoadingUtil.showLoading(mRelativeLoading);
		return view;
	}

	@Override
	public void dealCustomMessage(Message msg) {
		// Dispatches on what. The codes above are the contract with PayListAdapter, RPayContent
		// and the confirm dialog.
		switch (msg.what) {
		case PAY_LIST:
			showPayList(msg);
			break;
		case PAY_CLICK:
			confirmPay(msg.arg2);
			break;
		case PAY_CONFIRM:
			continue_pay();
			break;
		case PAY_BACK:
			dealPayBack(msg);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private void showPayList(Message msg) {
		PromptLoadingUtil.hideLoading(mRelativeLoading);
		if (msg.arg2 == 1) {
			// arg2 of 1 means success, with the package list in obj. The adapter gets this handler
			// so it can post PAY_CLICK with the row in arg2.
			pAdapter = new PayListAdapter(getActivity(), (ArrayList<PayBean>) msg.obj, handler, 0);
			lv_pay.setAdapter(pAdapter);
		} else {
			Tool.showMessage(getActivity(), "获取充值套餐失败！");
		}
	}

	/**
	 * 记下选中的套餐和新的订单号，弹出确认框
	 */
	private void confirmPay(int position) {
		// position comes from msg.arg2 and indexes the adapter's current list.
		PayBean pb = pAdapter.getLists().get(position);
		rpBean.setRecharge_id(pb.getId());
		rpBean.setRecharge_amount(pb.getRecharge_amount());
		// The order number is the current time in milliseconds, so each confirmation gets a new
		// one; two confirmations in the same millisecond would share it.
		rpBean.setOrder_number(String.valueOf(System.currentTimeMillis()));
		Message msg1 = Message.obtain();
		msg1.what = PAY_CONFIRM;
		// msg1 is the confirm action. For an amount of 30 its text reads 确认充值30元.
		msg1.obj = "确认充值" + pb.getRecharge_amount() + "元";
		Message msg2 = Message.obtain();
		// msg2 keeps what at 0, which matches no case in dealCustomMessage, so it triggers no step
		// here.
		msg2.obj = "";
		dialogHelper.initRPayPrompt(getActivity(), handler, msg1, msg2, pb.getDescription());
		// 确认框不能用返回键关闭，按钮可以再次点击
		pAdapter.setCliked(false);
	}

	/**
	 * 提交选中的套餐
	 */
	public void continue_pay() {
		rpBean.setFlag(FLAG_PAY);
		// The progress dialog stays up until dealPayBack dismisses it.
		dialogHelper.initPrompt(getActivity(), "充值中，请稍后...");
		new RPayContent(handler, rpBean);
	}

	/**
	 * 充值成功时把新余额交给MainActivity显示
	 */
	private void dealPayBack(Message msg) {
		dialogHelper.dismissDialog();
		User user = (User) msg.obj;
		// All three conditions must hold. Any other reply shows failure, including one whose
		// status is not "success".
		if (msg.arg2 == 1 && user != null && "success".equals(user.getStatus())) {
			Message message = Message.obtain();
			message.arg1 = MainActivity.REPLACE_ACOUNT;
			// The balance goes to the handler held in rpBean as a one-element String array, with
			// arg1 set to REPLACE_ACOUNT.
			message.obj = new String[] { user.getBalance() };
			rpBean.getHandler().sendMessage(message);
			Tool.showMessage(getActivity(), "充值成功！");
		} else {
			Tool.showMessage(getActivity(), "充值失败！");
		}
	}

	@Override
	public void clear() {
		// Before the list arrives pAdapter is null and nothing happens. Otherwise the adapter's
		// own list is emptied in place and redrawn.
		if (pAdapter != null) {
			pAdapter.getLists().clear();
			pAdapter.notifyDataSetChanged();
		}
	}
}
