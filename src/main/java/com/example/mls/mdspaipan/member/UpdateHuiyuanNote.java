/*
 * Runs the membership upgrade screen. It loads the user's member state and a price list from the
 * server, lets the user pick one of three plans, and takes payment through either the Alipay SDK
 * or the WeChat open SDK. A successful load fills in the prices and picks a default plan. A pay
 * button checks the note-read flags, then requestUpgrade posts an order, and the order reply
 * starts the chosen payment. confirmMemberAdd reports the outcome and applyMemberState records the
 * new level. Alipay results arrive through payResultHandler, WeChat results through WxPayState
 * flags read in onResume, and request codes tell the shared callbacks which step a reply belongs
 * to.
 */
package com.example.mls.mdspaipan.member;

import app.shared.core.lib.ui.ToastUtil;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.shared.core.lib.model.FeeItem;
import app.shared.core.lib.pay.WxPayState;
import app.shared.core.lib.state.AppState;
import app.shared.core.lib.net.AccessChecker;
import app.shared.core.lib.net.BaseNetActivity;
import app.shared.core.lib.net.MemberPrefs;
import app.shared.core.lib.net.PostThread;
import app.shared.core.lib.net.ServerConfig;
import app.shared.core.lib.net.Session;

import com.alipay.sdk.app.PayTask;
import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Us.FAQListForm;
import com.example.mls.mdspaipan.Us.FkView;
import com.example.mls.mdspaipan.Us.ULogin;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends BaseNetActivity, whose postRequest and request callbacks carry the load, order and
 * confirm replies; each reply's text is read from the inherited response field.
 */
public class UpdateHuiyuanNote extends BaseNetActivity {

    private TextView price1View,price2View,price3View,item2SalePriceView,item3SalePriceView,totalPriceView;
    private RadioButton item1Radio,item2Radio,item3Radio;
    private LinearLayout item1Layout,noteLayout;

    /**
     * Default price labels shown on the three plan rows from onCreate until a successful load
     * reply replaces them.
     */
    private String price1Text = "￥9.9", price2Text = "￥19.9", price3Text = "￥29.9";
    /**
     * Filled by key from the fee list in onRequestSucceeded, and each stays 0.0 if its key is
     * absent. The upgrade prices replace the full premium prices on screen when the user is
     * already a basic member.
     */
    private double basicYearPrice = 0.0, premiumYearPrice = 0.0, premiumMonthPrice = 0.0, upgradeYearPrice = 0., upgradeMonthPrice= 0.;
    /**
     * memberType is the plan code sent with the order and confirm requests, and only selectPlan
     * sets it (1, 7 or 2). memberState and premiumState come from the load reply.
     */
    private int memberType = 0, memberState = 0, premiumState = 0;

    /**
     * Set by whichever pay button was last confirmed; it decides both the order parameters in
     * requestUpgrade and which branch handles the order reply.
     */
    private boolean isWxPay = false;

    //解析权限
    private double yearParseCount = 0.0, monthParseCount = 0.0; //整年和整月的取等级解析算力 个数

    /**
     * Order string taken from the Alipay branch of the order reply and passed unchanged to
     * PayTask.payV2.
     */
    private String memberNo = "";

    /**
     * Registered in onCreate before any payment; startWxPay sends its PayReq through this
     * instance.
     */
    private IWXAPI wxApi;

    /**
     * Distinct codes let onRequestSucceeded and onRequestFailed tell the price load, the order
     * creation and the payment confirmation apart.
     */
    private int loadRequestCode = 99;
    private int payRequestCode = 888;
    private int confirmRequestCode = 999;


    /**
     * Rebuilt from m_fy_list on each successful load; getFeeValue searches it by name.
     */
    private ArrayList<FeeItem> feeItems = new ArrayList<FeeItem>();

