/*
 * Covers the product page for goods 101 against the StandInServer: the detail, footprint, collect,
 * cart and reminder calls it makes, and the pop-up screens it opens. The static open helper is
 * also used by other test classes to reach the page the way its callers do. Several tests rewrite
 * the default /goodinfo/appdetail answer from Shop.data before opening the page, so that it loads
 * sold out, as a coming limited sale, or taken off the shelf. Logged-out taps on cart and collect
 * are expected to lead to the login and send no PUT.
 */
package com.lanvelix.baizhuang.goods;

import static com.lanvelix.baizhuang.Shop.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.ManageFragment;
import com.lanvelix.baizhuang.ui.ProDetail;
import com.lanvelix.baizhuang.ui.ProDetailContact;
import com.lanvelix.baizhuang.ui.ProDetailFreight;
import com.lanvelix.baizhuang.ui.ProDetailPromotion;
import com.lanvelix.baizhuang.ui.SearchResultPromotion;
import com.lanvelix.baizhuang.utils.TagLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/** The product page and its pop-ups, opened as a product of the home screen, a search or a ranking opens it. */
@RunWith(RobolectricTestRunner.class)
public class ProDetailTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Shop.server();
        Shop.systemSet();
    }

    /** Opens the product page as its callers do: the goods id under "proData". */
    static ProDetail open(String id) {
        // Static and package-visible so that CommentCenterTest and OfficialGoodsTest can open the
        // page without an instance of this class.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProDetail.class);
        Bundle bundle = new Bundle();
        bundle.putString("proData", id);
        intent.putExtras(bundle);
        ProDetail screen = Shop.start(ProDetail.class, intent);
        // Settled before returning, so callers get a page whose detail answer has already been
        // applied.
        Shop.settle();
        return screen;
    }

    /**
     * Returns the first PUT recorded for the path, skipping any GET sent to the same path, and
     * fails the test if there is none.
     */
    private StandInServer.Request put(String path) {
        for (StandInServer.Request r : server.requests(path)) {
            if (r.method.equals("PUT")) {
                return r;
            }
        }
        throw new AssertionError("no PUT to " + path);
    }

    @Test
    public void showsTheProductWithItsPromotionsCommentsAndRecommendations() {
        Shop.login();
        ProDetail screen = open("101");

        // Opening the page both loads the detail and records a footprint, each keyed by the goods
        // id.
        assertEquals("101", server.requests("/goodinfo/appdetail").get(0).param("id"));
        assertEquals("101", server.requests("/V1.6/footprint").get(0).param("goodsId"));
        List<String> texts = Shop.texts(screen.getWindow().getDecorView());
        // Passing texts.toString() as the message prints every text found when one expected text
        // is missing.
        assertTrue(texts.toString(), texts.containsAll(asList("保湿面霜", "已售1200", "6.2折", "1/3",
                "满100减10;满300减40;", "满减", "满199减20", "运费说明：满99元免运费", "深圳市",
                "花王", "50ml", "日本品牌", "干性肌肤", "包装重量：250g", "包税", "￥158",
                "商品评价（15）", "很滋润，会回购", "小*购买了此商品", "x2", "洁面乳", "润唇膏")));
        assertEquals("99.0", text(screen, R.id.mainGangBi));
        // The cart badge shows 2 after the login; the add in the next test raises it to 3.
        assertEquals("2", text(screen, R.id.proDetailCartNum));

        // a recommended product opens its own page
        GridView grid = (GridView) screen.findViewById(R.id.home_remaipro_item);
        // Position 1 of the recommendations grid is goods 102, so its page opens with that id.
        Shop.tap(Shop.row(grid, 1));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("proData"));
    }

    @Test
    public void collectsAndUncollects() throws Exception {
        Shop.login();
        ProDetail screen = open("101");
        ImageView status = (ImageView) screen.findViewById(R.id.proDetailCollectStatus);

        Shop.tap(screen.findViewById(R.id.proDetailCollect));
        Shop.settle();
        assertEquals("101", put("/goodcollect/add").param("goodinfoId"));
        assertEquals("10001", put("/goodcollect/add").param("userId"));
        // The icon is identified by the drawable resource it was created from.
        assertEquals(R.drawable.detail_collect_sel, shadowOf(status.getDrawable()).getCreatedFromResId());

        Thread.sleep(900); // taps within 800 ms of the last are ignored
        Shop.tap(screen.findViewById(R.id.proDetailCollect));
        Shop.settle();
        // The second tap, made after the debounce, cancels the collect and turns the icon back.
        assertEquals("101", server.requests("/goodcollect/cancel").get(0).param("goodinfoId"));
        assertEquals(R.drawable.detail_collect_nor, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addsTheChosenSpecInTheChosenQuantityToTheCart() {
        Shop.login();
        ProDetail screen = open("101");

        // The spec picker shows one tag per spec; choosing the second spec reloads the detail for
        // goods 102.
        Shop.tap(screen.findViewById(R.id.proDetailSelType));
        TagLayout tags = (TagLayout) screen.findViewById(R.id.tag_demo_tag);
        assertEquals(asList("50ml", "100ml"), Shop.texts(tags));
        Shop.tap(tags.getChildAt(1));
        Shop.settle();
        assertEquals("102", Shop.last("/goodinfo/appdetail").param("id"));

        // Six taps from a start of 1 would reach 7, but the count stops at 5 and the toast names
        // that limit.
        for (int i = 0; i < 6; i++) {
            Shop.tap(screen.findViewById(R.id.numAdd));
        }
        assertEquals("5", text(screen, R.id.pro_detail_numIn));
        assertEquals("该商品最多只能购买5件", ShadowToast.getTextOfLatestToast());

        Shop.tap(screen.findViewById(R.id.typeAddCartPost));
        Shop.settle();
        // The PUT carries the chosen spec's id, the capped quantity 5, promotionId 0 and the
        // logged-in user's token.
        StandInServer.Request add = put("/v1.0/b2c/user/shopping");
        assertEquals("102", add.param("goodsId"));
        assertEquals("5", add.param("quantity"));
        assertEquals("0", add.param("promotionId"));
        assertEquals("tok-10001", add.param("token"));
        assertEquals("3", text(screen, R.id.proDetailCartNum));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // After a successful add, the picker closes and the quantity goes back to 1.
        assertEquals(View.GONE, screen.findViewById(R.id.selProType).getVisibility());
        assertEquals("1", text(screen, R.id.pro_detail_numIn));

        // on to the cart tab
        Shop.tap(screen.findViewById(R.id.proDetailToCart));
        // The cart button opens ManageFragment with tabTo set to "cart".
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ManageFragment.class.getName(), next.getComponent().getClassName());
        assertEquals("cart", next.getStringExtra("tabTo"));
    }

    @Test
    public void popUpsShowPromotionsFreightAndContact() {
        // Runs logged out: these pop-ups are shown without a user.
        ProDetail screen = open("101");

        Shop.tap(screen.findViewById(R.id.proDetailTag));
        ProDetailPromotion promotions = (ProDetailPromotion) Shop.next(screen);
        ListView list = (ListView) promotions.findViewById(R.id.couponCardList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(asList("折扣", "第二件半价"), Shop.texts(list.getChildAt(1)));
        // Tapping the second promotion row opens the promotion search, with its id and tag name as
        // extras.
        Shop.tap(Shop.row(list, 1));
        Intent toPromotion = shadowOf(promotions).getNextStartedActivity();
        assertEquals(SearchResultPromotion.class.getName(), toPromotion.getComponent().getClassName());
        assertEquals("502", toPromotion.getStringExtra("promotionId"));
        assertEquals("第二件半价", toPromotion.getStringExtra("tagName"));

        Shop.tap(screen.findViewById(R.id.yunfeiTextBox));
        ProDetailFreight freight = (ProDetailFreight) Shop.next(screen);
        assertEquals("Orders over 99 ship free",
                ((TextView) freight.findViewById(R.id.freightText)).getText().toString());
        // Both the freight and the contact pop-ups close through a view with the same id,
        // closeSelCouponCard.
        Shop.tap(freight.findViewById(R.id.closeSelCouponCard));
        assertTrue(freight.isFinishing());

        Shop.tap(screen.findViewById(R.id.proDetailKefu));
        ProDetailContact contact = (ProDetailContact) Shop.next(screen);
        Shop.tap(contact.findViewById(R.id.closeSelCouponCard));
        assertTrue(contact.isFinishing());
    }

    @Test
    public void cartAndCollectWithoutLoginOpenTheLogin() {
        ProDetail screen = open("101");

        // Each tap opens LoginActivity in place of sending the request.
        Shop.tap(screen.findViewById(R.id.addCartPost));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Shop.tap(screen.findViewById(R.id.proDetailCollect));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("buyCart", Shop.prefs("afterLogin").getString("whichClass", ""));
        Shop.settle();
        assertEquals(0, server.requests("/goodcollect/add").size());
        // The page may still GET the cart path, but none of those requests may be a PUT.
        for (StandInServer.Request r : server.requests("/v1.0/b2c/user/shopping")) {
            assertEquals("GET", r.method);
        }
    }

    @Test
    public void anOutOfStockAnswerShowsTheHintForTwoSeconds() {
        Shop.login();
        ProDetail screen = open("101");
        // Set after the page has opened, so only the add call gets result 3, which shows as out of
        // stock.
        server.answer("/v1.0/b2c/user/shopping", "{\"result\":3}");

        Shop.tap(screen.findViewById(R.id.addCartPost));
        Shop.settle();
        // An add straight from the page sends a quantity of 1.
        assertEquals("1", put("/v1.0/b2c/user/shopping").param("quantity"));
        assertEquals("库存不足", text(screen, R.id.err_con));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.log_err_hint).getVisibility());
        // 2100 ms covers the two-second hint with a margin, after which the hint must be gone.
        Shop.pass(2100);
        assertEquals(View.GONE, screen.findViewById(R.id.log_err_hint).getVisibility());
    }

    @Test
    public void aSoldOutProductIsNotAddedToTheCart() throws Exception {
        Shop.login();
        // The default detail answer is edited as JSON, with only the stock set to 0, and served
        // back.
        JSONObject detail = Shop.data("/goodinfo/appdetail");
        detail.getJSONObject("goodinfo").put("warestock1", 0);
        server.answer("/goodinfo/appdetail", detail.toString());
        ProDetail screen = open("101");

        assertEquals(View.VISIBLE, screen.findViewById(R.id.noneStockImg).getVisibility());
        Shop.tap(screen.findViewById(R.id.addCartPost));
        Shop.settle();
        // A sold-out product only toasts: no PUT reaches the cart path.
        assertEquals("该商品抢光了", ShadowToast.getTextOfLatestToast());
        for (StandInServer.Request r : server.requests("/v1.0/b2c/user/shopping")) {
            assertEquals("GET", r.method);
        }
    }

    @Test
    public void aProductOfAComingSaleOffersAReminder() throws Exception {
        Shop.login();
        JSONObject detail = Shop.data("/goodinfo/appdetail");
        // slot 32 of the limit-buy stand-in: from four to eight hours after "nowtime"
        detail.getJSONObject("goodinfo").getJSONObject("salesFeatures").put("limitBuyFlag", 1).put("flag", 1)
                .put("timesId", 32).put("totalStock", 50).put("beginTime", 1767240000000L).put("endTime", 1767254400000L);
        // Served before the page opens, so it loads as a coming sale of slot 32.
        server.answer("/goodinfo/appdetail", detail.toString());
        ProDetail screen = open("101");

        // A coming sale shows the reminder tip and a countdown to the start.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.kaiqiangTip).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.timeBoxDaojishi).getVisibility());
        assertEquals("距开始", text(screen, R.id.timeDaojishi));
        Shop.tap(screen.findViewById(R.id.kaiqiangTipImg));
        Shop.settle();
        StandInServer.Request remind = put("/openremaindrecord/insert");
        assertEquals("32", remind.param("timesId"));
        assertEquals("101", remind.param("goodsId"));
        assertEquals("10001", remind.param("userId"));
        // After the reminder PUT, the tip image switches to the bt_kaiqiang_hui resource.
        assertEquals(R.drawable.bt_kaiqiang_hui,
                shadowOf(((ImageView) screen.findViewById(R.id.kaiqiangTipImg)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aProductTakenOffTheShelfClosesThePage() {
        // Result 1 in the detail answer makes the page toast and finish itself.
        server.answer("/goodinfo/appdetail", "{\"result\":1}");
        ProDetail screen = open("101");

        assertEquals("该商品已下架", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
