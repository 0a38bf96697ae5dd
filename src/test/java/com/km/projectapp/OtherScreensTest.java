/*
 * Robolectric tests for the favourites screen, the folder browser and the Up navigation of the
 * screens the main screen opens. Each test puts PDFs in emulated storage and marks favourites
 * through the dbHelper singleton. It then starts a screen with storage access granted and drives
 * rows, toolbar items and the search field. The checks cover the row texts, the layout manager,
 * the started intents and the database. EventBus rename events trigger the reloads under test, and
 * assertOpensViewer must follow the click expected to start the viewer, because it reads the next
 * started intent.
 */
package com.km.projectapp;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import Adapters.BrowseFileAdapter;
import helper.DataEventBus;
import helper.dbHelper;

public class OtherScreensTest extends AppTest {

    /**
     * Storage access is granted before the intent starts, so the screen can read the files from
     * its first load; the caller casts the returned activity.
     */
    private Activity open(Class<? extends Activity> screen) {
        grantStorage();
        return start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * Pops the next intent the activity started and checks that it targets pdfActivity with the
     * file's absolute path in PDF_PATH; if nothing was started the intent is null and getComponent
     * throws.
     */
    private static void assertOpensViewer(Activity from, File file) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(pdfActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), intent.getStringExtra(pdfActivity.PDF_PATH));
    }

    /**
     * Favourites are stored before the screen starts, so they are already in the list it builds at
     * startup.
     */
    private FavouriteFiles favourites(File... files) {
        for (File file : files) dbHelper.getInstance(RuntimeEnvironment.getApplication()).addFavouritePdf(file.getAbsolutePath());
        return (FavouriteFiles) open(FavouriteFiles.class);
    }

    @Test
    public void favouritesListOpensTheViewerAndTheStarRemoves() throws Exception {
        File a = pdf("a.pdf");
        File b = pdf("b.pdf");
        FavouriteFiles screen = favourites(a, b);
        RecyclerView list = screen.findViewById(R.id.recyclerView_fav);
        // The rows keep the order in which the favourites were added.
        assertEquals(asList("a.pdf", "b.pdf"), rows(list, R.id.tv_name_fav));
        list.getChildAt(0).performClick();
        assertOpensViewer(screen, a);
        // The star on the second row, b.pdf, clears only that file's favourite flag in the
        // database.
        list.getChildAt(1).findViewById(R.id.iv_star_fav).performClick();
        assertFalse(dbHelper.getInstance(screen).isFavourites(b.getAbsolutePath()));
    }

    @Test
    public void favouritesSwitchToGridAndBackAndDeleteAll() throws Exception {
        FavouriteFiles screen = favourites(pdf("a.pdf"));
        RecyclerView list = screen.findViewById(R.id.recyclerView_fav);
        clickMenu(screen, R.id.toolbar, R.id.menu_grid_fav);
        // Grid mode uses two columns, and the single favourite still gives one row.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(1, rows(list, R.id.tv_name_fav).size());
        clickMenu(screen, R.id.toolbar, R.id.menu_list_fav);
        // List mode swaps back to a layout manager that is not a grid.
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        // Delete-all empties the list and makes the empty view visible.
        clickMenu(screen, R.id.toolbar, R.id.item_delete_fav);
        assertEquals(asList(), rows(list, R.id.tv_name_fav));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void favouritesReloadAfterARename() throws Exception {
        File a = pdf("a.pdf");
        FavouriteFiles screen = favourites(a, pdf("b.pdf"));
        RecyclerView list = screen.findViewById(R.id.recyclerView_fav);
        assertEquals(2, rows(list, R.id.tv_name_fav).size());
        // The file moves on disk without the database being told. The rename event alone makes the
        // screen reload, and only b.pdf remains.
        assertTrue(a.renameTo(storage("c.pdf")));
        EventBus.getDefault().post(new DataEventBus.RenamePdfEvent());
        assertEquals(asList("b.pdf"), rows(list, R.id.tv_name_fav));
    }

    @Test
    public void favouritesSearchFiltersByNameAndReloadsStartFromAll() throws Exception {
        // Mixed-case names and extensions show that the filter ignores case: "zeb" matches "Zebra
        // notes.PDF".
        FavouriteFiles screen = favourites(pdf("Zebra notes.PDF"), pdf("bicycle manual.pdf"), pdf("Quarterly Report.pdf"));
        RecyclerView list = screen.findViewById(R.id.recyclerView_fav);
        MenuItem search = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        search.expandActionView();
        SearchView field = (SearchView) search.getActionView();
        field.setQuery("zeb", false);
        assertEquals(asList("Zebra notes.PDF"), rows(list, R.id.tv_name_fav));
        // No name contains "nothing", so a tap on the first child must start no viewer, and
        // afterwards no row is listed.
        field.setQuery("nothing", false);
        list.getChildAt(0).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(asList(), rows(list, R.id.tv_name_fav));
        // An empty query brings back all three favourites.
        field.setQuery("", false);
        assertEquals(3, rows(list, R.id.tv_name_fav).size());
        // The reload after the event starts again from the full list rather than keeping the "ZEB"
        // filter, so three rows show.
        field.setQuery("ZEB", false);
        EventBus.getDefault().post(new DataEventBus.RenamePdfEvent());
        assertEquals(3, rows(list, R.id.tv_name_fav).size());
    }

    @Test
    public void upFromFavouritesBrowseAndViewerLeadsToTheMainScreen() throws Exception {
        pdf("a.pdf");
        grantStorage();
        // Three intents are collected first (favourites, browse, and the viewer for the first
        // file), then each one is started on its own.
        MainActivity main = launch();
        List<Intent> opened = new ArrayList<>();
        clickMenu(main, R.id.toolbar, R.id.menu_favourites);
        opened.add(shadowOf(main).getNextStartedActivity());
        clickMenu(main, R.id.toolbar, R.id.menu_browse);
        opened.add(shadowOf(main).getNextStartedActivity());
        // The result is unused; the call comes first so the first row exists for getChildAt(0).
        rows(main.findViewById(R.id.recyclerView), R.id.tv_name_fav);
        ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        opened.add(shadowOf(main).getNextStartedActivity());
        for (Intent intent : opened) {
            AppCompatActivity screen = (AppCompatActivity) start(intent);
            // Each screen declares MainActivity as its Up parent, and navigating up reports
            // success.
            assertEquals(MainActivity.class.getName(), screen.getSupportParentActivityIntent().getComponent().getClassName());
            assertTrue(screen.onSupportNavigateUp());
        }
    }

    @Test
    public void browseListsFoldersFirstAndGoesInAndBack() throws Exception {
        // The setup covers a PDF at the root and one in Docs, the empty folder Zeta, an empty
        // hidden folder and a non-PDF file.
        File a = pdf("a.pdf");
        pdf("Docs/b.pdf");
        storage("Zeta/x").getParentFile().mkdirs();
        storage(".hidden/c.pdf").getParentFile().mkdirs();
        storage("notes.txt").createNewFile();
        BrowseFileActivity screen = (BrowseFileActivity) open(BrowseFileActivity.class);
        // Folders come first (Docs, Zeta), then PDFs, while the hidden folder and notes.txt are
        // left out.
        assertEquals(asList("Docs", "Zeta", "a.pdf"), rows(browseList(screen), R.id.tv_name_browse));
        // Docs holds one file, so its size column shows an item count, "1 items", instead of
        // bytes.
        assertEquals("1 items", rows(browseList(screen), R.id.tv_size_browse).get(0));

        // A tap on Docs lists its contents, and back returns to the three root rows.
        browseList(screen).getChildAt(0).performClick();
        settle();
        assertEquals(asList("b.pdf"), rows(browseList(screen), R.id.tv_name_browse));
        screen.onBackPressed();
        settle();
        assertEquals(3, rows(browseList(screen), R.id.tv_name_browse).size());

        // Row 2 is a.pdf, which comes after the two folders.
        browseList(screen).getChildAt(2).performClick();
        assertOpensViewer(screen, a);
        ((BrowseFileAdapter) browseList(screen).getAdapter()).updateData(new ArrayList<>());
        browseList(screen).getChildAt(2).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The close action finishes the browser.
        clickMenu(screen, R.id.toolbar_browser, R.id.action_bar_close);
        assertTrue(screen.isFinishing());
    }

    private static RecyclerView browseList(Activity screen) {
        return screen.findViewById(R.id.rv_browse);
    }
}
