/*
 * Reads string resources through the tracked application context.
 */
package com.netease.cc.utils.res;

import com.netease.cc.utils.app.ActivityTracker;

public final class ResourceHelper {

    public static String getString(int id) {
        // Needs an activity tracked first, since getContext is null before that.
        return ActivityTracker.getContext().getString(id);
    }
}
