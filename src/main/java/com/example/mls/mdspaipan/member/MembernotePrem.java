/*
 * Shows the premium member note in the same layout as the basic one, with different text. Its
 * button sets both premiumNoteRead and premiumNoteFinished before closing. The upgrade page needs
 * the note read before a premium payment can reach confirmation.
 */
package com.example.mls.mdspaipan.member;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.shared.core.lib.state.AppState;

import com.example.mls.mdspaipan.R;

/** The premium member note; its button marks it read. */
public class MembernotePrem extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_note);
        ((TextView) findViewById(R.id.member_note_tv)).setText(R.string.member_note_premium);
        findViewById(R.id.member_note_read_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.premiumNoteRead = true;
                AppState.premiumNoteFinished = true;
                finish();
            }
        });
    }
}
