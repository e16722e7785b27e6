/*
 * Gates background work: tasks sent to the public scheduler go straight to the io scheduler while
 * the controller is active, and are queued while it is inactive. setActive(true) hands the queued
 * tasks to io in arrival order. One lock on the held list covers both the flag and the queue, so
 * no task can enter the list after it has been drained.
 */
package com.netease.cc.common.rx2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Work queued on scheduler runs on the io scheduler while the controller is active; while it is
 * inactive the work is held, and it runs once the controller is active again.
 */
public final class RxTaskController {

    /**
     * Tasks waiting for activation; this list is also the lock that guards mActive.
     */
    private final List<Runnable> mHeld = new ArrayList<>();
    private boolean mActive = true;

    public final Scheduler scheduler = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable work) {
            synchronized (mHeld) {
                if (mActive) {
                    Schedulers.io().scheduleDirect(work);
                } else {
                    mHeld.add(work);
                }
            }
        }
    });

    public void setActive(boolean active) {
        synchronized (mHeld) {
            mActive = active;
            if (active) {
                for (Runnable work : mHeld) {
                    Schedulers.io().scheduleDirect(work);
                }
                // The list is cleared only after every held task was handed to io, still under the
                // lock. setActive(false) leaves the list as it is.
                mHeld.clear();
            }
        }
    }
}
