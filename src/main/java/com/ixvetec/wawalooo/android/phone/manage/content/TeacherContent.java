/*
 * Loads the teachers of one kindergarten and reports them to a Handler with arg1 12: arg2 1 with
 * the parsed data in obj, or arg2 2 with the error text. The constructor stores the kindergarten
 * id and starts the request. restart clears the old data, replaces the id, cancels the pending
 * agent and starts again. The parsed SparseArray is kept in datas and also sent in obj, so the
 * handler and getDatas share one instance.
 */
package com.ixvetec.wawalooo.android.phone.manage.content;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.manage.bean.Teacher;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpListener;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class TeacherContent implements HttpListener {
	private Handler handler;
	private HttpAgent httpAgent;
	private String kindergarten_id;
	/**
	 * Because the handler holds this same instance, the clear in restart also empties what the
	 * handler received earlier.
	 */
	private SparseArray<Teacher> datas;

	public TeacherContent(String kindergarten_id, int page, Handler handler,
			FragmentBean fBean) {
		this.handler = handler;
		this.kindergarten_id = kindergarten_id;
		start(kindergarten_id, page, fBean);
	}

	/**
	 * getTeacherAgent reads the kindergarten_id field, not this parameter, so the field must be
	 * set before this runs, as the constructor and restart do.
	 */
	public void start(String kindergarten_id, int page, FragmentBean fBean) {
		httpAgent = getTeacherAgent(fBean);
		httpAgent.start();
	}

	public void restart(String kindergarten_id, int page, FragmentBean fBean) {
		// Old results are cleared first, so getDatas does not return the previous kindergarten's
		// teachers while the new request runs.
		if (datas != null) {
			datas.clear();
		}
		// The field is updated before start so the new request carries the new id.
		this.kindergarten_id = kindergarten_id;
		if (httpAgent != null) {
			httpAgent.setCancel(true);
		}
		start(kindergarten_id, page, fBean);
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
		message.arg1 = 12;
		message.arg2 = 2;
		message.obj = msg;
		handler.sendMessage(message);
	}

	@Override
	public void onHttpCancel(int state) {
		
	}

	@Override
	public void parser(InputStream is, int state) throws IOException {
		// datas is replaced before the message is posted, so getDatas and obj refer to the same
		// new array.
		datas = ParserManager.parserTeacherData(is);
		Message message = Message.obtain();
		message.arg1 = 12;
		message.arg2 = 1;
		message.obj = datas;
		handler.sendMessage(message);
	}

	public SparseArray<Teacher> getDatas() {
		return datas;
	}

	public String getId() {
		return kindergarten_id;
	}

	public HttpAgent getTeacherAgent(FragmentBean fBean) {
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("user_id", fBean.getUid());
		postParams.put("imei", fBean.getImei());
		postParams.put("kindergarten", kindergarten_id);
		postParams.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
		postParams.put("account_type", fBean.getAccountType());
		// Always asks for page 1 with each_pn 90, so a single request returns at most 90 entries
		// per page.
		postParams.put("page", "1");
		postParams.put("each_pn", "90");
		HttpAgent httpAgent = RequestAgent.getInstall().getHttpAgent(
				postParams, Constant.TEACHER_LOCATION, this);
		return httpAgent;
	}

}
