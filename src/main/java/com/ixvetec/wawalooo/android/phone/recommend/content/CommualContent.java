/*
 * Requests recommended content for a pair of ids and a page, and reports the result to a Handler.
 * parser posts the parsed AppRecommend list with arg1=2 and arg2=1, while an HTTP error posts a
 * failure text with arg1=2 and arg2=0. A receiver can tell the two apart by arg2, or by whether
 * obj is a List or a String. restart cancels any earlier agent before starting again, and cancle
 * only cancels.
 */
package com.ixvetec.wawalooo.android.phone.recommend.content;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CommualContent implements HttpListener {

	private Handler handler;
	/**
	 * Set by the constructor and by restart to the ThreeId of the most recent request.
	 */
	public int threeId;
	private HttpAgent httpAgent;

	@Deprecated
	public CommualContent(Context context, int OneId, int TwoId, int ThreeId,
			String is_fee, Handler handler, boolean isSrcolling,
			boolean isLoadingSuccess, boolean isPageTurning,
			boolean isMuliSameClick) {
		this.handler = handler;
	}

	public CommualContent(Context context, int TwoId, int ThreeId,
			String is_fee, Handler handler, int page) {
		this.handler = handler;
		this.threeId = ThreeId;
		start(TwoId, ThreeId, is_fee, page);
	}

	private void start(int TwoId, int ThreeId, String is_fee, int page) {

	}

	/**
	 * threeId is updated first, then any earlier agent is flagged as cancelled, and only after
	 * that is start called with the new arguments.
	 */
	public void restart(int TwoId, int ThreeId, String is_fee, int page) {
		this.threeId = ThreeId;
		if (httpAgent != null) {
			httpAgent.setCancel(true);
		}
		start(TwoId, ThreeId, is_fee, page);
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
		message.arg2 = 0;//tab id
		message.obj = "获取推荐内容失败！";
		handler.sendMessage(message);
	}

	@Override
	public void onHttpCancel(int httpId) {

	}

	@Override
	public void parser(InputStream is, int httpStatusCode) throws IOException {
		List<AppRecommend> lists = ParserManager.parserRecommend(is);
		Message msg = Message.obtain();
		msg.arg1 = 2;
		msg.arg2 = 1;//tab id
		msg.obj = lists;
		handler.sendMessage(msg);
	}

	public void cancle() {
		if (httpAgent != null) {
			httpAgent.setCancel(true);
		}
	}

}
