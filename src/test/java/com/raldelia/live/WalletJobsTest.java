/*
 * Robolectric tests for the wallet, recharge, withdrawal, exchange, bill, VIP and pretty-number
 * screens, run against the server reached through the inherited server field. Shared helpers log a
 * user in and open the My tab, click and type into views, and fetch the latest dialog. earn calls
 * RequestConnectionUtil directly to register an anchor and a fan; the fan pays for an order that
 * the server then credits and sends gifts, so the anchor has earnings. Orders stay unpaid until
 * server.creditPaidOrder runs, so tests check states before and after it, and UserInfo.token is
 * static state that earn switches between users.
 */
package com.raldelia.live;

import android.graphics.Color;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyApp;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.activity.MainActivity;
import com.raldelia.live.activity.MyMallActivity;
import com.raldelia.live.activity.MyRealNameActivity;
import com.raldelia.live.activity.MyWalletActivity;
import com.raldelia.live.activity.WebActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.view.dialog.MsgConfirmCancelDialog;
import com.raldelia.live.view.dialog.MsgOkDialog;
import com.raldelia.live.view.dialog.VipBuyBeautifulNumDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 55-61: wallet, recharge, withdrawal, exchange, bills, VIP and pretty numbers. */
public class WalletJobsTest extends LiveTestBase {

    /** Starts the app logged in and opens the My tab. */
    static MainActivity openMy(String tell) {
        // The server info request must succeed before launch, so a dead server fails here rather
        // than somewhere deep in the UI.
        assertTrue(MyApp.getServerInfo().isSuccess());
        MainActivity main = launchLoggedIn(tell);
        main.findViewById(R.id.tv_tab_my).performClick();
        // idle(0) runs only the tasks already queued on the main looper, which is enough for the
        // tab switch to take effect before returning.
        idle(0);
        return main;
    }

    private static MyWalletActivity openWallet(String tell) {
        MainActivity main = openMy(tell);
        main.findViewById(R.id.layout_my_wallet).performClick();
        // follow yields the MyWalletActivity started by the click on main.
        return follow(main, MyWalletActivity.class);
    }

    static void click(Activity a, int id) {
        // Idling after the click lets handlers posted by it run before the caller checks toasts or
        // views.
        a.findViewById(id).performClick();
        idle(0);
    }

    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    static <T extends Dialog> T lastDialog(Class<T> type) {
        // Queued tasks run first so a dialog shown by a posted step is found; a missing dialog
        // fails with its class name instead of a null pointer later.
        idle(0);
        T dialog = shown(type);
        if (dialog == null) {
            throw new AssertionError("no " + type.getSimpleName() + " shown");
        }
        return dialog;
    }

