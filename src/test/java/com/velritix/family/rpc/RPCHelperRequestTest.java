package com.velritix.family.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velritix.family.Base;
import com.velritix.family.model.LoginReq;
import com.velritix.family.model.MasterStatusSwitch;
import com.velritix.family.model.data.JuanHttpMasterCmd;
import com.velritix.family.util.AccountUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The body of a request as RPCHelper posts it: {"action", "data"} with the request model, the
 * robot command as it is, and the multipart upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RPCHelperRequestTest {
    private LocalPeer peer;
    private RPCHelper rpc;

    @Before
    public void setUp() throws Exception {
        peer = new LocalPeer();
        Base.URL_HOST = peer.url();
        rpc = LocalPeer.newHelper(RuntimeEnvironment.getApplication());
        AccountUtil.clearCache();
    }

    @After
    public void tearDown() {
        peer.stop();
    }

    @Test
    public void loginPostsActionAndModelWithAppAndNoToken() throws Exception {
        LoginReq req = new LoginReq();
        req.setPhone("13800000000");
        req.setPasswd("secret");
        req.setTm("1500000000000");
        req.setWifimac("00:11:22:33:44:55");
        req.setPushid("");
        rpc.login(req);

        assertEquals("/users/login", peer.path);
        assertTrue(peer.contentType.startsWith("text/plain"));
        JSONObject body = new JSONObject(peer.body);
        assertEquals("login", body.getString("action"));
        JSONObject data = body.getJSONObject("data");
        assertEquals("13800000000", data.getString("phonenum"));
        assertEquals("secret", data.getString("passwd"));
        assertEquals("1500000000000", data.getString("tm"));
        assertEquals("", data.getString("myid"));
        // logged out: no token, no current master
        assertFalse(data.has("token"));
        assertFalse(data.has("mainctl"));
        JSONObject app = data.getJSONObject("app");
        assertEquals("android", app.getString("os"));
        assertEquals("pudding", app.getString("name"));
        assertEquals("1.0", app.getString("apiver"));
    }

    @Test
    public void masterCommandIsPostedWithoutWrapper() throws Exception {
        MasterStatusSwitch status = new MasterStatusSwitch();
        status.setMainctl("mc1");
        status.setStatus(1);
        JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
        cmd.setAction("VideoMaster/moveDetection");
        cmd.setData(status);
        rpc.sendMasterCmd(cmd);

        assertEquals("/mainctrls/mctlcmd", peer.path);
        JSONObject body = new JSONObject(peer.body);
        assertEquals("VideoMaster/moveDetection", body.getString("action"));
        assertEquals("mc1", body.getJSONObject("data").getString("mainctl"));
        assertEquals(1, body.getJSONObject("data").getInt("status"));
    }

    @Test
    public void uploadPostsTheJsonPartBesideTheFile() throws Exception {
        File file = File.createTempFile("avatar", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write("JPEGDATA".getBytes("UTF-8"));
        out.close();
        rpc.uploadImage(file.getPath());

        assertEquals("/users/upload", peer.path);
        assertTrue(peer.contentType.startsWith("multipart/form-data"));
        assertTrue(peer.body.contains("name=\"file\""));
        assertTrue(peer.body.contains("JPEGDATA"));
        assertTrue(peer.body.contains("name=\"json\""));
        assertTrue(peer.body.contains("{\"action\":\"uploadimg\",\"data\":{\"file\":\"file\""));
    }
}