    /**
     * Static so other screens can see the outcome after this activity finishes: it is reset to
     * false in every onCreate and set true only in onUpgradeSuccess.
     */
    public static boolean upgradeDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_huiyuan_note);

        // Resets the shared note-read gates, so the notes must be read again on each visit before
        // paying. Also clears any WeChat result left over from an earlier payment, so onResume
        // cannot act on it.
        AppState.fromUpgradePage = true;
        AppState.basicNoteRead = false;
        AppState.premiumNoteRead = false;
        this.isWxPay = false;

        WxPayState.payReturned = false;
        WxPayState.paySucceeded = false;
        upgradeDone = false;


        // The WeChat API must be registered before startWxPay can hand a PayReq to the WeChat
        // client.
        wxApi = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID",false);
        wxApi.registerApp("YOUR_WX_APP_ID");

        TextView note = (TextView)findViewById(R.id.activity_update_huiyuan_notetv);
        StringBuilder notesb = new StringBuilder();
        notesb.append("注:\n");
        notesb.append("(1)软件的高级排盘功能需要升级为基础会员才能持续使用；");
        notesb.append("\n(2)非会员可以使用本地收藏和排盘记录功能，若不能使用可能是软件的权限问题，若盘面信息不全，可能是手机字体过大或模式不正确，切勿因此而升级(请查看常见问题加以解决)；");
        notesb.append("\n(3)建议轻度使用者不要升级会员，因为，软件的免费功能已经足够。");
        note.setText(notesb.toString());

        TextView note_qust = (TextView) findViewById(R.id.huiyan_question_note_tv);
        TextView note_call = (TextView) findViewById(R.id.huiyan_zsgn_note_call_tv);
        TextView note_fk = (TextView) findViewById(R.id.huiyan_zsgn_note_fk_tv);

        note_qust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UpdateHuiyuanNote.this, FAQListForm.class);
                startActivity(intent);
            }
        });

        note_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                dialPhone("00000000000");
            }
        });

        note_fk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The feedback screen opens only when a network is available; otherwise the tap
                // does nothing here.
                if(Session.checkNetwork(UpdateHuiyuanNote.this)){
                    Intent intent = new Intent(UpdateHuiyuanNote.this,FkView.class);
                    startActivity(intent);
                }
            }
        });


        price1View = (TextView)findViewById(R.id.huiyuan_item1_price_tv); //基础会员
        price2View = (TextView)findViewById(R.id.huiyuan_item2_price_tv); //高级会员一年
        price3View = (TextView)findViewById(R.id.huiyuan_item3_price_tv); //高级会员一月
        item2SalePriceView = (TextView)findViewById(R.id.huiyuan_item2_price_jk_tv);
        item3SalePriceView = (TextView)findViewById(R.id.huiyuan_item3_price_jk_tv);
        totalPriceView = (TextView)findViewById(R.id.huiyuan_all_price_tv);

        item1Radio = (RadioButton)findViewById(R.id.huiyuan_item1_cb);
        item2Radio = (RadioButton)findViewById(R.id.huiyuan_item2_cb);
        item3Radio = (RadioButton)findViewById(R.id.huiyuan_item3_cb);
        item1Layout = (LinearLayout)findViewById(R.id.update_huiyuan_item1_ll);
        noteLayout = (LinearLayout)findViewById(R.id.activity_update_huiyuan_note_ll);

        LinearLayout item2 = (LinearLayout)findViewById(R.id.update_huiyuan_item2_ll);
        LinearLayout item3 = (LinearLayout)findViewById(R.id.update_huiyuan_item3_ll);

        // Each radio maps to a plan index; selectPlan checks the tapped radio, unchecks the other
        // two and updates memberType and the total line.
        item1Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPlan(0);
            }
        });
        item2Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPlan(1);
            }
        });
        item3Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPlan(2);
            }
        });

        TextView zf = (TextView)findViewById(R.id.huiyuan_zf_tv);
        zf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Payment is gated. The basic plan (memberType 1) needs AppState.basicNoteRead,
                // and the premium plans (7 or 2) need AppState.premiumNoteRead; a missing flag
                // offers to open the note instead. Otherwise the user must confirm, and isWxPay is
                // set inside that confirm callback so it matches the button actually confirmed.
                AlertDialog.Builder builder = null;
                if(memberType == 1 && !AppState.basicNoteRead){
                    builder = new AlertDialog.Builder(UpdateHuiyuanNote.this).setMessage("请先阅读知晓[基础会员说明]").setNegativeButton("取消",null);
                    builder.setPositiveButton("阅读", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            openMemberNote();
                        }
                    }).show();
                }else if((memberType==2 || memberType == 7) && !AppState.premiumNoteRead){
                    builder = new AlertDialog.Builder(UpdateHuiyuanNote.this).setMessage("请先阅读知晓[高级会员说明]").setNegativeButton("取消",null);
                    builder.setPositiveButton("阅读", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            openPremiumNote();
                        }
                    }).show();
                }else{
                    builder = new AlertDialog.Builder(UpdateHuiyuanNote.this).setMessage("确定要付费升级吗？").setNegativeButton("取消",null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            isWxPay = false;
                            requestUpgrade();
                        }
                    }).show();
                }
            }
        });

        TextView wxzf = (TextView)findViewById(R.id.huiyuan_zf_wx_tv);
        wxzf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same gate as the button above; the only difference is that isWxPay is set true
                // before requestUpgrade.
                AlertDialog.Builder builder = null;
                if(memberType == 1 && !AppState.basicNoteRead){
                    builder = new AlertDialog.Builder(UpdateHuiyuanNote.this).setMessage("请先阅读知晓[基础会员说明]").setNegativeButton("取消",null);
                    builder.setPositiveButton("阅读", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            openMemberNote();
                        }
                    }).show();
                }else if((memberType==2 || memberType == 7) && !AppState.premiumNoteRead){
                    builder = new AlertDialog.Builder(UpdateHuiyuanNote.this).setMessage("请先阅读知晓[高级会员说明]").setNegativeButton("取消",null);
                    builder.setPositiveButton("阅读", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            openPremiumNote();
                        }
                    }).show();
                }else {
                    builder = new AlertDialog.Builder(UpdateHuiyuanNote.this).setMessage("确定要付费升级吗？").setNegativeButton("取消", null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            isWxPay = true;
                            requestUpgrade();
                        }
                    }).show();
                }
            }
        });

        TextView zsNote = (TextView)findViewById(R.id.huiyan_zsgn_note_tv);
        TextView gjNote = (TextView)findViewById(R.id.huiyan_premgn_note_tv);

        // Both note links go through openMemberNote or openPremiumNote, which also clear the
        // matching read flag.
        zsNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMemberNote();
            }
        });

        gjNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPremiumNote();
            }
        });

        ImageView back = (ImageView)findViewById(R.id.huiyuan_note_back_iv);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });

        // Ensures a plan is checked from the start. basicYearPrice is still 0.0 here, so the total
        // reads ￥0.0 until selectPlan runs again with loaded prices.
        this.selectPlan(0);

        this.price1View.setText(this.price1Text);
        this.price2View.setText(this.price2Text);
        this.price3View.setText(this.price3Text);

        // Without a network the screen closes at once. Otherwise the note section stays invisible
        // until the load reply has been applied.
        if(!Session.checkNetwork(this)){
            finish();
        }else {
            noteLayout.setVisibility(View.INVISIBLE);
            String sv = config.serverUrl;
            StringBuilder sb = new StringBuilder();
            sb.append(sv).append("/member/QueryMemberFyEntire");
            String api = sb.toString();

            String param = null;
            String userId = Session.userId;
            // A missing or empty user id means no session: the login screen opens on top, no load
            // is sent, and this screen keeps its default prices.
            if (userId != null && userId.length() >= 1) {
                param = "u_id=" + userId;
            }
            if (param == null) {
                Intent intent = new Intent(this, ULogin.class);
                startActivity(intent);
            } else {
                String wait = "正在加载...";
                postRequest(loadRequestCode, api, param, wait);
            }
        }

    }

    private void dialPhone(String phoneNum){
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    public void onStatusChanged(int state) {
    }

    /**
     * A failed load or order closes the screen. A failed confirmation goes to retryPay instead,
     * because the payment step has already run by then.
     */
    @Override
    public void onRequestFailed(int requestCode) {

        if(requestCode == loadRequestCode){
            String msg = "数据错误";
            Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
            finish();
        }
        if(requestCode == payRequestCode ){
            String msg = "数据错误";
            Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
            finish();
        }

        if(requestCode == confirmRequestCode){
            //确认支付订单失败的情况下
            this.retryPay();
        }

    }

    @Override
    public void onCancelled(int requestCode) {

    }

    /**
     * Builds the WeChat PayReq from the fields of the order reply; packageValue is a fixed string,
     * not taken from the reply. If sendReq returns false the request never reached WeChat, so the
     * screen closes. Otherwise the result comes back later through WxPayState and onResume.
     */
    private void startWxPay(String appId,String partnerId,String prepayId,String nonceStr,String timeStamp,String sign){
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        boolean b =wxApi.sendReq(req);
        if(!b){
            String msg = "请检查是否已安装微信客户端或联系微信客服~";
            ToastUtil.show(this, msg);
            finish();
        }
    }

    /**
     * Receives the Alipay result map from the pay thread on the main thread, matched by what == 1.
     * Status 9000 parses out_trade_no from the result JSON and confirms with flag y. Status 6001
     * shows a cancel toast. Any other status, including a null map, shows the install-or-contact
     * hint.
     */
    @SuppressLint("HandlerLeak")
    private Handler payResultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // 获取支付的封装流信息
                Map<String, String> obj = (Map<String, String>) msg.obj;

                String resultStatus = null;
                String resultInfo = null;
                if(obj!=null){
                    Set<String> keys = obj.keySet();
                    for (String key : keys) {
                        if (TextUtils.equals(key, "resultStatus")) {
                            resultStatus = obj.get(key);
                        } else if(TextUtils.equals(key, "result")) {
                            resultInfo = obj.get(key);
                        } else if(TextUtils.equals(key, "memo")) {
                            String resultCommments = obj.get(key);
                        }
                    }
                }

                if (TextUtils.equals(resultStatus, "9000")) {

                    try {
                        // The trade number is stored in tradeNo so that retryPay can resend the
                        // same confirmation. A parse failure here shows the network error dialog,
                        // whose buttons both close the screen.
                        JSONObject ret = (new JSONObject(resultInfo)).getJSONObject("alipay_trade_app_pay_response");
                        String ntradeNo = ret.getString("out_trade_no");
                        tradeNo = ntradeNo;
                        payStatusFlag = "y";
                        confirmMemberAdd(tradeNo,payStatusFlag);
                    }catch (Exception ee){
                        ee.printStackTrace();
                        showNetworkError();
                    }

                } else if (TextUtils.equals(resultStatus, "6001")) {
                    showToast("取消付款");
                } else {
                    showToast("请检查是否已安装支付宝客户端或联系支付宝客服");
                }

            }
        }
    };
    /**
     * Confirmation state shared by confirmMemberAdd, retryPay and onResume. tradeNo identifies the
     * paid order, payStatusFlag is y for a reported success and n for a WeChat return without
     * success, and retryCount caps the resends.
     */
    private int retryCount = 0;
    private String tradeNo = "";
    private String payStatusFlag = "y";
    /**
     *
     * 异步请求成功
     * */
    @Override
    public void onRequestSucceeded(int requestCode) {

        // Dispatches on requestCode. The three blocks below are independent ifs, and each reads
        // the reply from the inherited response field.
        String result = this.response;
        if(result!= null){
            Log.v("test","onPostSucced:"+result);
        }

        //加载权限价目控制界面返回结果
        if(requestCode == loadRequestCode){

            // r_code 0 is success and 7 shows the disabled-account toast; any non-zero code closes
            // the screen. A JSON error returns before any price is applied, which leaves the note
            // section hidden.
            try{
                JSONObject ret = new JSONObject(this.response);
                int retCode = ret.getInt("r_code");
                if(retCode == 0){
                    this.memberState = ret.optInt("bz_m_state");
                    this.premiumState = ret.optInt("bz_prem_state");
                    // A user who is already premium has nothing to buy, so the local premium flag
                    // is set and the screen closes before prices are shown.
                    if(this.premiumState == 1){
                        String msg = "您已经是高级会员了";
                        AccessChecker.setPremium(this);
                        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    // Cleared first so a repeated load cannot keep old entries; getFeeValue
                    // returns the first match, so stale duplicates would shadow new values.
                    feeItems.clear();
                    JSONArray items = ret.getJSONArray("m_fy_list");
                    for(int i=0;i<items.length();i++){
                        JSONObject item = (JSONObject)items.get(i);
                        FeeItem feeItem = new FeeItem();
                        feeItem.name = item.getString("fy_name");
                        feeItem.value = item.getDouble("fy_v");
                        feeItems.add(feeItem);
                    }
                }else{
                    if(retCode==7){
                        String msg = "该账户已被禁用";
                        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    return;
                }
            }catch (Exception ee){
                ee.printStackTrace();
                return;
            }

            //根据返回参数，计算出来的各项紧凑费用如下
            this.basicYearPrice = this.getFeeValue("bz_m_1");
            this.premiumYearPrice = this.getFeeValue("bz_m_7");
            this.premiumMonthPrice = this.getFeeValue("bz_m_2");
            this.upgradeYearPrice = this.getFeeValue("bz_m_to7");
            this.upgradeMonthPrice = this.getFeeValue("bz_m_to2");
            this.yearParseCount = this.getFeeValue("oneyear_count");
            this.monthParseCount = this.getFeeValue("onemonth_count");

            // Appending a double gives Java's string form, so 9.9 shows as ￥9.9 and a whole price
            // of 20.0 shows as ￥20.0.
            this.price1View.setText((new StringBuilder("￥").append(basicYearPrice)).toString());

            // Basic members see the discounted upgrade prices plus the sale labels, and everyone
            // else sees full premium prices. selectPlan makes the same isBasicMember test, so the
            // total line matches the row.
            if(AccessChecker.isBasicMember()){
                //是基础会员
                this.price2View.setText((new StringBuilder("￥").append(upgradeYearPrice)).toString());
                this.price3View.setText((new StringBuilder("￥").append(upgradeMonthPrice)).toString());
                this.item2SalePriceView.setVisibility(View.VISIBLE);
                this.item3SalePriceView.setVisibility(View.VISIBLE);
            }else{
                //非会员或者new体验版
                this.price2View.setText((new StringBuilder("￥").append(premiumYearPrice)).toString());
                this.price3View.setText((new StringBuilder("￥").append(premiumMonthPrice)).toString());
                this.item2SalePriceView.setVisibility(View.GONE);
                this.item3SalePriceView.setVisibility(View.GONE);
            }

            // Picks the default plan. With no membership the basic plan stays selected. Basic (1)
            // or the -1 state without premium hides the basic row and moves to the yearly premium
            // plan. Other combinations keep the current selection.
            if(this.memberState == 0 && premiumState == 0){
                //既不是基础，也不是高级，在任意大版本，默认加载基础会员
                selectPlan(0);
            }

            if(this.memberState ==1||this.memberState == -1){
                if(this.premiumState==0){
                    //已经是基础会员，或者是体验会员了,默认加载升级高级会员
                    this.item1Layout.setVisibility(View.GONE);
                    selectPlan(1);
                }
            }

            noteLayout.setVisibility(View.VISIBLE);
            TextView note = (TextView)findViewById(R.id.activity_update_prem_huiyuan_notetv);
            StringBuilder notesb = new StringBuilder();
            // Parse counts come from the fee list as doubles and are cast to int for display, so
            // 100.0 reads as 100.
            notesb.append("2.高级会员包含基础会员功能，且具有解析功能(一年会员解析上限").append((int) yearParseCount).append(",一个月解析上限").append((int) monthParseCount).append(")");
            note.setText(notesb.toString());
            // Falls back to the basic plan if no radio is checked, so a pay press always has a
            // plan code.
            if(!this.item1Radio.isChecked() && !this.item2Radio.isChecked() && !this.item3Radio.isChecked()){
                this.selectPlan(0);
            }

        }

        //开始支付请求流程
        if( requestCode == payRequestCode ){
            // When r_code is 0, the order reply holds either the WeChat PayReq fields plus
            // trade_no or an Alipay order string in s_m_no, depending on isWxPay.
            String ret = response;
            try {
                JSONObject rst = new JSONObject(ret);
                int ret_code = rst.getInt("r_code");
                if (ret_code == 0) {
                    if(this.isWxPay){
                        //微信支付
                        JSONObject data = rst;
                        this.tradeNo = data.optString("trade_no");
                        this.startWxPay(data.optString("appid"),data.optString("partnerid"),data.optString("prepayid"),data.optString("noncestr"),data.optString("timestamp"),data.optString("sign"));

                    }else{
                        this.memberNo = rst.getString("s_m_no");
                        final  String payInfo = memberNo;
                        // payV2 blocks until the user leaves Alipay, so it runs on its own thread.
                        // The result goes to payResultHandler, and no views are touched from that
                        // thread.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(UpdateHuiyuanNote.this);
                                Map<String, String> result = alipay.payV2(payInfo, true);

                                Message msg = new Message();
                                msg.what = 1;
                                // what = 1 is the value payResultHandler tests before reading the
                                // map.
                                msg.obj = result;
                                payResultHandler.sendMessage(msg);
                            }
                        };

                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }

                } else {
                    Log.v("test", "afterZfPrepare ret_code!=0 , "+ret_code);

                    // Session.handleErrorCode gets the first chance at the error code. Only when
                    // it returns false does this screen show its own toast and close; code 26 is
                    // shown as "membership not expired".
                    if (!Session.handleErrorCode(ret_code, this)) {
                        if(ret_code == 26){
                            showToast("会员未过期");
                        }else{
                            showToast("订单数据错误");
                        }
                        finish();
                    }
                }

            } catch (Exception e) {
                String msg = "订单数据错误";
                showToast(msg);
                this.finish();
                e.printStackTrace();
            }
        }

        //确认支付订单的结果
        if(requestCode == confirmRequestCode){
            // r_code 0 records the new membership. A non-zero code is final and shows the order
            // error. An unreadable reply is treated like a network failure and retried.
            String ret = response;
            try {
                JSONObject rst = new JSONObject(ret);
                int ret_code = rst.getInt("r_code");
                if (ret_code == 0) {
                    applyMemberState();
                } else {
                    showOrderError();
                }

            } catch (Exception e) {
                e.printStackTrace();
                this.retryPay();
            }
        }

    }

    /**
     * Linear search by exact name where the first match wins. With items bz_m_1=9.9 and
     * bz_m_7=19.9, the key bz_m_7 gives 19.9, and the absent bz_m_to7 gives 0.0.
     */
    private double getFeeValue(String key){

        for(int i=0;i<this.feeItems.size();i++){
            String ks = this.feeItems.get(i).name;
            if(ks.equals(key)){
                return this.feeItems.get(i).value;
            }
        }
        return 0.0;
    }

    /**
     * Starts a fresh payment attempt, so retryCount is reset here. WeChat orders send memberType
     * plus 10 as the parameter type, so the yearly premium plan 7 goes out as 17 and the basic
     * plan 1 as 11; Alipay orders send memberType unchanged. WxPayState.paySucceeded is cleared so
     * onResume cannot confirm a stale success.
     */
    private void requestUpgrade(){
        retryCount = 0;
        ServerConfig config = new ServerConfig(this);
        String uri = config.serverUrl + "/member/AddToBzMember";
        String param;
        int paramType;
        if(this.isWxPay){
            WxPayState.paySucceeded = false;
            param = config.memberParam(memberType+10);
            paramType = memberType + 10;
        }else{
            param = config.memberParam(memberType);
            paramType = memberType;
        }
        String extraParam = config.memberParam(paramType);
        int zfrc = this.payRequestCode;
        // 只在没有进行中的请求时发起
        if(!requesting){
            // The inherited requestCode is set to payRequestCode before the PostThread starts,
            // matching the code the order block of onRequestSucceeded tests.
            requesting = true;
            requestCode = zfrc;
            showProgress("正在加载");
            new PostThread(this, uri, param, extraParam).start();
        }
    }

    /**
     * Resends the same confirmation up to five times after the first attempt. Each failure raises
     * retryCount, and once it has reached 5 the next failure shows the order error instead. Before
     * each resend, Thread.sleep pauses for 300 ms.
     */
    private void retryPay(){
        if(retryCount<5){

            ToastUtil.show(this,"正在处理，请勿退出");
            retryCount++;
            try{
                Thread.sleep(300);
            }catch (Exception ee){
                ee.printStackTrace();
            }
            this.confirmMemberAdd(this.tradeNo,this.payStatusFlag);

        }else{
            this.showOrderError();
        }

    }

    /**
     * Reports the payment outcome for a trade number to the server, along with the plan code and
     * the y/n flag. A trade number shorter than two characters, such as the initial empty tradeNo,
     * shows the network error dialog instead of posting.
     */
    private void confirmMemberAdd(String oridOutTradNo,String payFlag){

        if(oridOutTradNo == null || oridOutTradNo.length()<2){
            showNetworkError();
        }else {

            ServerConfig config = new ServerConfig(this);
            String api = config.serverUrl + "/member/ConformBzMemberAdd";
            int m_lx = this.memberType;
            String zfd = payFlag;//y n
            String param = "u_id=" + Session.userId + "&m_no="+oridOutTradNo+"&m_lx="+m_lx+"&zfd="+zfd;
            Log.v("test","conformMemberZifSuccess api"+ api + "param" + param);
            int rq = this.confirmRequestCode;
            String label = "";
            postRequest(rq,api,param,label);
        }
    }

    /**
     * Clears the member check state in memory and in MemberPrefs, then maps the plan code to a
     * local level. Codes 1 or 3 set memberState 1, code 5 sets -1, and codes 2 or 7 set premium.
     * Each of these ends in onUpgradeSuccess; any other code records no level, and the screen
     * stays open.
     */
    private void applyMemberState(){
        AppState.memberCheckState = 0;
        MemberPrefs.saveCheckState(this,0);

        Log.v("test","conformsucced setNewMemberState _member_lx_ "+this.memberType);

        if(this.memberType == 1 || this.memberType == 3){
            AccessChecker.memberState = 1;
            AccessChecker.saveMemberState(this,AccessChecker.memberState);
            onUpgradeSuccess();
        }

        if(this.memberType == 5){
            AccessChecker.memberState = -1;
            AccessChecker.saveMemberState(this,AccessChecker.memberState);
            onUpgradeSuccess();
        }

        if(this.memberType == 2 || this.memberType == 7){

            AccessChecker.setPremium(this);
            onUpgradeSuccess();
        }

    }
    /**
     * The static upgradeDone flag is set before finishing so that screens shown after this one can
     * react to the upgrade.
     */
    private void onUpgradeSuccess(){
        UpdateHuiyuanNote.upgradeDone = true;
        Toast.makeText(this,"会员升级成功",Toast.LENGTH_SHORT).show();
        finish();
    }

    private void showToast(String msg){
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Both buttons close the screen; no retry is offered from this dialog.
     */
    private void showNetworkError(){
        String msg = "网络故障，请关闭软件重新打开查看，并通过软件反馈该问题";
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                closeActivity();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                closeActivity();
            }
        }).create().show();
    }

    /**
     * Shown when a confirmation fails for good after the payment step has run. Both buttons close
     * the screen, and the message tells the user to reopen the app and check the membership state.
     */
    private void showOrderError(){
        String msg = "订单处理网络故障，请关闭软件重新打开查看会员状态，如有问题请通过软件反馈";
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                closeActivity();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                closeActivity();
            }
        }).create().show();
    }

    private void closeActivity(){
        this.finish();
    }

    /**
     * Clears AppState.basicNoteRead before opening MemberNote, so the pay gate stays shut until
     * that flag is set true again.
     */
    private void openMemberNote(){
        AppState.fromUpgradePage = true;
        AppState.basicNoteRead = false;
        Intent intent = new Intent(UpdateHuiyuanNote.this, MemberNote.class);
        startActivity(intent);

    }

    /**
     * Clears both premium note flags before opening MembernotePrem, so the premium pay gate stays
     * shut until premiumNoteRead is set true again.
     */
    private void openPremiumNote(){
        AppState.fromUpgradePage = true;
        AppState.premiumNoteRead = false;
        AppState.premiumNoteFinished = false;
        Intent intent = new Intent(UpdateHuiyuanNote.this, MembernotePrem.class);
        startActivity(intent);

    }

    /**
     * Indexes 0, 1 and 2 map to plan codes 1, 7 and 2 and show the matching total. Premium totals
     * use the upgrade price when AccessChecker.isBasicMember() is true; for example, a basic
     * member choosing index 1 sees upgradeYearPrice. Any other index changes nothing.
     */
    private void selectPlan(int i){
        if(i == 0){
            this.item1Radio.setChecked(true);
            this.item2Radio.setChecked(false);
            this.item3Radio.setChecked(false);
            this.totalPriceView.setText((new StringBuilder("基础会员一年 ￥").append(this.basicYearPrice)).toString());
            this.memberType = 1;
        }
        if(i == 1){
            this.item1Radio.setChecked(false);
            this.item2Radio.setChecked(true);
            this.item3Radio.setChecked(false);
            if(AccessChecker.isBasicMember()){
                this.totalPriceView.setText((new StringBuilder("高级会员一年 ￥").append(this.upgradeYearPrice)).toString());
            }else{
                this.totalPriceView.setText((new StringBuilder("高级会员一年 ￥").append(this.premiumYearPrice)).toString());
            }
            this.memberType = 7;
        }
        if(i == 2){
            this.item1Radio.setChecked(false);
            this.item2Radio.setChecked(false);
            this.item3Radio.setChecked(true);
            if(AccessChecker.isBasicMember()){
                this.totalPriceView.setText((new StringBuilder("高级会员一个月 ￥").append(this.upgradeMonthPrice)).toString());
            }else {
                this.totalPriceView.setText((new StringBuilder("高级会员一个月 ￥").append(this.premiumMonthPrice)).toString());
            }
            this.memberType = 2;
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        Log.v("test","Resume UpdateHuiyuanNote" + WxPayState.paySucceeded);
        // WeChat results come back through static WxPayState flags once the user returns from
        // WeChat. A success clears the flags, resets the retries and confirms with y. A return
        // that is neither a success nor a cancel confirms with n, and a cancel sends nothing.
        // Flags are cleared before confirming, so a later resume cannot send the same confirmation
        // twice.
        if(WxPayState.paySucceeded ){

            WxPayState.paySucceeded = false;
            WxPayState.payReturned = false;
            this.retryCount = 0;

            this.payStatusFlag = "y";
            this.confirmMemberAdd(this.tradeNo,this.payStatusFlag);

            ToastUtil.show(this,"正在升级，请勿退出");


        }else{
            Log.v("test","Resume UpdateHuiyuanNote " + WxPayState.payReturned + "," + WxPayState.payCancelled);
            if(WxPayState.payReturned){
                if(WxPayState.payCancelled){
                    return;
                }else {

                    WxPayState.payReturned = false;
                    this.payStatusFlag = "n";
                    this.confirmMemberAdd(this.tradeNo,this.payStatusFlag);

                    ToastUtil.show(this,"正在处理，请勿退出");

                }
            }else{
                return;
            }
        }

    }

}
