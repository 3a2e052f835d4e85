/*
 * Robolectric tests for the after-sale screens, run against StandInServer as a logged-in user with
 * storage permission granted. Each test starts one screen and taps through to the next with
 * Shop.next. Robolectric records activities started for a result but does not run them, so the
 * tests feed those results back by hand with receiveResult. The checks cover the parameters of the
 * request the last screen sent and the toast or success panel it showed. Picture tests pick images
 * through an ACTION_PICK result and match the links in the request against the keys the server
 * recorded as uploaded.
 */
package com.lanvelix.baizhuang.orders;

import static com.lanvelix.baizhuang.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.AfterBuyCenter;
import com.lanvelix.baizhuang.ui.AfterBuyDetail;
import com.lanvelix.baizhuang.ui.AfterBuyReason;
import com.lanvelix.baizhuang.ui.AfterBuySubmit;
import com.lanvelix.baizhuang.ui.AfterBuyType;
import com.lanvelix.baizhuang.ui.AfterBuyWuLiu;
import com.lanvelix.baizhuang.ui.MoneyBackSel;
import com.lanvelix.baizhuang.ui.MoneyBackTip;
import com.lanvelix.baizhuang.ui.OrderDetail;
import com.lanvelix.baizhuang.ui.OrderList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/**
 * After-sale. Apply for a return from a signed order's goods (ui/AfterBuyType, AfterBuyReason,
 * AfterBuySubmit), follow it in the after-sale centre and send the goods back (ui/AfterBuyCenter,
 * AfterBuyDetail, AfterBuyWuLiu), and ask a refund of an order not yet shipped (ui/MoneyBackTip, MoneyBackSel).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AfterSaleTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // Orders.loggedIn returns the server with a user whose id, 10001, comes back as userId in
        // the requests below.
        server = Orders.loggedIn();
        Shop.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void afterSaleIsFollowedAndTheGoodsSentBack() {
        AfterBuyCenter centre = Shop.start(AfterBuyCenter.class);
        // The test waits for the list's adapter to be set and for the screen to settle before it
        // counts rows.
        Shop.until(() -> ((ListView) centre.findViewById(R.id.after_buy_center)).getAdapter() != null);
        Shop.settle();
        assertEquals("10001", server.requests("/refund/querysaleafetrorders").get(0).param("userId"));
        ListView list = (ListView) centre.findViewById(R.id.after_buy_center);
        assertEquals(2, list.getCount());
        List<String> accepted = Shop.visibleTexts(Shop.row(list, 0));
        // Row 0 is the accepted after-sale with document SA20240506001, whose status asks for a
        // tracking number. Row 1 is still awaiting review.
        assertTrue(accepted.toString(), accepted.contains("售后单据：SA20240506001") && accepted.contains("已受理，请尽快填写物流单号"));
        assertTrue(Shop.visibleTexts(Shop.row(list, 1)).contains("待审核"));

        Shop.tap(Shop.row(list, 0).findViewById(R.id.go_detail));
        AfterBuyDetail detail = (AfterBuyDetail) Shop.next(centre);
        // Both the status name and the return address come from the detail answer, so the test
        // waits until neither is empty.
        Shop.until(() -> text(detail, R.id.orderStatusName).length() > 0 && text(detail, R.id.huijidizhi).length() > 0);
        Shop.settle();
        // Opening row 0 asks for after-sale 7001, the same id that is later sent with the tracking
        // number.
        assertEquals("7001", server.requests("/refund/querysaleafterdetail").get(0).param("saleAfterId"));
        assertEquals("售后审核通过", text(detail, R.id.orderStatusName));
        assertEquals("After-sale centre, 8 Dock Street, Kowloon", text(detail, R.id.huijidizhi));
        // For this approved after-sale the return-address box is shown, and the two pictures of
        // the application appear as two children of shangchuantupian.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.huijiBox).getVisibility());
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.shangchuantupian)).getChildCount());

        Shop.tap(detail.findViewById(R.id.kuaididanhaoEdit));
        AfterBuyWuLiu shipping = (AfterBuyWuLiu) Shop.next(detail);
        assertEquals("填写运单号", text(shipping, R.id.title));
        // With every field empty, sure only shows a toast. The modifylogistics request list
        // staying empty proves that nothing was sent.
        Shop.tap(shipping.findViewById(R.id.sure));
        Shop.settle();
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/refund/modifylogistics").isEmpty());

        ((EditText) shipping.findViewById(R.id.setWlgs)).setText("SF Express");
        ((EditText) shipping.findViewById(R.id.setWldh)).setText("SF1234567890");
        ((EditText) shipping.findViewById(R.id.setJjr)).setText("Shopper");
        ((EditText) shipping.findViewById(R.id.setLxdh)).setText("13800000001");
        // Once filled, the fields map to request parameters: setWlgs to logistics, setWldh to
        // logisticsNo, setJjr to sender and setLxdh to sendPhoneNum. The screen then finishes,
        // which the test waits for.
        Shop.tap(shipping.findViewById(R.id.sure));
        Shop.until(shipping::isFinishing);
        StandInServer.Request sent = server.requests("/refund/modifylogistics").get(0);
        assertEquals("7001", sent.param("saleAfterId"));
        assertEquals("SF Express", sent.param("logistics"));
        assertEquals("SF1234567890", sent.param("logisticsNo"));
        assertEquals("Shopper", sent.param("sender"));
        assertEquals("13800000001", sent.param("sendPhoneNum"));
        assertTrue(shipping.isFinishing());
    }

    @Test
    public void returnIsAppliedForWithAReasonAndAPicture() throws Exception {
        JSONObject signed = Shop.data("/order/overseadetail");
        // Status 9 and a quantity of 2 on the first good are written into the order-detail answer.
        // The test then expects that good to show to_sale_after, and the return quantity to start
        // at 2.
        signed.getJSONObject("order").put("status", 9);
        signed.getJSONArray("wareHouseOrderGoods").getJSONObject(0).getJSONArray("orderGoods").getJSONObject(0).put("quantity", 2);
        server.answer("/order/overseadetail", signed.toString());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderDetail.class);
        open.putExtra("orderId", "5003");
        open.putExtra("nowType", "0");
        OrderDetail order = Shop.start(OrderDetail.class, open);
        Shop.until(() -> ((ListView) order.findViewById(R.id.orderDetailProList)).getAdapter() != null);
        Shop.settle();
        View good = Shop.row((ListView) order.findViewById(R.id.orderDetailProList), 0);
        assertEquals(View.VISIBLE, good.findViewById(R.id.to_sale_after).getVisibility());
        Shop.tap(good.findViewById(R.id.to_sale_after));

        AfterBuyType type = (AfterBuyType) Shop.next(order);
        assertEquals("2", text(type, R.id.cart_numIn));
        // One tap of cartNumDec lowers 2 to 1. That 1 travels to the submit screen as quantyNum
        // and then into the request as quanty.
        Shop.tap(type.findViewById(R.id.cartNumDec));
        assertEquals("1", text(type, R.id.cart_numIn));
        Shop.tap(type.findViewById(R.id.toTuihuotuikuan));
        AfterBuySubmit submit = (AfterBuySubmit) Shop.next(type);
        // AfterBuySubmit asks for an upload token when it opens, and the test waits for that
        // request before going on.
        Shop.until(() -> !server.requests("/qiniu/uploadtoken").isEmpty());
        Shop.settle();
        assertEquals("1", text(submit, R.id.quantyNum));

        Shop.tap(submit.findViewById(R.id.reasonBox));
        // The reason list is started for a result, which Robolectric only records. The test
        // therefore starts AfterBuyReason itself with the recorded intent.
        ShadowActivity.IntentForResult askReason = shadowOf(submit).getNextStartedActivityForResult();
        AfterBuyReason reasons = Shop.start(AfterBuyReason.class, askReason.intent);
        LinearLayout box = (LinearLayout) reasons.findViewById(R.id.reasonBox);
        Shop.until(() -> box.getChildCount() > 0);
        assertEquals(3, box.getChildCount());
        // Choosing the second of three reasons and confirming sets result code 4. Passing that
        // result to the submit screen fills reason_text, and the request later carries reasonId 22
        // and reason Wrong item.
        Shop.tap(box.getChildAt(1).findViewById(R.id.sel_item));
        Shop.tap(reasons.findViewById(R.id.sure));
        assertEquals(4, shadowOf(reasons).getResultCode());
        shadowOf(submit).receiveResult(askReason.intent, 4, shadowOf(reasons).getResultIntent());
        assertEquals("Wrong item", text(submit, R.id.reason_text));

        Shop.tap(submit.findViewById(R.id.img_test5));
        Intent pick = shadowOf(submit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Shop.picked supplies the chosen file as the pick result. img_test is visible right away,
        // while the test reads the end of the upload from wrap_1 turning GONE.
        shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, Shop.picked("return.jpg"));
        assertEquals(View.VISIBLE, submit.findViewById(R.id.img_test).getVisibility());
        Shop.until(() -> submit.findViewById(R.id.wrap_1).getVisibility() == View.GONE);
        // The one key the server recorded must appear in imgs behind the img.shop.example prefix.
        String hash = server.uploaded().keySet().iterator().next();

        ((EditText) submit.findViewById(R.id.desc_text)).setText("Cap broken");
        Shop.tap(submit.findViewById(R.id.submit));
        // Success is shown in log_err_hint with the err_con text rather than as a toast. The test
        // waits for that before it reads the request.
        Shop.until(() -> submit.findViewById(R.id.log_err_hint).getVisibility() == View.VISIBLE);
        StandInServer.Request sent = server.requests("/refund/applysaleafter").get(0);
        assertEquals("http://img.shop.example/" + hash, sent.param("imgs"));
        assertEquals("10001", sent.param("userId"));
        assertEquals("5003", sent.param("orderId"));
        assertEquals("804", sent.param("goodinfoId"));
        assertEquals("1", sent.param("quanty"));
        assertEquals("22", sent.param("reasonId"));
        assertEquals("Wrong item", sent.param("reason"));
        assertEquals("Cap broken", sent.param("description"));
        assertEquals("提交成功，小蓝盒将尽快为您处理", text(submit, R.id.err_con));
        // After 800 ms have passed, the screen opens AfterBuyCenter and finishes.
        Shop.pass(800);
        assertEquals(AfterBuyCenter.class.getName(), shadowOf(submit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(submit.isFinishing());
    }

    /** The application form for one face cream of order 5003, as ui/AfterBuyType opens it. */
    private static AfterBuySubmit openSubmit() {
        // Builds the intent ui/AfterBuyType would send: orderId, the good as a JSON string in
        // goodData, and quanty as an int extra rather than a string.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AfterBuySubmit.class);
        open.putExtra("orderId", "5003");
        open.putExtra("goodData", "{\"goodinfoId\":804,\"title\":\"Face cream 50ml\",\"priceRMB\":158.0,\"quantity\":1,"
                + "\"image\":\"http://127.0.0.1:8765/img/good-804.png\"}");
        open.putExtra("quanty", 1);
        return Shop.start(AfterBuySubmit.class, open);
    }

    @Test
    public void applicationNeedsADescriptionAReasonAndAPicture() {
        AfterBuySubmit submit = openSubmit();
        Shop.settle();
        // The checks run in a fixed order: description, then reason, then picture. Each tap shows
        // only the first check that fails, so every step fills one gap and expects the next
        // message.
        Shop.tap(submit.findViewById(R.id.submit));
        assertEquals("问题描述不能为空~", ShadowToast.getTextOfLatestToast());
        ((EditText) submit.findViewById(R.id.desc_text)).setText("Cap broken");
        Shop.tap(submit.findViewById(R.id.submit));
        assertEquals("请选择售后原因", ShadowToast.getTextOfLatestToast());
        Shop.tap(submit.findViewById(R.id.reasonBox));
        Intent askReason = shadowOf(submit).getNextStartedActivityForResult().intent;
        // Result code 4 with reasonId and selReason extras matches what AfterBuyReason returns in
        // the full flow above.
        shadowOf(submit).receiveResult(askReason, 4, new Intent().putExtra("reasonId", "21").putExtra("selReason", "Damaged on arrival"));
        Shop.tap(submit.findViewById(R.id.submit));
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
        Shop.settle();
        // No request reaches applysaleafter while any of the three checks fails.
        assertTrue(server.requests("/refund/applysaleafter").isEmpty());
    }

    @Test
    public void photosPickedBeforeTheirUploadsEndKeepTheirLinksAfterADelete() throws Exception {
        AfterBuySubmit submit = openSubmit();
        Shop.until(() -> !server.requests("/qiniu/uploadtoken").isEmpty());
        Shop.settle();
        Shop.tap(submit.findViewById(R.id.img_test5));
        Intent pick = shadowOf(submit).getNextStartedActivityForResult().intent;
        // Three pictures are picked one after another without waiting for any upload, so the
        // delete that follows happens before the uploads are waited for.
        for (String name : new String[] {"first.jpg", "second.jpg", "third.jpg"}) {
            shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, Shop.picked(name));
        }
        // All three uploads still reach the server, although the first picture is deleted while
        // they are pending.
        Shop.tap(submit.findViewById(R.id.delete_img_1));
        Shop.until(() -> server.uploaded().size() == 3);
        Shop.settle();

        ((EditText) submit.findViewById(R.id.desc_text)).setText("Cap broken");
        Shop.tap(submit.findViewById(R.id.reasonBox));
        Intent askReason = shadowOf(submit).getNextStartedActivityForResult().intent;
        shadowOf(submit).receiveResult(askReason, 4, new Intent().putExtra("reasonId", "21").putExtra("selReason", "Damaged on arrival"));
        Shop.tap(submit.findViewById(R.id.submit));
        Shop.until(() -> !server.requests("/refund/applysaleafter").isEmpty());
        String[] links = server.requests("/refund/applysaleafter").get(0).param("imgs").split(",");
        // Two pictures remain, so imgs holds two comma-separated links. They must differ, and each
        // must be the image prefix followed by a key the server received.
        assertEquals(2, links.length);
        assertNotEquals(links[0], links[1]);
        for (String link : links) {
            assertTrue(link, link.startsWith("http://img.shop.example/")
                    && server.uploaded().containsKey(link.substring("http://img.shop.example/".length())));
        }
    }

    @Test
    public void aFailedTokenAndTheUploadThatFailsWithoutItAreReported() throws Exception {
        // With the token request failing, opening the screen shows the network-failure toast. A
        // picture picked afterwards fails to upload and shows its own toast, and wrap_1 is then
        // not shown.
        server.fail("/qiniu/uploadtoken");
        AfterBuySubmit submit = openSubmit();
        Shop.until(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        Shop.tap(submit.findViewById(R.id.img_test5));
        Intent pick = shadowOf(submit).getNextStartedActivityForResult().intent;
        shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, Shop.picked("return.jpg"));
        Shop.until(() -> "图片上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(submit.findViewById(R.id.wrap_1).isShown());
    }

    @Test
    public void refundOfAnOrderNotShippedYetTakesAReason() {
        // Orders.list opens the order list on tab 0. Row 1 is an order not yet shipped, and its
        // left button applies for a refund.
        OrderList orders = Orders.list("0");
        ListView list = (ListView) orders.findViewById(R.id.order_normal_qb_list);
        TextView refund = (TextView) Shop.row(list, 1).findViewById(R.id.orderBtn_left);
        assertEquals("申请退款", refund.getText().toString());
        Shop.tap(refund);
        MoneyBackTip tip = (MoneyBackTip) Shop.next(orders);
        // The tip text comes from the server, so the test waits until it is not empty.
        Shop.until(() -> text(tip, R.id.tip_content).length() > 0);
        assertEquals("Refunds of direct-mail orders go back to the original payment within 1-3 working days.", text(tip, R.id.tip_content));
        Shop.tap(tip.findViewById(R.id.submit));
        MoneyBackSel sel = (MoneyBackSel) Shop.next(tip);
        LinearLayout box = (LinearLayout) sel.findViewById(R.id.reasonBox);
        assertEquals(3, box.getChildCount());
        // Confirming with no reason chosen sends nothing to applyrefund.
        Shop.tap(sel.findViewById(R.id.sure));
        Shop.settle();
        assertTrue(server.requests("/refund/applyrefund").isEmpty());

        // The second reason gives reasonId 2 and reason Delayed, which are sent together with
        // order 5002 from row 1.
        Shop.tap(box.getChildAt(1).findViewById(R.id.sel_item));
        Shop.tap(sel.findViewById(R.id.sure));
        Shop.until(() -> sel.findViewById(R.id.log_err_hint).getVisibility() == View.VISIBLE);
        StandInServer.Request sent = server.requests("/refund/applyrefund").get(0);
        assertEquals("5002", sent.param("orderId"));
        assertEquals("2", sent.param("reasonId"));
        assertEquals("Delayed", sent.param("reason"));
        assertEquals("10001", sent.param("userId"));
        assertEquals("提交成功，示例商城将尽快为您处理", text(sel, R.id.err_con));
        // After 800 ms the screen returns to OrderList on tab 0, passed as orderTypeIndex.
        Shop.pass(800);
        Intent next = shadowOf(sel).getNextStartedActivity();
        assertEquals(OrderList.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("orderTypeIndex"));
    }
}
