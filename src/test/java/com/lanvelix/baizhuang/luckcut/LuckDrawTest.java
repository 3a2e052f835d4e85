/*
 * Robolectric tests that drive the lucky-draw screens against the StandInServer and check both the
 * requests sent and the text shown. Each test opens LuckPage, lets its list load, then taps
 * through to detail, prize-code, invite, mine or past-draw screens with Shop.next and Shop.settle.
 * The tests read what was asked through server.requests and assert exact param values such as
 * type, id and userId. Tests that need a different reply call server.answer before the screen that
 * fetches it is opened, so the first request already gets the edited data.
 */
package com.lanvelix.baizhuang.luckcut;

import static com.lanvelix.baizhuang.Shop.data;
import static com.lanvelix.baizhuang.Shop.row;
import static com.lanvelix.baizhuang.Shop.text;
import static com.lanvelix.baizhuang.Shop.visibleTexts;
import static com.lanvelix.baizhuang.luckcut.LuckCut.fragment;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.fragment.LuckInviteFragment;
import com.lanvelix.baizhuang.fragment.LuckListFragment;
import com.lanvelix.baizhuang.fragment.LuckMineFragment;
import com.lanvelix.baizhuang.ui.LuckDetail;
import com.lanvelix.baizhuang.ui.LuckListOld;
import com.lanvelix.baizhuang.ui.LuckPage;
import com.lanvelix.baizhuang.ui.LuckReceiveNum;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The lucky draw — list, detail and joining, prize code, chances from a store order, mine, past draws. */
@RunWith(RobolectricTestRunner.class)
public class LuckDrawTest {
    /**
     * Replaced in each setUp, so request lists start empty for every test and index 0 is that
     * test's first call.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = Shop.server();
        // The userId param the tests expect, 10001, belongs to this logged-in user.
        Shop.login();
    }

    /** The lucky-draw page, as UiUtils opens it (no extras: the list tab), its list loaded. */
    private LuckPage page() {
        LuckPage page = Shop.start(LuckPage.class);
        // Settling here lets the list request finish, so the rows exist before any caller reads
        // them.
        Shop.settle();
        return page;
    }

    /**
     * The id names the PullToRefreshListView wrapper, so the rows and adapter come from its inner
     * refreshable ListView. This is shared by the list tab, the mine tab and the past-draws
     * screen.
     */
    private static ListView list(View tab) {
        return ((PullToRefreshListView) tab.findViewById(R.id.luckDraw_list)).getRefreshableView();
    }

    /** The detail the list's row position opens. */
    private LuckDetail detail(LuckPage page, int position) {
        // The tap goes on the row's luck_item_box, and the LuckDetail that Shop.next returns must
        // be settled before its detail request has been answered.
        Shop.tap(row(list(fragment(page, LuckListFragment.class)), position).findViewById(R.id.luck_item_box));
        LuckDetail detail = (LuckDetail) Shop.next(page);
        Shop.settle();
        return detail;
    }

