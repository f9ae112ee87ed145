/*
 * Sends one form-encoded POST off the UI thread and always reports back through onAnswer. The
 * answer is posted with runOnUiThread, so the activity's callbacks run on the main thread. A
 * failed connection, a status other than 200, or any exception ends as a null answer instead of an
 * error.
 */
package app.shared.core.lib.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** POSTs form data to the server and hands the answer, or null when there is none, to the activity. */
public class PostThread extends Thread {

    private final BaseNetActivity activity;
    private final String url;
    private final String param;
    private final String extraParam;

    public PostThread(BaseNetActivity activity, String url, String param, String extraParam) {
        this.activity = activity;
        this.url = url;
        this.param = param;
        this.extraParam = extraParam;
    }

    @Override
    public void run() {
        String body = param;
        // A null or empty extra is skipped, so no trailing & is sent; BaseNetActivity always
        // passes null.
        if(extraParam != null && extraParam.length() > 0)
            body = body + "&" + extraParam;
        String answer = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each time out after 10 s, and the timeout then surfaces as a
            // null answer.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads until read reports the end of the stream and collects the bytes first, so
                // UTF-8 characters split across buffers still decode whole.
                for(int n; (n = in.read(buffer)) > 0; )
                    bytes.write(buffer, 0, n);
                in.close();
                answer = bytes.toString("UTF-8");
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied to a final local so the anonymous Runnable can capture it.
        final String result = answer;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onAnswer(result);
            }
        });
    }
}
