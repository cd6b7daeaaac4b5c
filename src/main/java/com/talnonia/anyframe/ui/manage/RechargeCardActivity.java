/*
 * Lets the user redeem a numeric card code in two server steps. requestReceive posts the code for
 * verification, and on the success code the returned bean counts go to Terminal_Recharge.
 * Terminal_Recharge posts a recharge carrying a DES-encrypted summary of the user, the order
 * number and the beans. getOutTradeNo supplies the order number between the two steps, and a
 * successful recharge updates the cached balance and closes the screen. mPageName, set in
 * onCreate, is shared with the analytics calls in onResume and onPause.
 */
package com.talnonia.anyframe.ui.manage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnonia.anyframe.BaseActivity;
import com.talnonia.anyframe.http.AsynRequestParam;
import com.talnonia.anyframe.http.AsyncHttpClientListener;
import com.talnonia.anyframe.http.MyAsyncHttpClient;
import com.talnonia.anyframe.util.DesUtils;
import com.talnonia.anyframe.util.StringUtil;
import com.umeng.analytics.MobclickAgent;
import com.ixvetec.wawalooo.android.phone.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeCardActivity extends BaseActivity implements View.OnClickListener{
	private TextView txtv_back;
	private EditText edit_receiveCode;
	private Button btn_receive;

	/**
	 * 
	 * 虚拟卡兑换交易请求的参数验证模板类
	 *
	 */
	class CardVerifyBean{
		public String resCode;
		public String card_no;
		/**
		 * Bean counts fall back to 0 and text fields to an empty string when the verify response
		 * has them null.
		 */
		public int red_bean;
		public int green_bean;
		/**
		 * state and exp_date are filled in, but only card_no and the two bean counts are sent on
		 * by Terminal_Recharge.
		 */
		public int state;
		public String exp_date;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the layout is built so that the page tracking in onResume and onPause has a
		// name to use.
		mPageName = RechargeCardActivity.class.getSimpleName();
		setContentView(R.layout.activity_rechargecard);
		initView();
	}

	@Override
	protected void initView() {
		txtv_back = (TextView) findViewById(R.id.txtv_back);
		txtv_back.setOnClickListener(this);
		edit_receiveCode = (EditText) findViewById(R.id.edit_receiveCode);
		// Limits typed characters to those in the only_can_input string resource and reports the
		// password text variation as the input type.
		edit_receiveCode.setKeyListener(new DigitsKeyListener(){
			@Override
			public int getInputType() {
				return InputType.TYPE_TEXT_VARIATION_PASSWORD;
			}

			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars = getStringData(R.string.only_can_input)
						.toCharArray();
				return numberChars;
			}
		});
		
		btn_receive = (Button) findViewById(R.id.btn_receive);
		btn_receive.setOnClickListener(this);
	}
	/**
	 * 获取字符串数据(在values 文件夹中的strings.xml)
	 */
	public String getStringData(int strid){
		return getResources().getString(strid);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause must stay paired on the same mPageName for the
		// page to be counted.
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.txtv_back:
			finish();
			// finish() only schedules the close, so the keyboard can still be hidden from this
			// activity afterwards.
			hiddenKeyboard();
			break;
		case R.id.btn_receive:
			requestReceive();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 *  兑换
	 */
	private void requestReceive() {
		// Both a null Editable and a blank string show the same prompt and send no request.
		if(edit_receiveCode.getText() == null){
			ToastInfoShort("请您输入娃娃路兑换码"); 
		}else{
			String receiveCode = edit_receiveCode.getText().toString();
			if(StringUtil.isBlank(receiveCode)){
				ToastInfoShort("请您输入娃娃路兑换码");
			}else{
				AsynRequestParam requestParam = new AsynRequestParam(this);
				requestParam.add("card_no", receiveCode);
				MyAsyncHttpClient httpClient = new MyAsyncHttpClient();
				httpClient.httpPost(new AsyncHttpClientListener() {
					@Override
					public void onToastInfo(String toastInfo) {
						ToastInfoShort(toastInfo);
					}
					@Override
					public void onSuccess(String jsonostr) {
						try {
							// A missing resCode throws JSONException, which the catch below
							// absorbs with no toast shown.
							JSONObject jsono = new JSONObject(jsonostr);
							String resCode = jsono.getString("resCode");
							// Only WWL0000 leads on to the recharge step, with a fresh order
							// number from getOutTradeNo.
							if(resCode.equals("WWL0000")){
								CardVerifyBean cardVerifyBean = new CardVerifyBean();
								cardVerifyBean.card_no = jsono.isNull("card_no")? "" : jsono.getString("card_no");
								cardVerifyBean.resCode = resCode;
								cardVerifyBean.exp_date = jsono.isNull("exp_date")? "" : jsono.getString("exp_date");
								cardVerifyBean.red_bean = jsono.isNull("redBean")? 0 : jsono.getInt("redBean");
								cardVerifyBean.green_bean = jsono.isNull("greenBean")? 0 : jsono.getInt("greenBean");
								cardVerifyBean.state = jsono.isNull("state")? 0 : jsono.getInt("state");
								
								String outTradeNo = getOutTradeNo(); // 时间戳加随机数作为订单号
								Terminal_Recharge(outTradeNo, cardVerifyBean);
								
								String message= "";
								if(jsono.isNull("resMsg")){
									message = "";
								}else{
									message = jsono.getString("resMsg");
								}
							}else{
								// Each known error code prefers the server's resMsg and falls back
								// to a fixed local text; any other code shows a generic
								// unknown-error toast.
								String message = "";
								if(resCode.equals("WWL0001")){
									if(jsono.isNull("resMsg")){
										message = "兑换码输入有误，请确认后再试";
									}else{
										message = jsono.getString("resMsg");
									}
									ToastInfoShort(message);
								}else if(resCode.equals("WWL0002")){
									if(jsono.isNull("resMsg")){
										message = "兑换码已经被使用，请更换其他兑换码";
									}else{
										message = jsono.getString("resMsg");
									}
									ToastInfoShort(message);
								}else if(resCode.equals("WWL0003")){
									if(jsono.isNull("resMsg")){
										message = "兑换码已经失效，请更换其他兑换码";
									}else{
										message = jsono.getString("resMsg");
									}
									ToastInfoShort(message);
								}else if(resCode.equals("WWL0004")){
									if(jsono.isNull("resMsg")){
										message = "兑换码已经过期，请更换其他兑换码";
									}else{
										message = jsono.getString("resMsg");
									}
									ToastInfoShort(message);
								}else if(resCode.equals("WWL9999")){
									if(jsono.isNull("resMsg")){
										message = "系统故障";
									}else{
										message = jsono.getString("resMsg");
									}
									ToastInfoShort(message);
								}else{
									ToastInfoShort("未知错误");
								}
							}
						} catch (JSONException e) {
						}
					}
					@Override
					public void onFailure(String msg) {
						ToastInfoShort(msg);
					}
				}, "http://admin.app-host.example/api/card_verify", requestParam.params, this);
			}
		}
	}
	
	@SuppressLint("DefaultLocale")
	private void Terminal_Recharge(final String order_number,final CardVerifyBean cardVerifyBean){
		DesUtils des = new DesUtils("DES_KEY_PLACEHOLDER");//自定义密钥
        String params = "user_id:"+userBeanCache.getUid()+";order_number:"+order_number+";red_bean:"+cardVerifyBean.red_bean+";green_bean:"+cardVerifyBean.green_bean;
        String stringLine= des.encrypt(params);
		String des_encode_result = stringLine.toUpperCase();
		AsynRequestParam requestParam = new AsynRequestParam(this);
		requestParam.add("order_number",order_number); //订单号
		requestParam.add("red_bean",String.valueOf(cardVerifyBean.red_bean)); // 红豆
		requestParam.add("green_bean",String.valueOf(cardVerifyBean.green_bean));//绿豆
		requestParam.add("card_no",cardVerifyBean.card_no);
		requestParam.add("des",des_encode_result); // des 加密后数据
		requestParam.add("pay_brh_id", "888880000488888");// 免兑换渠道号
		
		MyAsyncHttpClient httpClient = new MyAsyncHttpClient();
		httpClient.httpPost(new AsyncHttpClientListener() {
			@Override
			public void onToastInfo(String toastInfo) {
				// Both onToastInfo and onFailure call Terminal_Recharge again with the same order
				// number and bean counts, so a resend reuses the order number rather than
				// generating a new one.
				Terminal_Recharge(order_number, cardVerifyBean);
			}
			@Override
			public void onSuccess(String jsonoStr) {
				try {
					JSONObject jsono = new JSONObject(jsonoStr);
					if(jsono.getString("status").equals("success")){
						userBeanCache.setBalance(RechargeCardActivity.this, jsono.getString("balance")); // 更新缓存中的用户余额
						ToastInfoLong("兑换成功！");
						finish();
						hiddenKeyboard();
					}else{
						ToastInfoShort("兑换失败！");
					}
				} catch (JSONException e) {
				}
			}
			
			@Override
			public void onFailure(String msg) {
				Terminal_Recharge(order_number, cardVerifyBean);
			}
		}, "http://admin.app-host.example/api/recharge_amount", requestParam.params, this);
	}
	
	/**
	 * 虚拟卡兑换交易：生成订单号
	 */
	public String getOutTradeNo() {
		// The order number is the 10-digit MMddHHmmss time in the default locale followed by a
		// random int, cut to 15 characters. With nextInt 123456789, only its first 5 digits
		// remain. A negative int puts a minus sign at position 11, and two calls in the same
		// second differ only in those random digits.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, Math.min(15, key.length()));
		return key;
	}
}
