/*
 * Runs one server POST at a time for a screen. postRequest shows a cancelable progress dialog and
 * starts a PostThread, which hands the answer back through onAnswer on the UI thread. onAnswer
 * clears the busy flag, closes the dialog, stores the text in response, and calls
 * onRequestSucceeded or onRequestFailed with the code given to postRequest. Subclasses read
 * response inside those callbacks.
 */
package app.shared.core.lib.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/** An Activity that posts one request at a time to the app's server and hears the answer. */
public abstract class BaseNetActivity extends Activity {

    public static final int STATE_REQUESTING = 1;
    public static final int STATE_IDLE = 0;

    public ServerConfig config;
    public String response;
    public boolean requesting = false;
    public int requestCode;

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, so the server URL saved in preferences is read each time a screen
        // opens.
        config = new ServerConfig(this);
        // Loads the member state so screens see it without calling check first.
        AccessChecker.load(this);
    }

    public void showProgress(String text) {
        onStatusChanged(STATE_REQUESTING);
        progressDialog = ProgressDialog.show(this, null, text, true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Clearing the flag makes onAnswer ignore the answer still pending for this
                // request.
                requesting = false;
                onStatusChanged(STATE_IDLE);
                onCancelled(requestCode);
            }
        });
    }

    public void postRequest(int code, String url, String param, String waitText) {
        // A second post made while one is running is dropped without notice.
        if(requesting)
            return;
        requesting = true;
        requestCode = code;
        showProgress(waitText);
        new PostThread(this, url, param, null).start();
    }

    /** Called by PostThread on the UI thread; an answer that comes after a cancel is dropped. */
    void onAnswer(String answer) {
        if(!requesting)
            return;
        requesting = false;
        if(progressDialog != null)
            progressDialog.dismiss();
        onStatusChanged(STATE_IDLE);
        // Set before the callbacks so they can read it; null means the request got no answer.
        response = answer;
        if(answer == null)
            onRequestFailed(requestCode);
        else
            onRequestSucceeded(requestCode);
    }

    /** STATE_REQUESTING when a request starts, STATE_IDLE when it ends or is cancelled. */
    public void onStatusChanged(int state) {
    }

    public abstract void onRequestSucceeded(int requestCode);

    public abstract void onRequestFailed(int requestCode);

    /** The user cancelled the progress dialog; the answer, when it comes, is dropped. */
    public void onCancelled(int requestCode) {
    }
}
