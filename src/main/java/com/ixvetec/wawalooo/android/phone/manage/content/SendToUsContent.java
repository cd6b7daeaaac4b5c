/*
 * Submits one feedback entry (problem type, text, email and phone) to the feedback endpoint and
 * reports the outcome to a Handler. The constructor sends the request at once. restart marks the
 * pending agent cancelled and builds a new one from fresh values. Both outcomes post a message
 * with arg1 1. arg2 1 carries the parsed server state string in obj, and arg2 0 carries a fixed
 * failure text.
 */
package com.ixvetec.wawalooo.android.phone.manage.content;

import android.os.Handler;
import android.os.Message;

import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpListener;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SendToUsContent implements HttpListener {

	private HttpAgent httpAgent;
	private Handler handler;

	/**
	 * The public methods take phone before email, but getHttpAgent takes email before phone. Keep
	 * the argument order in each call aligned with the signature it calls.
	 */
	public SendToUsContent(String question_type, String question_content,
			String phone,String email, Handler handler,FragmentBean fBean) {
		this.handler = handler;
		start(question_type, question_content, phone, email,fBean);
	}

	public void start(String question_type, String question_content,
			String phone,String email,FragmentBean fBean) {

		// Email and phone are swapped here to fit getHttpAgent's parameter order, so each value
		// lands under the right key.
		httpAgent = getHttpAgent(fBean,
				question_type, question_content, email, phone);

		httpAgent.start();
	}

	public void restart(String question_type, String question_content,
			String phone,String email,FragmentBean fBean) {

		// The earlier agent is marked cancelled before the replacement starts. The null check
		// covers a call made before any agent exists.
		if (httpAgent != null) {
			httpAgent.setCancel(true);
		}

		start(question_type, question_content, phone,email,fBean);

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
		message.arg1 = 1;
		message.arg2 = 0;
		// A fixed failure text replaces the agent's msg, so the handler always shows the same
		// message whatever went wrong.
		message.obj = "发送反馈信息失败！";
		handler.sendMessage(message);
	}

	@Override
	public void onHttpCancel(int state) {
		
	}

	@Override
	public void parser(InputStream is, int state) throws IOException {
		// The server reply is reduced to its state string, which the handler gets in obj.
		String states = ParserManager.parserState(is);
		Message message = Message.obtain();
		message.arg1 = 1;
		message.arg2 = 1;
		message.obj = states;
		handler.sendMessage(message);
	}


	private HttpAgent getHttpAgent(FragmentBean fBean,
			String question_type, String question_content, String email,
			String phone) {
		Map<String, String> headPs = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();

		params.put("user_id", fBean.getUid());
		params.put("imei", fBean.getImei());
		params.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
		params.put("account_type", fBean.getAccountType());
		// The caller's fields are renamed to the server's keys: question_type becomes
		// types_of_problems and question_content becomes user_opinion.
		params.put("types_of_problems", question_type);
		params.put("user_opinion", question_content);
		params.put("email", email);
		params.put("phone", phone);
		HttpAgent agent = RequestAgent.getInstall().getHttpAgent(params,
				Constant.FEEDBACK, this);
		return agent;

	}

}
