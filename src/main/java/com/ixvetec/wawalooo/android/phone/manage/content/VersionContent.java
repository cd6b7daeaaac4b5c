/*
 * Asks the server whether an upgrade exists for the given version code. The constructor builds and
 * starts the request itself. On success, parser stores the VersionUpgrade in datas and posts a
 * message with arg1 set to MainActivity.VERSION_STATE; the handler then reads the result through
 * getDatas. Errors and cancellations post nothing, so the handler hears only of a successful
 * reply. state is written only through setState and read through getState; this class never sets
 * it itself.
 */
package com.ixvetec.wawalooo.android.phone.manage.content;

import android.os.Handler;
import android.os.Message;

import com.ixvetec.wawalooo.android.phone.bean.VersionUpgrade;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpListener;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class VersionContent implements HttpListener {
	/**
	 * Values meant for setState. The class compares state against neither of them.
	 */
	public static final int STATE_NOMARL = 1;
	public static final int STATE_NONE = 2;
	private Handler handler;
	private VersionUpgrade datas;
	private HttpAgent httpAgent;
	private int state;

	public VersionContent(Handler handler,String version_code,FragmentBean fBean) {
		this.handler = handler;
		httpAgent = getVersionAgent(fBean,version_code);
		httpAgent.start();
	}

	@Override
	public void onHttpStart(int state) {

	}

	@Override
	public void onHttpComplete(int state) {

	}

	@Override
	public void onHttpError(int state, String msg) {
		
	}

	@Override
	public void onHttpCancel(int state) {
		
	}

	@Override
	public void parser(InputStream is, int state) throws IOException {
		// datas is set before the message is sent, so the handler can read it through getDatas as
		// soon as the message arrives.
		datas = ParserManager.paserVersionUpgrade(is);
		Message msg = new Message();
		msg.arg1 = MainActivity.VERSION_STATE;
		handler.sendMessage(msg);
	}

	public VersionUpgrade getDatas() {
		return datas;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public HttpAgent getVersionAgent(FragmentBean fBean ,String version_code) {
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("user_id", fBean.getUid());
		postParams.put("imei", fBean.getImei());
		postParams.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
		postParams.put("account_type", fBean.getAccountType());
		// The version code is sent exactly as the caller passes it in.
		postParams.put("version_code", version_code);
		HttpAgent httpAgent = RequestAgent.getInstall().getHttpAgent(
				postParams, "http://admin.kidsapp.example/api/terminal_upgrade", this);
		return httpAgent;
	}

}
