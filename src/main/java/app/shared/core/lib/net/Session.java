/*
 * Holds the logged-in user id shared by all screens, plus two checks that screens call before and
 * after requests.
 */
package app.shared.core.lib.net;

import app.shared.core.lib.ui.ToastUtil;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Session {

    /** Set by the login screen. */
    public static String userId = null;

    public static boolean checkNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated the same as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if(info != null && info.isConnected())
            return true;
        ToastUtil.show(context, "网络未连接，请检查网络");
        return false;
    }

    /** Handles the account-wide answer codes: 7, account disabled, logs out and closes the screen. */
    public static boolean handleErrorCode(int code, Context context) {
        // Only code 7 is handled here; true tells the caller the answer is dealt with, and false
        // leaves the message to the caller.
        if(code == 7) {
            ToastUtil.show(context, "该账户已被禁用");
            // Clearing the id logs the user out on every screen.
            userId = null;
            if(context instanceof Activity)
                ((Activity) context).finish();
            return true;
        }
        return false;
    }
}
