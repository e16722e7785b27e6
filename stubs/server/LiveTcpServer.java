// Stand-in for the live server's TCP channel (outside, can't be had here), on loopback. It reads
// TcpClient's frames (sid, cid, seq, JSON body) and answers with the same sid, cid and seq:
// login (sid 3, cid 1) gives a uid per account for a non-empty token and signs the connection in.
// It keeps each channel's voice mode in channelModes: sid 6 cid 1 reads a channel's mode, cid 2
// sets it for a signed-in connection; an unknown channel is refused. Commands it does not know get
// no answer.
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LiveTcpServer implements Closeable {
    /** Each channel's voice mode, by channel id. */
    public final Map<Integer, Integer> channelModes = new ConcurrentHashMap<>();
    /** The login of each signed-in connection. */
    public final Map<Socket, JSONObject> sessions = new ConcurrentHashMap<>();
    private final Map<String, Integer> uids = new ConcurrentHashMap<>();
    private final AtomicInteger nextUid = new AtomicInteger(10000);
    private final ServerSocket serverSocket;

    public LiveTcpServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        start(this::acceptLoop);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private static void start(Runnable r) {
        Thread t = new Thread(r, "live-server");
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                start(() -> serve(socket));
            }
        } catch (IOException closed) {
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                short sid = in.readShort();
                short cid = in.readShort();
                int seq = in.readInt();
                JSONObject reply = answer(socket, sid, cid, new JSONObject(in.readUTF()));
                if (reply != null) {
                    out.writeShort(sid);
                    out.writeShort(cid);
                    out.writeInt(seq);
                    out.writeUTF(reply.toString());
                    out.flush();
                }
            }
        } catch (IOException | JSONException ended) {
        }
        sessions.remove(s);
    }

    /** The answer to one command, or null for none. */
    private JSONObject answer(Socket socket, int sid, int cid, JSONObject body) throws JSONException {
        if (sid == 3 && cid == 1) {
            if (body.optString("token").isEmpty()) {
                return new JSONObject().put("result", 1).put("reason", "token required");
            }
            String account = body.optString("account");
            int uid = uids.computeIfAbsent(account.isEmpty() ? body.optString("token") : account, k -> nextUid.incrementAndGet());
            sessions.put(socket, body);
            return new JSONObject().put("result", 0).put("uid", uid);
        }
        if (sid == 6 && (cid == 1 || cid == 2)) {
            Integer channelId = body.optInt("channelId");
            if (!channelModes.containsKey(channelId)) {
                return new JSONObject().put("result", 1).put("reason", "no channel " + channelId);
            }
            if (cid == 1) {
                return new JSONObject().put("result", 0).put("modeMap", new JSONObject().put(channelId.toString(), channelModes.get(channelId)));
            }
            if (!sessions.containsKey(socket)) {
                return new JSONObject().put("result", 2).put("reason", "not logged in");
            }
            channelModes.put(channelId, body.getInt("mode"));
            return new JSONObject().put("result", 0);
        }
        return null;
    }
}
