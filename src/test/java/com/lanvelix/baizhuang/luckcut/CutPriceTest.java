/*
 * Walks through price cutting against the StandInServer with the user logged in by Shop.loggedIn.
 * A cut starts from the list of the home screen's cut module, goes through the product page and
 * the order form, and lands on the order detail of record 3001. That detail copies the share token
 * to the clipboard and sends it through the system chooser. A friend's flow starts from the token
 * on the clipboard, which the main screen reads and clears, and continues through CutActivityInfo
 * to CutHelpOrderDetail, where helping sends a POST to /goodCut/helper. Further tests cover a list
 * with no running cut, my own and an invalid token, my cuts, and refused answers.
 */
package com.lanvelix.baizhuang.luckcut;

import static com.lanvelix.baizhuang.Shop.row;
import static com.lanvelix.baizhuang.Shop.startedName;
import static com.lanvelix.baizhuang.Shop.text;
import static com.lanvelix.baizhuang.Shop.visibleTexts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.CutActivityInfo;
import com.lanvelix.baizhuang.ui.CutHelpOrderDetail;
import com.lanvelix.baizhuang.ui.CutOrderDetail;
import com.lanvelix.baizhuang.ui.CutOrderPost;
import com.lanvelix.baizhuang.ui.CutPriceList;
import com.lanvelix.baizhuang.ui.CutProDetail;
import com.lanvelix.baizhuang.ui.ManageFragment;
import com.lanvelix.baizhuang.ui.MyCutPriceList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Price cutting — the list, a product, starting a cut, its progress and sharing, helping a friend, my cuts. */
@RunWith(RobolectricTestRunner.class)
public class CutPriceTest {
    /**
     * The token carried by the server's share answer; the tests look for it in the clipboard, in
     * the share text and in the token requests.
     */
    private static final String TOKEN = "K7Q2M9X4B1Z8C3";
    private StandInServer server;

    @Before
    public void setUp() {
        // Every test in this class starts logged in as user 10001.
        server = Shop.loggedIn();
    }

    /** The cutting list as the home screen's cut module opens it (HomeModelAdapter, type 10). */
    private CutPriceList list() {
        // Opens the list through the home screen's module at index 4 and its model_d_pic1 view.
        return (CutPriceList) Shop.fromHome(4, R.id.model_d_pic1);
    }

