/*
 * Posts the entered name and password to /user/Login. On success it stores the returned u_id in
 * Session.userId, which every other screen uses to identify the user, and then closes. Empty
 * fields are refused before any request is sent.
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

public class ULogin extends BaseNetActivity {

    private EditText nameEt, pwdEt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ulogin);
        nameEt = (EditText) findViewById(R.id.ulogin_name_et);
        pwdEt = (EditText) findViewById(R.id.ulogin_pwd_et);
        findViewById(R.id.ulogin_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameEt.getText().toString().trim();
                // The password is not trimmed, so any spaces in it are sent as typed.
                String pwd = pwdEt.getText().toString();
                if(name.length() == 0 || pwd.length() == 0) {
                    ToastUtil.show(ULogin.this, getString(R.string.ulogin_empty));
                    return;
                }
                // Both fields are encoded so that symbols in them cannot break the form.
                String param = "u_name=" + Uri.encode(name) + "&u_pwd=" + Uri.encode(pwd);
                postRequest(1, config.serverUrl + "/user/Login", param, getString(R.string.ulogin_wait));
            }
        });
    }

    @Override
    public void onRequestSucceeded(int requestCode) {
        try {
            JSONObject ret = new JSONObject(response);
            int retCode = ret.getInt("r_code");
            if(retCode == 0) {
                // getString throws if u_id is missing, which lands in the catch and shows the
                // network error without logging the user in.
                Session.userId = ret.getString("u_id");
                ToastUtil.show(this, getString(R.string.ulogin_done));
                finish();
            } else if(!Session.handleErrorCode(retCode, this)) {
                // Any nonzero code other than 7 means refused, and the screen stays open so the
                // user can try again.
                ToastUtil.show(this, getString(R.string.ulogin_refused));
            }
        } catch (Exception e) {
            onRequestFailed(requestCode);
        }
    }

    @Override
    public void onRequestFailed(int requestCode) {
        ToastUtil.show(this, getString(R.string.net_error));
    }
}
