/*
 * Walks the order confirmation screen that the cart's checkout opens, logged in through Shop and
 * answered by the StandInServer. confirmAll selects the whole cart, taps checkout and settles the
 * confirm screen. Each test then either reads back the requests it sent (cart check, settlement,
 * order add) and the texts it drew, or drives a sub-screen and hands that screen's result back
 * with Checkout.back, after which the confirm screen asks again. Some tests replace one server
 * answer before opening, to cover a short ID card or a missing address. The pickup and store
 * screens are reached from the cart tab and by a direct start.
 */
package com.lanvelix.baizhuang.cart;

import static com.lanvelix.baizhuang.Shop.text;
import static com.lanvelix.baizhuang.Shop.texts;
import static com.lanvelix.baizhuang.cart.Checkout.back;
import static com.lanvelix.baizhuang.cart.Checkout.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.AddressAdministration;
import com.lanvelix.baizhuang.ui.ConfirmOrderPost;
import com.lanvelix.baizhuang.ui.CouponCardSel;
import com.lanvelix.baizhuang.ui.ManageFragment;
import com.lanvelix.baizhuang.ui.OrderGoodList;
import com.lanvelix.baizhuang.ui.PayCenter;
import com.lanvelix.baizhuang.ui.SelZitiAddr;
import com.lanvelix.baizhuang.ui.SelectCouponList;
import com.lanvelix.baizhuang.ui.StoreAddress;
import com.lanvelix.baizhuang.ui.StoreDetail;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.StandInServer;

