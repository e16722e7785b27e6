/*
 * Tests TcpClient against a LiveTcpServer on a free local port. Replies, timeouts and removed
 * requests must reach a recording handler, and a login request must get the server's reply.
 * Responses arrive through the main looper, so the tests drive the looper by hand.
 */
package com.netease.cc.common.tcp;

import android.os.Looper;

import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.controller.login.LoginRequest;
import com.netease.cc.controller.manager.ControllerManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.LiveTcpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TcpClientTest {
    private LiveTcpServer server;
    /**
     * Each entry is "tag sid cid result" for a reply, with result -1 when absent, or "timeout tag
     * sid cid" for a timeout.
     */
    private final List<String> heard = new ArrayList<>();
    private final TcpResponseHandler handler = new TcpResponseHandler() {
        @Override
        public void onResponse(String tag, short sid, short cid, JsonData data) {
            heard.add(tag + " " + sid + " " + cid + " " + data.mJsonData.optInt("result", -1));
        }

        @Override
        public void onTimeout(String tag, short sid, short cid) {
            super.onTimeout(tag, sid, cid);
            heard.add("timeout " + tag + " " + sid + " " + cid);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server choose a free port, and the client is pointed at it before any
        // send.
        server = new LiveTcpServer(0);
        TcpClient.port = server.getPort();
    }

    @After
    public void tearDown() throws Exception {
        ControllerManager.release();
        server.close();
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about 5 seconds in all. Each round idles the main
     * looper so that queued callbacks are delivered.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void requestIsAnsweredTimesOutOrIsDroppedByTag() throws Exception {
        JSONObject login = new JSONObject().put("account", "a").put("token", "t");
        TcpClient client = TcpClient.getInstance();
        client.send((short) 3, (short) 1, login, "answered", handler);
        client.send((short) 9, (short) 9, login, "unanswered", handler);
        // This request is sent like the first one but removed by its tag before any reply is
        // handled, so it must produce neither a reply nor a timeout entry.
        client.send((short) 3, (short) 1, login, "dropped", handler);
        client.removeRequest("dropped");
        await(() -> !heard.isEmpty());
        // Moving the looper clock 11 seconds fires the timeout for 9/9, which the server leaves
        // unanswered. The expected list also fixes the order: reply before timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("[answered 3 1 0, timeout unanswered 9 9]", heard.toString());
    }

    @Test
    public void loginReachesTheServerAndItsReplyIsKept() throws Exception {
        // reply is static, so it is cleared first to avoid picking up a value left from an earlier
        // run.
        LoginRequest.reply = null;
        ControllerManager.init("test");
        // autoLogin is set on the builder before build. The test then waits until the server's
        // reply is stored and expects result 0 and a positive uid.
        LoginRequest.Builder builder = LoginRequest.create(7, "user", "token", "123");
        builder.autoLogin = true;
        builder.build().execute();
        await(() -> LoginRequest.reply != null);
        assertEquals(0, LoginRequest.reply.getInt("result"));
        assertTrue(LoginRequest.reply.getInt("uid") > 0);
    }
}
