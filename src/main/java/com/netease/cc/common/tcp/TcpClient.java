/*
 * Request and reply client over one lazily opened socket. send registers a Pending under a fresh
 * seq and arms a main-thread timeout, then writes the frame on the single io thread, which alone
 * opens, writes and drops the socket. Each connection gets a reader thread that parses replies and
 * posts them to the main thread. There, whichever of reply or timeout first removes the seq from
 * mPending is the one that runs. removeRequest takes entries out so that neither path fires.
 */
package com.netease.cc.common.tcp;

import android.os.Handler;
import android.os.Looper;
import com.netease.cc.common.log.CLog;

import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/**
 * The live server's TCP channel. A frame is sid (short), cid (short), seq (int) and the JSON body
 * (UTF); the server answers with the request's sid, cid and seq. Each handler hears the reply, or
 * after TIMEOUT_MS the timeout, on the main thread. Socket work runs on one thread.
 */
public class TcpClient {

    private static final String TAG = "TcpClient";
    private static final long TIMEOUT_MS = 10000;
    /** The live server's address: set by the host, or by the system properties cc.live.host and cc.live.port. */
    public static String host = System.getProperty("cc.live.host", "127.0.0.1");
    /**
     * Both values are read only when open makes a new socket, so a change applies to the next
     * connection, not the current one.
     */
    public static int port = Integer.getInteger("cc.live.port", 6100);
    private static TcpClient mInstance;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread runs connect, close, send and drop in order, so mSocket and mOut change without a
     * lock.
     */
    private final ExecutorService mIo = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return daemon(r, "cc-tcp");
        }
    });
    /**
     * Requests awaiting a reply, keyed by seq; callers, the main thread and removeRequest all
     * write it, hence the concurrent map.
     */
    private final Map<Integer, Pending> mPending = new ConcurrentHashMap<>();
    /**
     * The first seq is 1; after Integer.MAX_VALUE it wraps to negative values, which still work as
     * keys.
     */
    private final AtomicInteger mSeq = new AtomicInteger();
    /**
     * Both are null when there is no connection; open sets them together and drop clears them
     * together.
     */
    private Socket mSocket;
    private DataOutputStream mOut;

    public static TcpClient getInstance() {
        if (mInstance == null) {
            synchronized (TcpClient.class) {
                if (mInstance == null) {
                    mInstance = new TcpClient();
                }
            }
        }
        return mInstance;
    }

    /**
     * Daemon threads don't keep the JVM alive at exit.
     */
    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public void connect() {
        // Opening early lets the first send reuse this connection; a failure is only logged, and
        // the next send tries again.
        mIo.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    open();
                } catch (IOException e) {
                    CLog.e(TAG, "connect failed: " + e);
                }
            }
        });
    }

    public void close() {
        mIo.execute(new Runnable() {
            @Override
            public void run() {
                // Reads mSocket when the task runs, after any sends queued before it. Pending
                // entries are not cleared, so their handlers hear the timeout.
                drop(mSocket);
            }
        });
    }

    /** Sends body as command sid/cid; tag groups requests for removeRequest. */
    public void send(final short sid, final short cid, JSONObject body, final String tag, final TcpResponseHandler handler) {
        final int seq = mSeq.incrementAndGet();
        // Registered before the frame is written, so even a fast reply finds its entry.
        mPending.put(seq, new Pending(tag, handler));
        // Runs on the main thread like the reply, so reply and timeout cannot both fire: whichever
        // removes the seq first handles it.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPending.remove(seq) != null) {
                    handler.onTimeout(tag, sid, cid);
                }
            }
        }, TIMEOUT_MS);
        // Serialised now on the caller's thread, so later edits to body don't change what is sent.
        final String text = body.toString();
        mIo.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Opens a socket when there is none, for example after a drop; a connect
                    // failure falls into the catch below.
                    DataOutputStream out = open();
                    out.writeShort(sid);
                    out.writeShort(cid);
                    out.writeInt(seq);
                    // writeUTF writes a 2-byte length and then modified UTF-8, so text over 65535
                    // encoded bytes throws UTFDataFormatException and is handled as a send
                    // failure.
                    out.writeUTF(text);
                    out.flush();
                } catch (IOException e) {
                    CLog.e(TAG, "send failed: " + e);
                    // Dropping the socket lets the next send reconnect. This request is not
                    // retried, so its handler hears the timeout after TIMEOUT_MS.
                    drop(mSocket);
                }
            }
        });
    }

    /** Drops the pending requests with this tag: their handlers hear nothing. */
    public void removeRequest(final String tag) {
        // Removed entries make both the timeout check and the reply lookup find nothing; entries
        // whose tag is null never match.
        mPending.values().removeIf(new Predicate<Pending>() {
            @Override
            public boolean test(Pending p) {
                return tag.equals(p.tag);
            }
        });
    }

    private DataOutputStream open() throws IOException {
        // mOut marks the connection: non-null means a socket is open from this side.
        if (mOut == null) {
            final Socket socket = new Socket(host, port);
            mSocket = socket;
            mOut = new DataOutputStream(socket.getOutputStream());
            // One reader per socket, bound to this socket rather than to mSocket, so after a
            // reconnect an old reader drops only its own socket.
            daemon(new Runnable() {
                @Override
                public void run() {
                    read(socket);
                }
            }, "cc-tcp-read").start();
        }
        return mOut;
    }

    private void drop(Socket socket) {
        if (socket == null) {
            return;
        }
        // A stale socket, such as one an old reader is finished with, is closed without clearing
        // the current connection's fields.
        if (socket == mSocket) {
            mSocket = null;
            mOut = null;
        }
        // A failing close is ignored, because the fields are already cleared.
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void read(final Socket socket) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            // Loops until a read throws an IOException: end of stream when the server closes, or a
            // closed socket after drop.
            while (true) {
                final short sid = in.readShort();
                final short cid = in.readShort();
                final int seq = in.readInt();
                // A new holder for each frame, since each one is handed to another thread.
                final JsonData data = new JsonData();
                String text = in.readUTF();
                try {
                    // Text that isn't a JSON object leaves mJsonData null, and the handler still
                    // gets the reply.
                    data.mJsonData = new JSONObject(text);
                } catch (Exception e) {
                    CLog.e(TAG, "bad reply: " + text);
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Null when the request already timed out, was removed, or the seq is
                        // unknown.
                        Pending p = mPending.remove(seq);
                        if (p != null) {
                            p.handler.onResponse(p.tag, sid, cid, data);
                        }
                    }
                });
            }
        } catch (IOException e) {
            CLog.i(TAG, "connection ended: " + e);
        }
        // Cleanup goes through the io thread so it does not race send and open over mSocket.
        mIo.execute(new Runnable() {
            @Override
            public void run() {
                drop(socket);
            }
        });
    }

    /**
     * One outstanding request: the tag that removeRequest matches and the handler for the reply or
     * the timeout.
     */
    private static final class Pending {
        final String tag;
        final TcpResponseHandler handler;

        Pending(String tag, TcpResponseHandler handler) {
            this.tag = tag;
            this.handler = handler;
        }
    }
}
