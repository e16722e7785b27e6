/*
 * Looks up fragments by class in an activity's platform FragmentManager.
 */
package com.netease.cc.common.ui;

import android.app.Activity;
import android.app.Fragment;

public final class ActivityUtils {

    /**
     * Whether the activity holds a fragment of that class.
     */
    public static boolean hasFragment(Activity activity, Class<?> fragmentClass) {
        // isInstance also matches subclasses; only platform fragments are seen here, not those
        // held by the support library's manager.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(fragment)) {
                return true;
            }
        }
        return false;
    }
}