/** Confirming the order (ui/ConfirmOrderPost and the screens it and the cart open). */
@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderTest {
    private StandInServer server;

    @Before
    public void logIn() {
        // Each test starts logged in, and the returned server records every request by its path.
        server = Shop.loggedIn();
    }

    /** The confirm screen for the whole cart, as the cart's checkout opens it. */
    private ConfirmOrderPost confirmAll() {
        ManageFragment main = Shop.main("cart");
        // Select all is tapped before checkout, so every cart line, ids 101 to 104, is sent on to
        // the confirm screen.
        Shop.tap(main.findViewById(R.id.edit_off_sel_all));
        Shop.tap(main.findViewById(R.id.cart_to_pay));
        // The first settle lets the checkout's own request finish before the next screen is taken;
        // the second lets the confirm screen load its answers.
        Shop.settle();
        ConfirmOrderPost confirm = (ConfirmOrderPost) Shop.next(main);
        Shop.settle();
        return confirm;
    }

    @Test
    public void checkoutConfirmsTheOrderAndOpensPayment() throws Exception {
        ConfirmOrderPost confirm = confirmAll();
        // The cart check sends the selected lines as one comma-joined id list.
        assertEquals("101,102,103,104", server.requests("/user/shopping/check").get(0).param("ids"));
        assertTrue(texts(confirm).toString(), texts(confirm).containsAll(Arrays.asList("Shopper",
                "广东省深圳市南山区科技园1号", "Shopper  4403**********1234", "Hong Kong warehouse", "共4件",
                "Japan warehouse", "Sunscreen 60ml", "x3", "—￥30.0", "—5%商品总价", "￥502.9", "￥449.4", "提交订单")));
        // The first settlement request already carries coupon 802 and rebate card 61, although
        // neither was picked by a tap.
        StandInServer.Request settlement = server.requests("/order/settlement").get(0);
        assertEquals(Arrays.asList("101,102,103,104", "802", "61"), Arrays.asList(settlement.param("cartIds"),
                settlement.param("userCouponId"), settlement.param("rebateCardId")));

        Shop.tap(confirm.findViewById(R.id.creatOrder));
        // Submitting first shows a tip, and the order request is only read back after the tip is
        // closed and the screen has settled.
        assertTrue(shown(confirm, R.id.warm_tip_bg));
        Shop.tap(confirm.findViewById(R.id.close_warm_tip));
        Shop.settle();

        StandInServer.Request order = server.requests("/order/add").get(0);
        // The order is added with PUT, and it carries address 701 besides the ids, coupon and card
        // that the settlement used.
        assertEquals("PUT", order.method);
        assertEquals(Arrays.asList("101,102,103,104", "701", "802", "61"), Arrays.asList(order.param("cartids"),
                order.param("addressId"), order.param("userCouponId"), order.param("rebateCardId")));
        // Order 9001 from the answer goes on to the analysis request, and the whole order is kept
        // as JSON in orderPayInfo before PayCenter starts and the confirm screen finishes.
        assertEquals("9001", server.requests("/orderanalysis/insert").get(0).param("orderId"));
        assertEquals(9001, new JSONObject(Shop.prefs("orderPayInfo").getString("orderInfo", "")).getInt("id"));
        assertTrue(Shop.next(confirm) instanceof PayCenter);
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void aShortIdCardNumberShowsTheNameAlone() {
        // This answer holds a 15-digit card number; with it the real-name line shows the name
        // alone, without the masked number that the first test reads.
        server.answer("/user/auth/default", "{\"result\":0,\"userIDcard\":{\"id\":5,\"realname\":\"Shopper\",\"idcard\":\"440301900101123\"}}");
        ConfirmOrderPost confirm = confirmAll();
        assertEquals("Shopper", text(confirm, R.id.realnameInfo));
    }

    @Test
    public void couponAndRebateCardAreChosen() {
        ConfirmOrderPost confirm = confirmAll();
        Shop.tap(confirm.findViewById(R.id.selCoupon));
        Activity coupons = Shop.next(confirm);
        Shop.settle();
        assertTrue(coupons instanceof SelectCouponList);
        ListView couponList = (ListView) coupons.findViewById(R.id.select_coupon_list);
        assertEquals(2, couponList.getCount());
        // Row 0 of the two coupons is picked, and back hands that result to the confirm screen,
        // which then shows the coupon's amount.
        Shop.tap(Shop.row(couponList, 0).findViewById(R.id.coupon_box));
        back(confirm, coupons);
        assertEquals("-￥10", text(confirm, R.id.selCouponMoney));
        // get(1) is the second settlement, the one sent after the pick, and it now carries coupon
        // 801.
        assertEquals("801", server.requests("/order/settlement").get(1).param("userCouponId"));

        Shop.tap(confirm.findViewById(R.id.selCouponCard));
        Activity cards = Shop.next(confirm);
        Shop.settle();
        assertTrue(cards instanceof CouponCardSel);
        ListView cardList = (ListView) cards.findViewById(R.id.couponCardList);
        // The second card row is picked, and the rebate default request sent after that carries
        // card 62.
        Shop.tap(Shop.row(cardList, 1));
        back(confirm, cards);
        assertEquals("62", server.requests("/v1.8/rebate/default").get(1).param("rebateCardId"));
    }

    @Test
    public void anotherConsigneeMustBeTheVerifiedName() {
        ConfirmOrderPost confirm = confirmAll();
        Shop.tap(confirm.findViewById(R.id.orderAddress));
        Activity addresses = Shop.next(confirm);
        Shop.settle();
        assertTrue(addresses instanceof AddressAdministration);
        ListView list = (ListView) addresses.findViewById(R.id.addressView);
        // The second address, 702, is picked; the confirm screen fetches it once by its path and
        // shows its consignee's name.
        Shop.tap(Shop.row(list, 1));
        back(confirm, addresses);
        assertEquals(1, server.requests("/address/702").size());
        assertEquals("Li Lei", text(confirm, R.id.addressName));

        Shop.tap(confirm.findViewById(R.id.creatOrder));
        // Submitting with a consignee other than the verified name shows the error hint and sends
        // no order.
        assertEquals("收货人姓名和实名认证姓名需保持一致哟~", text(confirm, R.id.err_con));
        assertTrue(shown(confirm, R.id.log_err_hint));
        assertTrue(server.requests("/order/add").isEmpty());
    }

    @Test
    public void withoutAnAddressSubmitAsksForOne() {
        // A null default address makes the screen show its no-address box in place of the address
        // row.
        server.answer("/address/default", "{\"result\":0,\"address\":null}");
        ConfirmOrderPost confirm = confirmAll();
        assertTrue(shown(confirm, R.id.orderNoneAddress));
        assertFalse(shown(confirm, R.id.orderAddress));
        Shop.tap(confirm.findViewById(R.id.creatOrder));
        Shop.settle();
        assertEquals("请添加收货地址", text(confirm, R.id.err_con));
        assertTrue(server.requests("/order/add").isEmpty());
    }

    @Test
    public void aWarehouseOfSeveralGoodsListsThem() {
        ConfirmOrderPost confirm = confirmAll();
        Shop.tap(confirm.findViewById(R.id.many_good));
        Activity goods = Shop.next(confirm);
        Shop.settle();
        assertTrue(goods instanceof OrderGoodList);
        // The goods list asks carttariff only for 101 to 103, the lines of the warehouse that was
        // tapped.
        assertEquals("101,102,103", server.requests("/order/carttariff").get(0).param("cartIds"));
        assertEquals(4, ((ListView) goods.findViewById(R.id.pro_list)).getCount());
        assertTrue(texts(goods).toString(), texts(goods).containsAll(Arrays.asList("商品清单", "Hong Kong warehouse",
                "活动 Milk powder 900g", "活动 Face cream 50ml", "x2", "Vitamin C 120 tablets")));
    }

    @Test
    public void pickupPointAndStores() {
        ManageFragment main = Shop.main("cart");
        // The pickup box sits on the cart tab itself, so no checkout is needed to reach the pickup
        // address screen.
        Shop.tap(main.findViewById(R.id.selZitiBox));
        Activity pickup = Shop.next(main);
        assertTrue(pickup instanceof SelZitiAddr);
        assertEquals("1 Harbour Road", text(pickup, R.id.zitiAddrItemName));

        // The store list is started directly, not through a tap.
        StoreAddress stores = Shop.start(StoreAddress.class);
        Shop.settle();
        assertTrue(texts(stores).toString(), texts(stores).containsAll(Arrays.asList("广东省深圳市福田区上水路8号",
                "Shangshui store", "默认提货门店", "Harbour store", "设爲默认提货门店")));
        // Tapping the store image starts StoreDetail.
        Shop.tap(stores.findViewById(R.id.store_address_img));
        assertTrue(Shop.next(stores) instanceof StoreDetail);
    }
}
