/*
 * Checks TuishouApply's promoter application against the local StandInServer. The page loads
 * /pushHand/proxyHomePage with its goods list, and the apply button follows that answer's
 * applyFlag: 0 lets the user apply, 1 shows the pending state and 2 leads to the centre. Tests
 * that need another flag rewrite the data file's JSON with replace() and set it through
 * server.answer(), either before opening or before the tap that reloads the page. Sending is
 * checked through server.requests(path), and started screens through the activity's Robolectric
 * shadow.
 */
package com.lanvelix.baizhuang.tuishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.TuishouApply;
import com.lanvelix.baizhuang.ui.TuishouCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Applying to become a promoter, as the user tab opens it for accordPushHand 1. */
@RunWith(RobolectricTestRunner.class)
public class TuishouApplyTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Shop.loggedIn();
    }

    @Test
    public void applyingSendsTheRequestAndShowsItPending() {
        TuishouApply screen = Shop.start(TuishouApply.class);
        Shop.settle();
        ListView goods = screen.findViewById(R.id.pro_list);
        assertEquals(3, goods.getAdapter().getCount());
        assertTrue(Shop.visibleTexts(Shop.row(goods, 0)).contains("分享最高赚￥7.92"));

        // The flag is switched to 1 before the tap, so the reload after a successful apply shows
        // the pending state. The page has then asked proxyHomePage twice, once on opening and once
        // after applying.
        server.answer("/pushHand/proxyHomePage", Shop.data("/pushHand/proxyHomePage").toString().replace("\"applyFlag\":0", "\"applyFlag\":1"));
        Shop.tap(screen.findViewById(R.id.applyBtn));
        Shop.settle();
        assertEquals("10001", server.requests("/pushHand/applyForPushHand").get(0).param("userId"));
        assertEquals("POST", server.requests("/pushHand/applyForPushHand").get(0).method);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tuishouAlert).getVisibility());
        assertTrue(Shop.texts(screen.findViewById(R.id.tuishouAlert)).contains("申请已提交"));
        assertEquals(2, server.requests("/pushHand/proxyHomePage").size());
        assertEquals("申请审核中", Shop.texts(screen.findViewById(R.id.applyBtn)).get(0));

        // The alert is closed, then apply is tapped again while pending. This only toasts, and the
        // apply request count stays at one.
        Shop.tap(screen.findViewById(R.id.tuishouAlertBtn));
        Shop.tap(screen.findViewById(R.id.applyBtn));
        assertEquals(View.GONE, screen.findViewById(R.id.tuishouAlert).getVisibility());
        assertEquals("您的推手申请正在审核中，请耐心等待", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.requests("/pushHand/applyForPushHand").size());
    }

    @Test
    public void sharingBeforeApplyingOnlyAsksToApplyFirst() {
        TuishouApply screen = Shop.start(TuishouApply.class);
        Shop.settle();
        ListView goods = screen.findViewById(R.id.pro_list);
        // Row 1's share button is tapped before applying: the alert asks the user to apply first,
        // and no activity is started.
        Shop.tap(Shop.row(goods, 1).findViewById(R.id.share_pro));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tuishouAlert).getVisibility());
        assertTrue(Shop.texts(screen.findViewById(R.id.tuishouAlert)).contains("请先申请成为推手，才能分享哟~"));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aRefusedApplicationShowsTheServersMessage() {
        // result 1 with a msg is a refusal. The page toasts the server's msg as it stands and does
        // not show the submitted alert.
        server.answer("/pushHand/applyForPushHand", "{\"result\":1,\"msg\":\"累计消费未达到申请条件\"}");
        TuishouApply screen = Shop.start(TuishouApply.class);
        Shop.settle();
        Shop.tap(screen.findViewById(R.id.applyBtn));
        Shop.settle();
        assertEquals("累计消费未达到申请条件", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.tuishouAlert).getVisibility());
    }

    @Test
    public void anApprovedPromoterGoesOnToTheCentre() {
        // applyFlag 2 marks an approved promoter: the button reads 进入推手中心 and opens TuishouCenter
        // without sending an application.
        server.answer("/pushHand/proxyHomePage", Shop.data("/pushHand/proxyHomePage").toString().replace("\"applyFlag\":0", "\"applyFlag\":2"));
        TuishouApply screen = Shop.start(TuishouApply.class);
        Shop.settle();
        assertEquals("进入推手中心", Shop.texts(screen.findViewById(R.id.applyBtn)).get(0));
        Shop.tap(screen.findViewById(R.id.applyBtn));
        assertEquals(TuishouCenter.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.requests("/pushHand/applyForPushHand").isEmpty());
    }
}
