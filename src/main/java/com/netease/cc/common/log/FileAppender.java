/*
 * Writes log lines to a file from one daemon thread. append filters each line by level and queues
 * it. On that thread the line joins a shared buffer, which is appended in full to the resolver's
 * file once it reaches the buffer size, or after each line when flushing instantly. flush queues a
 * write behind all earlier lines and can wait for it. Only the executor's thread touches the
 * buffer, so it needs no lock.
 */
package com.netease.cc.common.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Buffers lines and writes them, on its own named thread, to the file its LogFileResolver gives.
 * Lines below the resolver's important level are not written.
 */
public final class FileAppender {

    private final StringBuilder mBuffer = new StringBuilder();
    private final int mBufferSize;
    private final boolean mFlushInstantly;
    private final LogFileResolver mResolver;
    private final ExecutorService mThread;

    private FileAppender(Builder b) {
        mBufferSize = b.mBufferSize;
        mFlushInstantly = b.mFlushInstantly;
        mResolver = b.mResolver;
        final String name = b.mThreadName;
        mThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name);
                // Daemon so that the writer thread never keeps the process alive by itself.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    void append(int level, final Object line) {
        // Filtered before queueing, so dropped lines cost no thread work. With an important level
        // of 5, INFO (4) lines are dropped and WARN (5) lines kept.
        if (level < mResolver.mImportantLogLevel) {
            return;
        }
        mThread.execute(new Runnable() {
            @Override
            public void run() {
                mBuffer.append(line).append('\n');
                // With the default size of 0, every line is written at once, since any length is
                // at least 0.
                if (mFlushInstantly || mBuffer.length() >= mBufferSize) {
                    write();
                }
            }
        });
    }

    void flush(boolean sync) {
        // Queued behind the pending appends, so the write covers every line appended before this
        // call.
        Future<?> done = mThread.submit(new Runnable() {
            @Override
            public void run() {
                write();
            }
        });
        if (sync) {
            try {
                // Waits for that write; a failure is logged, not thrown.
                done.get();
            } catch (Exception e) {
                android.util.Log.e("FileAppender", "flush", e);
            }
        }
    }

    private void write() {
        if (mBuffer.length() == 0) {
            return;
        }
        File file = mResolver.getLogFile();
        // Creates the log directory if it is not there yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(mBuffer.toString().getBytes("UTF-8"));
            // Cleared only after a successful write, so after an IOException the lines stay and go
            // out with the next write.
            mBuffer.setLength(0);
        } catch (IOException e) {
            android.util.Log.e("FileAppender", "write " + file, e);
        }
    }

    public static final class Builder {
        private int mBufferSize;
        private boolean mFlushInstantly;
        private String mThreadName;
        private LogFileResolver mResolver;

        public Builder setBufferSize(int bufferSize) {
            mBufferSize = bufferSize;
            return this;
        }

        public Builder setFlushInstantly(boolean flushInstantly) {
            mFlushInstantly = flushInstantly;
            return this;
        }

        public Builder setThreadName(String threadName) {
            mThreadName = threadName;
            return this;
        }

        public Builder setLogFileResolver(LogFileResolver resolver) {
            mResolver = resolver;
            return this;
        }

        public FileAppender build() {
            return new FileAppender(this);
        }
    }
}
