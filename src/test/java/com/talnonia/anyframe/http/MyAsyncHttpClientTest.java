/*
 * Exercises MyAsyncHttpClient's routing of replies to onSuccess or onFailure against stubbed
 * Backend apis, and checks that DeviceUuidFactory keeps one device id. setUp initialises
 * ActivityStaticValue with the Robolectric application and starts the stub backend before any
 * request is made.
 */
package com.talnonia.anyframe.http;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.talnonia.anyframe.ActivityStaticValue;
import com.talnonia.anyframe.util.DeviceUuidFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import testsupport.Screens;

/** What every request of the course app rests on: the reply routing and the device id it sends. */
@RunWith(RobolectricTestRunner.class)
public class MyAsyncHttpClientTest {

    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        ActivityStaticValue.init(ctx);
        Screens.backend();
    }

    @Test
    public void failStatusGoesToOnFailureWithReason() throws Exception {
        // Four cases in order. A fail status passes its reason to onFailure, and a failure status
        // without a reason gets a generic network message. A success status passes the raw body to
        // onSuccess, and the unregistered t_missing gets the retry message.
        Backend.api("t_fail", p -> "{\"status\":\"fail\",\"reason\":\"余额不足\"}");
        Backend.api("t_bare_fail", p -> "{\"status\":\"failure\"}");
        Backend.api("t_ok", p -> "{\"status\":\"success\"}");
        final List<String> got = new ArrayList<String>();
        for (String api : new String[] {"t_fail", "t_bare_fail", "t_ok", "t_missing"}) {
            new MyAsyncHttpClient().httpPost(new AsyncHttpClientListener() {
                public void onSuccess(String content) {
                    got.add("ok " + content);
                }

                public void onFailure(String data) {
                    got.add("fail " + data);
                }

                public void onToastInfo(String info) {
                }
            }, "http://server.example/api/" + api, new AsynRequestParam(ctx).params, ctx);
            // Each request waits for its own callback before the next starts, so the order of the
            // list matches the order of the api names.
            final int n = got.size() + 1;
            Screens.waitUntil(() -> got.size() == n);
        }
        assertEquals("fail 余额不足", got.get(0));
        assertEquals("fail 网络异常!", got.get(1));
        assertEquals("ok {\"status\":\"success\"}", got.get(2));
        assertEquals("fail 网络异常，请稍后重试！", got.get(3));
    }

    @Test
    public void deviceIdIsKeptAcrossCalls() {
        // A fresh factory must read back the same id through getRecord and through getDeviceId, so
        // the value outlasts the instance that made it.
        String id = new DeviceUuidFactory().getDeviceId(ctx);
        assertEquals(id, new DeviceUuidFactory().getRecord());
        assertEquals(id, new DeviceUuidFactory().getDeviceId(ctx));
    }
}
