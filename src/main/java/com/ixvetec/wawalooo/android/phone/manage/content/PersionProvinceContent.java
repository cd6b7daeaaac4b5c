/*
 * Fetches the child locations of one parent id from the server and reports the outcome to a UI
 * Handler. The constructor and restart both go through start, which picks the endpoint from type,
 * builds the request with getProviceAgent and starts it. The HttpAgent then calls back parser on
 * success or onHttpError on failure. Both outcomes post a message with arg1 2, and arg2 tells them
 * apart: 1 for success, 2 for error.
 */
package com.ixvetec.wawalooo.android.phone.manage.content;

import android.os.Handler;
import android.os.Message;

import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.manage.bean.LocalBean;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpListener;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class PersionProvinceContent implements HttpListener {
	/**
	 * Only the exact string "2" selects the nursery request; any other value, null included,
	 * selects the province request. The same value is also handed to the parser.
	 */
	private String type;
	public List<LocalBean> datas;
	private HttpAgent httpAgent;
	private Handler handler;
	/**
	 * Parent id sent as city_id or pro_id, depending on type.
	 */
	private String id;

	public PersionProvinceContent(Handler handler, String type, String id,FragmentBean fBean) {
		this.handler = handler;
		this.type = type;
		this.id = id;

		start(fBean);
	}
	private void start(FragmentBean fBean){
		String url = null;
		// type "2" requests the nurseries of a city, otherwise the cities of a province
		if ("2".equals(type)) {
			 url = "http://admin.kidsapp.example/api/get_nurseries";
		} else {
			 url = "http://admin.kidsapp.example/api/get_pc";
		}
		httpAgent = getProviceAgent(url, fBean);
		httpAgent.start();
	}
	/**
	 * The new id is stored before start because getProviceAgent reads the field, not a parameter.
	 */
	public void restart(String id,FragmentBean fBean) {
		this.id = id;
		start(fBean);
	}
	@Override
	public void onHttpStart(int state) {

	}

	@Override
	public void onHttpComplete(int state) {

	}

	@Override
	public void onHttpError(int state, String msg) {
		Message message = Message.obtain();
		message.arg1 = 2;
		message.arg2 = 2;
		// The agent's error text is passed on in obj for the handler to show.
		message.obj = msg;
		handler.sendMessage(message);
	}

	@Override
	public void onHttpCancel(int state) {

	}

	@Override
	public void parser(InputStream is, int state) throws IOException {
		// datas is assigned before the message is sent, so a handler calling getDatas on receipt
		// sees the new list.
		datas = ParserManager.paserLocalBean(is, type);
		Message msg = Message.obtain();
		msg.arg1 = 2;
		msg.arg2 = 1;
		handler.sendMessage(msg);
	}

	public void cancle() {
		if (httpAgent != null) {
			httpAgent.setCancel(true);
		}
	}
	
	public List<LocalBean> getDatas() {
		return datas;
	}

	public String getId() {
		return id;
	}
	/**
	 * Builds the POST body with the same type rule as start, so endpoint and key always match. For
	 * example, type "2" and id "15" send city_id=15, while type "1" sends pro_id=15. This object
	 * is registered as the listener.
	 */
	public HttpAgent getProviceAgent(String url, FragmentBean fBean) {

		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("user_id", fBean.getUid());
		postParams.put("imei", fBean.getImei());
		if ("2".equals(type)) {
			postParams.put("city_id", id);
		} else {
			postParams.put("pro_id", id);
		}
		postParams.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
		postParams.put("account_type", fBean.getAccountType());
		HttpAgent httpAgent = RequestAgent.getInstall().getHttpAgent(
				postParams, url, this);
		return httpAgent;
		
	}
}
