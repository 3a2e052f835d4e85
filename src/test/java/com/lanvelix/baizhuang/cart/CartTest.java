/*
 * Robolectric tests of the cart tab. setUp logs in and opens ManageFragment on its cart tab, and
 * goodsRow finds a goods line by a fragment of its name. The tests select lines, change
 * quantities, delete, switch promotions and follow the coupon link. They then compare the totals,
 * the checkout count and the requests sent to /v1.2/b2c/user/shopping. In that request list, index
 * 0 is always the cart's first load, so the change a test makes is at index 1, and any reload
 * after it is at index 2.
 */
package com.lanvelix.baizhuang.cart;

import static com.lanvelix.baizhuang.Shop.text;
import static com.lanvelix.baizhuang.cart.Checkout.goodsRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.CartPromotionSel;
import com.lanvelix.baizhuang.ui.CouponPromotionSel;
import com.lanvelix.baizhuang.ui.ManageFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** The cart tab (fragment/BuyCartFragment with its adapters, ui/CartPromotionSel). */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    private StandInServer server;
    /**
     * The main activity with the cart tab open; every test starts from this state.
     */
    private ManageFragment main;

    @Before
    public void openCart() {
        server = Shop.loggedIn();
        main = Shop.main("cart");
    }

    @Test
    public void listsGoodsAndTotalsWhatIsSelected() throws Exception {
        List<String> texts = Shop.texts(main.getWindow().getDecorView());
        // At first nothing is selected, so the checkout button counts 0, and a promotion shows how
        // much more must be spent.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Hong Kong warehouse", "Milk powder 900g",
                "Face cream 50ml", "Vitamin C 120 tablets", "Japan warehouse", "限购5件 Sunscreen 60ml",
                "Spend 200, save 20", "还差200.0元", "去结算(0)", "Green tea 100g")));

        Shop.tap(main.findViewById(R.id.edit_off_sel_all));
        Shop.settle();
        assertEquals("去结算(7)", text(main, R.id.cart_to_pay));
        // With all 7 lines selected, the 502.9 total less the 20.0 saved gives the 482.9 to pay.
        assertEquals("总额:￥502.9", text(main, R.id.allPrice));
        assertEquals("已减:￥20.0", text(main, R.id.allSave));
        assertEquals("￥482.9", text(main, R.id.cartAllMoney));

        // Unticking one line drops the count to 6 and recomputes the amount to pay.
        Shop.tap(goodsRow(main, "Vitamin C").findViewById(R.id.cart_sel_pro_box));
        Shop.settle();
        assertEquals("去结算(6)", text(main, R.id.cart_to_pay));
        assertEquals("￥423.0", text(main, R.id.cartAllMoney));

        // The server answers a change with the cart it then holds.
        server.answer("/v1.2/b2c/user/shopping", Checkout.cartWith(101, 2));
        // Adding one item posts the line id, the new quantity and the line's current promotion id.
        // The screen then takes its state from the answer, so the quantity reads 2 and the amount
        // is 552.0.
        Shop.tap(goodsRow(main, "Milk powder").findViewById(R.id.cartNumAdd));
        Shop.settle();
        StandInServer.Request change = server.requests("/v1.2/b2c/user/shopping").get(1);
        assertEquals("POST", change.method);
        assertEquals(Arrays.asList("101", "2", "31"),
                Arrays.asList(change.param("id"), change.param("quantity"), change.param("promotionId")));
        assertEquals("2", text(goodsRow(main, "Milk powder"), R.id.cart_numIn));
        assertEquals("去结算(7)", text(main, R.id.cart_to_pay));
        assertEquals("￥552.0", text(main, R.id.cartAllMoney));
    }

    @Test
    public void swipeMenuDeletesALine() {
        // A left swipe shows the row's menu as its second child; that menu's first child is the
        // delete button.
        ViewGroup row = (ViewGroup) goodsRow(main, "Sunscreen");
        Checkout.swipeLeft(row);
        Shop.tap(((ViewGroup) row.getChildAt(1)).getChildAt(0));
        Shop.settle();

        StandInServer.Request delete = server.requests("/v1.2/b2c/user/shopping").get(1);
        assertEquals("DELETE", delete.method);
        // The DELETE names the line by id. Sunscreen was the Japan warehouse group's only line, so
        // the whole group goes, leaving 2 groups in the list.
        assertEquals("104", delete.param("ids"));
        List<String> texts = Shop.texts(main.getWindow().getDecorView());
        assertFalse(texts.toString(), texts.contains("Japan warehouse") || texts.contains("限购5件 Sunscreen 60ml"));
        assertEquals(2, ((ListView) main.findViewById(R.id.zhiyouList)).getCount());
    }

    @Test
    public void anotherPromotionIsPostedAndTheCartReloaded() {
        Shop.tap(goodsRow(main, "Milk powder").findViewById(R.id.cart_act_tag_change));
        Activity picker = Shop.next(main);
        Shop.settle();
        assertTrue(picker instanceof CartPromotionSel);
        assertTrue(Shop.texts(picker.getWindow().getDecorView()).containsAll(Arrays.asList(
                "Spend 200, save 20", "Any 2 for 150", "不参与本次活动，选择其它优惠（优惠券、余额）")));

        ListView list = (ListView) picker.findViewById(R.id.couponCardList);
        // Choosing row 1 closes the picker at once, and Checkout.back returns its result to the
        // cart.
        Shop.tap(Shop.row(list, 1));
        assertTrue(picker.isFinishing());
        Checkout.back(main, picker);

        List<StandInServer.Request> sent = server.requests("/v1.2/b2c/user/shopping");
        assertEquals("POST", sent.get(1).method);
        // The same line is posted again with its quantity unchanged and the new promotion id 32
        // (it was 31 before). The GET that follows reloads the cart.
        assertEquals(Arrays.asList("101", "1", "32"),
                Arrays.asList(sent.get(1).param("id"), sent.get(1).param("quantity"), sent.get(1).param("promotionId")));
        assertEquals("GET", sent.get(2).method);
    }

    @Test
    public void couponLinkListsTheCouponsToTake() {
        // The second group carries the coupon link, and its text says coupons can be taken.
        View group = ((ListView) main.findViewById(R.id.zhiyouList)).getChildAt(1);
        assertEquals("当前有优惠券可领取", text(group, R.id.promotion_money));
        Shop.tap(group.findViewById(R.id.go_promotion));
        Activity coupons = Shop.next(main);
        Shop.settle();
        assertTrue(coupons instanceof CouponPromotionSel);
        // The coupon centre is asked for the logged-in user's coupons.
        assertEquals("10001", server.requests("/coupon/center").get(0).param("userId"));
        assertEquals(3, ((ListView) coupons.findViewById(R.id.coupon_center_list)).getCount());
        assertTrue(Shop.texts(coupons.getWindow().getDecorView()).containsAll(Arrays.asList("All goods coupon", "领取截止：2026-12-31")));
    }

    @Test
    public void aRecommendationWithoutAReferencePriceShowsItsPriceAlone() throws Exception {
        JSONObject answer = Shop.data("/order/shoppingCart/Recommend");
        // Blanks the first recommendation's reference price, then opens a new cart so that the
        // changed answer is used.
        answer.getJSONArray("goodInfoList").getJSONObject(0).put("b2cOriginalPrice", "");
        server.answer("/order/shoppingCart/Recommend", answer.toString());
        ManageFragment cart = Shop.main("cart");
        View row = Shop.row((GridView) cart.findViewById(R.id.cart_tuijian_gridView), 0);
        // With no reference price, the second price view is hidden and the plain price is shown
        // alone.
        assertEquals(View.GONE, row.findViewById(R.id.search_result_price_new).getVisibility());
        assertEquals("39.0", text(row, R.id.search_result_price));
    }

    @Test
    public void checkoutNeedsASelectedLine() {
        // Nothing is selected at the start, so checkout is refused with a toast and no check
        // request is sent.
        Shop.tap(main.findViewById(R.id.cart_to_pay));
        Shop.settle();
        assertEquals("请勾选需要结算的商品", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/user/shopping/check").isEmpty());
    }

    @Test
    public void shortStockRefusesTheChangeAndReloads() {
        // Result 3 marks the change as refused for stock. Asking for 3 face creams gets the error
        // hint.
        server.answer("/v1.2/b2c/user/shopping", "{\"result\":3}");
        Shop.tap(goodsRow(main, "Face cream").findViewById(R.id.cartNumAdd));
        Shop.settle();
        assertEquals("3", server.requests("/v1.2/b2c/user/shopping").get(1).param("quantity"));
        assertEquals("库存不足", text(main, R.id.err_con));
        assertTrue(main.findViewById(R.id.log_err_hint).isShown());

        // The hint stays for 2000 ms. Then it is hidden and the cart reloaded with a GET at index
        // 2.
        Shop.pass(2000);
        Shop.settle();
        assertEquals(View.GONE, main.findViewById(R.id.log_err_hint).getVisibility());
        assertEquals("GET", server.requests("/v1.2/b2c/user/shopping").get(2).method);
    }
}
