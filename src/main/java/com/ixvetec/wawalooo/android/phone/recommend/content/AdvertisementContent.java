/*
 * Requests advertisement data and reports the result to a Handler. The constructor stores the
 * handler and starts at once. parser turns the response stream into a list of AdvertiseBean and
 * posts it with what=1, while an HTTP error posts a failure text with what=0. Both messages carry
 * arg1=2 and arg2=0. cancle flags the agent as cancelled when one exists.
 */
package com.ixvetec.wawalooo.android.phone.recommend.content;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AdvertiseBean;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AdvertisementContent implements HttpListener {
	private HttpAgent httpAgent;
	private Handler handler;

	public AdvertisementContent(Handler handler) {
		// The handler is stored before start runs so that any callback posting to it finds it set.
		this.handler = handler;
		start();
	}

	public void start() {
		
		httpAgent.start();

	}

	@Override
	public void onHttpStart(int httpId) {

	}

	@Override
	public void onHttpComplete(int httpId) {

	}

	@Override
	public void onHttpError(int httpId, String msg) {
		Log.i("homo", "error");
		Message message = Message.obtain();
		message.arg1 = 2;
		message.arg2 = 0;
		message.what = 0;
		message.obj = "获取广告栏数据失败！";
		handler.sendMessage(message);
	}

	@Override
	public void onHttpCancel(int httpId) {

	}

	@Override
	public void parser(InputStream is, int httpStatusCode) throws IOException {
		ArrayList<AdvertiseBean> datas = ParserManager.parserAdvertisement(is);
		Message msg = Message.obtain();
		msg.arg1 = 2;
		msg.arg2 = 0;
		msg.what = 1;
		msg.obj = datas;
		handler.sendMessage(msg);
	}

	public void cancle() {
		if (httpAgent != null) {
			httpAgent.setCancel(true);
		}
	}

}
