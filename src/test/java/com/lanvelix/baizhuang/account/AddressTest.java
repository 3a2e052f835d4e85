/*
 * Exercises the address screens against a StandInServer: the AddressAdministration list, the
 * AddNewAddress form for adding and editing, and the SelectProvince, SelectCity and SelectCounty
 * pickers that fill in the form's region. Each test logs in through setUp and drives a screen with
 * taps and typed text. It then checks what the screen shows or returns, and what the server
 * recorded through server.requests(path), by HTTP method and parameter. The stored list answers
 * with two addresses: row 0 is the default, id 701, consignee "Shopper"; row 1 is id 702, "Li
 * Lei".
 */
package com.lanvelix.baizhuang.account;

import static com.lanvelix.baizhuang.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.AddNewAddress;
import com.lanvelix.baizhuang.ui.AddressAdministration;
import com.lanvelix.baizhuang.ui.SelectCity;
import com.lanvelix.baizhuang.ui.SelectCounty;
import com.lanvelix.baizhuang.ui.SelectProvince;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Addresses: list, add and edit with province, city and county, default, delete. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    /**
     * Replaced in setUp for each test; tests read its recorded requests and, in the reload test,
     * change its answer.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = Shop.server();
        // Every test starts logged in; the add test expects the address it sends to carry the
        // token tok-10001.
        Shop.login();
    }

    /** The address list as the user tab opens it (it marks the list as opened from the profile). */
    private AddressAdministration openFromUserTab() {
        // The flag is written before the screen starts, so it is there when the screen reads it.
        // With it set, the rows carry delete buttons. Without it, as in
        // choosingForAnOrderReturnsTheAddressId, the delete button is hidden and a row tap returns
        // the address.
        Shop.prefs("turnMessage").edit().putBoolean("isFromPersonMessage", true).commit();
        AddressAdministration screen = Shop.start(AddressAdministration.class);
        // Waiting for both rows stops later Shop.row calls from reading a list that the load has
        // not filled yet.
        Account.loaded(screen.findViewById(R.id.addressView), 2);
        return screen;
    }

    /** Waits for a picker's list, then taps the first row's own box. */
    private static void pickFirst(android.app.Activity picker, int listId, int boxId) {
        // Both picker lists are expected to hold two rows. In the add test, the first province row
        // leads to provinceCode 440000 and the first city row to cityCode 440300.
        Shop.tap(Shop.row(Account.loaded(picker.findViewById(listId), 2), 0).findViewById(boxId));
    }

    @Test
    public void listSetsTheDefaultAndDeletesAnAddress() {
        AddressAdministration screen = openFromUserTab();
        ListView list = screen.findViewById(R.id.addressView);
        View second = Shop.row(list, 1);
        assertEquals("Li Lei", text(second, R.id.address_list_consignee));
        assertEquals("浙江省杭州市西湖区文三路2号", text(second, R.id.address_list_address));
        // Row 1 starts in the colour 0xff757575, the one a non-default row shows.
        assertEquals(0xff757575, ((TextView) second.findViewById(R.id.address_list_defaultText)).getCurrentTextColor());

        // Tapping row 1's box makes it the default. The wait holds until row 1 turns 0xffe31436.
        // The server got id 702 on /address/default, and row 0 falls back to 0xff757575, so only
        // one row is marked.
        Shop.tap(second.findViewById(R.id.isdefault_box));
        Shop.until(() -> ((TextView) Shop.row(list, 1).findViewById(R.id.address_list_defaultText)).getCurrentTextColor() == 0xffe31436);
        assertEquals("702", server.requests("/address/default").get(0).param("id"));
        assertEquals(0xff757575, ((TextView) Shop.row(list, 0).findViewById(R.id.address_list_defaultText)).getCurrentTextColor());

        // Delete asks first: the alert must show, and only its confirm button sends the DELETE and
        // shrinks the list from 2 rows to 1.
        Shop.tap(Shop.row(list, 1).findViewById(R.id.address_delete));
        assertTrue(screen.findViewById(R.id.delete_address_alert).isShown());
        Shop.tap(screen.findViewById(R.id.ensure_clear_address));
        Shop.until(() -> list.getAdapter().getCount() == 1);
        // Index 0 of /address is the load the list made on opening, so the delete is index 1.
        StandInServer.Request delete = server.requests("/address").get(1);
        assertEquals("DELETE", delete.method);
        assertEquals("702", delete.param("id"));
        assertFalse(screen.findViewById(R.id.delete_address_alert).isShown());
    }

    @Test
    public void deletingTheDefaultAddressMarksNoOtherAsDefault() {
        AddressAdministration screen = openFromUserTab();
        ListView list = screen.findViewById(R.id.addressView);
        // Row 0 is the default address; after it is deleted, the one row left keeps the
        // non-default colour rather than being promoted.
        Shop.tap(Shop.row(list, 0).findViewById(R.id.address_delete));
        Shop.tap(screen.findViewById(R.id.ensure_clear_address));
        Shop.until(() -> list.getAdapter().getCount() == 1);
        assertEquals(0xff757575, ((TextView) Shop.row(list, 0).findViewById(R.id.address_list_defaultText)).getCurrentTextColor());
    }

    @Test
    public void aReloadThatStopsAtAnIncompleteEntryStillShowsTheListItRead() throws Exception {
        // Built through a controller rather than Shop.start, so the test can pause and resume the
        // screen to make it load again.
        ActivityController<AddressAdministration> controller = Robolectric.buildActivity(AddressAdministration.class).setup();
        ListView list = Account.loaded(controller.get().findViewById(R.id.addressView), 2);
        JSONObject answer = Shop.data("/address");
        // Dropping postcode from the second entry leaves that entry incomplete; the first entry is
        // untouched.
        answer.getJSONArray("addressList").getJSONObject(1).remove("postcode");
        server.answer("/address", answer.toString());
        controller.pause().resume();
        Shop.settle();
        // Counts the shown child views, not the adapter: the reload still shows the one entry it
        // read before the incomplete one.
        assertEquals(1, list.getChildCount());
        assertEquals("Shopper", text(list.getChildAt(0), R.id.address_list_consignee));
    }

    @Test
    public void openedLoggedOutItSendsToLoginAndOpensAgainAfterIt() {
        Account.opensAgainAfterLogin(AddressAdministration.class);
    }

    @Test
    public void newAddressTakesProvinceCityAndCountyFromThePickers() {
        AddressAdministration screen = openFromUserTab();
        Shop.tap(screen.findViewById(R.id.addNewAddress));
        // The form is built from the intent the list started for a result, so the form's own
        // result code can be read at the end.
        ActivityController<AddNewAddress> add = Robolectric.buildActivity(AddNewAddress.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup();
        // Before any pick, the region line shows the prompt text.
        assertEquals("请选择完整地区信息", text(add.get().getWindow().getDecorView(), R.id.setRegion));

        Shop.tap(add.get().findViewById(R.id.selectRegion));
        ActivityController<SelectProvince> province = Robolectric.buildActivity(SelectProvince.class,
                shadowOf(add.get()).getNextStartedActivity()).setup();
        pickFirst(province.get(), R.id.province_list, R.id.province_item_id);
        ActivityController<SelectCity> city = Robolectric.buildActivity(SelectCity.class,
                shadowOf(province.get()).getNextStartedActivity()).setup();
        // The city picker fetches its rows over the network, so the test waits for the /city
        // request before reading its parameter.
        Shop.until(() -> !server.requests("/city").isEmpty());
        assertEquals("440000", server.requests("/city").get(0).param("provinceCode"));
        pickFirst(city.get(), R.id.city_list, R.id.city_item_id);
        // The county picker is opened from what the city picker started; its request carries the
        // code of the first city row.
        SelectCounty county = (SelectCounty) Shop.next(city.get());
        assertEquals("440300", server.requests("/county").get(0).param("cityCode"));
        pickFirst(county, R.id.county_list, R.id.county_item_id);
        // Picking a county finishes the county picker at once; the city and province pickers
        // finish only after they resume.
        assertTrue(county.isFinishing());
        // Resuming each picker in turn, as the system does on the way back, is what lets each one
        // see the pick and finish.
        city.pause().resume();
        province.pause().resume();
        assertTrue(city.get().isFinishing() && province.get().isFinishing());

        // The form reads the chosen region on resume; without this step, the region line would
        // still show the prompt.
        add.pause().resume();
        AddNewAddress form = add.get();
        assertEquals("广东省深圳市南山区", text(form.getWindow().getDecorView(), R.id.setRegion));
        ((EditText) form.findViewById(R.id.setConsignee)).setText("Han Meimei");
        ((EditText) form.findViewById(R.id.setPhoneNum)).setText("13900000003");
        ((EditText) form.findViewById(R.id.setDetailAddress)).setText("科技园2号");
        // Ticking the default box is what makes the request carry isDefault 1.
        Shop.tap(form.findViewById(R.id.setDefault));
        Shop.tap(form.findViewById(R.id.save_address_btn));
        Shop.until(form::isFinishing);

        StandInServer.Request put = server.requests("/address").get(1);
        assertEquals("PUT", put.method);
        // The typed "Han Meimei" is sent as "HanMeimei": the space is dropped.
        assertEquals("HanMeimei", put.param("name"));
        assertEquals("13900000003", put.param("phoneNum"));
        assertEquals("广东省", put.param("province"));
        assertEquals("深圳市", put.param("city"));
        assertEquals("南山区", put.param("county"));
        assertEquals("科技园2号", put.param("detail"));
        assertEquals("1", put.param("isDefault"));
        assertEquals("tok-10001", put.param("token"));
        assertEquals(3, shadowOf(form).getResultCode());
    }

    @Test
    public void editSendsTheChangedAddressUnderItsId() {
        // Edits row 0, the default address, id 701.
        AddressAdministration screen = openFromUserTab();
        Shop.tap(Shop.row(screen.findViewById(R.id.addressView), 0).findViewById(R.id.address_edit));
        AddNewAddress form = (AddNewAddress) Shop.next(screen);
        assertEquals("Shopper", ((EditText) form.findViewById(R.id.setConsignee)).getText().toString());
        assertEquals("广东省深圳市南山区", text(form.getWindow().getDecorView(), R.id.setRegion));
        // The default box is hidden when editing, yet the POST still carries isDefault 1, the
        // value the address already had.
        assertEquals(View.GONE, form.findViewById(R.id.set_normal_address_box).getVisibility());

        ((EditText) form.findViewById(R.id.setDetailAddress)).setText("科技园3号");
        Shop.tap(form.findViewById(R.id.save_address_btn));
        Shop.until(form::isFinishing);
        // An edit goes out as a POST under the existing id, where an add went out as a PUT.
        StandInServer.Request post = server.requests("/address").get(1);
        assertEquals("POST", post.method);
        assertEquals("701", post.param("id"));
        assertEquals("科技园3号", post.param("detail"));
        assertEquals("1", post.param("isDefault"));
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPhoneNumberIsNotSent() {
        // Seeds county_old in userInfo before the form opens. Every field is then filled, but the
        // phone number has ten digits, one short of the eleven that the accepted numbers here
        // have.
        Shop.prefs("userInfo").edit().putString("county_old", "南山区").commit();
        AddNewAddress form = Shop.start(AddNewAddress.class);
        ((EditText) form.findViewById(R.id.setConsignee)).setText("Han");
        ((EditText) form.findViewById(R.id.setPhoneNum)).setText("1390000000");
        ((EditText) form.findViewById(R.id.setDetailAddress)).setText("科技园2号");
        Shop.tap(form.findViewById(R.id.save_address_btn));
        Shop.settle();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // No /address request was made and the form stays open: the check stops the save before
        // anything is sent.
        assertTrue(server.requests("/address").isEmpty());
        assertFalse(form.isFinishing());
    }

    @Test
    public void choosingForAnOrderReturnsTheAddressId() {
        // Opened without the isFromPersonMessage flag, the list acts as a chooser for an order.
        AddressAdministration screen = Shop.start(AddressAdministration.class);
        ListView list = Account.loaded(screen.findViewById(R.id.addressView), 2);
        assertEquals(View.GONE, Shop.row(list, 0).findViewById(R.id.address_delete).getVisibility());
        Shop.tap(Shop.row(list, 1));
        assertTrue(screen.isFinishing());
        // Tapping row 1 finishes the list with result code 2 and puts the row's id, 702, in the
        // "data" extra.
        assertEquals(2, shadowOf(screen).getResultCode());
        assertEquals("702", shadowOf(screen).getResultIntent().getStringExtra("data"));
    }
}
