/*
 * Drives the goods, promotion and order search screens under Robolectric, checking the requests
 * that the StandInServer records and the texts and boxes the screens show. Tests enter words
 * through search, which sets the box, sets focus and presses Enter. They then take the started
 * activity through open, whose controller lets a result screen be paused and resumed around a
 * nested keyword screen. Searched words are checked in the userInfo preferences under searchText
 * and in the history box of a freshly opened search screen. setUp stores only the system settings;
 * tests whose requests need user 10001 call Shop.login themselves.
 */
package com.lanvelix.baizhuang.search;

import static com.lanvelix.baizhuang.Shop.last;
import static com.lanvelix.baizhuang.Shop.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.SearchInput;
import com.lanvelix.baizhuang.ui.SearchInputPromotion;
import com.lanvelix.baizhuang.ui.SearchInputType;
import com.lanvelix.baizhuang.ui.SearchOrderInput;
import com.lanvelix.baizhuang.ui.SearchPromotion;
import com.lanvelix.baizhuang.ui.SearchResult;
import com.lanvelix.baizhuang.ui.SearchResultOrderPost;
import com.lanvelix.baizhuang.ui.SearchResultPromotion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Goods search (keyword, history, hot words, sorting, brands, within a class), promotion search, order search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // There is no login here, unlike in the order tests.
        server = Shop.server();
        Shop.systemSet();
    }

    /** The search screen as the home screen's search box opens it. */
    private SearchInput openSearch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchInput.class);
        // This value comes back as the pageNo of the keyword request sent on opening.
        intent.putExtra("pageDefault", "7");
        SearchInput input = Shop.start(SearchInput.class, intent);
        Shop.settle();
        return input;
    }

    /** Types text into the box and presses Enter on the keyboard. */
    private static void search(EditText box, String text) {
        box.setText(text);
        box.requestFocus();
        // Robolectric's activity answers getCurrentFocus from its shadow, which the focus change does not reach.
        shadowOf((Activity) box.getContext()).setCurrentFocus(box);
        // Both key actions are sent, so an Enter listener fires whether it acts on key down or key
        // up.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Deletes the word in the box, as a user does to see the history and hot words again: while the box holds
     * a word, the suggestions for it stand in their place.
     */
    private static void empty(EditText box) {
        Shop.settle();
        // Settling first lets the work from the previous search or tap finish before the box is
        // cleared.
        box.setText("");
    }

    /** The activity that from started last, kept under its controller so a test can pause and resume it. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each call yields the next
        // start; the class is checked before an activity is built from the same intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, leaving the activity visible just as a real start
        // would.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static List<String> children(View group) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
            // Each child must be a TextView, and trimming keeps padding around a label out of the
            // comparisons.
            out.add(((TextView) ((ViewGroup) group).getChildAt(i)).getText().toString().trim());
        }
        return out;
    }

    @Test
    public void keywordSearchShowsGoodsSortedByPriceOrSalesAndFilteredByBrand() {
        SearchInput input = openSearch();
        assertEquals("7", server.requests("/keyword/applist").get(0).param("pageNo"));
        EditText box = (EditText) input.findViewById(R.id.et_search);
        // The hint is the default word, and it is also what gets searched when the box is left
        // blank.
        assertEquals("Sunscreen", box.getHint().toString());

        box.setText("cream");
        Shop.settle();
        assertEquals("cream", last("/goodinfo/suggestindex").param("prefix"));
        // While the box holds a word, the suggestion list replaces the base list of history and
        // hot words.
        assertEquals(View.VISIBLE, input.findViewById(R.id.sameList).getVisibility());
        assertEquals(View.GONE, input.findViewById(R.id.baseList).getVisibility());
        assertTrue(texts(input).toString(), texts(input).contains("Face cream SPF30"));

        search(box, "cream");
        // The Enter sent by search started SearchResult, and open builds that screen from the same
        // intent.
        SearchResult result = open(input, SearchResult.class).get();
        Shop.settle();
        assertEquals("cream", last("/goodinfo/appsearch").param("name"));
        List<String> shown = texts(result);
        assertTrue(shown.toString(), shown.contains("cream") && shown.contains("保湿面霜") && shown.contains("洁面乳"));

        // The first tap on the price box sorts ascending, the second sorts descending, and the
        // sales box sorts descending.
        Shop.tap(result.findViewById(R.id.serch_price_box));
        Shop.settle();
        assertEquals("price asc", last("/goodinfo/appsearch").param("orderName") + " " + last("/goodinfo/appsearch").param("orderType"));
        Shop.tap(result.findViewById(R.id.serch_price_box));
        Shop.settle();
        assertEquals("price desc", last("/goodinfo/appsearch").param("orderName") + " " + last("/goodinfo/appsearch").param("orderType"));
        Shop.tap(result.findViewById(R.id.result_sales_volume_box));
        Shop.settle();
        assertEquals("sales desc", last("/goodinfo/appsearch").param("orderName") + " " + last("/goodinfo/appsearch").param("orderType"));

        Shop.tap(result.findViewById(R.id.search_result_brand_btn));
        assertEquals(View.VISIBLE, result.findViewById(R.id.search_brand_box).getVisibility());
        GridView brands = (GridView) result.findViewById(R.id.search_brand_item);
        // Row 1 of the brand grid is brand 72.
        Shop.tap(Shop.row(brands, 1));
        Shop.tap(result.findViewById(R.id.brand_sure));
        Shop.settle();
        assertEquals("72", last("/goodinfo/appsearch").param("brandIds"));
        // The brand search keeps the last sort chosen, sales.
        assertEquals("sales", last("/goodinfo/appsearch").param("orderName"));
        assertEquals(View.GONE, result.findViewById(R.id.search_brand_box).getVisibility());
    }

    @Test
    public void aCancelledBrandChoiceIsNotSearched() {
        SearchInput input = openSearch();
        search((EditText) input.findViewById(R.id.et_search), "cream");
        SearchResult result = open(input, SearchResult.class).get();
        Shop.settle();
        Shop.tap(result.findViewById(R.id.search_result_brand_btn));
        Shop.tap(Shop.row((GridView) result.findViewById(R.id.search_brand_item), 1));
        // Tapping the brand button while its box is open closes the box and drops the choice made
        // in it.
        Shop.tap(result.findViewById(R.id.search_result_brand_btn));
        Shop.settle();
        Shop.tap(result.findViewById(R.id.search_result_brand_btn));
        Shop.tap(result.findViewById(R.id.brand_sure));
        Shop.settle();
        // brandIds is sent as an empty string, not left out, when no brand is confirmed.
        assertEquals("", last("/goodinfo/appsearch").param("brandIds"));
    }

    @Test
    public void searchedWordsAndHotWordsGoIntoTheHistoryUntilCleared() {
        SearchInput input = openSearch();
        // The history box stays hidden until a word has been searched.
        assertEquals(View.GONE, input.findViewById(R.id.history_box).getVisibility());
        View hot = input.findViewById(R.id.flowlayout2);
        // Child 0 is a promotion word and opens a promotion, not a goods search.
        assertEquals("[Hot Summer sale, New Face cream, Milk powder, Diapers, Vitamin C]", children(hot).toString());

        EditText box = (EditText) input.findViewById(R.id.et_search);
        search(box, "cream");
        assertEquals("cream", Shop.prefs("userInfo").getString("searchText", null));
        // The intent started by the typed search is discarded here, so the next check reads the
        // intent started by the hot word.
        shadowOf(input).getNextStartedActivity();
        empty(box);
        Shop.tap(((ViewGroup) hot).getChildAt(1));
        // Child 1's label reads "New Face cream" but the stored word is "Face cream", so the
        // stored word is not the label text.
        assertEquals("Face cream", Shop.prefs("userInfo").getString("searchText", null));
        assertEquals(SearchResult.class.getName(), shadowOf(input).getNextStartedActivity().getComponent().getClassName());
        empty(box);
        Shop.tap(((ViewGroup) hot).getChildAt(3));
        assertEquals("Diapers", Shop.prefs("userInfo").getString("searchText", null));

        SearchInput again = openSearch();
        assertEquals(View.VISIBLE, again.findViewById(R.id.history_box).getVisibility());
        // The history lists the newest word first: the last hot word, then the first hot word,
        // then the typed word.
        assertEquals("[Diapers, Face cream, cream]", children(again.findViewById(R.id.flowlayout)).toString());

        Shop.tap(again.findViewById(R.id.clear_record));
        assertEquals(View.GONE, again.findViewById(R.id.history_box).getVisibility());
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.flowlayout)).getChildCount());
        // A search screen opened after the clearing still shows no history, so the clearing was
        // stored.
        assertEquals(View.GONE, openSearch().findViewById(R.id.history_box).getVisibility());
    }

    @Test
    public void hotClassSearchesWithinTheClass() {
        SearchInput input = openSearch();
        ViewGroup classes = (ViewGroup) input.findViewById(R.id.flowlayout3);
        // flowlayout3 holds the hot classes, and the first child of flowlayout4 reads "Home".
        assertEquals("[Skin care, Baby, Health, Snacks]", children(classes).toString());
        assertEquals("Home", ((TextView) ((ViewGroup) input.findViewById(R.id.flowlayout4)).getChildAt(0)).getText().toString());

        Shop.tap(classes.getChildAt(0));
        ActivityController<SearchResult> controller = open(input, SearchResult.class);
        SearchResult result = controller.get();
        Shop.settle();
        // Class 0 searches with typeIds 11 and an empty name, and the title shows the within-class
        // prompt.
        assertEquals("11", last("/goodinfo/appsearch").param("typeIds"));
        assertEquals("", last("/goodinfo/appsearch").param("name"));
        assertEquals("在该分类下搜索", ((TextView) result.findViewById(R.id.search_text)).getText().toString());

        Shop.tap(result.findViewById(R.id.search_result_serchBox));
        SearchInputType typeInput = open(result, SearchInputType.class).get();
        // The result is paused before the nested search and resumed after it finishes, which is
        // what returning to the result looks like.
        controller.pause();
        // The spaces around the word are trimmed before it is sent and shown.
        search((EditText) typeInput.findViewById(R.id.et_search), " cream ");
        assertTrue(typeInput.isFinishing());
        controller.resume();
        Shop.settle();
        assertEquals("cream", last("/goodinfo/appsearch").param("name"));
        // The class filter, 11, survives the new word.
        assertEquals("11", last("/goodinfo/appsearch").param("typeIds"));
        assertEquals("cream", ((TextView) result.findViewById(R.id.search_text)).getText().toString());
    }

    @Test
    public void promotionHotWordOpensThePromotionAndSearchesWithinIt() {
        SearchInput input = openSearch();
        // Hot word 0 opens SearchPromotion for promotion 301 with type 0.
        Shop.tap(((ViewGroup) input.findViewById(R.id.flowlayout2)).getChildAt(0));
        ActivityController<SearchPromotion> controller = open(input, SearchPromotion.class);
        SearchPromotion promotion = controller.get();
        Shop.settle();
        assertEquals("301", last("/goodinfo/appsearchpromotion").param("promotionId"));
        assertEquals("0", last("/goodinfo/appsearchpromotion").param("promotionType"));
        assertTrue(texts(promotion).toString(), texts(promotion).contains("Summer Sun Lotion")
                && texts(promotion).contains("Cooling After-Sun Gel"));

        Shop.tap(promotion.findViewById(R.id.search_result_serchBox));
        SearchInputPromotion keyword = open(promotion, SearchInputPromotion.class).get();
        controller.pause();
        search((EditText) keyword.findViewById(R.id.et_search), "gel");
        assertTrue(keyword.isFinishing());
        controller.resume();
        Shop.settle();
        // The word from SearchInputPromotion is searched inside the same promotion, 301.
        assertEquals("gel", last("/goodinfo/appsearchpromotion").param("name"));
        assertEquals("301", last("/goodinfo/appsearchpromotion").param("promotionId"));
        assertEquals("gel", ((TextView) promotion.findViewById(R.id.search_text)).getText().toString());

        Shop.tap(promotion.findViewById(R.id.serch_price_box));
        Shop.settle();
        // Sorting by price keeps the keyword gel in the request.
        assertEquals("price asc gel", last("/goodinfo/appsearchpromotion").param("orderName") + " "
                + last("/goodinfo/appsearchpromotion").param("orderType") + " " + last("/goodinfo/appsearchpromotion").param("name"));
    }

    @Test
    public void promotionResultsFromTheCartShowWhatIsStillLacking() {
        // This login is what puts user 10001 into the promotioncart request.
        Shop.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultPromotion.class);
        intent.putExtra("promotionType", "0");
        intent.putExtra("type", "去凑单");
        intent.putExtra("shipWay", "0");
        // lack and zongji feed the cart bar: a subtotal of 83.5 and 15.5 still to buy.
        intent.putExtra("lack", "15.5");
        intent.putExtra("zongji", "83.5");
        intent.putExtra("promotionId", "301");
        intent.putExtra("saleTagName", "满减");
        intent.putExtra("tagName", "满99减10");
        intent.putExtra("saleNumber", "99");
        SearchResultPromotion promotion = Shop.start(SearchResultPromotion.class, intent);
        Shop.settle();
        assertEquals("10001", last("/goodinfo/promotioncart").param("userId"));
        List<String> shown = texts(promotion);
        assertTrue(shown.toString(), shown.contains("满减") && shown.contains("满99减10") && shown.contains("小计：￥83.5")
                && shown.contains("再买15.5元，立享优惠") && shown.contains("Summer Sun Lotion"));
        // Besides the cart request, the goods of promotion 301 are requested through the promotion
        // search.
        assertEquals("301", last("/goodinfo/appsearchpromotion").param("promotionId"));
    }

    @Test
    public void promotionResultsWithoutACartLackHideTheCartBar() {
        Shop.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultPromotion.class);
        intent.putExtra("promotionType", "0");
        intent.putExtra("type", "查看专场");
        intent.putExtra("shipWay", "3");
        // lack, zongji and saleNumber are empty here, and with these values the cart bar is
        // hidden.
        intent.putExtra("lack", "");
        intent.putExtra("zongji", "");
        intent.putExtra("promotionId", "302");
        intent.putExtra("saleTagName", "折扣");
        intent.putExtra("tagName", "第二件半价");
        intent.putExtra("saleNumber", "");
        SearchResultPromotion promotion = Shop.start(SearchResultPromotion.class, intent);
        Shop.settle();
        assertEquals(View.GONE, promotion.findViewById(R.id.to_cart_box).getVisibility());
        assertTrue(texts(promotion).contains("Cooling After-Sun Gel"));
    }

    @Test
    public void emptyKeywordSearchesTheDefaultWord() {
        SearchInput input = openSearch();
        // A blank keyword is replaced by the hint word, Sunscreen, in the stored word, the
        // request, the title and the history.
        search((EditText) input.findViewById(R.id.et_search), "  ");
        assertEquals("Sunscreen", Shop.prefs("userInfo").getString("searchText", null));
        SearchResult result = open(input, SearchResult.class).get();
        Shop.settle();
        assertEquals("Sunscreen", last("/goodinfo/appsearch").param("name"));
        assertEquals("Sunscreen", ((TextView) result.findViewById(R.id.search_text)).getText().toString());
        // Only the default word enters the history, not the blank itself.
        assertEquals("[Sunscreen]", children(openSearch().findViewById(R.id.flowlayout)).toString());
    }

    @Test
    public void searchWithNoGoodsShowsTheEmptyBox() {
        // The answer is an empty goods list with an empty brand list.
        server.answer("/goodinfo/appsearch", "{\"result\":0,\"goodInfoList\":[],\"brandlist\":[]}");
        SearchInput input = openSearch();
        search((EditText) input.findViewById(R.id.et_search), "nothing");
        SearchResult result = open(input, SearchResult.class).get();
        Shop.settle();
        assertEquals(View.VISIBLE, result.findViewById(R.id.on_result_box).getVisibility());
    }

    @Test
    public void ownOrdersSearchShowsMatchingOrdersAndKeepsTheWord() {
        Shop.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchOrderInput.class);
        // The value "post" leads to SearchResultOrderPost as the result screen.
        intent.putExtra("orderSearchType", "post");
        SearchOrderInput input = Shop.start(SearchOrderInput.class, intent);
        Shop.settle();
        assertEquals(View.GONE, input.findViewById(R.id.history).getVisibility());

        search((EditText) input.findViewById(R.id.et_search), "Milk");
        SearchResultOrderPost result = open(input, SearchResultOrderPost.class).get();
        // The list loads from the pull-down's automatic refresh, which starts after a short delay.
        Shop.pass(2000);
        Shop.settle();
        StandInServer.Request sent = last("/order/ordersearch");
        // The three fields are joined into one string, so a mismatch shows all of them at once.
        assertEquals("Milk 10001 1", sent.param("search") + " " + sent.param("userId") + " " + sent.param("type"));
        List<String> shown = texts(result);
        assertTrue(shown.toString(), shown.contains("Milk") && shown.contains("BZ20240501001") && shown.contains("Milk Powder Stage 1"));
        // Two orders match the word.
        assertEquals(2, ((ListView) result.findViewById(R.id.order_normal_qb_list)).getAdapter().getCount());

        // Started again with the same intent, the screen now shows the searched word in its
        // history.
        SearchOrderInput again = Shop.start(SearchOrderInput.class, intent);
        assertEquals(View.VISIBLE, again.findViewById(R.id.history).getVisibility());
        assertTrue(texts(again).contains("Milk"));
        Shop.tap(again.findViewById(R.id.tv_clear_search));
        assertEquals(View.GONE, again.findViewById(R.id.history).getVisibility());
    }

    @Test
    public void emptyOrderSearchAsksForAWord() {
        Shop.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchOrderInput.class);
        intent.putExtra("orderSearchType", "post");
        SearchOrderInput input = Shop.start(SearchOrderInput.class, intent);
        search((EditText) input.findViewById(R.id.et_search), " ");
        // Unlike goods search, a blank order search has no default word: a toast asks for one,
        // nothing is started and the history stays hidden.
        assertEquals("請輸入要搜索的關鍵字~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(input).getNextStartedActivity());
        assertEquals(View.GONE, input.findViewById(R.id.history).getVisibility());
    }
}
