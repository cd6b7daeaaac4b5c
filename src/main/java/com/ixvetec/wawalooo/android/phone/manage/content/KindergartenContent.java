/*
 * Fetches a list of places from the server, with the kind chosen by type, and reports the outcome
 * to a Handler. Construction starts the request at once. Type "2" posts city_id to the nurseries
 * endpoint; any other type posts pro_id to the other endpoint. On success the parsed list lands in
 * datas and a message with arg1 2 and arg2 1 is sent. On failure a single fallback entry is
 * appended and arg2 is 2. restart repeats the request for a new id with the same type.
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

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KindergartenContent implements HttpListener {
    private Handler handler;
    private String type;
    public List<LocalBean> datas;
    private HttpAgent httpAgent;
    private String id;

    public KindergartenContent(Handler handler, String type, String id,
                               FragmentBean fBean) {
        this.handler = handler;
        this.type = type;
        this.id = id;
        start(fBean);
    }

    private void start(FragmentBean fBean) {
        String url;
        if ("2".equals(type)) {
            url = "http://api.service.example/api/get_nurseries";
        } else {
            url = "http://api.service.example/api/get_pc";
        }
        // httpAgent is replaced on every start, so cancle only reaches the latest request.
        httpAgent = getKAgent(url, fBean);
        httpAgent.start();
    }

    /**
     * Only the id changes: type and listener stay the same, and the previous request is not
     * cancelled here.
     */
    public void restart(String id, FragmentBean fBean) {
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
        if (type.equals("2")) {
            System.out.println("parser 幼儿园  :  err ");
        }
        // An error keeps any earlier list and appends to it. After one success and then one
        // failure, datas holds the parsed entries plus the fallback.
        if (datas == null) {
            datas = new ArrayList<LocalBean>();
        }
        LocalBean lb2 = new LocalBean();
        // The fallback has id -111 and a label constant chosen by type: "0" uses
        // OTHRE_LOCATION_PROVICE, "1" uses OTHER_LOCATION_CITY, and any other type uses
        // OTEHR_LOCATION_KINDERGARTEN.
        lb2.setLocaltion_id("-111");
        if (type.equals("0")) {
            lb2.setLocaltion(Constant.OTHRE_LOCATION_PROVICE);
        } else if (type.equals("1")) {
            lb2.setLocaltion(Constant.OTHER_LOCATION_CITY);
        } else {
            lb2.setLocaltion(Constant.OTEHR_LOCATION_KINDERGARTEN);
        }
        datas.add(lb2);

        Message message = Message.obtain();
        message.arg1 = 2;
        message.arg2 = 2;
        // The error text travels in obj so the receiver can show it.
        message.obj = msg;
        handler.sendMessage(message);
    }

    @Override
    public void onHttpCancel(int state) {
    }

    @Override
    public void parser(InputStream is, int state) throws IOException {
        if (type.equals("2")) {
            // For nurseries the whole body is read into memory so it can be printed, then wrapped
            // in a fresh stream. The original stream is used up by then and would leave the parser
            // nothing.
            byte[] body = HttpAgent.inputStream2ByteArray(is);
            System.out.println("parser 幼儿园  :  "
                    + httpAgent.convertStreamToString(new ByteArrayInputStream(body)));
            is = new ByteArrayInputStream(body);
        }
        // Replaces datas outright, dropping any fallback entry left by an earlier error.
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
     * Builds the POST body: user_id, imei and account_type from fBean, terminal_type from
     * Constant, and the id under city_id for type "2" or pro_id otherwise. fBean must be non-null.
     */
    public HttpAgent getKAgent(String url, FragmentBean fBean) {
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
        return RequestAgent.getInstall().getHttpAgent(postParams, url, this);
    }
}
