/*
 * Robolectric tests of the launcher screen. Each test puts real PDFs on the emulated storage
 * through the AppTest helpers, launches MainActivity through its launcher intent, and drives it by
 * permission answers, the search field, menu items, taps and pull-to-refresh. Results are read
 * from the rows the RecyclerViews lay out after settling, so only attached rows count.
 */
package com.km.projectapp;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;

import helper.MaterialSearchView;
import helper.dbHelper;

public class MainScreenTest extends AppTest {

    private MainActivity main;

    /**
     * Granting before launch means the all-files tab loads at once, with no permission request to
     * answer.
     */
    private MainActivity launchGranted() {
        grantStorage();
        main = launch();
        return main;
    }

    private RecyclerView allFiles() {
        return main.findViewById(R.id.recyclerView);
    }

    private RecyclerView recent() {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        return main.findViewById(R.id.rvr);
    }

    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // Reads the private listener field, since SwipeRefreshLayout has no public way to start a
        // refresh, and calls it the way a swipe would after turning the spinner on.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        settle();
    }

    @Test
    public void startShowsToolbarTabsSearchAndMenu() {
        launchGranted();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("All files", tabs.getTabAt(0).getText());
        assertEquals("Recent", tabs.getTabAt(1).getText());
        assertEquals("PDF Reader", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        assertTrue(main.findViewById(R.id.msv) instanceof MaterialSearchView);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals("Grid view", toolbar.getMenu().findItem(R.id.menu_grid).getTitle());
        assertTrue(toolbar.getMenu().findItem(R.id.menu_grid).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.menu_list).isVisible());
    }

    @Test
    public void allFilesTabAsksForStorageThenListsEveryPdfButHiddenFolders() throws Exception {
        // Covers the upper-case suffix in a subfolder, a hidden folder to be skipped and a non-PDF
        // file to be ignored.
        pdf("a.pdf");
        pdf("Docs/b.PDF");
        pdf(".hidden/c.pdf");
        storage("notes.txt").createNewFile();
        main = launch();
        assertEquals("android.permission.READ_EXTERNAL_STORAGE",
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissionRequest(main, true);
        // Only the two visible PDFs appear, in name order.
        assertEquals(asList("a.pdf", "b.PDF"), rows(allFiles(), R.id.tv_name_fav));
        assertEquals(View.GONE, main.findViewById(R.id.ll1).getVisibility());
    }

    @Test
    public void refusedPermissionShowsDialog() {
        main = launch();
        answerPermissionRequest(main, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission not granted", shadowOf(dialog).getTitle());
        // No assertion follows: the test passes as long as sorting after a refused permission
        // throws nothing.
        clickMenu(main, R.id.toolbar, R.id.menu_sort_name);
        settle();
    }

    @Test
    public void noPdfShowsEmptyView() {
        launchGranted();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll1).getVisibility());
    }

    @Test
    public void pullToRefreshReloadsBothTabs() throws Exception {
        launchGranted();
        File file = pdf("late.pdf");
        // A file made after the launch scan stays unlisted until a refresh.
        assertEquals(asList(), rows(allFiles(), R.id.tv_name_fav));
        pullToRefresh(main.findViewById(R.id.swipe_rl));
        assertEquals(asList("late.pdf"), rows(allFiles(), R.id.tv_name_fav));

        RecyclerView recent = recent();
        // Written straight to the database, so the recent tab shows it only after its own refresh.
        dbHelper.getInstance(main).addPdfRecent(file.getAbsolutePath());
        pullToRefresh(main.findViewById(R.id.swipe_rl1));
        assertEquals(asList("late.pdf"), rows(recent, R.id.tv_name_recent));
    }

    @Test
    public void searchFiltersTheVisibleTabIgnoringCase() throws Exception {
        File invoice = pdf("Invoice.pdf");
        pdf("manual.pdf");
        dbHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).addPdfRecent(invoice.getAbsolutePath());
        launchGranted();
        MaterialSearchView search = main.findViewById(R.id.msv);
        // The upper-case query matches Invoice.pdf, so matching ignores case.
        search.setText("INV");
        assertEquals(asList("Invoice.pdf"), rows(allFiles(), R.id.tv_name_fav));
        search.setText("");
        assertEquals(asList("Invoice.pdf", "manual.pdf"), rows(allFiles(), R.id.tv_name_fav));

        RecyclerView recent = recent();
        // The filter reaches only the visible recent tab; the all-files list keeps both files.
        search.setText("zzz");
        assertEquals(asList(), rows(recent, R.id.tv_name_recent));
        assertEquals(2, rows(allFiles(), R.id.tv_name_fav).size());
    }

    @Test
    public void menuSwitchesListsBetweenListAndGrid() throws Exception {
        pdf("a.pdf");
        pdf("b.pdf");
        launchGranted();
        clickMenu(main, R.id.toolbar, R.id.menu_grid);
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(main).getBoolean(MainActivity.GRID_VIEW, false));
        // Two spans, the column count setGridView stores.
        assertEquals(2, ((GridLayoutManager) allFiles().getLayoutManager()).getSpanCount());
        assertTrue(((RecyclerView) main.findViewById(R.id.rvr)).getLayoutManager() instanceof GridLayoutManager);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_list).isVisible());
        // search acts on the adapter now shown
        ((MaterialSearchView) main.findViewById(R.id.msv)).setText("b");
        assertEquals(asList("b.pdf"), rows(allFiles(), R.id.tv_name_fav));

        clickMenu(main, R.id.toolbar, R.id.menu_list);
        assertFalse(allFiles().getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void sortOrdersAllFilesByNameOrDateModified() throws Exception {
        // a.pdf is older, so sorting by date puts b.pdf first.
        pdf("a.pdf").setLastModified(1_000_000_000L);
        pdf("b.pdf").setLastModified(2_000_000_000L);
        launchGranted();
        clickMenu(main, R.id.toolbar, R.id.menu_sort_date);
        assertEquals(asList("b.pdf", "a.pdf"), rows(allFiles(), R.id.tv_name_fav));
        clickMenu(main, R.id.toolbar, R.id.menu_sort_name);
        assertEquals(asList("a.pdf", "b.pdf"), rows(allFiles(), R.id.tv_name_fav));
    }

    @Test
    public void tapOnRowOpensTheViewer() throws Exception {
        File file = pdf("a.pdf");
        launchGranted();
        // Called to settle and lay out the rows before a child is clicked.
        rows(allFiles(), R.id.tv_name_fav);
        allFiles().getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(pdfActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), intent.getStringExtra(pdfActivity.PDF_PATH));
    }

    @Test
    public void recentTabShowsOpenedFilesNewestFirstAndReloadsOnResume() throws Exception {
        pdf("a.pdf");
        pdf("b.pdf");
        launchGranted();
        RecyclerView recent = recent();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layNoPdf).getVisibility());
        rows(allFiles(), R.id.tv_name_fav);
        // Opens b.pdf first (index 1 in name order) and then a.pdf, so a.pdf is the newest recent
        // entry; the test expects starting the viewer to record it.
        allFiles().getChildAt(1).performClick();
        start(shadowOf(main).getNextStartedActivity()).finish();
        allFiles().getChildAt(0).performClick();
        start(shadowOf(main).getNextStartedActivity()).finish();
        // Coming back to the activity should reload the recent tab without a pull-to-refresh.
        returnTo(main);
        assertEquals(asList("a.pdf", "b.pdf"), rows(recent, R.id.tv_name_recent));
        // The recent row's parent text is expected to hold the file's full path.
        assertEquals(storage("a.pdf").getPath(), rows(recent, R.id.tv_parent_recent).get(0));

        // the tab's view is made again, as when it comes back from the back stack
        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment tab = fragments.getFragments().get(1);
        // Detaching and attaching again destroys and rebuilds the tab's view, which must show the
        // rows again.
        fragments.beginTransaction().detach(tab).commitNow();
        fragments.beginTransaction().attach(tab).commitNow();
        assertEquals(asList("a.pdf", "b.pdf"), rows(tab.getView().findViewById(R.id.rvr), R.id.tv_name_recent));
    }

    @Test
    public void clearRecentEmptiesTheRecentTab() throws Exception {
        File file = pdf("a.pdf");
        // The recent row is stored before launch, so the tab's first load shows it.
        dbHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).addPdfRecent(file.getAbsolutePath());
        launchGranted();
        RecyclerView recent = recent();
        assertEquals(1, rows(recent, R.id.tv_name_recent).size());
        clickMenu(main, R.id.toolbar, R.id.menu_clear_recent);
        assertEquals(asList(), rows(recent, R.id.tv_name_recent));
        // The empty view of the recent tab reappears once it has no rows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layNoPdf).getVisibility());
    }

    @Test
    public void starTogglesTheFavourite() throws Exception {
        File file = pdf("a.pdf");
        launchGranted();
        rows(allFiles(), R.id.tv_name_fav);
        // The first click adds the favourite; the rows are settled again before the icon is read.
        allFiles().getChildAt(0).findViewById(R.id.iv_star_fav).performClick();
        assertTrue(dbHelper.getInstance(main).isFavourites(file.getAbsolutePath()));
        rows(allFiles(), R.id.tv_name_fav);
        ImageView star = allFiles().getChildAt(0).findViewById(R.id.iv_star_fav);
        assertEquals(R.drawable.ic_baseline_star_24, shadowOf(star.getDrawable()).getCreatedFromResId());
        // A second click on the same star removes it, showing the toggle goes both ways.
        allFiles().getChildAt(0).findViewById(R.id.iv_star_fav).performClick();
        assertFalse(dbHelper.getInstance(main).isFavourites(file.getAbsolutePath()));
    }
}
