/*
 * Exercises the upgrade page end to end against the local MemberServer. It covers price loading
 * for users in each member state, the refusal cases on open, plan selection, the note-then-confirm
 * pay flow for Alipay and WeChat, confirmation on resume of a reported WeChat payment with its
 * retries, and the dial and back links. Users 1001 to 1004 come from the server's member file, and
 * the assertions show their states.
 */
package com.example.mls.mdspaipan.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import app.shared.core.lib.net.AccessChecker;
import app.shared.core.lib.net.Session;
import app.shared.core.lib.pay.WxPayState;
import app.shared.core.lib.state.AppState;

import com.alipay.sdk.app.PayTask;
import com.example.mls.mdspaipan.AppTest;
import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Us.ULogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class UpdateHuiyuanNoteTest extends AppTest {

    /**
     * Kept so a test can pause and resume the same page, which is when a reported WeChat payment
     * is confirmed.
     */
    private ActivityController<UpdateHuiyuanNote> controller;

    /** Opens the page as the given user and waits until the fee list has loaded or the page closed. */
    private UpdateHuiyuanNote open(String userId) throws Exception {
        Session.userId = userId;
        controller = Robolectric.buildActivity(UpdateHuiyuanNote.class).setup();
        UpdateHuiyuanNote page = controller.get();
        // Either outcome ends loading, because a page that refuses the user finishes instead of
        // showing its content.
        waitFor(() -> page.isFinishing() || page.findViewById(R.id.activity_update_huiyuan_note_ll).getVisibility() == View.VISIBLE);
        return page;
    }

    private static String text(UpdateHuiyuanNote page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Presses a pay button with its member note read, and confirms. */
    private static void pay(UpdateHuiyuanNote page, int button) {
        // Setting both note flags lets either pay button go straight to the confirm dialog.
        AppState.basicNoteRead = true;
        AppState.premiumNoteRead = true;
        page.findViewById(button).performClick();
        assertEquals("确定要付费升级吗？", dialogMessage());
        // The positive button starts the payment for the selected plan.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void openLoadsFullPricesForANonMember() throws Exception {
        UpdateHuiyuanNote page = open("1001");
        assertEquals("￥38.0", text(page, R.id.huiyuan_item1_price_tv));
        assertEquals("￥98.0", text(page, R.id.huiyuan_item2_price_tv));
        assertEquals("￥18.0", text(page, R.id.huiyuan_item3_price_tv));
        // The jk price labels show only with upgrade pricing, so a non-member sees them hidden.
        assertEquals(View.GONE, page.findViewById(R.id.huiyuan_item2_price_jk_tv).getVisibility());
        // With no plan picked, the total shows the basic year plan.
        assertEquals("基础会员一年 ￥38.0", text(page, R.id.huiyuan_all_price_tv));
        assertTrue(text(page, R.id.activity_update_prem_huiyuan_notetv).contains("一年会员解析上限1000,一个月解析上限100"));
    }

    @Test
    public void openShowsUpgradePricesForABasicMember() throws Exception {
        // Saved to preferences because BaseNetActivity.onCreate reloads the state from storage,
        // which overwrites the static field.
        AccessChecker.saveMemberState(app, 1);
        UpdateHuiyuanNote page = open("1002");
        // For a basic member the basic plan row is hidden, the premium prices drop to the upgrade
        // amounts, and both jk labels show.
        assertEquals(View.GONE, page.findViewById(R.id.update_huiyuan_item1_ll).getVisibility());
        assertEquals("￥68.0", text(page, R.id.huiyuan_item2_price_tv));
        assertEquals("￥12.0", text(page, R.id.huiyuan_item3_price_tv));
        assertEquals(View.VISIBLE, page.findViewById(R.id.huiyuan_item2_price_jk_tv).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.huiyuan_item3_price_jk_tv).getVisibility());
        assertEquals("高级会员一年 ￥68.0", text(page, R.id.huiyuan_all_price_tv));
    }

    @Test
    public void openClosesForAPremiumMemberAndADisabledAccount() throws Exception {
        // User 1003 is already premium, so the page closes and records premium locally; user 1004
        // is disabled and the page closes through Session.handleErrorCode.
        assertTrue(open("1003").isFinishing());
        assertEquals("您已经是高级会员了", ShadowToast.getTextOfLatestToast());
        assertTrue(AccessChecker.premium);
        assertTrue(open("1004").isFinishing());
        assertEquals("该账户已被禁用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openWithoutLoginStartsTheLoginScreen() throws Exception {
        // AppTest left Session.userId null, so the page starts ULogin.
        controller = Robolectric.buildActivity(UpdateHuiyuanNote.class).setup();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ULogin.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void openWithoutNetworkCloses() throws Exception {
        // Removing the active network makes Session.checkNetwork fail, so the page finishes during
        // setup.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Session.userId = "1001";
        assertTrue(Robolectric.buildActivity(UpdateHuiyuanNote.class).setup().get().isFinishing());
    }

    @Test
    public void pickingEachPlanSetsItsTotal() throws Exception {
        UpdateHuiyuanNote page = open("1001");
        // Each click replaces the previous choice, and the total names the chosen plan with its
        // price.
        page.findViewById(R.id.huiyuan_item3_cb).performClick();
        assertEquals("高级会员一个月 ￥18.0", text(page, R.id.huiyuan_all_price_tv));
        page.findViewById(R.id.huiyuan_item2_cb).performClick();
        assertEquals("高级会员一年 ￥98.0", text(page, R.id.huiyuan_all_price_tv));
        page.findViewById(R.id.huiyuan_item1_cb).performClick();
        assertEquals("基础会员一年 ￥38.0", text(page, R.id.huiyuan_all_price_tv));
    }

    @Test
    public void alipayAsksForTheNoteFirstThenAnswersUnpaid() throws Exception {
        UpdateHuiyuanNote page = open("1001");
        page.findViewById(R.id.huiyuan_zf_tv).performClick();
        assertEquals("请先阅读知晓[基础会员说明]", dialogMessage());
        // Accepting the note prompt opens MemberNote instead of paying.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MemberNote.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        pay(page, R.id.huiyuan_zf_tv);
        // AppTest set PayTask to answer unpaid, so the page shows the client error and the server
        // state stays 0.
        waitFor(() -> ShadowToast.showedToast("请检查是否已安装支付宝客户端或联系支付宝客服"));
        assertEquals(0, server.user("1001").memberState);
    }

    @Test
    public void alipayPaidIsConfirmedAndRecorded() throws Exception {
        // Must be set before paying so that the payment reports success.
        PayTask.answerPaid(true);
        UpdateHuiyuanNote page = open("1001");
        pay(page, R.id.huiyuan_zf_tv);
        waitFor(page::isFinishing);
        assertEquals("会员升级成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.user("1001").memberState);
        assertTrue(AccessChecker.isBasicMember());
        // upgradeDone is a static field on the page, and AppTest does not reset it.
        assertTrue(UpdateHuiyuanNote.upgradeDone);
    }

    @Test
    public void alipayForAMembershipHeldAlreadySaysNotExpired() throws Exception {
        AccessChecker.saveMemberState(app, 1);
        UpdateHuiyuanNote page = open("1002");
        // Picks the basic plan through the checkbox of its hidden row, so the server is asked for
        // a membership the user already holds.
        page.findViewById(R.id.huiyuan_item1_cb).performClick();
        pay(page, R.id.huiyuan_zf_tv);
        waitFor(page::isFinishing);
        assertEquals("会员未过期", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatWithoutClientClosesAndAReportedPayIsConfirmed() throws Exception {
        UpdateHuiyuanNote page = open("1001");
        page.findViewById(R.id.huiyuan_item3_cb).performClick();
        // The page finishes with the WeChat client toast, yet a payment reported later is still
        // handled.
        pay(page, R.id.huiyuan_zf_wx_tv);
        waitFor(page::isFinishing);
        assertEquals("请检查是否已安装微信客户端或联系微信客服~", ShadowToast.getTextOfLatestToast());
        WxPayState.paySucceeded = true;
        // Pausing and resuming runs the page's resume check, which reads WxPayState and confirms
        // the order with the server.
        controller.pause().resume();
        waitFor(() -> server.user("1001").premState == 1);
        waitFor(() -> ShadowToast.showedToast("会员升级成功"));
        assertTrue(AccessChecker.premium);
    }

    @Test
    public void confirmWithoutAnswerIsRetriedFiveTimesThenShowsTheOrderError() throws Exception {
        UpdateHuiyuanNote page = open("1001");
        pay(page, R.id.huiyuan_zf_wx_tv);
        waitFor(page::isFinishing);
        // With the server stopped, every confirm request gets a null answer, which forces the
        // retry path.
        server.stop();
        int toasts = ShadowToast.shownToastCount();
        WxPayState.paySucceeded = true;
        controller.pause().resume();
        // The dialog appears only after the last retry fails.
        waitFor(() -> String.valueOf(dialogMessage()).startsWith("订单处理网络故障"));
        // "正在升级，请勿退出" on resume, then "正在处理，请勿退出" once per retry
        assertEquals(toasts + 6, ShadowToast.shownToastCount());
        assertEquals("正在处理，请勿退出", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneLinkDialsAndBackCloses() throws Exception {
        UpdateHuiyuanNote page = open("1001");
        page.findViewById(R.id.huiyan_zsgn_note_call_tv).performClick();
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent must carry the page's tel: URI unchanged, with the dialing left to the
        // phone app.
        assertEquals("tel:00000000000", dial.getDataString());
        // The back arrow finishes the page.
        page.findViewById(R.id.huiyuan_note_back_iv).performClick();
        assertTrue(page.isFinishing());
    }
}
