/*
 * Sends the user's feedback text to /user/AddFk along with the logged-in id, and closes the screen
 * on success. The base class runs the request and calls back here with the server's JSON answer.
 */
package com.example.mls.mdspaipan.Us;

import app.shared.core.lib.ui.ToastUtil;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.shared.core.lib.net.BaseNetActivity;
import app.shared.core.lib.net.Session;

import com.example.mls.mdspaipan.R;

import org.json.JSONObject;

public class FkView extends BaseNetActivity {

    private EditText textEt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fk_view);
        textEt = (EditText) findViewById(R.id.fk_text_et);
        findViewById(R.id.fk_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = textEt.getText().toString().trim();
                // Text that is blank after trimming is refused here and never sent.
                if(text.length() == 0) {
                    ToastUtil.show(FkView.this, getString(R.string.fk_empty));
                    return;
                }
                // Encoding keeps any & or = in the text from splitting the form fields.
                String param = "u_id=" + Session.userId + "&fk_text=" + Uri.encode(text);
                postRequest(1, config.serverUrl + "/user/AddFk", param, getString(R.string.fk_wait));
            }
        });
    }

    @Override
    public void onRequestSucceeded(int requestCode) {
        try {
            int retCode = new JSONObject(response).getInt("r_code");
            if(retCode == 0) {
                ToastUtil.show(this, getString(R.string.fk_done));
                finish();
            } else if(!Session.handleErrorCode(retCode, this)) {
                onRequestFailed(requestCode);
            }
        } catch (Exception e) {
            // Text that is not JSON, or that lacks r_code, also counts as a network error.
            onRequestFailed(requestCode);
        }
    }

    @Override
    public void onRequestFailed(int requestCode) {
        ToastUtil.show(this, getString(R.string.net_error));
    }
}