    @Test
    public void startsACutOnAFreeProductFromTheList() {
        CutPriceList list = list();
        // The list query carries the activity id 21 and the user id.
        StandInServer.Request lists = server.requests("/goodCut/activityLists").get(0);
        assertEquals("21", lists.param("cutPriceId"));
        assertEquals("10001", lists.param("userId"));
        ListView in = (ListView) list.findViewById(R.id.cutInList);
        ListView normal = (ListView) list.findViewById(R.id.cutNormalList);
        assertEquals(View.VISIBLE, list.findViewById(R.id.in_title).getVisibility());
        assertEquals(2, in.getAdapter().getCount());
        // 75 cut with 25.00 left means a 100 price, so both the label and the bar read 75%.
        assertTrue(visibleTexts(row(in, 0)).containsAll(asList("已砍75.0元，还剩25.00元", "已砍75%", "继续砍价")));
        assertEquals(75, ((ProgressBar) row(in, 0).findViewById(R.id.sale_progress)).getProgress());
        assertTrue(visibleTexts(row(in, 1)).contains("点击查看"));
        assertEquals(3, normal.getAdapter().getCount());
        // Only visible texts count: row 0 has not started yet and row 1 is open to claim.
        assertEquals(asList("洗面奶", "已经送出0件", "即将开始"), visibleTexts(row(normal, 0)));
        assertEquals(asList("保湿面霜", "已经送出36件", "点击免费领取"), visibleTexts(row(normal, 1)));

        // A product that has not started yet toasts and starts nothing.
        Shop.tap(row(normal, 0).findViewById(R.id.toDetail));
        assertEquals("活动未开始", ShadowToast.getTextOfLatestToast());
        assertNull(startedName(list));
        // A running cut jumps straight to its order detail, with record 3001 as the "info" extra.
        Shop.tap(row(in, 0).findViewById(R.id.toDetail));
        assertEquals("3001", shadowOf(list).getNextStartedActivity().getStringExtra("info"));
        Shop.tap(row(normal, 1).findViewById(R.id.toDetail));
        CutProDetail product = (CutProDetail) Shop.next(list);
        Shop.settle();
        StandInServer.Request detail = server.requests("/goodCut/cutPriceGoodDetailById").get(0);
        assertEquals("201", detail.param("goodsId"));
        assertEquals("21", detail.param("cutPriceId"));
        assertTrue(visibleTexts(product.getWindow().getDecorView()).containsAll(asList("保湿面霜", "36人 已免费拿",
                "价值 ￥99.00", "100+人砍价成功", "小美", "2023-11-01")));

        Shop.tap(product.findViewById(R.id.cutPrice));
        CutOrderPost post = (CutOrderPost) Shop.next(product);
        Shop.settle();
        assertTrue(visibleTexts(post.getWindow().getDecorView()).containsAll(asList("保湿面霜", "Shopper", "13800000001",
                "广东省深圳市南山区科技园1号")));
        // Creating the order POSTs the cut with address 701 and cutType 1, then opens the order
        // detail of record 3001.
        Shop.tap(post.findViewById(R.id.creatOrder));
        Shop.settle();
        StandInServer.Request cut = server.requests("/goodCut/cutByUser").get(0);
        assertEquals("POST", cut.method);
        assertEquals(asList("10001", "201", "21", "701", "1"), asList(cut.param("userId"), cut.param("goodInfoId"),
                cut.param("cutPriceId"), cut.param("addressId"), cut.param("cutType")));
        Intent order = shadowOf(post).getNextStartedActivity();
        assertEquals(CutOrderDetail.class.getName(), order.getComponent().getClassName());
        assertEquals("3001", order.getStringExtra("info"));
    }

    @Test
    public void withNoCutOfMineTheListShowsTheProducts() throws Exception {
        JSONObject answer = Shop.data("/goodCut/activityLists");
        answer.getJSONObject("data").remove("activiteJoinIn");
        server.answer("/goodCut/activityLists", answer.toString());
        CutPriceList list = list();
        assertEquals(3, ((ListView) list.findViewById(R.id.cutNormalList)).getAdapter().getCount());
        assertEquals(View.GONE, list.findViewById(R.id.in_title).getVisibility());
    }

