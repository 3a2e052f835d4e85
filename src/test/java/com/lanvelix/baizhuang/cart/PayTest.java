/*
 * Robolectric tests of the payment flow: PayCenter, the WXPayEntryActivity callback and the
 * PayFinish result page. Before each test, the order from the /order/add answer is stored in the
 * "orderPayInfo" preferences, which is where the payment screens find it. Robolectric only records
 * the activities a screen starts. So the tests take the PayFinish intent that a screen produced
 * and start it themselves, then check what the result page offers for a paid or unpaid order.
 */
package com.lanvelix.baizhuang.cart;

import static com.lanvelix.baizhuang.Shop.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.PayCenter;
import com.lanvelix.baizhuang.ui.PayFinish;
import com.lanvelix.baizhuang.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInServer;

/** Paying (ui/PayCenter, wxapi/WXPayEntryActivity, ui/PayFinish). */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private StandInServer server;

    /** Stores the order as ui/ConfirmOrderPost stores the stand-in's /order/add answer before opening PayCenter. */
    @Before
    public void orderSubmitted() throws Exception {
        server = Shop.loggedIn();
        JSONObject answer = Shop.data("/order/add");
        Shop.prefs("orderPayInfo").edit().putString("orderInfo", answer.getJSONObject("order").toString())
                .putString("nowType", "confirmOrder").putString("payWay", "post").commit();
    }

    /** The PayFinish screen activity opened, once it has opened one. */
    private Intent payFinishOpened(Activity activity) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(PayFinish.class.getName())) {
                return next;
            }
            Shop.pass(100);
        }
        throw new AssertionError("PayFinish not opened");
    }

    @Test
    public void paymentMethodsThatFailToLoadAreReported() {
        // With the payment list failing, PayCenter shows the network-failure toast.
        server.fail("/paymentway/list");
        Shop.start(PayCenter.class);
        Shop.settle();
        assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayHandOverAnswersUnpaidAndTheResultOffersToPayAgain() {
        PayCenter pay = Shop.start(PayCenter.class);
        Shop.settle();
        assertTrue(texts(pay).toString(), texts(pay).containsAll(Arrays.asList("结算中心", "￥449.4",
                "微信支付", "支付宝", "香港支付宝", "支付￥449.4")));

        // Picks the payByAlipay option in the second child of the payment list, then submits with
        // the amount button.
        Shop.tap(((ViewGroup) pay.findViewById(R.id.payList)).getChildAt(1).findViewById(R.id.payByAlipay));
        Shop.tap(pay.findViewById(R.id.shouldPayMoney));
        Intent result = payFinishOpened(pay);
        StandInServer.Request asked = server.requests("/api/globalalipay").get(0);
        // The request names order 9001 and payment type 1. Its answer leaves the order unpaid, so
        // the intent carries "fail" and PayCenter closes.
        assertEquals(Arrays.asList("9001", "1"), Arrays.asList(asked.param("orderId"), asked.param("paymentType")));
        assertEquals("fail", result.getStringExtra("payStatus"));
        assertEquals("9001", result.getStringExtra("orderId"));
        assertTrue(pay.isFinishing());

        PayFinish finish = Shop.start(PayFinish.class, result);
        Shop.settle();
        assertTrue(texts(finish).toString(), texts(finish).containsAll(Arrays.asList("支付结果", "重新支付", "Green tea 100g")));
        // An unpaid result offers to pay again instead of returning home, and it still loads
        // recommendations for the order.
        assertFalse(texts(finish).contains("返回首页"));
        assertEquals("9001", server.requests("/order/apprecommend").get(0).param("orderId"));
        Shop.tap(finish.findViewById(R.id.rePay));
        // Paying again opens PayCenter anew.
        assertTrue(Shop.next(finish) instanceof PayCenter);
    }

    @Test
    public void wechatPayIsHandedOverAndItsAnswerShowsThePayment() {
        PayCenter pay = Shop.start(PayCenter.class);
        Shop.settle();
        Shop.tap(pay.findViewById(R.id.shouldPayMoney));
        Shop.settle();
        // Submitting without choosing sends payment type 3. PayCenter stays open while it waits
        // for the answer through WXPayEntryActivity.
        assertEquals("3", server.requests("/api/thirdpayment").get(0).param("paymentType"));
        assertEquals(1, server.requests("/api/thirdpaymentlogin").size());
        assertFalse(pay.isFinishing());

        // What WeChat sends back after the payment, handed over by this test.
        WXPayEntryActivity entry = Shop.start(WXPayEntryActivity.class);
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // A successful response leads to a "success" intent carrying the order number of the
        // stored order.
        entry.onResp(paid);
        Intent result = shadowOf(entry).getNextStartedActivity();
        assertEquals("success", result.getStringExtra("payStatus"));
        assertEquals("PO202601010001", result.getStringExtra("paySucOrderNo"));
        PayFinish finish = Shop.start(PayFinish.class, result);
        Shop.settle();
        assertTrue(texts(finish).containsAll(Arrays.asList("查看订单", "返回首页")));
        // A paid result offers the order and a way home, but not paying again.
        assertFalse(texts(finish).contains("重新支付"));
    }

    @Test
    public void withoutStoredSettingsThePaidPageStillShowsTheRecommendations() {
        // Removes the stored system settings, to check that the paid page does without them and
        // never prints "null".
        Shop.prefs("mySystemPre").edit().remove("systemSet").commit();
        WXPayEntryActivity entry = Shop.start(WXPayEntryActivity.class);
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(paid);
        PayFinish finish = Shop.start(PayFinish.class, shadowOf(entry).getNextStartedActivity());
        Shop.settle();
        assertTrue(texts(finish).toString(), texts(finish).containsAll(Arrays.asList("查看订单", "Green tea 100g")));
        assertFalse(texts(finish).toString().contains("null"));
    }

    @Test
    public void cancelledWechatPayJustCloses() {
        WXPayEntryActivity entry = Shop.start(WXPayEntryActivity.class);
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled response only closes the entry activity and starts nothing.
        entry.onResp(cancelled);
        assertTrue(entry.isFinishing());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }
}
