/*
 * Sends one recharge request to Constant.PAY_API as soon as it is constructed, carrying an amount
 * and an order number plus the user's id, imei and account type. A parsed response is stored as a
 * User and signalled with message what 2. Any HTTP error is signalled with what 3 and no details.
 * The owner reads the result through getUser after it receives what 2.
 */
package com.ixvetec.wawalooo.android.phone.manage.content;

import android.os.Handler;
import android.os.Message;

import com.ixvetec.wawalooo.android.phone.bean.User;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpListener;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class PayContent implements HttpListener {
    private Handler handler;
    private HttpAgent httpAgent;
    /**
     * Null until parser runs. It is filled from the server response, not by the caller.
     */
    private User user;
    private String recharge_amount;
    private String order_number;

    public PayContent(Handler handler, String recharge_amount,
                      String order_number, FragmentBean fBean) {
        this.handler = handler;
        this.recharge_amount = recharge_amount;
        this.order_number = order_number;
        start(fBean);
    }

    private void start(FragmentBean fBean) {
        this.httpAgent = getPayAgent(fBean);
        this.httpAgent.start();
    }

    public void onHttpComplete(int state) {

    }

    public void onHttpStart(int state) {

    }

    public void onHttpError(int state, String msg) {
        Message message = Message.obtain();
        message.what = 3;
        handler.sendMessage(message);

    }

    public void onHttpCancel(int state) {
        // httpAgent is assigned before start() is called, so it exists by the time any callback
        // arrives.
        this.httpAgent.setCancel(true);
    }

    public void parser(InputStream is, int state)
            throws IOException {
        this.user = ParserManager.parserPayBean(is);
        Message message = Message.obtain();
        message.what = 2;
        this.handler.sendMessage(message);
    }

    public User getUser() {
        return this.user;
    }

    /**
     * The amount and order number are sent exactly as given. HashMap accepts a null value and
     * stores it as is.
     */
    private HttpAgent getPayAgent(FragmentBean fBean) {
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("recharge_amount", this.recharge_amount);
        postParams.put("user_id", fBean.getUid());
        postParams.put("imei", fBean.getImei());
        postParams.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
        postParams.put("account_type", fBean.getAccountType());
        postParams.put("order_number", this.order_number);
        return RequestAgent.getInstall().getHttpAgent(postParams,
                Constant.PAY_API, this);
    }
}
