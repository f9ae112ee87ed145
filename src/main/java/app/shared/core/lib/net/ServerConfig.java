/*
 * Reads the server base URL, using one saved under KEY in FILE in place of the built-in resource.
 */
package app.shared.core.lib.net;

import android.content.Context;

import com.example.mls.mdspaipan.R;

public class ServerConfig {

    public static final String FILE = "serverset";
    public static final String KEY = "server_url";

    public String serverUrl;

    public ServerConfig(Context context) {
        serverUrl = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(KEY, context.getString(R.string.server_url));
    }

    /** The form data of /member/AddToBzMember. */
    public String memberParam(int type) {
        // Example: user 1001 and type 2 give u_id=1001&m_lx=2.
        return "u_id=" + Session.userId + "&m_lx=" + type;
    }
}
