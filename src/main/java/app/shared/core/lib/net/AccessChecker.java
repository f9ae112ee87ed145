/*
 * Keeps the member state in static fields that mirror SharedPreferences, so every screen reads the
 * same values. check reloads from storage before it decides, so it sees a state saved elsewhere.
 * The save methods write memory and storage together, and commit does not return until the write
 * is done.
 */
package app.shared.core.lib.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.mls.mdspaipan.member.UpdateHuiyuanNote;

/** The member state on the device, saved in MemberPrefs.FILE: 0 none, 1 basic, -1 trial; premium apart. */
public class AccessChecker {

    public static int memberState = 0;
    public static boolean premium = false;

    public static boolean isBasicMember() {
        return memberState == 1;
    }

    static void load(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(MemberPrefs.FILE, Context.MODE_PRIVATE);
        // Missing keys mean no membership: state 0 and not premium.
        memberState = preferences.getInt("member_state", 0);
        premium = preferences.getBoolean("member_prem", false);
    }

    public static void saveMemberState(Context context, int state) {
        memberState = state;
        context.getSharedPreferences(MemberPrefs.FILE, Context.MODE_PRIVATE).edit().putInt("member_state", state).commit();
    }

    public static void setPremium(Context context) {
        premium = true;
        // This class only ever sets premium to true and never clears it.
        context.getSharedPreferences(MemberPrefs.FILE, Context.MODE_PRIVATE).edit().putBoolean("member_prem", true).commit();
    }

    /** True for a basic, trial or premium member; otherwise offers the upgrade page and returns false. */
    public static boolean check(final Context context) {
        load(context);
        // A trial state of -1 passes the same as basic; any other value falls through to the
        // upgrade offer.
        if(memberState == 1 || memberState == -1 || premium)
            return true;
        new AlertDialog.Builder(context).setMessage("该功能需要会员才能使用，是否升级会员？").setNegativeButton("取消", null)
                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        context.startActivity(new Intent(context, UpdateHuiyuanNote.class));
                    }
                }).show();
        // Returns false at once, while the dialog is answered later, so callers simply stop here.
        return false;
    }
}
