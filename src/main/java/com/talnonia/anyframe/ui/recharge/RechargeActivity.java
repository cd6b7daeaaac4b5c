/*
 * Shows a list of recharge packages fetched from the server, lets the user pick one and a payment
 * method, pays through MyAliPayUtil, then reports the paid order to the server to update the
 * cached balance. onCreate builds the views before getRechargeList, whose callback fills
 * layoutRechargeKind and stores the chosen package as the tag of btn_buy. That tag is the shared
 * selection: row clicks overwrite it and the buy path reads it. After a successful payment,
 * Terminal_Recharge posts the order and writes the returned balance into userBeanCache.
 */
package com.talnonia.anyframe.ui.recharge;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnonia.alipay.MyAliPayUtil;
import com.talnonia.anyframe.BaseActivity;
import com.talnonia.anyframe.http.AsynRequestParam;
import com.talnonia.anyframe.http.AsyncHttpClientListener;
import com.talnonia.anyframe.http.MyAsyncHttpClient;
import com.talnonia.anyframe.util.DesUtils;
import com.umeng.analytics.MobclickAgent;
import com.ixvetec.wawalooo.android.phone.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 */
@SuppressLint({ "InflateParams", "DefaultLocale" })
public class RechargeActivity extends BaseActivity implements View.OnClickListener {
	private static final int PayType_AliPay = 0;// 支付宝支付
	private static final int PayType_WeixinPay = 1;// 微信支付
	private RelativeLayout layout_alipay, layout_weixinpay;
	private ImageView imgv_alipay, imgv_weixinpay;
	private LinearLayout layoutRechargeKind, layout_rechargeInfo;
	private Button btn_buy;
	private TextView txtv_cancel;
	private TextView txtv_nextstep;
	// Set once in onCreate and read only by rechage to pick the payment branch; no click handler
	// changes it.
	private int selPayType;// 支付方式
	// Whether Alipay is ticked; flipped by the Alipay row or icon and checked before any payment
	// starts.
	private boolean isSelAlipay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = "RechargeActivity";
		setContentView(R.layout.activity_recharge);
		// Alipay is the default, and the flag must be set before initView, which reads it to draw
		// the first check icon.
		selPayType = PayType_AliPay;
		isSelAlipay = true;
		initView();
		// Called after initView because its callback adds rows to layoutRechargeKind and tags
		// btn_buy.
		getRechargeList();
	}

	@Override
	protected void initView() {
		txtv_cancel = (TextView) findViewById(R.id.txtv_cancel);
		txtv_cancel.setOnClickListener(this);
		txtv_nextstep = (TextView) findViewById(R.id.txtv_nextstep);
		txtv_nextstep.setOnClickListener(this);
		layout_alipay = (RelativeLayout) findViewById(R.id.layout_alipay);
		layout_alipay.setOnClickListener(this);
		imgv_alipay = (ImageView) findViewById(R.id.imgv_alipay);
		imgv_alipay.setOnClickListener(this);
		layout_weixinpay = (RelativeLayout) findViewById(R.id.layout_weixinpay);
		layout_weixinpay.setOnClickListener(this);
		// The WeChat icon gets no listener; only its row is clickable.
		imgv_weixinpay = (ImageView) findViewById(R.id.imgv_weixinpay);
		layout_rechargeInfo = (LinearLayout) findViewById(R.id.layout_rechargeInfo);
		if (isSelAlipay) {
			imgv_alipay.setImageResource(R.drawable.icon_check_sel);
		} else {
			imgv_alipay.setImageResource(R.drawable.icon_check_nosel);
		}

		layoutRechargeKind = (LinearLayout) findViewById(R.id.layoutRechargeKind);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtv_cancel:
			finish();
			hiddenKeyboard();
			break;
		case R.id.layout_alipay:
		case R.id.imgv_alipay:// 直接点击图标
			// Each tap flips the state; when off, btn_buy is greyed and made unclickable, so only
			// txtv_nextstep can still reach the payment case.
			isSelAlipay = !isSelAlipay;
			if (isSelAlipay) {
				imgv_alipay.setImageResource(R.drawable.icon_check_sel);
				btn_buy.setBackgroundResource(R.drawable.btn_pricedou_on);
				btn_buy.setClickable(true);
			} else {
				imgv_alipay.setImageResource(R.drawable.icon_check_nosel);
				btn_buy.setBackgroundResource(R.drawable.btn_pricedou_off);
				btn_buy.setClickable(false);
			}
			break;
		case R.id.layout_weixinpay:
			// Only swaps the two check icons; isSelAlipay and selPayType keep their values.
			imgv_alipay.setImageResource(R.drawable.icon_check_nosel);
			imgv_weixinpay.setImageResource(R.drawable.icon_check_sel);
			break;
		case R.id.txtv_nextstep:
		case R.id.btn_buy:
			// The tag holds the package last chosen, with the first row as the default set in
			// getRechargeList.
			final RechargeKindBean bean = (RechargeKindBean) btn_buy.getTag();
			// txtv_nextstep is never disabled, so this flag check is what stops a payment while
			// Alipay is unticked.
			if (!isSelAlipay) {
				ToastInfoShort("\u8bf7\u60a8\u81f3\u5c11\u9009\u4e2d\u4e00\u79cd\u652f\u4ed8\u65b9\u5f0f\uff01");
				break;
			}
			rechage(bean);
			break;
		// Any other id is taken to be a package row added in getRechargeList, whose tag is its
		// RechargeKindBean.
		default: // 充值项点击事件
			// With three rows and a tap on the third, all three radios are cleared, the third is
			// ticked and its bean becomes the tag of btn_buy.
			int n = layoutRechargeKind.getChildCount();
			for (int i = 0; i < n; i++) {
				((ImageView) layoutRechargeKind.getChildAt(i).findViewById(
						R.id.imgvRadio))
						.setImageResource(R.drawable.icon_check_nosel);
			}
			((ImageView) v.findViewById(R.id.imgvRadio))
					.setImageResource(R.drawable.icon_check_sel);
			RechargeKindBean tagbean = (RechargeKindBean) v.getTag();
			btn_buy.setTag(tagbean);
			break;
		}
	}

	// 提交支付请求
	private void rechage(final RechargeKindBean bean) {
		// Shows the in-progress panel; every Alipay callback hides it again.
		layout_rechargeInfo.setVisibility(View.VISIBLE);
		switch (selPayType) {
		case PayType_AliPay:
			// The amount is passed as text, so a the_amount_paid of 30 becomes "30".
			MyAliPayUtil alipay = new MyAliPayUtil(this, "\u793a\u4f8b\u5957\u9910\u8d2d\u4e70",
					bean.description, String.valueOf(bean.the_amount_paid));
			alipay.pay(new MyAliPayUtil.MyAliPayListener() {
				@Override
				public void chargeSucc(String succ, String orderNo) {
					// Only a successful charge is reported to the server, using the order number
					// the payment returned.
					Terminal_Recharge(orderNo, bean);
					layout_rechargeInfo.setVisibility(View.GONE);
				}

				@Override
				public void chargeFail(String fail) {
					ToastInfoShort(fail);
					layout_rechargeInfo.setVisibility(View.GONE);
				}

				@Override
				public void chargeConfirem(String confirm) {
					ToastInfoShort(confirm);
					layout_rechargeInfo.setVisibility(View.GONE);
				}
			});
			break;
		case PayType_WeixinPay:

			break;
		}
	}

	/**
	 * 终端充值接口，返回充值成功以后的余额
	 */
	private void Terminal_Recharge(final String order_number,
			final RechargeKindBean bean) {
		final String des;
		// With uid 7, order A1, 10 red and 5 green this gives
		// user_id:7;order_number:A1;red_bean:10;green_bean:5, which is encrypted, upper-cased and
		// sent as des next to the same values in plain form.
		String desStr = "user_id:" + userBeanCache.getUid() + ";order_number:"
				+ order_number + ";red_bean:" + bean.red_bean + ";green_bean:"
				+ bean.green_bean;
		DesUtils desu = new DesUtils("s");
		des = desu.encrypt(desStr).toUpperCase();
		AsynRequestParam param = new AsynRequestParam(this);
		param.add("order_number", order_number);
		param.add("red_bean", String.valueOf(bean.red_bean));
		param.add("green_bean", String.valueOf(bean.green_bean));
		param.add("des", des);
		param.add("pay_brh_id", "888880000188888");
		MyAsyncHttpClient http = new MyAsyncHttpClient();
		http.httpPost(new AsyncHttpClientListener() {

			@Override
			public void onToastInfo(String info) {
				// Both onToastInfo and onFailure send the same order and bean again by calling
				// this method anew.
				Terminal_Recharge(order_number, bean);
			}

			@Override
			public void onSuccess(String jsonoStr) {
				layout_rechargeInfo.setVisibility(View.GONE);
				try {
					JSONObject jsono = new JSONObject(jsonoStr);
					String status = jsono.getString("status");
					// Only the status "success" updates the cached balance; any other status shows
					// the failure toast.
					if (status.equals("success")) {
						userBeanCache.setBalance(RechargeActivity.this,
								jsono.getString("balance"));
						ToastInfoShort("\u5145\u503c\u6210\u529f\uff01");
					} else {
						ToastInfoShort("\u5145\u503c\u5931\u8d25\uff01");
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(String data) {
				Terminal_Recharge(order_number, bean);
			}
		}, "http://admin.example/api/recharge_amount",
				param.params, this);
	}

	@Override
	public void onResume() {// 友盟统计
		super.onResume();
		// Page tracking uses mPageName set in onCreate; onPause ends the same page.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {// 友盟统计
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * 更新充值套餐列表
	 */
	private void getRechargeList() {
		// The loading dialog is dismissed in each of the three callbacks.
		final Dialog loadingDialog = createLoadingDialog(this, "\u52a0\u8f7d\u4e2d\u2026\u2026");
		AsynRequestParam params = new AsynRequestParam(this);
		MyAsyncHttpClient http = new MyAsyncHttpClient();
		http.httpPost(new AsyncHttpClientListener() {
			@Override
			public void onSuccess(String jsono) {
				loadingDialog.dismiss();
				try {
					// Rows are appended in array order, so an empty array adds no rows and leaves
					// btn_buy without a tag.
					JSONArray jsona = new JSONArray(jsono);
					int n = jsona.length();
					for (int i = 0; i < n; i++) {
						JSONObject jsoni = jsona.getJSONObject(i);
						View itemRecharg = LayoutInflater.from(
								RechargeActivity.this).inflate(
								R.layout.item_rechargekind, null);
						RechargeKindBean bean = new RechargeKindBean();
						// The JSON keys match the bean's field names; a missing key throws
						// JSONException and stops adding rows from that index on.
						bean.id = jsoni.getInt("id");
						bean.icon = jsoni.getString("icon");
						bean.red_bean = jsoni.getInt("red_bean");
						bean.green_bean = jsoni.getInt("green_bean");
						bean.the_amount_paid = jsoni.getInt("the_amount_paid");
						bean.description = jsoni.getString("description");
						((TextView) itemRecharg.findViewById(R.id.price))
								.setText("\u00a5" + bean.the_amount_paid);
						((TextView) itemRecharg
								.findViewById(R.id.txtvRechargekindInfo))
								.setText(bean.description);
						// The tag carries the bean to the default case of onClick; the activity is
						// the listener for every row.
						itemRecharg.setTag(bean);
						itemRecharg.setOnClickListener(RechargeActivity.this);
						// The first row starts ticked and becomes the default purchase.
						if (i == 0) {
							((ImageView) itemRecharg
									.findViewById(R.id.imgvRadio))
									.setImageResource(R.drawable.icon_check_sel);
							btn_buy.setTag(bean);
						} else {
							((ImageView) itemRecharg
									.findViewById(R.id.imgvRadio))
									.setImageResource(R.drawable.icon_check_nosel);
						}
						layoutRechargeKind.addView(itemRecharg);
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(String data) {
				loadingDialog.dismiss();
				BaseActivity.ToastInfoShort(data);
			}

			@Override
			public void onToastInfo(String info) {
				loadingDialog.dismiss();
				BaseActivity.ToastInfoShort(info);
			}
		}, "http://admin.example/api/recharge_list",
				params.params, this);
	}

	/**
	 * 充值套餐信息
	 */
	public class RechargeKindBean {
		/**
		 * Filled from one element of the package list; red_bean and green_bean go to the recharge
		 * report and the_amount_paid to the payment.
		 */
		public int id;
		public String icon;
		public int red_bean;// 红豆
		public int green_bean;// 绿豆
		public int the_amount_paid;// 支付金额
		public String description;
	}
}
