/*
 * Asks the store for download data for one recommended app as soon as it is constructed. The
 * constructor builds the request parameters from the FragmentBean and the app's product id, then
 * starts an HttpAgent with itself as listener. The stream and the same AppRecommend are handed to
 * the parser. Success or failure goes back to the handler as a START_DOWN message.
 */
package com.ixvetec.wawalooo.android.phone.common;

import android.os.Handler;
import android.os.Message;

import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpListener;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 类作用描述 点击下载，需要先去商店请求下载数据
 * 
 *  
 */
public class DownloadContent implements HttpListener {

	private AppRecommend appRecommend;
	private Handler handler;

	public DownloadContent(Handler handler, AppRecommend appRecommend, FragmentBean fBean) {
		this.handler = handler; 
		this.appRecommend = appRecommend;
		// The request parameters combine the user id, IMEI and account type from the bean, a fixed
		// terminal type, and the app's product id.
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", fBean.getUid());
		paras.put("imei", fBean.getImei());
		paras.put("account_type", fBean.getAccountType());
		paras.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
		paras.put("product_id", appRecommend.getProduct_id()); 
		// The request starts inside the constructor, so each new DownloadContent sends a request
		// and there is no separate start call.
		HttpAgent httpAgent = RequestAgent.getInstall().getHttpAgent(paras, "http://admin.store.example/api/download_product", this);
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
		// Both outcomes use arg1 START_DOWN. An error sends arg2 0 with false. A parsed response sends
		// arg2 1 with the parse result, so arg2 1 with false means a response arrived but parsing
		// failed.
		Message message = Message.obtain();
		// 获取下载任务
		message.arg1 = DownloadFragmentHelper.START_DOWN;
		message.arg2 = 0;
		message.obj = false;
		handler.sendMessage(message);
	}

	@Override
	public void onHttpCancel(int state) {

	}

	@Override
	public void parser(InputStream is, int state) throws IOException {
		// The boolean result of parsing becomes the message's obj, and the parser also receives
		// the AppRecommend passed to the constructor.
		boolean isPaserSccuess = ParserManager.parserAppDownUrl(is, appRecommend);
		Message msg = Message.obtain();
		msg.arg1 = DownloadFragmentHelper.START_DOWN;
		msg.arg2 = 1;
		msg.obj = isPaserSccuess;
		handler.sendMessage(msg);
	}

}