    @Test
    public void listsTheDrawsAndJoinsOneWithAChance() {
        LuckPage page = page();
        ListView draws = list(fragment(page, LuckListFragment.class));
        // The list tab asks with type 1; the past-draws screen later asks the same path with type
        // 2.
        assertEquals("1", server.requests("/luckdraw/applist").get(0).param("type"));
        assertEquals("10001", server.requests("/luckdraw/applist").get(0).param("userId"));
        assertEquals(3, Shop.adapter(draws).getCount());
        assertEquals(asList("第12期", "价值2999元", "进行中", "戴森吹风机", "2023-11-20 20:00:00自动开奖", "已参与1次"),
                visibleTexts(row(draws, 0)));
        assertEquals(asList("第13期", "未开始", "兰蔻小黑瓶", "2023-11-25 10:00:00活动开始"), visibleTexts(row(draws, 1)));
        // Row 2 is the drawn one; containsAll is used because its other texts aren't pinned here.
        assertTrue(visibleTexts(row(draws, 2)).containsAll(asList("已开奖", "2023-11-10 20:00:00已开奖", "奖品待领取")));

        LuckDetail detail = detail(page, 0);
        assertEquals("12", server.requests("/luckdraw/appdetail").get(0).param("id"));
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).containsAll(asList("活动详情", "第12期", "进行中",
                "- 本期您还有2次抽奖机会  -", "已有128人参与", "已参与1次")));
        // While the draw is running, the drawn-result box stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.has_kaijiang_box).getVisibility());

        Shop.tap(detail.findViewById(R.id.luck_invite));
        Shop.settle();
        // Joining is a PUT that names both the draw (12) and one of its qualifications (901).
        StandInServer.Request join = server.requests("/luckdrawinfo/add").get(0);
        assertEquals("PUT", join.method);
        assertEquals("12", join.param("luckdrawId"));
        assertEquals("901", join.param("qualificationId"));
        assertEquals("参与成功", text(detail, R.id.err_con));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.log_err_hint).getVisibility());
        // A join sends a second appdetail request; index 0 was the one made on opening.
        assertEquals(2, server.requests("/luckdraw/appdetail").size()); // the chances shown again
        // The hint is still visible right after joining and is gone once 2100 ms have passed.
        Shop.pass(2100);
        assertEquals(View.GONE, detail.findViewById(R.id.log_err_hint).getVisibility());
    }

    @Test
    public void aWonDrawShowsTheWinnersAndThePrizeCode() throws Exception {
        JSONObject drawn = data("/luckdraw/appdetail");
        // Status 4 in the luckDraw object gives the drawn view; the rest of the default reply
        // stays unchanged.
        drawn.getJSONObject("luckDraw").put("status", 4);
        server.answer("/luckdraw/appdetail", drawn.toString());
        LuckDetail detail = detail(page(), 2);
        assertEquals("11", server.requests("/luckdraw/appdetail").get(0).param("id"));
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).containsAll(asList("已开奖", "奖品待领取",
                "恭喜您获得一等奖！", "查看领奖码", "感谢128人参与", "展开更多")));
        LinearLayout winners = (LinearLayout) detail.findViewById(R.id.luck_in_list);
        // Two winners show before unfolding, and tapping luck_more_in adds a third row.
        assertEquals(2, winners.getChildCount());
        assertEquals(asList("一等奖", "138****0001"), visibleTexts(winners.getChildAt(0)));
        assertEquals(asList("二等奖", "139****5678"), visibleTexts(winners.getChildAt(1)));
        Shop.tap(detail.findViewById(R.id.luck_more_in));
        assertEquals(3, winners.getChildCount());
        assertEquals(asList("137****4321"), visibleTexts(winners.getChildAt(2))); // same level: no label again
        assertEquals("收起", text(detail, R.id.luck_more_text));

        Shop.tap(detail.findViewById(R.id.luck_num_look));
        // Tapping the prize-code link opens LuckReceiveNum, which requests codedetail with the id
        // 7001.
        LuckReceiveNum code = (LuckReceiveNum) Shop.next(detail);
        Shop.settle();
        assertEquals("7001", server.requests("/luckdrawinfo/codedetail").get(0).param("id"));
        assertEquals(asList("戴森吹风机", "第12期一等奖", "有效期至 2023-11-30 23:59:59", "LK7001A8Q2", "领奖码"),
                visibleTexts(code.getWindow().getDecorView()));
    }

    @Test
    public void withNoChanceLeftJoiningSendsNothing() throws Exception {
        JSONObject used = data("/luckdraw/appdetail");
        // An empty luckDrawQualifications array leaves no chance, and the count shown becomes 0.
        used.getJSONObject("luckDraw").put("luckDrawQualifications", new JSONArray());
        server.answer("/luckdraw/appdetail", used.toString());
        LuckDetail detail = detail(page(), 0);
        assertEquals("- 本期您还有0次抽奖机会  -", text(detail, R.id.luck_sytimes));
        Shop.tap(detail.findViewById(R.id.luck_invite));
        Shop.settle();
        assertEquals("对不起，您抽奖机会用光了", text(detail, R.id.err_con));
        // With no chance left the message is shown on the screen and no add request is sent.
        assertTrue(server.requests("/luckdrawinfo/add").isEmpty());
    }

    @Test
    public void aStoreOrderNumberGivesAChanceToDraw() {
        LuckPage page = page();
        // The tabToClassify tab shows LuckInviteFragment, whose view is then looked up by type.
        Shop.tap(page.findViewById(R.id.tabToClassify));
        Shop.settle();
        View invite = fragment(page, LuckInviteFragment.class);
        ((EditText) invite.findViewById(R.id.luck_num_inter)).setText("2023111400012");
        Shop.tap(invite.findViewById(R.id.luck_sure_btn));
        Shop.settle();
        StandInServer.Request add = server.requests("/luckdrawqualification/storeadd").get(0);
        assertEquals("PUT", add.method);
        assertEquals("2023111400012", add.param("outOrderNo"));
        assertEquals("10001", add.param("userId"));
        // After a successful add the order-number field is cleared, and the success box appears on
        // the page, not in the tab.
        assertEquals("", text(invite, R.id.luck_num_inter));
        assertEquals(View.VISIBLE, page.findViewById(R.id.luck_su_box).getVisibility());
        assertEquals("恭喜您获得1次抽奖机会", text(page, R.id.luck_success_msg));

        Shop.tap(page.findViewById(R.id.luck_go));
        assertEquals(View.GONE, page.findViewById(R.id.luck_su_box).getVisibility());
        // luck_go hides the box and starts the next activity with the draw id 12 as its luckId
        // extra.
        assertEquals("12", shadowOf(page).getNextStartedActivity().getStringExtra("luckId"));
    }

    @Test
    public void aWrongOrRefusedOrderNumberGivesNoChance() {
        LuckPage page = page();
        Shop.tap(page.findViewById(R.id.tabToClassify));
        Shop.settle();
        View invite = fragment(page, LuckInviteFragment.class);
        EditText number = (EditText) invite.findViewById(R.id.luck_num_inter);
        // This shorter number is refused on the device: a toast shows and no storeadd request goes
        // out.
        number.setText("20231114");
        Shop.tap(invite.findViewById(R.id.luck_sure_btn));
        Shop.settle();
        assertEquals("请填写正确的销售单号", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/luckdrawqualification/storeadd").isEmpty());

        // A result of 1 makes the server refuse; its msg is shown in the tab's error hint.
        server.answer("/luckdrawqualification/storeadd", "{\"result\":1,\"msg\":\"该销售单号已使用\"}");
        number.setText("2023111400012");
        Shop.tap(invite.findViewById(R.id.luck_sure_btn));
        Shop.settle();
        assertEquals("该销售单号已使用", text(invite, R.id.err_con));
        assertEquals(View.VISIBLE, invite.findViewById(R.id.log_err_hint).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.luck_su_box).getVisibility());
        // After a refusal the number is kept, unlike the cleared field after success.
        assertEquals("2023111400012", number.getText().toString());
    }

    @Test
    public void mineListsMyDrawsAndWinsAndThePastDrawsOpenFromTheList() {
        LuckPage page = page();
        Shop.tap(page.findViewById(R.id.tabToUser));
        Shop.settle();
        View mine = fragment(page, LuckMineFragment.class);
        // The mine tab's first request uses type 1, and the two counts come from that reply.
        assertEquals("1", server.requests("/luckdraw/userapplist").get(0).param("type"));
        assertEquals("全部抽奖(2)", text(mine, R.id.luck_mine_all));
        assertEquals("中奖纪录(1)", text(mine, R.id.luck_mine_record));
        assertEquals(2, Shop.adapter(list(mine)).getCount());
        assertEquals("戴森吹风机", text(row(list(mine), 0), R.id.luck_title));

        // The reply is swapped before tapping the record tab, so the second request (type 2) gets
        // an empty luckDraws list and the empty text appears.
        server.answer("/luckdraw/userapplist", "{\"result\":0,\"nowtime\":1700000000000,\"luckDrawCount\":2,"
                + "\"obtainLuckDrawCount\":0,\"luckDraws\":[]}");
        Shop.tap(mine.findViewById(R.id.luck_mine_record));
        Shop.settle();
        assertEquals("2", server.requests("/luckdraw/userapplist").get(1).param("type"));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_list_none).getVisibility());
        assertEquals("您还没有中奖哦~", text(mine, R.id.luck_mine_none_text));

        Shop.tap(page.findViewById(R.id.tabToHome));
        // The list tab is looked up again after returning to it, and its message_right_name link
        // opens LuckListOld.
        Shop.tap(fragment(page, LuckListFragment.class).findViewById(R.id.message_right_name));
        LuckListOld old = (LuckListOld) Shop.next(page);
        Shop.settle();
        // Shop.last reads the newest applist request, which is the past-draws one with type 2.
        StandInServer.Request past = Shop.last("/luckdraw/applist");
        assertEquals("2", past.param("type"));
        assertEquals("往期抽奖", text(old, R.id.message_title_name));
        assertEquals(3, Shop.adapter(list(old.getWindow().getDecorView())).getCount());
    }
}
