/*
 * Drives the login, feedback, FAQ and member note screens, and the upgrade page links to them,
 * against the local MemberServer. It checks toasts, started screens, and the shared static state
 * these screens leave for each other.
 */
package com.example.mls.mdspaipan.Us;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.shared.core.lib.net.Session;
import app.shared.core.lib.state.AppState;

import com.example.mls.mdspaipan.AppTest;
import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.member.MemberNote;
import com.example.mls.mdspaipan.member.MembernotePrem;
import com.example.mls.mdspaipan.member.UpdateHuiyuanNote;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UsScreensTest extends AppTest {

    /**
     * Clicks the view and returns the class of the activity it started. getNextStartedActivity
     * consumes each intent, so consecutive calls see the starts in order.
     */
    private static String started(Activity from, int link) {
        from.findViewById(link).performClick();
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private UpdateHuiyuanNote openPage() throws Exception {
        UpdateHuiyuanNote page = Robolectric.buildActivity(UpdateHuiyuanNote.class).setup().get();
        // The page's content becomes visible only after its fee list has loaded from the server,
        // so each test waits for it.
        waitFor(() -> page.findViewById(R.id.activity_update_huiyuan_note_ll).getVisibility() == View.VISIBLE);
        return page;
    }

    @Test
    public void upgradePageLinksOpenTheirScreens() throws Exception {
        // The upgrade page needs a logged-in user; without one it opens the login screen instead.
        Session.userId = "1001";
        UpdateHuiyuanNote page = openPage();
        assertEquals(FAQListForm.class.getName(), started(page, R.id.huiyan_question_note_tv));
        assertEquals(FkView.class.getName(), started(page, R.id.huiyan_zsgn_note_fk_tv));
        assertEquals(MemberNote.class.getName(), started(page, R.id.huiyan_zsgn_note_tv));
        assertEquals(MembernotePrem.class.getName(), started(page, R.id.huiyan_premgn_note_tv));
    }

    @Test
    public void faqListsTheStorageAndFontAnswers() {
        FAQListForm faq = Robolectric.buildActivity(FAQListForm.class).setup().get();
        ListView list = faq.findViewById(R.id.faq_lv);
        String all = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            all += list.getAdapter().getItem(i);
        assertTrue(all.contains("存储权限"));
        assertTrue(all.contains("手机字体过大或模式不正确"));
    }

    private ULogin login(String name, String pwd) throws Exception {
        ULogin login = Robolectric.buildActivity(ULogin.class).setup().get();
        ((EditText) login.findViewById(R.id.ulogin_name_et)).setText(name);
        ((EditText) login.findViewById(R.id.ulogin_pwd_et)).setText(pwd);
        // Every outcome of a login click shows a toast, so waiting for a new one covers success,
        // refusal and empty fields alike.
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.ulogin_btn).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return login;
    }

    @Test
    public void loginWithTheRightPasswordLetsThePageLoadForThatUser() throws Exception {
        ULogin login = login("lisi", "123456");
        // The server answers u_id 1002 for this account, and the page then uses that id, hiding
        // the basic plan row for this user.
        assertTrue(login.isFinishing());
        assertEquals("1002", Session.userId);
        UpdateHuiyuanNote page = openPage();
        assertEquals(View.GONE, page.findViewById(R.id.update_huiyuan_item1_ll).getVisibility());
    }

    @Test
    public void loginRefusesAWrongPasswordAndEmptyFields() throws Exception {
        ULogin login = login("lisi", "654321");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A refused login leaves Session.userId as AppTest reset it.
        assertNull(Session.userId);
        // An empty name is refused before posting, so the toast appears at once and the helper's
        // wait ends immediately.
        login("", "123456");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
        Session.userId = "1001";
        FkView fk = Robolectric.buildActivity(FkView.class).setup().get();
        // Sent with an empty box, the feedback is refused on the screen, with no request and no
        // wait.
        fk.findViewById(R.id.fk_send_btn).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) fk.findViewById(R.id.fk_text_et)).setText("排盘很好用");
        fk.findViewById(R.id.fk_send_btn).performClick();
        // The screen finishes only when the server returns r_code 0.
        waitFor(fk::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The server records each feedback as the id and the text.
        assertEquals("[1001: 排盘很好用]", server.feedback.toString());
    }

    @Test
    public void readingTheNotesLetsThePayButtonsGoOn() throws Exception {
        Session.userId = "1001";
        UpdateHuiyuanNote page = openPage();
        // Picks the premium year plan; WeChat then asks for the premium note before anything else.
        page.findViewById(R.id.huiyuan_item2_cb).performClick();
        page.findViewById(R.id.huiyuan_zf_wx_tv).performClick();
        assertEquals("请先阅读知晓[高级会员说明]", dialogMessage());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // The note is opened directly here, and because its flag is static it counts for the page
        // that is already open.
        MembernotePrem prem = Robolectric.buildActivity(MembernotePrem.class).setup().get();
        prem.findViewById(R.id.member_note_read_btn).performClick();
        assertTrue(prem.isFinishing() && AppState.premiumNoteFinished);
        page.findViewById(R.id.huiyuan_zf_wx_tv).performClick();
        assertEquals("确定要付费升级吗？", dialogMessage());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);

        // Switching to the basic plan needs the basic note as well; reading the premium note does
        // not count for it.
        page.findViewById(R.id.huiyuan_item1_cb).performClick();
        page.findViewById(R.id.huiyuan_zf_tv).performClick();
        assertEquals("请先阅读知晓[基础会员说明]", dialogMessage());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        MemberNote note = Robolectric.buildActivity(MemberNote.class).setup().get();
        // Checks that the shared layout shows the basic note text.
        assertTrue(((TextView) note.findViewById(R.id.member_note_tv)).getText().toString().contains("基础会员"));
        note.findViewById(R.id.member_note_read_btn).performClick();
        page.findViewById(R.id.huiyuan_zf_tv).performClick();
        assertEquals("确定要付费升级吗？", dialogMessage());
    }
}
