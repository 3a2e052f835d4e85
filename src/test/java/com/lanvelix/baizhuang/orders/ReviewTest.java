/*
 * Robolectric tests for reviewing goods after receipt, run as a logged-in user with storage
 * permission granted. reviews() goes from the order list's review button to EvaluateShowList, and
 * write() goes from a row there to EvaluateShow. write() keeps the intent that started the review
 * screen in writing, so its result can be handed back to the list by hand. The tests check the
 * comment request a review sends and the panels shown after it. They also check TakeFinish, which
 * links both to the reviews and to the order.
 */
package com.lanvelix.baizhuang.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.EvaluateShow;
import com.lanvelix.baizhuang.ui.EvaluateShowList;
import com.lanvelix.baizhuang.ui.OrderDetail;
import com.lanvelix.baizhuang.ui.OrderList;
import com.lanvelix.baizhuang.ui.TakeFinish;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/** Reviews with pictures after receipt (ui/EvaluateShowList, ui/EvaluateShow, ui/TakeFinish). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ReviewTest {
    private StandInServer server;
    /** The intent the review list started the review screen with. */
    private Intent writing;

    @Before
    public void setUp() {
        server = Orders.loggedIn();
        Shop.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The review list of the signed order, opened by its "去评价" button in the order list. */
    private EvaluateShowList reviews() {
        OrderList orders = Orders.list("0");
        ListView list = (ListView) orders.findViewById(R.id.order_normal_qb_list);
        // Row 3 of tab 0 is the signed order 5004, and its right button must read 去评价 before it is
        // tapped.
        TextView review = (TextView) Shop.row(list, 3).findViewById(R.id.orderBtn_right);
        assertEquals("去评价", review.getText().toString());
        Shop.tap(review);
        EvaluateShowList screen = (EvaluateShowList) Shop.next(orders);
        // The test waits for the review list's adapter to be set and for the screen to settle
        // before returning it.
        Shop.until(() -> ((ListView) screen.findViewById(R.id.evaluate_show_view)).getAdapter() != null);
        Shop.settle();
        return screen;
    }

    /** The review screen of row position of the review list, started for its result. */
    private EvaluateShow write(EvaluateShowList reviews, int position) {
        ListView list = (ListView) reviews.findViewById(R.id.evaluate_show_view);
        Shop.tap(Shop.row(list, position).findViewById(R.id.evaluate_trade_btn));
        // The review screen is started for request code 3. The test starts EvaluateShow itself
        // from the recorded intent and waits for its upload token request before returning it.
        ShadowActivity.IntentForResult started = shadowOf(reviews).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        writing = started.intent;
        EvaluateShow screen = Shop.start(EvaluateShow.class, writing);
        Shop.until(() -> !server.requests("/qiniu/uploadtoken").isEmpty());
        Shop.settle();
        return screen;
    }

    @Test
    public void reviewWithAPictureSendsThePictureUrl() throws Exception {
        EvaluateShowList reviews = reviews();
        // Opening the reviews leaves order 5004 stored as an int under orderStoreId, and the same
        // id is sent to /order/detail.
        assertEquals(5004, Shop.prefs("userInfo").getInt("orderStoreId", -1));
        assertEquals("5004", server.requests("/order/detail").get(0).param("orderId"));
        assertEquals("PO20240504004", ((TextView) reviews.findViewById(R.id.order_store_num)).getText().toString());
        assertEquals("共3种", ((TextView) reviews.findViewById(R.id.order_goog_sum)).getText().toString());
        ListView list = (ListView) reviews.findViewById(R.id.evaluate_show_view);
        assertEquals(2, list.getCount());

        EvaluateShow screen = write(reviews, 0);
        assertEquals("Fish oil 200 caps", ((TextView) screen.findViewById(R.id.evaluate_trade_title)).getText().toString());
        GridView pictures = (GridView) screen.findViewById(R.id.evaluate_pic_list);
        // img_test4 in the first grid cell starts an ACTION_PICK. After one picture the grid holds
        // two cells.
        Shop.tap(Shop.row(pictures, 0).findViewById(R.id.img_test4));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Shop.picked("review.jpg"));
        assertEquals(2, pictures.getCount());
        // The end of the upload is read from wrap_1 in the first cell turning GONE. The server's
        // only key then makes up the image link.
        Shop.until(() -> Shop.row(pictures, 0).findViewById(R.id.wrap_1).getVisibility() == View.GONE);
        String hash = server.uploaded().keySet().iterator().next();

        ((EditText) screen.findViewById(R.id.evaluate_text)).setText("Fresh and well packed");
        ((RatingBar) screen.findViewById(R.id.ratingBar1)).setRating(4);
        Shop.tap(screen.findViewById(R.id.evaluate_submit));
        Shop.until(() -> screen.findViewById(R.id.evalute_success_box).getVisibility() == View.VISIBLE);
        StandInServer.Request sent = server.requests("/comment/add").get(0);
        assertEquals("PUT", sent.method);
        // Review images use the img.cdn.example base, unlike the after-sale application, which
        // uses img.shop.example.
        assertEquals("http://img.cdn.example/" + hash, sent.param("images"));
        assertEquals("Fresh and well packed", sent.param("content"));
        // A rating of 4 is sent as 80.0, which here works out to twenty per star.
        assertEquals("80.0", sent.param("stars"));
        assertEquals("5004", sent.param("orderId"));
        assertEquals("806", sent.param("goodinfoId"));
        assertEquals("10001", sent.param("userId"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.evalute_success_box).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.continue_btn).getVisibility());
        assertEquals(4, shadowOf(screen).getResultCode());

        // When result code 4 is handed back to the list under the kept intent, the list asks
        // /order/detail a second time.
        shadowOf(reviews).receiveResult(writing, 4, shadowOf(screen).getResultIntent());
        Shop.until(() -> server.requests("/order/detail").size() == 2);
        assertEquals(2, server.requests("/order/detail").size());
    }

    @Test
    public void theLastGoodReviewedOffersOnlyToGoShopping() {
        // The replaced detail answer gives commentFlag 0 only to the first of the two goods. That
        // makes reviewing it the last-good case.
        server.answer("/order/detail", "{\"result\":0,\"order\":{\"outOrderNo\":\"PO20240504004\",\"orderGoods\":["
                + "{\"commentFlag\":0,\"image\":\"http://127.0.0.1:8765/img/good-806.png\",\"title\":\"Fish oil 200 caps\","
                + "\"goodinfoId\":806,\"price\":128.0,\"quantity\":2},"
                + "{\"commentFlag\":1,\"image\":\"http://127.0.0.1:8765/img/good-809.png\",\"title\":\"Collagen drink\","
                + "\"goodinfoId\":809,\"price\":68.0,\"quantity\":1}]}}");
        EvaluateShow screen = write(reviews(), 0);
        // Submitting with no text entered and no picture still goes through, with images sent as
        // an empty string.
        Shop.tap(screen.findViewById(R.id.evaluate_submit));
        Shop.until(() -> screen.findViewById(R.id.evalute_success_box).getVisibility() == View.VISIBLE);
        assertEquals("", server.requests("/comment/add").get(0).param("images"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.go_stroll_big).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.continue_btn).getVisibility());
        // The default of true makes this check fail unless isLastOneEvaluate is actually stored as
        // false.
        assertFalse(Shop.prefs("userInfo").getBoolean("isLastOneEvaluate", true));
    }

    @Test
    public void takeFinishLeadsToTheReviewsAndTheOrder() {
        // The order is written under orderStoreId and orderType before TakeFinish starts. Its id
        // reappears as a string, both in the recommend request and in OrderDetail's orderId extra.
        Shop.prefs("userInfo").edit().putInt("orderStoreId", 5003).putInt("orderType", 0).commit();
        TakeFinish screen = Shop.start(TakeFinish.class);
        Shop.until(() -> ((GridView) screen.findViewById(R.id.takefinish_good_gridView)).getAdapter() != null);
        Shop.settle();
        assertEquals("5003", server.requests("/order/apprecommend").get(0).param("orderId"));
        // The recommend answer fills the grid with three goods.
        assertEquals(3, ((GridView) screen.findViewById(R.id.takefinish_good_gridView)).getCount());

        // goComment opens EvaluateShowList, and goOrderDetail opens OrderDetail for the same
        // order.
        Shop.tap(screen.findViewById(R.id.goComment));
        assertEquals(EvaluateShowList.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Shop.tap(screen.findViewById(R.id.goOrderDetail));
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("5003", detail.getStringExtra("orderId"));
    }
}