    @Test
    public void myCutShowsItsProgressAndHelpersAndSharesItsToken() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutOrderDetail.class);
        intent.putExtra("info", "3001");
        CutOrderDetail order = Shop.start(CutOrderDetail.class, intent);
        Shop.settle();
        // The detail reads the record and fetches its share token, both keyed by the record id
        // 3001.
        assertEquals("3001", server.requests("/goodCut/readGoodCutDetailByOneSelf").get(0).param("cutPriceRecordId"));
        assertEquals("3001", server.requests("/goodCut/toShare").get(0).param("id"));
        assertTrue(visibleTexts(order.getWindow().getDecorView()).containsAll(asList("精华液", "已砍12/50件",
                "已砍75.0元，还剩25.00元", "哇哦，天降祥瑞！点击查看进度>>")));
        // The countdown is checked only by its pattern, since its value depends on the clock.
        assertTrue(text(order, R.id.kanjia_time).matches("还剩\\d\\d+:\\d\\d:\\d\\d到期"));
        assertEquals(75, ((ProgressBar) order.findViewById(R.id.sale_progress)).getProgress());
        ListView helpers = (ListView) order.findViewById(R.id.cut_records);
        // Five helper rows show at first; after look-more there are six and the look-more box
        // hides.
        assertEquals(5, helpers.getAdapter().getCount());
        assertEquals(asList("Shopper", "0元拿好货", "砍掉20.00元"), visibleTexts(row(helpers, 0)));
        assertEquals(asList("天降洪福砍价券", "0元拿好货", "砍掉15.00元"), visibleTexts(row(helpers, 1)));
        assertEquals(asList("小美", "分享给好友，好货免费拿", "砍掉10.00元"), visibleTexts(row(helpers, 2)));
        Shop.tap(order.findViewById(R.id.lookMore));
        assertEquals(6, ((ListView) order.findViewById(R.id.cut_records)).getAdapter().getCount());
        assertEquals(View.GONE, order.findViewById(R.id.lookMoreBox).getVisibility());

        Shop.tap(order.findViewById(R.id.bubble)); // 30 cuts needed, 12 made
        assertEquals(View.VISIBLE, order.findViewById(R.id.tianjiangAlert).getVisibility());
        // After 700 ms the two digit views read 1 and 8, the 30 − 12 = 18 cuts still needed.
        Shop.pass(700);
        assertEquals("18", text(order, R.id.cutLackFirst) + text(order, R.id.cutLackSecond));
        Shop.tap(order.findViewById(R.id.closeTianjiang));

        // Invite copies a share text holding the token between $hkd$ markers and shows the pop-up
        // that offers to share it.
        Shop.tap(order.findViewById(R.id.inviteBtn));
        ClipData clip = ((ClipboardManager) order.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertTrue(clip.getItemAt(0).getText().toString().contains("$hkd$" + TOKEN + "$hkd$"));
        assertEquals(View.VISIBLE, order.findViewById(R.id.cart_numAlert).getVisibility());
        Shop.tap(order.findViewById(R.id.goInviteBtn)); // hands the token over to WeChat
        Intent share = shadowOf(order).getNextStartedActivity();
        // The share goes through a chooser whose inner intent targets the com.tencent.mm package
        // and carries the token in its text.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent toWeChat = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertTrue(toWeChat.getStringExtra(Intent.EXTRA_TEXT).contains(TOKEN));
    }

    @Test
    public void aFriendsCopiedTokenLetsMeHelpCut() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the data string of the share answer, the text a friend would have
        // copied.
        cm.setPrimaryClip(ClipData.newPlainText("Label", Shop.data("/goodCut/toShare").optString("data")));
        ManageFragment main = Shop.start(ManageFragment.class);
        Shop.settle();
        // After the delay, the main screen has started CutActivityInfo with the token and emptied
        // the clipboard.
        Shop.pass(600);
        Intent info = Shop.started(main, CutActivityInfo.class);
        assertEquals(TOKEN, info.getStringExtra("kanjiaToken"));
        assertEquals("", cm.getPrimaryClip().getItemAt(0).getText().toString());

        CutActivityInfo share = Shop.start(CutActivityInfo.class, info);
        Shop.settle();
        assertEquals(TOKEN, server.requests("/goodCut/readTokenGetDetail").get(0).param("cutToken"));
        assertEquals("小美分享的口令", text(share, R.id.shareName));
        // Joining the cut opens the help screen and finishes the token screen.
        Shop.tap(share.findViewById(R.id.goInviteBtn));
        CutHelpOrderDetail help = (CutHelpOrderDetail) Shop.next(share);
        assertTrue(share.isFinishing());
        Shop.settle();
        assertTrue(visibleTexts(help.getWindow().getDecorView()).containsAll(asList("精华液", "已砍12/50件", "已砍75.0元，还剩25.00元")));
        ListView others = (ListView) help.findViewById(R.id.cut_records);
        // Below the friend's cut, the help screen lists other products that can be cut.
        assertEquals(asList("保湿面霜", "已经送出36件", "点击免费领取"), visibleTexts(row(others, 0)));

        Shop.tap(help.findViewById(R.id.inviteBtn));
        Shop.settle();
        StandInServer.Request cut = server.requests("/goodCut/helper").get(0);
        assertEquals(asList("POST", TOKEN, "10001"), asList(cut.method, cut.param("cutToken"), cut.param("userId")));
        assertEquals(View.VISIBLE, help.findViewById(R.id.cut_money_box).getVisibility());
        // The amount cut by the helper is shown from the POST answer, and the token detail is read
        // again, three token reads in all.
        assertEquals("帮好友砍掉3.50，棒呆了", text(help, R.id.cutMoney));
        assertEquals(3, server.requests("/goodCut/readTokenGetDetail").size());
        // Here the invite button leads to the cutting list for activity 21.
        Shop.tap(help.findViewById(R.id.goInviteBtn));
        Intent mine = shadowOf(help).getNextStartedActivity();
        assertEquals(CutPriceList.class.getName(), mine.getComponent().getClassName());
        assertEquals("21", mine.getStringExtra("cutPriceId"));
    }

    @Test
    public void myOwnTokenOpensMyCutAndAnUnknownOneGoesNowhere() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivityInfo.class);
        intent.putExtra("kanjiaToken", TOKEN);
        // With self set to 1 the token is the user's own, so the button opens that user's order
        // detail rather than helping.
        server.answer("/goodCut/readTokenGetDetail",
                Shop.data("/goodCut/readTokenGetDetail").put("self", 1).toString());
        CutActivityInfo own = Shop.start(CutActivityInfo.class, intent);
        Shop.settle();
        Shop.tap(own.findViewById(R.id.goInviteBtn));
        Intent order = shadowOf(own).getNextStartedActivity();
        assertEquals(CutOrderDetail.class.getName(), order.getComponent().getClassName());
        assertEquals("3001", order.getStringExtra("info"));

        // An error result is toasted with the server's msg, and nothing is started.
        server.answer("/goodCut/readTokenGetDetail", "{\"result\":1,\"msg\":\"口令已失效\"}");
        CutActivityInfo stale = Shop.start(CutActivityInfo.class, intent);
        Shop.settle();
        Shop.tap(stale.findViewById(R.id.goInviteBtn));
        assertEquals("口令已失效", ShadowToast.getTextOfLatestToast());
        assertNull(startedName(stale));
    }

    @Test
    public void myCutsListTheirOutcome() {
        CutPriceList list = list();
        Shop.tap(list.findViewById(R.id.move_iv));
        MyCutPriceList mine = (MyCutPriceList) Shop.next(list);
        Shop.settle();
        assertEquals("10001", server.requests("/goodCut/myPriceCut").get(0).param("userId"));
        ListView cuts = (ListView) mine.findViewById(R.id.cutNormalList);
        // Each record's state maps to its own status text in the row.
        assertEquals(asList("精华液", "2023-11-12 09:30:00", "待审核"), visibleTexts(row(cuts, 0)));
        assertEquals("已生成订单，请前往订单中心查看", text(row(cuts, 1), R.id.cut_status));
        assertEquals("订单作废，请联系客服查明原因", text(row(cuts, 2), R.id.cut_status));
    }

    @Test
    public void aClosedActivityShowsTheEmptyPageAndARefusedCutStaysOnTheForm() {
        // A failed list answer toasts its msg and swaps the list for the empty view.
        server.answer("/goodCut/activityLists", "{\"result\":1,\"msg\":\"活动已结束\"}");
        CutPriceList list = list();
        assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.findViewById(R.id.none).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.refreshLayout).getVisibility());

        server.answer("/goodCut/cutByUser", "{\"result\":1,\"msg\":\"您已参加该活动\"}");
        // The form is opened directly with the product, activity and cut type extras it reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutOrderPost.class);
        intent.putExtra("proId", "201");
        intent.putExtra("cutPriceId", "21");
        intent.putExtra("type", "1");
        CutOrderPost post = Shop.start(CutOrderPost.class, intent);
        Shop.settle();
        Shop.tap(post.findViewById(R.id.creatOrder));
        Shop.settle();
        assertEquals("您已参加该活动", ShadowToast.getTextOfLatestToast());
        // A refused cut toasts the msg and leaves the form open, with no order detail started.
        assertNull(startedName(post));
    }
}