    /** A valid 18-digit ID number for this date of birth (yyyyMMdd). */
    static String idNumber(String birth) {
        // Six fixed digits, the eight-digit birth date and three fixed digits make the 17-digit
        // body.
        String body = "110101" + birth + "123";
        // One weight per body digit; the weighted sum modulo 11 picks the check character.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * w[i];
        }
        // For birth 19900307 the body is 11010119900307123, the sum is 174, 174 % 11 is 9, and
        // index 9 of the table is 3, giving 110101199003071233.
        return body + "10X98765432".charAt(sum % 11);
    }

    /** Real-name form of MyRealNameActivity: the Alipay verification runs and the result page shows. */
    static void certifyByAlipay(MyRealNameActivity realName, String name, String idNo) {
        type(realName, R.id.et_real_name, name);
        // The ID number is typed into the view with id et_alipay_account.
        type(realName, R.id.et_alipay_account, idNo);
        click(realName, R.id.btn_realname_confirm);
        // The extra idle runs tasks posted by the tasks that click's own idle ran, so the
        // verification result is on screen.
        idle(0);
    }

    private static Map user(ResultMsg reg) {
        // The content of a register result is read as a map holding uid and token.
        return DTH.getMap(reg.getContent());
    }

    /** The newest order of this user, which stays unpaid until the test credits it. */
    private static String lastOrder(int uid) {
        // The last id in the server's list is taken as the newest; an empty list fails the test,
        // meaning the click created no order.
        List<String> ids = server.getOrderIds(uid);
        assertFalse(ids.isEmpty());
        return ids.get(ids.size() - 1);
    }

    /**
     * Gives the owner of tell earnings: fanTell recharges (the test credits the order), enters his
     * room and sends him lollipops (50 coins each; the anchor earns half of it).
     */
    private static void earn(String tell, String fanTell, int lollipops) {
        assertTrue(MyApp.getServerInfo().isSuccess());
        Map anchor = user(register(tell));
        int anchorUid = DTH.getInt(anchor.get("uid"));
        // Requests made through RequestConnectionUtil act as whoever's token is in the static
        // UserInfo.token, so it is switched before each user's calls.
        UserInfo.token = DTH.getStr(anchor.get("token"));
        // The anchor's room must exist first, since its liveid is needed by the fan to join and to
        // send gifts.
        int liveid = DTH.getInt(DTH.getMap(RequestConnectionUtil.createRoom(Constants.DEFAULT_LIVEIMG, "room", 0).getContent()).get("liveid"));
        Map fan = user(register(fanTell));
        UserInfo.token = DTH.getStr(fan.get("token"));
        // Buying goods item 2 only creates an order; crediting it is what gives the fan coins to
        // spend on gifts.
        assertTrue(RequestConnectionUtil.alipayBuygoods(2).isSuccess());
        assertTrue(server.creditPaidOrder(lastOrder(DTH.getInt(fan.get("uid")))));
        ResultMsg join = RequestConnectionUtil.joinRoom(liveid, anchorUid);
        assertTrue(join.getMsg(), join.isSuccess());
        // Gift id 4 is sent lollipops times; at 50 coins each, with half going to the anchor, one
        // lollipop yields the 25 earnings the wallet tests expect.
        ResultMsg gift = RequestConnectionUtil.sendGift(liveid, anchorUid, 4, lollipops);
        assertTrue(gift.getMsg(), gift.isSuccess());
        // The room is closed with the anchor's token, and the token is then cleared so neither
        // user's session carries into the UI steps that follow.
        UserInfo.token = DTH.getStr(anchor.get("token"));
        RequestConnectionUtil.closeRoom(liveid);
        UserInfo.token = null;
    }

    // ---------------------------------------------------------------- 55 wallet
    @Test
    public void walletShowsBalanceAndEarnings() {
        // One lollipop gives the anchor 25 earnings while his own coin balance stays 0.
        earn("13700000011", "13700000012", 1);
        MyWalletActivity wallet = openWallet("13700000011");
        assertEquals("0", text(wallet, R.id.tv_wallet_balance));
        assertEquals("25", text(wallet, R.id.tv_wallet_earning));
        assertEquals("我的金币：", text(wallet, R.id.tv_wallet_balanceunit));
        assertEquals("我的星光：", text(wallet, R.id.tv_wallet_earningunit));
    }

    // ---------------------------------------------------------------- 56 recharge
    @Test
    public void rechargeStaysUnpaidUntilTheOrderIsCredited() {
        MyWalletActivity wallet = openWallet("13700000021");
        click(wallet, R.id.btn_wallet_recharge);
        // The recharge panel fills its balance text later, so the test waits for the text instead
        // of reading it once.
        waitFor(() -> text(wallet, R.id.tv_recharge_money).equals("金币余额：0"));
        GridView goods = wallet.findViewById(R.id.gv_recharge_goods);
        // Selects the goods item at position 1; performItemClick needs a view, so one is built
        // from the adapter.
        goods.performItemClick(goods.getAdapter().getView(1, null, goods), 1, 1);
        click(wallet, R.id.tv_alipay_payment);
        ((CheckBox) wallet.findViewById(R.id.cb_recharge_readargee)).setChecked(true);
        click(wallet, R.id.tv_firstchargr_confirm);

        // the order exists, but without the Alipay app nothing is paid
        String order = lastOrder(UserInfo.uid);
        try {
            // Waiting both in real time and in looper time gives anything that could change the
            // balance the chance to do so, which makes the following check for 0 meaningful.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle(2000);
        assertEquals("金币余额：0", text(wallet, R.id.tv_recharge_money));
        assertEquals("0", DTH.getStr(RequestConnectionUtil.getBalance().getContent()));

        assertTrue(server.creditPaidOrder(order));
        // After crediting, each poll advances the looper by a second so a scheduled refresh can
        // run; 300 is the coin amount expected for the chosen item.
        waitFor(() -> {
            idle(1000);
            return text(wallet, R.id.tv_recharge_money).equals("金币余额：300");
        });
    }

    @Test
    public void rechargeNeedsPaymentMethodAndAgreement() {
        MyWalletActivity wallet = openWallet("13700000022");
        click(wallet, R.id.btn_wallet_recharge);
        click(wallet, R.id.tv_firstchargr_confirm);
        // The checks run in order, payment method first and then the agreement box, and neither
        // refused attempt may create an order.
        assertEquals("请选择充值方式", lastToast());
        click(wallet, R.id.tv_wechat_payment);
        click(wallet, R.id.tv_firstchargr_confirm);
        assertEquals("请同意用户协议", lastToast());
        assertTrue(server.getOrderIds(UserInfo.uid).isEmpty());
    }

    // ---------------------------------------------------------------- 57 withdraw
    @Test
    public void withdrawalAfterCertificationAndContract() throws Exception {
        // Two lollipops give 50 earnings, which the amount checks at the end rely on.
        earn("13700000031", "13700000032", 2);
        MyWalletActivity wallet = openWallet("13700000031");
        click(wallet, R.id.btn_wallet_withdrawal);
        MsgConfirmCancelDialog ask = lastDialog(MsgConfirmCancelDialog.class);
        // Withdrawal is gated first on real-name certification, then on the signed contract, then
        // on a bound Alipay account.
        assertEquals("您还没有实名认证，请先前往认证", text(ask.getWindow().getDecorView(), R.id.tv_tip_msg));
        ask.findViewById(R.id.tv_confirm).performClick();
        MyRealNameActivity realName = follow(wallet, MyRealNameActivity.class);
        certifyByAlipay(realName, "李四", idNumber("19900307"));
        // The certified name shows masked, with only its first character kept.
        assertEquals("李*", text(realName, R.id.tv_realname_realname));

        // certified, contract not signed: the signing page opens; the user confirms it there
        click(wallet, R.id.btn_wallet_withdrawal);
        WebActivity page = follow(wallet, WebActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.wv_web)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/web/withdrawsign"));
        // Robolectric's WebView does not load pages, so the test posts agree=1 to the same URL
        // itself and checks the reply for the success text.
        HttpURLConnection form = (HttpURLConnection) new URL(url).openConnection();
        form.setDoOutput(true);
        form.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = form.getOutputStream()) {
            out.write("agree=1".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(form.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("签约成功"));

        click(wallet, R.id.btn_wallet_withdrawal);
        // Now that the user is both certified and signed, the button shows the account-binding
        // panel.
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.rlayout_withdrawal_binding_modify).getVisibility());
        click(wallet, R.id.btn_withdrawal_binding_confirm);
        assertEquals("请填写真实姓名", lastToast());
        type(wallet, R.id.et_real_name, "李四");
        type(wallet, R.id.et_alipay_account, "lisi@example.com");
        click(wallet, R.id.btn_withdrawal_binding_confirm);
        assertEquals("请获取验证码", lastToast());
        click(wallet, R.id.btn_send_verification_code);
        // The SMS code is read from the server for this phone number.
        type(wallet, R.id.et_verification_code, server.getLastSmsCode("13700000031"));
        click(wallet, R.id.btn_withdrawal_binding_confirm);
        assertEquals("修改成功", lastToast());
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.layout_withdrawal_view).getVisibility());
        assertEquals("支付宝账号:lisi@example.com", text(wallet, R.id.tv_withdrawal_alipay_account));

        // Amounts are checked in order: 0 counts as empty, 100 exceeds the earnings, and 2 passes.
        type(wallet, R.id.et_withdrawal_money, "0");
        click(wallet, R.id.btn_withdrawal_submit);
        assertEquals("请填写提现金额", lastToast());
        type(wallet, R.id.et_withdrawal_money, "100");
        click(wallet, R.id.btn_withdrawal_submit);
        assertEquals("您的收益不足", lastToast());
        type(wallet, R.id.et_withdrawal_money, "2");
        click(wallet, R.id.btn_withdrawal_submit);
        assertEquals("提现申请已提交，等待审核", lastToast());
        // Withdrawing 2 yuan costs 20 earnings, a rate of 10 per yuan, so 50 - 20 = 30 earnings
        // remain, worth 3.00.
        assertEquals("30.00", text(wallet, R.id.tv_withdrawal_earnings));
        assertEquals("当前可提现人民币：¥3.00", text(wallet, R.id.tv_withdrawal_okmoney));
    }

    // ---------------------------------------------------------------- 58 exchange
    @Test
    public void exchangeAllEarningsIntoBalance() {
        earn("13700000041", "13700000042", 1);
        MyWalletActivity wallet = openWallet("13700000041");
        click(wallet, R.id.btn_wallet_exchange);
        // One lollipop gives 25 exchangeable points.
        assertEquals("25", text(wallet, R.id.tv_exchange_canexchangenum));
        click(wallet, R.id.tv_exchange_all);
        click(wallet, R.id.btn_exchange_profit);
        // Exchanging all of them moves the 25 points one-to-one into the coin balance, which the
        // balance request confirms.
        assertEquals("兑换成功25", lastToast());
        assertEquals("0", text(wallet, R.id.tv_exchange_canexchangenum));
        assertEquals("25", DTH.getStr(RequestConnectionUtil.getBalance().getContent()));
    }

    @Test
    public void exchangeAllAfterAnExchangeFillsTheRest() {
        earn("13700000044", "13700000045", 1);
        MyWalletActivity wallet = openWallet("13700000044");
        click(wallet, R.id.btn_wallet_exchange);
        type(wallet, R.id.et_exchange_earning, "5");
        click(wallet, R.id.btn_exchange_profit);
        assertEquals("兑换成功5", lastToast());
        click(wallet, R.id.tv_exchange_all);
        // After 5 of the 25 points are exchanged, "all" fills in the remaining 20, not the
        // original 25, so the shown maximum is refreshed after each exchange.
        assertEquals("20", text(wallet, R.id.et_exchange_earning));
    }

    @Test
    public void exchangeChecksTheAmount() {
        MyWalletActivity wallet = openWallet("13700000043");
        click(wallet, R.id.btn_wallet_exchange);
        click(wallet, R.id.btn_exchange_profit);
        // Empty, zero and too-large amounts each give their own toast; this user has no earnings,
        // so 5 is already too much.
        assertEquals("请填写兑换点数", lastToast());
        type(wallet, R.id.et_exchange_earning, "0");
        click(wallet, R.id.btn_exchange_profit);
        assertEquals("无可兑换点数", ShadowToast.getTextOfLatestToast());
        type(wallet, R.id.et_exchange_earning, "5");
        click(wallet, R.id.btn_exchange_profit);
        assertEquals("您的收益不足", lastToast());
    }

    // ---------------------------------------------------------------- 59 bills
    @Test
    public void billsListTheMonthPerTab() {
        earn("13700000051", "13700000052", 1);
        MyWalletActivity wallet = openWallet("13700000051");
        click(wallet, R.id.tv_wallet_bill);
        ListView list = wallet.findViewById(R.id.lv_bill);
        // The single receive record is the fan's gift of 50 coins, named 用户 plus the anchor's uid
        // plus one; the fan was registered right after the anchor in earn.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("用户" + (UserInfo.uid + 1), text(row, R.id.tv_billrec_name));
        assertEquals("50金币", text(row, R.id.tv_billrec_value));
        // The recharge tab is empty for this user and shows the empty image, and switching back to
        // the receive tab hides it again.
        click(wallet, R.id.tv_bill_recharge);
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.iv_bill_null).getVisibility());
        click(wallet, R.id.tv_bill_receive);
        assertEquals(View.GONE, wallet.findViewById(R.id.iv_bill_null).getVisibility());
    }

    // ---------------------------------------------------------------- 60 VIP
    @Test
    public void vipPurchaseIsOpenedOnlyWhenTheOrderIsCredited() {
        MainActivity main = openMy("13700000061");
        main.findViewById(R.id.layout_my_mall).performClick();
        MyMallActivity mall = follow(main, MyMallActivity.class);
        assertEquals("立即开通", text(mall, R.id.tv_vip1_opennow));
        click(mall, R.id.tv_vip1_opennow);
        click(mall, R.id.tv_vip1_recharge);
        assertEquals("请选择充值方式", lastToast());
        click(mall, R.id.tv_vip1_alipay_payment);
        click(mall, R.id.tv_vip1_recharge);
        assertEquals("请同意用户协议", lastToast());
        ((CheckBox) mall.findViewById(R.id.cb_vip1_readargee)).setChecked(true);
        ((CheckBox) mall.findViewById(R.id.cb_vip1_sendfriend)).setChecked(true);
        click(mall, R.id.tv_vip1_recharge);
        // With send-to-friend ticked, a recipient id is required; unticking it lets the purchase
        // create its order.
        assertEquals("请填写赠送的用户ID", lastToast());
        ((CheckBox) mall.findViewById(R.id.cb_vip1_sendfriend)).setChecked(false);
        click(mall, R.id.tv_vip1_recharge);

        String order = lastOrder(UserInfo.uid);
        // vipInfo returns code 1 while the order is unpaid and 0 once it is credited.
        assertEquals(1, RequestConnectionUtil.vipInfo(UserInfo.uid).getCode());
        assertTrue(server.creditPaidOrder(order));
        assertEquals(0, RequestConnectionUtil.vipInfo(UserInfo.uid).getCode());
        // The app picks up the credited VIP and sets UserInfo.vip_level; the pull-to-refresh then
        // redraws the My tab with the VIP badge.
        waitFor(() -> UserInfo.vip_level == 1);
        ((SmartRefreshLayout) main.findViewById(R.id.refreshLayout_my)).pullToRefresh();
        idle(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_my_viplevel).getVisibility());
    }

    @Test
    public void vipMallSurvivesTheScreenBeingRecreated() {
        MainActivity main = openMy("13700000062");
        main.findViewById(R.id.layout_my_mall).performClick();
        MyMallActivity mall = follow(main, MyMallActivity.class);
        MyMallActivity again = recreate(mall);
        idle(0);
        // The recreated screen must still set a transparent status bar.
        assertEquals(Color.TRANSPARENT, again.getWindow().getStatusBarColor());
    }

    // ---------------------------------------------------------------- 61 pretty number
    @Test
    public void prettyNumberIsShownOnceTheOrderIsCredited() {
        MainActivity main = openMy("13700000071");
        main.findViewById(R.id.layout_my_mall).performClick();
        MyMallActivity mall = follow(main, MyMallActivity.class);
        click(mall, R.id.rl_vip_beautifulmarket_title);
        GridView grid = mall.findViewById(R.id.gv_beautifulnum_list);
        // The first grid item is built from the adapter so the test can read its number and click
        // its buy button.
        View first = grid.getAdapter().getView(0, null, grid);
        String number = text(first, R.id.tv_beautifulnum_num);
        first.findViewById(R.id.tv_beautifulnum_buy).performClick();
        VipBuyBeautifulNumDialog buy = lastDialog(VipBuyBeautifulNumDialog.class);
        assertEquals(number, text(buy.getWindow().getDecorView(), R.id.tv_buynum_num));
        buy.findViewById(R.id.tv_payment_sure).performClick();
        // Paying without a method is refused; choosing WeChat then creates the order that the test
        // credits.
        assertEquals("请选择充值方式", lastToast());
        buy.findViewById(R.id.tv_wechat_payment).performClick();
        buy.findViewById(R.id.tv_payment_sure).performClick();

        assertTrue(server.creditPaidOrder(lastOrder(UserInfo.uid)));
        // The number becomes the user's only after the credit, first in UserInfo.gnumber and,
        // after a refresh, on the My tab.
        waitFor(() -> number.equals(UserInfo.gnumber));
        ((SmartRefreshLayout) main.findViewById(R.id.refreshLayout_my)).pullToRefresh();
        idle(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlayout_my_liangid).getVisibility());
        assertEquals(number, text(main, R.id.tv_my_liangid));
    }

    @Test
    public void prettyNumberSearchAndCustomNumberChecks() {
        MainActivity main = openMy("13700000072");
        main.findViewById(R.id.layout_my_mall).performClick();
        MyMallActivity mall = follow(main, MyMallActivity.class);
        click(mall, R.id.rl_vip_beautifulmarket_title);
        click(mall, R.id.iv_beautifulnum_search);
        assertEquals("请填写要购买的靓号", lastToast());
        type(mall, R.id.et_beautifulnum_customization, "1357");
        click(mall, R.id.btn_beautifulnum_customization);
        // Custom numbers must have 5 to 7 digits: 1357 has 4 and is refused, while 135790 has 6
        // and gets a price offer in a dialog.
        assertEquals("请输入5~7位靓号", lastToast());
        type(mall, R.id.et_beautifulnum_customization, "135790");
        click(mall, R.id.btn_beautifulnum_customization);
        assertEquals("该号码可以定制，价格500元", text(lastDialog(MsgOkDialog.class).getWindow().getDecorView(), R.id.tv_tip_msg));
    }
}
