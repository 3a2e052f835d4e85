/*
 * Robolectric tests for the rebate messages and the discount-card share screens, run against a
 * local HTTP server that records each request. Each test starts an activity, taps a control, picks
 * up the activity it started, and then checks both the views and the requests the server recorded.
 * Shop.settle() is called after each start and each tap, before any view is read.
 */
package com.lanvelix.baizhuang.tuishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.CouponPointCenter;
import com.lanvelix.baizhuang.ui.MessageList;
import com.lanvelix.baizhuang.ui.MyFanLiList;
import com.lanvelix.baizhuang.ui.ShareFanLiSel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** My rebate messages (from the message centre) and sharing a discount card for a rebate. */
@RunWith(RobolectricTestRunner.class)
public class FanLiTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // Each test gets the server from Shop.loggedIn(). The tests call requests() on it to read
        // what was sent, and answer() to replace a path's reply.
        server = Shop.loggedIn();
    }

    @Test
    public void rebateMessagesOpenFromTheMessageCentre() {
        MessageList centre = Shop.start(MessageList.class);
        Shop.settle();
        Shop.tap(centre.findViewById(R.id.msg_to_fanli));
        Activity list = Shop.next(centre);
        Shop.settle();
        assertEquals(MyFanLiList.class, list.getClass());
        // The user id 10001 sent here is the same id the share report is checked for further down.
        assertEquals("10001", server.requests("/v1.7/msg/rebate").get(0).param("userId"));
        ListView messages = list.findViewById(R.id.select_coupon_list);
        // The list is expected to have three rows. The first two are matched on a whole visible
        // text; the third only needs the order number to appear somewhere in its texts.
        assertEquals(3, messages.getAdapter().getCount());
        assertTrue(Shop.visibleTexts(Shop.row(messages, 0)).contains("亲~您的好友138****0002已注册成功，您获得的10元奖励值已到账，快去余额里看看吧~"));
        assertTrue(Shop.visibleTexts(Shop.row(messages, 1)).contains("余额提现成功，提现金额为￥50，请注意查收哦"));
        // Calling toString() on the list of texts lets the order number match inside a longer
        // line.
        assertTrue(Shop.visibleTexts(Shop.row(messages, 2)).toString().contains("BZ20240528002"));
        assertEquals(View.GONE, list.findViewById(R.id.list_none).getVisibility());
    }

    @Test
    public void noRebateMessagesShowsTheEmptyPage() {
        // A reply with result 0 and an empty data array should show the empty page and hide the
        // list.
        server.answer("/v1.7/msg/rebate", "{\"result\":0,\"data\":[]}");
        MyFanLiList list = Shop.start(MyFanLiList.class);
        Shop.settle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.list_none).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.select_coupon_list).getVisibility());
    }

    @Test
    public void sharingADiscountCardToQqReportsTheShare() {
        CouponPointCenter balance = Shop.start(CouponPointCenter.class);
        Shop.settle();
        Shop.tap(balance.findViewById(R.id.share_fanli));
        Activity share = Shop.next(balance);
        Shop.settle();
        assertEquals(ShareFanLiSel.class, share.getClass());
        assertTrue(Shop.texts(share.getWindow().getDecorView()).contains("分享给好友折扣卡"));
        // Opening the share screen has already stored rebate id 3001 in the preferences. The empty
        // string is only the default used when the key is absent.
        assertEquals("3001", Shop.prefs("rebateId").getString("rebateId", ""));

        Shop.tap(share.findViewById(R.id.share2Weibo));
        Shop.settle();
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
        // The share report carries both the stored rebate id and the user id.
        StandInServer.Request after = server.requests("/v1.0/rebate/share/after").get(0);
        assertEquals("3001", after.param("rebateId"));
        assertEquals("10001", after.param("userId"));
        assertTrue(share.isFinishing());
    }

    @Test
    public void theShareClientsReturnIsHandedToTheWeiboHandler() {
        CouponPointCenter balance = Shop.start(CouponPointCenter.class);
        Shop.settle();
        Shop.tap(balance.findViewById(R.id.share_fanli));
        // The activity is built through a controller from the started intent so that newIntent()
        // can be delivered to it later; Shop.next() returns only the activity.
        ActivityController<ShareFanLiSel> share = Robolectric.buildActivity(ShareFanLiSel.class,
                shadowOf(balance).getNextStartedActivity()).setup();
        Shop.settle();
        // An empty intent stands for the share client returning to the app, and receiving it
        // should finish the screen.
        share.newIntent(new Intent());
        assertTrue(share.get().isFinishing());
    }

    @Test
    public void sharingToWeChatHandsTheCardOver() {
        CouponPointCenter balance = Shop.start(CouponPointCenter.class);
        Shop.settle();
        Shop.tap(balance.findViewById(R.id.share_fanli));
        Activity share = Shop.next(balance);
        Shop.settle();
        Shop.tap(share.findViewById(R.id.share2Weixin));
        // This path fetches the share picture once and finishes the screen without sending the
        // share report.
        assertEquals(1, server.requests("/img/share-rebate.png").size());
        assertTrue(share.isFinishing());
        assertTrue(server.requests("/v1.0/rebate/share/after").isEmpty());
    }
}
