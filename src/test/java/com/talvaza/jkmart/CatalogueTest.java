/*
 * Drives the catalogue screens under Robolectric against a scripted shop server. Every test starts
 * booted and signed up, opens a screen directly or by tapping through home, then reads list rows
 * back by binding each adapter position itself. rows() is the base for the other readers: names()
 * collects one text view per row, row() picks the row whose text matches, and tiles() does the
 * same for a category row's nested grid. tap() and refine() move between screens and hand results
 * back. The refusal tests script a 403 answer and check through ShopServer.asked() how many
 * requests went out.
 */
package com.talvaza.jkmart;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.talvaza.jkmart.activity.MainActivity;
import com.talvaza.jkmart.brand.activity.AllBrands;
import com.talvaza.jkmart.brand.activity.BrandProduct;
import com.talvaza.jkmart.product.activity.DisplayProduct;
import com.talvaza.jkmart.product.category.activity.AllCategories;
import com.talvaza.jkmart.product.category.activity.SubCategory;
import com.talvaza.jkmart.product.category.adapter.CatItem;
import com.talvaza.jkmart.product.category.filter.activity.FilterActivity;
import com.talvaza.jkmart.product.category.product.activity.CatProduct;
import com.talvaza.jkmart.product.search.activity.SearchProduct;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shop.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11, 12, 13, 14, 17: all categories, the subcategory grid, a category's products with filter and sort,
 *  brands and a brand's products, search. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * Runs before each test: the host is booted and then a user is signed up, so every test here
     * starts from that state.
     */
    @Before
    public void setUp() throws Exception {
        Host.boot();
        Host.signUp();
    }

    /** Each row of the list, bound the way the list binds it. */
    static List<View> rows(RecyclerView list) {
        // Builds a fresh holder for each position and binds it, instead of reading the list's
        // attached children, so rows never laid out on screen are still returned; the returned
        // views belong to these new holders, not to the list itself.
        List<View> out = new ArrayList<>();
        RecyclerView.Adapter a = list.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Each position asks the adapter for its own view type, so a list with several row
            // layouts gets the matching one.
            RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            out.add(h.itemView);
        }
        return out;
    }

    /**
     * Reads the text of textId from every bound row of the list listId, in adapter order; a
     * ClassCastException follows if either id names a view of another type.
     */
    static List<String> names(Activity a, int listId, int textId) {
        List<String> out = new ArrayList<>();
        for (View row : rows((RecyclerView) a.findViewById(listId))) out.add(((TextView) row.findViewById(textId)).getText().toString());
        return out;
    }

    /**
     * Returns the first bound row whose textId text equals name exactly, so a label with a line
     * break must be passed with its newline; when nothing matches, the test fails with an
     * AssertionError naming the missing label.
     */
    static View row(RecyclerView list, int textId, String name) {
        for (View row : rows(list)) if (name.equals(((TextView) row.findViewById(textId)).getText().toString())) return row;
        throw new AssertionError(name + " not listed");
    }

    /**
     * Clicks the view, lets a second of looper time pass so posted work and replies can finish,
     * then returns the screen Host.follow finds the from activity started; callers assert its
     * type.
     */
    static Activity tap(Activity from, View v) throws Exception {
        v.performClick();
        Host.idle(1000);
        return Host.follow(from);
    }

    static Activity home() {
        return Host.open(MainActivity.class, new Intent());
    }

    /**
     * Product names expected, in load order, for the whole fruits-and-vegetables category before
     * any sort or filter; two tests compare against it.
     */
    static final List<String> FRUITS_AND_VEG = Arrays.asList("Banana Robusta", "Red Apple", "Tomato Hybrid");

    @Test
    public void allCategoriesRowsExpandToSubcategoriesThatOpenTheirProducts() throws Exception {
        Activity home = home();
        Activity all = tap(home, home.findViewById(R.id.tv_see_all_category));
        assertTrue(all instanceof AllCategories);
        assertEquals(Arrays.asList("Fruits & Vegetables", "Grocery & Staples", "Beverages", "Personal Care"),
                names(all, R.id.category_recycler_view, R.id.title));
        // The row comes from rows(), so it is a detached holder: the expand click and the later
        // visibility checks act on that holder, not on a row attached to the list.
        View grocery = row((RecyclerView) all.findViewById(R.id.category_recycler_view), R.id.title, "Grocery & Staples");
        grocery.findViewById(R.id.ll_show_sub_cat).performClick();
        // Two seconds of looper time let the subcategory request answer before the nested grid is
        // read.
        Host.idle(2000);
        RecyclerView sub = grocery.findViewById(R.id.rv_sub_cat);
        assertEquals(View.VISIBLE, sub.getVisibility());
        List<String> tiles = new ArrayList<>();
        for (View t : rows(sub)) tiles.add(((TextView) t.findViewById(R.id.title)).getText().toString());
        // The nested grid ends with a View All tile after the two subcategories; its label holds a
        // newline, as row() needs for the lookup.
        assertEquals(Arrays.asList("Rice & Flour", "Dals & Sugar", "View All\nProducts"), tiles);
        // Tapping a subcategory title opens only that subcategory's products: two items, not the
        // whole category.
        Activity dals = tap(all, row(sub, R.id.title, "Dals & Sugar").findViewById(R.id.title));
        assertTrue(dals instanceof CatProduct);
        assertEquals(Arrays.asList("Toor Dal", "Sugar Deal"), names(dals, R.id.cat_product_recycler_view, R.id.product_name));
        // A second click on the same header collapses the grid and shows the expand icon again;
        // the test reads the result straight away with no idle.
        grocery.findViewById(R.id.ll_show_sub_cat).performClick();
        assertEquals(View.GONE, sub.getVisibility());
        assertEquals(View.VISIBLE, grocery.findViewById(R.id.iv_show_subcat).getVisibility());
    }

    static List<String> tiles(View row) {
        List<String> out = new ArrayList<>();
        for (View t : rows((RecyclerView) row.findViewById(R.id.rv_sub_cat))) out.add(((TextView) t.findViewById(R.id.title)).getText().toString());
        return out;
    }

    /** Two rows expanded at once keep their own subcategories; a row's holder reused for another starts closed. */
    @Test
    public void expandedRowsKeepTheirOwnSubcategoriesAndReusedRowsStartClosed() {
        AllCategories all = Host.open(AllCategories.class, new Intent());
        RecyclerView list = all.findViewById(R.id.category_recycler_view);
        RecyclerView.Adapter a = list.getAdapter();
        // Two holders of view type 0 are made by hand so both can be expanded at once with no
        // recycling by the list between them.
        RecyclerView.ViewHolder fruits = a.createViewHolder(list, 0), grocery = a.createViewHolder(list, 0);
        a.bindViewHolder(fruits, 0);
        a.bindViewHolder(grocery, 1);
        fruits.itemView.findViewById(R.id.ll_show_sub_cat).performClick();
        grocery.itemView.findViewById(R.id.ll_show_sub_cat).performClick();
        Host.idle(2000);
        assertEquals(Arrays.asList("Fresh Fruits", "Fresh Vegetables", "View All\nProducts"), tiles(fruits.itemView));
        assertEquals(Arrays.asList("Rice & Flour", "Dals & Sugar", "View All\nProducts"), tiles(grocery.itemView));
        // Rebinding the second holder to position 2 stands in for recycling: its grid must be
        // hidden and its expand icon shown again, although it was left open for the previous
        // category.
        a.bindViewHolder(grocery, 2);
        assertEquals(View.GONE, grocery.itemView.findViewById(R.id.rv_sub_cat).getVisibility());
        assertEquals(View.VISIBLE, grocery.itemView.findViewById(R.id.iv_show_subcat).getVisibility());
    }

    /** A refused category request is asked once: the list's bar and the grid's dialog go, and the grid says so. */
    @Test
    public void refusedCategoryRequestsGiveUp() {
        // One 403 is scripted for the category request; the count of 1 that follows shows the list
        // does not ask again after the refusal.
        ShopServer.answer("view_category", 403, null);
        AllCategories all = Host.open(AllCategories.class, new Intent());
        Host.idle(2000);
        assertEquals(1, ShopServer.asked("view_category"));
        assertEquals(View.GONE, all.findViewById(R.id.p_bar).getVisibility());
        // The refusal is scripted again for the grid's own request; the CatItem sent as the
        // Categorydetails extra carries only an id, a name and an empty type.
        ShopServer.answer("view_category", 403, null);
        CatItem fruits = new CatItem();
        fruits.setCatId("1");
        fruits.setCatName("Fruits & Vegetables");
        fruits.setCatType("");
        SubCategory grid = Host.open(SubCategory.class, new Intent().putExtra("Categorydetails", fruits));
        Host.idle(2000);
        assertEquals(1, ShopServer.asked("view_category"));
        // After the refusal the grid's loading dialog must be dismissed and its toast must read
        // the no_subcategory string.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(grid.getString(R.string.no_subcategory), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    /** Home's category tile, which opens the subcategory grid. */
    static Activity subCategory(String name) throws Exception {
        // Taps the icon, not the title, of the home category tile named name, and fails unless the
        // subcategory grid opened.
        Activity home = home();
        Activity grid = tap(home, row((RecyclerView) home.findViewById(R.id.category_recycler_view), R.id.title, name).findViewById(R.id.icon));
        assertTrue(grid instanceof SubCategory);
        return grid;
    }

    @Test
    public void homeCategoryTileOpensSubcategoryGridLeadingToProducts() throws Exception {
        Activity grid = subCategory("Fruits & Vegetables");
        // The grid's action bar title is the category name from the tile that was tapped.
        assertEquals("Fruits & Vegetables", ((SubCategory) grid).getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Fresh Fruits", "Fresh Vegetables", "View All\nProducts"),
                names(grid, R.id.category_recycler_view, R.id.title));
        RecyclerView tiles = grid.findViewById(R.id.category_recycler_view);
        // The View All tile opens the whole category's product list, which must match
        // FRUITS_AND_VEG in order.
        Activity all = tap(grid, row(tiles, R.id.title, "View All\nProducts").findViewById(R.id.title));
        assertTrue(all instanceof CatProduct);
        assertEquals(FRUITS_AND_VEG, names(all, R.id.cat_product_recycler_view, R.id.product_name));
    }

    /** A slide's link sends only a category id (title then from the products); no extra shows the last category. */
    @Test
    public void categoryIdExtraAndNoExtraFallBackToLastShown() {
        // Only a category id string is passed, with no name; the bar still shows the category
        // title, and both beverage products are listed.
        CatProduct byId = Host.open(CatProduct.class, new Intent().putExtra("category", "3"));
        assertEquals("Beverages", byId.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Green Tea", "Orange Juice"), names(byId, R.id.cat_product_recycler_view, R.id.product_name));
        // With no extra at all, the list opened next shows the same two products as the one opened
        // just before.
        CatProduct again = Host.open(CatProduct.class, new Intent());
        assertEquals(Arrays.asList("Green Tea", "Orange Juice"), names(again, R.id.cat_product_recycler_view, R.id.product_name));
    }

    /** Opens the filter or sort screen from the menu, lets pick() work its views, presses Done, and hands the
     *  result back to the list as the system does. */
    static void refine(CatProduct list, int menuId, java.util.function.Consumer<Activity> pick) throws Exception {
        // Clicks the menu item, then peeks at the started-for-result intent without removing it,
        // so Host.follow can still open it and the same request can be given to receiveResult
        // afterwards.
        shadowOf(list).clickMenuItem(menuId);
        Intent request = shadowOf(list).peekNextStartedActivityForResult().intent;
        Activity filter = Host.follow(list);
        assertTrue(filter instanceof FilterActivity);
        pick.accept(filter);
        // A short idle lets the choice made by pick take effect before Done is pressed.
        Host.idle(300);
        filter.findViewById(R.id.btn_done).performClick();
        // Done must finish the screen once a choice was made; the bare Done checks in the sort and
        // filter test show it stays open otherwise.
        assertTrue(filter.isFinishing());
        // Robolectric does not pass results between activities on its own, so the result code and
        // intent the screen set are delivered by hand against the original request.
        shadowOf(list).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        Host.idle(300);
    }

    /**
     * Clicks the price option whose cat_select label equals label, found among freshly bound rows
     * of the price list.
     */
    static void bracket(Activity filter, String label) {
        RecyclerView prices = filter.findViewById(R.id.price_recycler_view);
        row(prices, R.id.cat_select, label).findViewById(R.id.cat_select).performClick();
    }

    @Test
    public void categoryProductsSortAndFilterByPrice() throws Exception {
        Activity grid = subCategory("Fruits & Vegetables");
        CatProduct list = (CatProduct) tap(grid, row((RecyclerView) grid.findViewById(R.id.category_recycler_view), R.id.title, "View All\nProducts").findViewById(R.id.title));
        assertEquals(FRUITS_AND_VEG, names(list, R.id.cat_product_recycler_view, R.id.product_name));

        // Sort opened and Done pressed with nothing picked: the screen stays open, so no result
        // comes back and the list keeps its order.
        shadowOf(list).clickMenuItem(R.id.action_sort);
        Activity sort = Host.follow(list);
        sort.findViewById(R.id.btn_done).performClick();
        assertFalse(sort.isFinishing());
        // After priceHT the order differs from both the load order and the alphabetical order,
        // which shows the sort reached the list.
        refine(list, R.id.action_sort, s -> s.findViewById(R.id.priceHT).performClick());
        assertEquals(Arrays.asList("Red Apple", "Banana Robusta", "Tomato Hybrid"), names(list, R.id.cat_product_recycler_view, R.id.product_name));
        // Each sort replaces the last one: after alphaZA the names are in reverse alphabetical
        // order, not a price order.
        refine(list, R.id.action_sort, s -> s.findViewById(R.id.alphaZA).performClick());
        assertEquals(Arrays.asList("Tomato Hybrid", "Red Apple", "Banana Robusta"), names(list, R.id.cat_product_recycler_view, R.id.product_name));

        // The filter screen likewise stays open when Done is pressed with no price range chosen.
        shadowOf(list).clickMenuItem(R.id.action_filter);
        Activity none = Host.follow(list);
        none.findViewById(R.id.btn_done).performClick();
        assertFalse(none.isFinishing());
        // The bracket under Rs 50 keeps two of the three products, in their load order.
        refine(list, R.id.action_filter, f -> bracket(f, "Less than Rs 50"));
        assertEquals(Arrays.asList("Banana Robusta", "Tomato Hybrid"), names(list, R.id.cat_product_recycler_view, R.id.product_name));
        // The top bracket matches none of the three, so the adapter ends empty instead of keeping
        // the previous result.
        refine(list, R.id.action_filter, f -> bracket(f, "More than Rs 500"));
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.cat_product_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void brandsFromHomeAndAllBrandsShowOnlyTheirProducts() throws Exception {
        Activity home = home();
        // Home's brand tile is tapped by its title; the four expected products cross several
        // categories, so a brand's list is not limited to one category.
        Activity leaf = tap(home, row((RecyclerView) home.findViewById(R.id.brand_recycler_view), R.id.title, "Pure Leaf Co").findViewById(R.id.title));
        assertTrue(leaf instanceof BrandProduct);
        assertEquals("Pure Leaf Co", ((BrandProduct) leaf).getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Toor Dal", "Green Tea", "Herbal Soap", "Aloe Shampoo"),
                names(leaf, R.id.cat_product_recycler_view, R.id.product_name));
        // The see-all link is tapped on the same home activity that already led to the brand
        // screen.
        Activity brands = tap(home, home.findViewById(R.id.tv_see_all_brand));
        assertTrue(brands instanceof AllBrands);
        assertEquals(Arrays.asList("Green Farm", "Daily Harvest", "Pure Leaf Co"), names(brands, R.id.category_recycler_view, R.id.title));
        // In the all-brands list the icon, not the title, is tapped, and the brand's three
        // products are listed.
        Activity farm = tap(brands, row((RecyclerView) brands.findViewById(R.id.category_recycler_view), R.id.title, "Green Farm").findViewById(R.id.icon));
        assertEquals(Arrays.asList("Red Apple", "Basmati Rice", "Whole Wheat Atta"), names(farm, R.id.cat_product_recycler_view, R.id.product_name));
    }

    @Test
    public void searchFindsSeveralOpensOneAndShowsEmptyForNoMatch() throws Exception {
        Activity home = home();
        Activity search = tap(home, home.findViewById(R.id.lin_bttm_search));
        assertTrue(search instanceof SearchProduct);
        // The search box is the action view of a toolbar menu item, not a view of the layout, so
        // it is reached through the toolbar's menu.
        SearchView box = (SearchView) ((Toolbar) search.findViewById(R.id.searchtoolbar)).getMenu()
                .findItem(R.id.action_filter_search).getActionView();
        // The query is set without submitting; results still appear after three seconds, so typing
        // alone starts the search.
        box.setQuery("rice", false);
        Host.idle(3000);
        RecyclerView found = search.findViewById(R.id.recy_all_product_after_search);
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(Arrays.asList("Basmati Rice", "Whole Wheat Atta"), names(search, R.id.recy_all_product_after_search, R.id.product_name));
        // The lin_product_detail part of a result row opens the product page, whose name text
        // begins with the product's name.
        Activity page = tap(search, row(found, R.id.product_name, "Whole Wheat Atta").findViewById(R.id.lin_product_detail));
        assertTrue(page instanceof DisplayProduct);
        assertTrue(((TextView) page.findViewById(R.id.product_name)).getText().toString().startsWith("Whole Wheat Atta"));
        // A query with no match keeps the results list visible but with no items.
        box.setQuery("zzzz", false);
        Host.idle(3000);
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(0, found.getAdapter().getItemCount());
        // Clearing the text hides the results list and shows dec_text_view in its place.
        box.setQuery("", false);
        Host.idle(300);
        assertEquals(View.VISIBLE, search.findViewById(R.id.dec_text_view).getVisibility());
        assertEquals(View.GONE, found.getVisibility());
    }

    /** Text cleared before its search runs brings no results back; searches share one request queue; a refused
     *  search is asked once; products without prices are listed. */
    @Test
    public void searchDropsClearedTextKeepsOneQueueAndGivesUpWhenRefused() throws Exception {
        SearchProduct search = Host.open(SearchProduct.class, new Intent());
        SearchView box = (SearchView) ((Toolbar) search.findViewById(R.id.searchtoolbar)).getMenu()
                .findItem(R.id.action_filter_search).getActionView();
        RecyclerView found = search.findViewById(R.id.recy_all_product_after_search);
        box.setQuery("rice", false);
        // Only 100 ms pass before the text is cleared, so the first search is still pending; two
        // seconds later no results, no list and no progress view are shown.
        Host.idle(100);
        box.setQuery("", false);
        Host.idle(2000);
        assertEquals(View.GONE, found.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.dec_text_view).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.rel_progress).getVisibility());
        box.setQuery("tea", false);
        Host.idle(1500);
        // The Volley thread count after one search is the baseline; two more searches must leave
        // it unchanged.
        long n = Host.volleyThreads();
        box.setQuery("soap", false);
        Host.idle(1500);
        box.setQuery("rice", false);
        Host.idle(1500);
        assertEquals(n, Host.volleyThreads());
        assertEquals(Arrays.asList("Basmati Rice", "Whole Wheat Atta"), names(search, R.id.recy_all_product_after_search, R.id.product_name));
        // Fetches the current answer for rice, sets price and wholesaler_price to JSON null on
        // every product, and scripts that body as the next prod_search reply.
        JSONArray rice = new JSONArray(Host.post("https://store.example/api/prod_search.php?keyword=rice"));
        for (int i = 0; i < rice.length(); i++) rice.getJSONObject(i).put("price", JSONObject.NULL).put("wholesaler_price", JSONObject.NULL);
        ShopServer.answer("prod_search", 200, rice.toString());
        // The query word differs from rice, but the scripted body is what comes back, so the rice
        // products must be listed although their prices are null.
        box.setQuery("grain", false);
        Host.idle(1500);
        assertEquals(Arrays.asList("Basmati Rice", "Whole Wheat Atta"), names(search, R.id.recy_all_product_after_search, R.id.product_name));
        // A 403 is scripted for the next search; exactly one request is counted and the progress
        // view must be hidden afterwards.
        ShopServer.answer("prod_search", 403, null);
        box.setQuery("dal", false);
        Host.idle(2000);
        assertEquals(1, ShopServer.asked("prod_search"));
        assertEquals(View.GONE, search.findViewById(R.id.rel_progress).getVisibility());
    }
}
