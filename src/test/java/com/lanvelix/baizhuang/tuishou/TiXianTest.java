/*
 * Drives the withdrawal page TiXianPage and the binding page TiXianBind under Robolectric against
 * the local StandInServer, then checks what reached it through requests(path) and what the screens
 * show. Each test logs in, opens the page through withdraw() with a balance of 120.5, types into
 * the amount or account fields and taps. Shop.settle() follows each tap that sends a request, so
 * the answer has arrived before the asserts run. Answers that differ from the data files are set
 * with server.answer() before the page opens, so the first request of that path already gets them.
 * Toast checks read ShadowToast's latest toast, so each one follows directly after the tap that
 * raises it.
 */
package com.lanvelix.baizhuang.tuishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.TiXianBind;
import com.lanvelix.baizhuang.ui.TiXianPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/** Binding an Alipay account and withdrawing the rebate balance, as the balance page opens it. */
@RunWith(RobolectricTestRunner.class)
public class TiXianTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Shop.server();
        Shop.login();
    }

    /** As CouponPointCenter's withdraw button starts it, with the balance it shows. */
    private TiXianPage withdraw(double balance) {
        // The balance goes in as a double extra named rebateValue; 120.5 reappears in the hint
        // 可提现￥120.5 checked below. settle() lets the requests the page makes on opening be
        // answered before the test reads its views.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TiXianPage.class);
        intent.putExtra("rebateValue", balance);
        TiXianPage screen = Shop.start(TiXianPage.class, intent);
        Shop.settle();
        return screen;
    }

    @Test
    public void withdrawingSendsTheAmountToTheBoundAccount() {
        TiXianPage screen = withdraw(120.5);
        List<String> texts = Shop.texts(screen.getWindow().getDecorView());
        // Passing texts.toString() as the message prints every text on the page when one of the
        // four is missing.
        assertTrue(texts.toString(), texts.contains("13800000001") && texts.contains("可提现￥120.5，请输入￥10及以上整数提现")
                && texts.contains("每月限3笔，预计1-3天到账") && texts.contains("解除绑定"));

        ((EditText) screen.findViewById(R.id.cart_numIn)).setText("50");
        Shop.tap(screen.findViewById(R.id.submitTixian));
        Shop.settle();
        // get(0) is the first withdrawal request, and in this test the only one. The amount goes
        // as putMoney and the bound account shown above as putMoneyAccount, with the logged-in
        // user's id and token.
        StandInServer.Request sent = server.requests("/withdrawcash/addwithdrawcashinfo").get(0);
        assertEquals("PUT", sent.method);
        assertEquals("50", sent.param("putMoney"));
        assertEquals("13800000001", sent.param("putMoneyAccount"));
        assertEquals("10001", sent.param("userId"));
        assertEquals("tok-10001", sent.param("token"));
        assertTrue(Shop.texts(screen.findViewById(R.id.log_err_hint)).contains("已提交申请"));
        // By 1500 ms after a successful submit, the page has finished itself.
        Shop.pass(1500);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anAmountOutsideTheRulesIsNotSent() {
        TiXianPage screen = withdraw(120.5);
        ((EditText) screen.findViewById(R.id.cart_numIn)).setText("5");
        Shop.tap(screen.findViewById(R.id.submitTixian));
        // 5 is under the ￥10 floor stated in the hint, so the page refuses it at once with a
        // toast.
        assertEquals("提现金额不符合规定", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.cart_numIn)).setText("130");
        // 130 is above the 120.5 balance; after settling, no withdrawal request has reached the
        // server for either amount.
        Shop.tap(screen.findViewById(R.id.submitTixian));
        Shop.settle();
        assertTrue(server.requests("/withdrawcash/addwithdrawcashinfo").isEmpty());
    }

    @Test
    public void theMonthlyLimitIsReported() {
        // result 2 is the answer this page reports as the monthly limit. It is set before opening
        // so that the submit gets it.
        server.answer("/withdrawcash/addwithdrawcashinfo", "{\"result\":2}");
        TiXianPage screen = withdraw(120.5);
        ((EditText) screen.findViewById(R.id.cart_numIn)).setText("20");
        Shop.tap(screen.findViewById(R.id.submitTixian));
        Shop.settle();
        assertTrue(Shop.texts(screen.findViewById(R.id.log_err_hint)).contains("本月提现次数已达上限"));
        // After 1500 ms the hint is hidden again, and unlike a success the page stays open.
        Shop.pass(1500);
        assertEquals(View.GONE, screen.findViewById(R.id.log_err_hint).getVisibility());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void unbindingThenBindingAnotherAccount() {
        TiXianPage screen = withdraw(120.5);
        // Tapping message_right_name, the 解除绑定 text, only opens the confirm box; ensure_delete is
        // what sends the unbind request with the user id.
        Shop.tap(screen.findViewById(R.id.message_right_name));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.delete_order_alert).getVisibility());
        Shop.tap(screen.findViewById(R.id.ensure_delete));
        Shop.settle();
        assertEquals("10001", server.requests("/paymentbind/delpaymentbind").get(0).param("userId"));
        // Once unbound, the page shows the bind prompt in toBindZfb, and a submit is refused with
        // a toast.
        assertTrue(Shop.texts(screen.findViewById(R.id.toBindZfb)).contains("请先绑定支付宝账号"));
        assertEquals(View.GONE, screen.findViewById(R.id.delete_order_alert).getVisibility());
        Shop.tap(screen.findViewById(R.id.submitTixian));
        assertEquals("请先绑定支付宝账户", ShadowToast.getTextOfLatestToast());

        Shop.tap(screen.findViewById(R.id.toBindZfb));
        // Shop.next returns the activity the withdrawal page started, here TiXianBind.
        Activity bind = Shop.next(screen);
        assertEquals(TiXianBind.class, bind.getClass());
        ((EditText) bind.findViewById(R.id.zfbAcount)).setText("13800000002");
        ((EditText) bind.findViewById(R.id.zfbName)).setText("张三");
        // The code box is visible on this page. getCode sends the typed account as phoneNum to
        // sendcode, and its label then counts down, ending in s.
        assertEquals(View.VISIBLE, bind.findViewById(R.id.getCodeBox).getVisibility());
        Shop.tap(bind.findViewById(R.id.getCode));
        Shop.settle();
        assertEquals("13800000002", server.requests("/paymentbind/sendcode").get(0).param("phoneNum"));
        assertTrue(((android.widget.TextView) bind.findViewById(R.id.getCode)).getText().toString().endsWith("s"));
        ((EditText) bind.findViewById(R.id.zfbCode)).setText("1234");
        // The bind request carries the account, the name as bName, the typed code and the user id;
        // on success the bind page finishes.
        Shop.tap(bind.findViewById(R.id.submitTixian));
        Shop.settle();
        StandInServer.Request sent = server.requests("/paymentbind/addpaymentbindinfo").get(0);
        assertEquals("13800000002", sent.param("bindAccount"));
        assertEquals("张三", sent.param("bName"));
        assertEquals("1234", sent.param("code"));
        assertEquals("10001", sent.param("userId"));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void bindingNeedsTheCodeAndReportsAWrongOne() {
        // result 2 makes the bind answer the wrong-code case.
        server.answer("/paymentbind/addpaymentbindinfo", "{\"result\":2}");
        // TiXianBind is opened directly here, without the withdrawal page.
        TiXianBind bind = Shop.start(TiXianBind.class);
        ((EditText) bind.findViewById(R.id.zfbAcount)).setText("13800000002");
        ((EditText) bind.findViewById(R.id.zfbName)).setText("张三");
        // With the code field still empty, the submit sends nothing.
        Shop.tap(bind.findViewById(R.id.submitTixian));
        Shop.settle();
        assertTrue(server.requests("/paymentbind/addpaymentbindinfo").isEmpty());
        ((EditText) bind.findViewById(R.id.zfbCode)).setText("9999");
        // 9999 is sent and the overridden answer comes back, so the page toasts and stays open.
        Shop.tap(bind.findViewById(R.id.submitTixian));
        Shop.settle();
        assertEquals("验证码不正确，请重新填写", ShadowToast.getTextOfLatestToast());
        assertTrue(!bind.isFinishing());
    }
}
