/*
 * Drives the two recharge calls behind one screen: loading the list of recharge options and
 * submitting a payment, chosen by the flag in fBean. The constructor runs start once. Flag "data"
 * builds the list request, and any other flag builds the payment request. Results reach the
 * Handler with what 1001 for the list and 1002 for payment. arg2 is 1 when a parsed result is in
 * obj and 0 on error. Each callback reads the flag again, so it must stay the same while a request
 * runs. A flag other than "data" or "pay" still sends a payment request, but no callback reports
 * its result.
 */
package com.ixvetec.wawalooo.android.phone.manage.content;

import android.os.Handler;
import android.os.Message;

import com.ixvetec.wawalooo.android.phone.bean.User;
import com.ixvetec.wawalooo.android.phone.common.DecryptuonTool;
import com.ixvetec.wawalooo.android.phone.manage.bean.PayBean;
import com.ixvetec.wawalooo.android.phone.manage.bean.RPayFragmentBean;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpListener;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RPayContent implements HttpListener{
	private HttpAgent httpAgent;
	private Handler handler;
	/**
	 * Fixed value sent as pay_brh_id with every payment request.
	 */
	private static final String PAY_TYPE = "888880000188888";
	private RPayFragmentBean fBean;

	/**
	 * Compared against fBean.getFlag() with the constant on the left, so a null flag does not
	 * throw and falls to the payment branch.
	 */
	private final String FLAG_DATA="data";
	private final String FLAG_PAY="pay";
	public RPayContent(Handler handler,RPayFragmentBean fBean){
		this.handler = handler;
		this.fBean = fBean;
		start();
	}
	private void start(){
		if(FLAG_DATA.equals(fBean.getFlag())){
			httpAgent = getRechangeDateAgent();
			httpAgent.start();
		}
		else{
			httpAgent = getPayAgent();
			httpAgent.start();
		}
		
	}
	@Override
	public void onHttpStart(int state) {
		
	}

	@Override
	public void onHttpComplete(int state) {
		
	}

	@Override
	public void onHttpError(int state, String msg) {
		// Error messages carry no text, only the request kind in what and arg2 0.
		if(FLAG_DATA.equals(fBean.getFlag())){
			Message msgg = Message.obtain();
			msgg.what=1001;
			msgg.arg2=0;
			handler.sendMessage(msgg);
		}
		else if(FLAG_PAY.equals(fBean.getFlag())){
			Message msgg = Message.obtain();
			msgg.what=1002;
			msgg.arg2=0;
			handler.sendMessage(msgg);
		}
	}

	@Override
	public void onHttpCancel(int state) {
		
	}

	@Override
	public void parser(InputStream is, int state) throws IOException {
		if(FLAG_DATA.equals(fBean.getFlag())){
			// The parsed list is not kept in a field; the handler only gets it through obj.
			ArrayList<PayBean> al = ParserManager.paserRechargerList(is);
			Message msg = Message.obtain();
			msg.what=1001;
			msg.arg2=1;
			msg.obj = al;
			handler.sendMessage(msg);
		}
		else if(FLAG_PAY.equals(fBean.getFlag())){
			// The payment reply is parsed into a User, which the handler receives in obj.
			User user = ParserManager.parserPayBean(is);
			Message msg = Message.obtain();
			msg.what=1002;
			msg.arg2=1;
			msg.obj = user;
			handler.sendMessage(msg);
		}
	}

	
	/**
	 * The list request sends only the identity fields shared by every request in this package.
	 */
	public HttpAgent getRechangeDateAgent() {

		Map<String, String> headPs = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id",fBean.getUid());
		params.put("imei", fBean.getImei());
		params.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
		params.put("account_type", fBean.getAccountType());
		HttpAgent agent = RequestAgent.getInstall().getHttpAgent(params, "http://admin.kidsapp.example/api/get_recharge_list",this);
		return agent;
	}
	public HttpAgent getPayAgent(){
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("user_id",fBean.getUid());
		postParams.put("imei", fBean.getImei());
		postParams.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
		postParams.put("account_type", fBean.getAccountType());
		// The identity fields go in plain form, next to the encrypted order details in des.
		postParams.put("pay_brh_id",PAY_TYPE);
		// order details are sent encrypted as "key:value;key:value;..."
		StringBuffer sb = new StringBuffer();
		// For example, order number "A1", id "3" and amount "10" give
		// "order_number:A1;id:3;recharge_amount:10" before encryption. There is no separator after
		// the last pair.
		sb.append("order_number").append(":").append(fBean.getOrder_number()).append(";")
		.append("id").append(":").append(fBean.getRecharge_id()).append(";")
		.append("recharge_amount").append(":").append(fBean.getRecharge_amount());
		postParams.put("des",DecryptuonTool.stringEncryption(sb.toString()));
		HttpAgent agent = RequestAgent.getInstall().getHttpAgent(postParams,
				Constant.PAY_API, this);
		return agent;
	}
}
