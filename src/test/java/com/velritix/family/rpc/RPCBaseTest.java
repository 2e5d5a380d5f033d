package com.velritix.family.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.velritix.family.Base;
import com.velritix.family.model.DelUser;
import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.rpc.exception.RpcException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * How RPCBase turns the reply envelope into a result or an exception, and the two broadcasts it
 * sends, through RPCHelper as the app calls it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RPCBaseTest {
    private static final String TOKEN_TIMEOUT = "com.velritix.action.token.timeout";
    private static final String MAC_NOT_BIND = "com.velritix.action.receiver.macNotBind";

    private LocalPeer peer;
    private Application app;
    private RPCHelper rpc;

    @Before
    public void setUp() throws Exception {
        peer = new LocalPeer();
        Base.URL_HOST = peer.url() + "/api";
        app = RuntimeEnvironment.getApplication();
        rpc = LocalPeer.newHelper(app);
    }

    @After
    public void tearDown() {
        peer.stop();
    }

    @Test
    public void resultZeroReturnsTheBodyOtherResultsThrowApiException() throws Exception {
        peer.reply = "{\"result\":0,\"msg\":\"ok\",\"data\":{\"mcids\":[]}}";
        assertEquals(peer.reply, rpc.getMainCtrlList(new JuanReqData()));
        assertEquals("POST", peer.method);
        assertEquals("/api/users/getbindmcs", peer.path);

        peer.reply = "{\"result\":-111,\"msg\":\"wrong password\"}";
        ApiException e = expectApiException(new JuanReqData());
        assertEquals(-111, e.getErrorCode());
        assertEquals("wrong password", e.getErrorDesc());
        assertTrue(broadcasts().isEmpty());
    }

    @Test
    public void httpErrorAndUnreadableReplyThrowRpcException() throws Exception {
        peer.status = 500;
        try {
            rpc.getMainCtrlList(new JuanReqData());
            fail();
        } catch (RpcException e) {
            assertEquals(500, e.getStatusCode());
        }
        peer.status = 200;
        peer.reply = "<html>gateway</html>";
        try {
            rpc.getMainCtrlList(new JuanReqData());
            fail();
        } catch (RpcException e) {
            // expected
        }
    }

    @Test
    public void noNetworkThrows502WithoutRequest() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-502, expectApiException(new JuanReqData()).getErrorCode());
        assertEquals(0, peer.requests);
    }

    @Test
    public void invalidTokenBroadcastsTimeout() throws Exception {
        peer.reply = "{\"result\":-102,\"msg\":\"token\"}";
        assertEquals(-102, expectApiException(new JuanReqData()).getErrorCode());
        assertEquals(listOf(TOKEN_TIMEOUT), broadcasts());
    }

    @Test
    public void notBoundBroadcastsUnlessTheCallerHandlesIt() throws Exception {
        peer.reply = "{\"result\":-312,\"msg\":\"not bound\"}";
        try {
            rpc.deleteUser(new DelUser());
            fail();
        } catch (ApiException e) {
            assertEquals(-312, e.getErrorCode());
        }
        assertTrue(broadcasts().isEmpty());

        try {
            rpc.deleteMaster(new JuanReqData());
            fail();
        } catch (ApiException e) {
            assertEquals(-312, e.getErrorCode());
        }
        assertEquals(listOf(MAC_NOT_BIND), broadcasts());
    }

    private ApiException expectApiException(JuanReqData dto) throws Exception {
        try {
            rpc.getMainCtrlList(dto);
        } catch (ApiException e) {
            return e;
        }
        throw new AssertionError("no ApiException");
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    private static List<String> listOf(String action) {
        List<String> list = new ArrayList<String>();
        list.add(action);
        return list;
    }
}
