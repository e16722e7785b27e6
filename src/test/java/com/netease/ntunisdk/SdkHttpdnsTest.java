/*
 * Runs SdkHttpdns and its lookup client (HttpDNSProxy, AnyCastProxy, Dispatcher, NetCenter)
 * against local endpoints: HttpDnsServer for lookups, a ServerSocket that never answers for
 * timeouts, a JDK HttpServer that records requests, and a raw socket that reads the opening TLS
 * bytes. Answers arrive on background threads, so extendFunc replies go to a blocking queue and
 * other observations to a thread-safe list, and waits poll through await. Each test clears the
 * client singletons by reflection and gets its own cache dir, which holds the config file the
 * client reads.
 */
package com.netease.ntunisdk;

import android.app.Activity;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.httpdns.*;
import com.netease.ntunisdk.httpdns.anycast.AnyCastProxy;
import com.netease.ntunisdk.httpdns.dispatcher.Dispatcher;
import com.netease.ntunisdk.httpdns.net.*;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import server.httpdns.HttpDnsServer;

import static java.net.InetAddress.getLoopbackAddress;
import static org.junit.Assert.*;

/** The AnyCastProxy test runs first, before other tests' update requests. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class SdkHttpdnsTest {
    private final String loop = getLoopbackAddress().getHostAddress();
    /**
     * A blocking queue lets ask wait up to 20 seconds for each reply from the worker threads.
     */
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
    /**
     * Written from server handler and dispatcher threads while the test thread reads it, hence a
     * copy-on-write list.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private Activity activity;
    private SdkHttpdns channel;
    private File config;

    @Before
    public void setUp() throws Exception {
        reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Writing this file before a lookup replaces the default server list, which the
        // silent-server and AnyCast tests rely on.
        config = new File(activity.getExternalCacheDir(), "netease_httpdns_config_file.txt");
        channel = new SdkHttpdns(activity);
        SdkMgr.setInst(channel);
        channel.setExtendFuncListener(replies::add);
        channel.init(code -> { });
    }

    /** Fresh client singletons: each test has its own cache dir. */
    private static void reset() throws Exception {
        for (Class<?> c : new Class<?>[] {HttpDNSProxy.class, AnyCastProxy.class, Dispatcher.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only static fields whose type is the class itself are cleared; other static
                // state in these classes is kept.
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /**
     * One request carries every domain, and the loop waits for one reply per domain, counted by
     * commas, so ["a","b"] needs 2 replies.
     */
    private String ask(String domains) throws Exception {
        channel.extendFunc("{\"methodId\":\"SmartRoutingGetIP\",\"timeout\":2000,\"domains\":" + domains + "}");
        Map<String, Integer> codes = new TreeMap<>();
        while (codes.size() < domains.split(",").length) {
            JSONObject reply = new JSONObject(replies.poll(20, TimeUnit.SECONDS));
            assertEquals("SmartRoutingGetIP", reply.getString("methodId"));
            // Keys join the domain with its ips array, or "null" when none came back; the TreeMap
            // sorts them so the string is stable, for example "nothing.invalidnull=1".
            codes.put(reply.getString("domain") + reply.optJSONArray("ips"), reply.getInt("code"));
        }
        return codes.toString();
    }

    private void await(BooleanSupplier done) throws Exception {
        // At most 400 × 50 ms, about 20 seconds; it returns quietly on timeout, so callers follow
        // with their own assertion.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void smartRoutingGetIPAnswersTheAddresses() throws Exception {
        HttpDnsServer.start(activity);
        assertEquals("{localhost[\"" + loop + "\"]=0}", ask("[\"localhost\"]"));
    }

    @Test
    public void unresolvedDomainOrSilentServerGivesCodeOne() throws Exception {
        HttpDnsServer.start(activity);
        // A resolved domain gets code 0 with its address, and an unresolvable one gets code 1 with
        // no ips.
        assertEquals("{localhost[\"" + loop + "\"]=0, nothing.invalidnull=1}", ask("[\"nothing.invalid\",\"localhost\"]"));

        reset();
        // Port 0 picks a free port, and the backlog of 5 lets connections queue without ever being
        // accepted, so the lookup must end by its 2000 ms timeout with code 1.
        try (ServerSocket silent = new ServerSocket(0, 5, getLoopbackAddress())) {
            Files.write(config.toPath(), ("{\"mainland\":[\"" + loop + ":" + silent.getLocalPort() + "\"]}").getBytes());
            assertEquals("{localhostnull=1}", ask("[\"localhost\"]"));
        }
    }

    @Test
    public void otherMethodIdDoesNothing() {
        channel.extendFunc("{\"methodId\":\"SmartRoutingGetIPs\",\"domains\":[\"localhost\"]}");
        // "SmartRoutingGetIPs" differs from the handled method by one letter, so the proxy is
        // never initialized and its context stays null.
        assertNull(HttpDNSProxy.getInstance().getmContext());
    }

    @Test
    public void anyCastConfigIsTheFileOrWrittenDefaultsAndUpdateRetriesThrice() throws Exception {
        HttpDNSProxy.getInstance().init(activity);
        String defaults = AnyCastProxy.getInstance().getConfigContent();
        assertTrue(defaults.contains("oversea"));
        // With no config file present, init writes the defaults to it, so the file and the
        // in-memory content must match.
        assertEquals(defaults, new String(Files.readAllBytes(config.toPath()), "UTF-8"));
        await(() -> requests() >= 4);
        Thread.sleep(300);
        // Four logged requests, with no more after a 300 ms pause, means one request plus three
        // retries and then a stop.
        assertEquals(4, requests());

        reset();
        // A file that already exists is used as it is rather than being overwritten.
        Files.write(config.toPath(), "{\"mainland\":[]}".getBytes());
        HttpDNSProxy.getInstance().init(activity);
        assertEquals("{\"mainland\":[]}", AnyCastProxy.getInstance().getConfigContent());
    }

    private long requests() {
        return ShadowLog.getLogsForTag("AnyCastProxy").stream().filter(l -> l.msg.contains("request=")).count();
    }

    private Call call(String domain, HttpDnsCallBack callBack) {
        // A Call whose run only records its domain, so dispatcher order shows without any network
        // work.
        return new Call(new Call.Task(domain, callBack, 0), null) {
            @Override
            public void run() {
                seen.add(domain);
            }
        };
    }

    @Test
    public void dispatcherRefusesWhenFullAndStopDropsNextCall() throws Exception {
        Dispatcher d = Dispatcher.getInstance();
        for (int i = 0; i < 51; i++) {
            d.put(call("d" + i, (code, result) -> seen.add(code + " " + result.optString("domain"))));
        }
        // 50 calls fit; the 51st (d50) is refused at once, its callback getting code 1 with its
        // domain, before the dispatcher has even started.
        assertEquals(Arrays.asList("1 d50"), seen);
        d.start();
        // After start the 50 queued calls run, giving 51 entries with the refusal.
        await(() -> seen.size() == 51);
        d.stop();
        d.put(call("dropped", null));
        Thread.sleep(300);
        d.put(call("next", null));
        d.start();
        await(() -> seen.size() == 52);
        assertEquals("next", seen.get(51));
        // A call put right after stop is dropped, while one put after the pause runs once the
        // dispatcher restarts, so the list ends with "next".
        assertFalse(seen.contains("dropped"));
    }

    /**
     * Each request carries the host name dns.netease.com, one parameter a=1 and a range ending at
     * 9; a start of "0" gives the header "bytes=0-9", while "-1" sends no Range header.
     */
    private NetResponse send(String url, String method, String start) {
        NetHttpdnsResquest request = new NetHttpdnsResquest(url, "dns.netease.com", method, (HashMap<String, Object>) null, null);
        request.setmParams(Collections.singletonMap("a", "1"));
        request.setmStart(start);
        request.setmEnd("9");
        return NetCenter.excute(request);
    }

    @Test
    public void netCenterSendsParamsBodyRangeHostAndTlsName() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            Headers h = ex.getRequestHeaders();
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + h.getFirst("Host") + " " + h.getFirst("Range")
                    + " " + new String(ex.getRequestBody().readAllBytes()));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        String base = "http://" + loop + ":" + server.getAddress().getPort();
        assertEquals(200, send(base + "/p?x=0", "GET", "0").getmStatusCode());
        assertEquals(200, send(base + "/p", "POST", "-1").getmStatusCode());
        // After httpdns is called with area "1", the same request goes out to /easebar.com with
        // Host dns.easebar.com, as the third expected entry shows.
        HttpDNSProxy.getInstance().httpdns(new JSONObject("{\"area\":\"1\",\"domains\":[]}"), null);
        send(base + "/netease.com", "GET", "-1");
        server.stop(0);
        // GET appends the parameters to an existing query (x=0&a=1), while POST sends them as the
        // body.
        assertEquals(Arrays.asList("GET /p?x=0&a=1 dns.netease.com bytes=0-9 ", "POST /p dns.netease.com null a=1",
                "GET /easebar.com?a=1 dns.easebar.com null "), seen);

        ServerSocket tls = new ServerSocket(0, 1, getLoopbackAddress());
        FutureTask<String> hello = new FutureTask<>(() -> {
            try (ServerSocket s = tls; Socket c = s.accept()) {
                byte[] b = new byte[8192];
                // ISO-8859-1 maps each byte to one char, so the ClientHello text can be searched
                // for the server name.
                return new String(b, 0, c.getInputStream().read(b), "ISO-8859-1");
            }
        });
        new Thread(hello).start();
        // The socket never completes a handshake, so the call yields null, yet the hello it sent
        // must name dns.easebar.com rather than the loopback address.
        assertNull(send("https://" + loop + ":" + tls.getLocalPort() + "/", "POST", "-1"));
        assertTrue(hello.get(10, TimeUnit.SECONDS).contains("dns.easebar.com"));
    }
}
