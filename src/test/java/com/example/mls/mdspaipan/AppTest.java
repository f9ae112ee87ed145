/*
 * Base class for the app's Robolectric tests. Before each test it starts a MemberServer with port
 * 0 and the members.txt data, stores the resulting URL under ServerConfig.KEY, and resets the
 * static user, member and PayTask state that would otherwise carry over between tests. After each
 * test it stops the server. The helpers let tests wait for network answers and drive alert
 * dialogs.
 */
package com.example.mls.mdspaipan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import app.shared.core.lib.net.AccessChecker;
import app.shared.core.lib.net.ServerConfig;
import app.shared.core.lib.net.Session;

import com.alipay.sdk.app.PayTask;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.MemberServer;

/** Starts the server stand-in on 127.0.0.1 and points the app at it; resets the app's statics. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Context app = RuntimeEnvironment.getApplication();
    protected MemberServer server;

    @Before
    public void startServer() throws Exception {
        server = MemberServer.start(0, "stubs/server/members.txt");
        // Written before any activity is built, because ServerConfig reads the URL in onCreate.
        app.getSharedPreferences(ServerConfig.FILE, Context.MODE_PRIVATE).edit()
                .putString(ServerConfig.KEY, "http://127.0.0.1:" + server.port()).commit();
        Session.userId = null;
        AccessChecker.memberState = 0;
        AccessChecker.premium = false;
        PayTask.answerPaid(false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Answers arrive through runOnUiThread from a real thread, so the paused main looper
            // must be idled before they are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
        }
        // Reached only after 10 s of polling every 20 ms, and fails the test.
        assertTrue("timed out", false);
    }

    /** The message of the latest alert dialog that is showing. */
    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown or when the latest one was dismissed.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    protected static void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling runs whatever work the click handler posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
