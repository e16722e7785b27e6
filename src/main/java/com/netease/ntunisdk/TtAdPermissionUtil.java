/*
 * Shows a tip dialog that explains why storage and phone permissions are needed, then runs the
 * caller's OK or Cancel listener. When the ENABLE_UNISDK_PERMISSION_TIPS feature is off, no dialog
 * appears and the OK listener runs at once with a null dialog and 0. The dialog uses Alerter when
 * that class can be loaded, or else a platform AlertDialog; that check is made once and its result
 * kept in static fields.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.view.Alerter;

/**
 * TT 广告权限申请提示工具类
 */
public class TtAdPermissionUtil {
    private static int getStringId(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
    }
    private static String getString(Context ctx, String name) {
        int id = getStringId(ctx, name);
        // getIdentifier returns 0 for an unknown name, which gives an empty string here.
        return id <= 0 ? "" : ctx.getString(id);
    }
    private static String getString(Context ctx, int i) {
        return ctx.getString(i);
    }

    private static boolean sHasCheckAlerter = false;
    private static boolean sHasAlerter = false;

    public static void showDialog(Activity act, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        if (!SdkMgr.getInst().hasFeature("ENABLE_UNISDK_PERMISSION_TIPS")) {
            positive.onClick(null, 0);
            return;
        }
        // The message comes from UNISDK_COOLPAD_PERMISSION_TIPS, with a built-in Chinese default;
        // the button labels are the platform's own OK and Cancel strings.
        showDialog(act,
                SdkMgr.getInst().getPropStr("UNISDK_COOLPAD_PERMISSION_TIPS", "为保证您正常观看广告内容获取游戏奖励，因此需要获取手机储存和电话权限。"),
                getString(act, android.R.string.ok),
                getString(act, android.R.string.cancel),
                positive, negative);
    }

    private static void showDialog(Activity act, String message,
                                   String positive, String negative,
                                   DialogInterface.OnClickListener listenerPositive,
                                   DialogInterface.OnClickListener listenerNegative) {
        // Class.forName decides between Alerter and the platform AlertDialog below. Any exception
        // leaves sHasAlerter false, so the fallback is used.
        if (!sHasCheckAlerter) {
            try {
                Class.forName("com.netease.ntunisdk.base.view.Alerter");
                sHasAlerter = true;
            } catch (Exception e) {
            }
            sHasCheckAlerter = true;
        }

        if (sHasAlerter) {
            Alerter alerter = new Alerter(act);
            alerter.showDialog(null, message, positive, listenerPositive, negative, listenerNegative, null);
        } else {
            new AlertDialog.Builder(act)
                    .setMessage(message)
                    .setPositiveButton(positive, listenerPositive)
                    .setNegativeButton(negative, listenerNegative)
                    .create()
                    .show();
        }
    }
}
