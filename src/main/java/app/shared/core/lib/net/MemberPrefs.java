/*
 * Names the member preferences file and saves the check state into it, committing at once.
 */
package app.shared.core.lib.net;

import android.content.Context;

public class MemberPrefs {

    static final String FILE = "memberset";

    public static void saveCheckState(Context context, int state) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putInt("check_state", state).commit();
    }
}
