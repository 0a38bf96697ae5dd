/*
 * Hosts the tabbed pager and serves as the click listener both adapters find by checking their
 * context, sending each tapped file to pdfActivity by its absolute path. Menu actions never touch
 * the lists directly: they write the default shared preferences or the database first, then post
 * an EventBus event, so subscribers that handle it read the new state. menuList and menuGrid are
 * set only in onCreateOptionsMenu, and setGridView relies on them, so the options menu must exist
 * before a grid toggle.
 */
package com.km.projectapp;

import Adapters.RecentPdfAdapter;
import Adapters.SectionsPagerAdapter;
import Adapters.pdfAdapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import helper.DataEventBus;
import helper.dbHelper;

import models.pdfFile;

import org.greenrobot.eventbus.EventBus;

/**
 * Launcher screen: the all-files and recent tabs under one search view, with the menu for the
 * list/grid mode, the sort order, the recent list and the other screens.
 */
public class MainActivity extends AppCompatActivity implements pdfAdapter.OnPdfClickListener,
        RecentPdfAdapter.OnRecentPdfClickListener {

    /**
     * Keys in the default shared preferences; pdfAdapter reads GRID_VIEW and
     * dbHelper.getAllPdfFiles reads SORT_BY_DATE.
     */
    public static final String GRID_VIEW = "grid_view";
    public static final String GRID_VIEW_COLUMNS = "grid_view_columns";
    public static final String SORT_BY_DATE = "sort_by_date";

    private SharedPreferences preferences;
    private MenuItem menuList;
    private MenuItem menuGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new SectionsPagerAdapter(this, getSupportFragmentManager()));
        TabLayout tabs = findViewById(R.id.tabs);
        // The tab titles come from the pager adapter's page titles.
        tabs.setupWithViewPager(viewPager);
    }

    @Override
    public void onPdfClicked(pdfFile pdfFile) {
        openPdfActivity(pdfFile.getAbsolutePath());
    }

    @Override
    public void onRecentPdfClicked(pdfFile pdfFile) {
        openPdfActivity(pdfFile.getAbsolutePath());
    }

    /**
     * Both click callbacks end here, so a file from either tab opens the same way, with only its
     * path passed on.
     */
    private void openPdfActivity(String absolutePath) {
        Intent intent = new Intent(this, pdfActivity.class);
        intent.putExtra(pdfActivity.PDF_PATH, absolutePath);
        startActivity(intent);
    }

    /**
     * As in FavouriteFiles, only the item for the mode not in use is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menuList = menu.findItem(R.id.menu_list);
        menuGrid = menu.findItem(R.id.menu_grid);
        // The default false means list mode on a first launch, so only the grid item shows.
        boolean isGridViewOn = preferences.getBoolean(GRID_VIEW, false);
        menuList.setVisible(isGridViewOn);
        menuGrid.setVisible(!isGridViewOn);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_list:
                setGridView(false);
                break;
            case R.id.menu_grid:
                setGridView(true);
                break;
            case R.id.menu_sort_name:
                setSortByDate(false);
                break;
            case R.id.menu_sort_date:
                setSortByDate(true);
                break;
            case R.id.menu_clear_recent:
                // The table is emptied before the event is posted, so a subscriber that reloads on
                // it finds no recent rows.
                dbHelper.getInstance(this).removeRecentPDFs();
                EventBus.getDefault().post(new DataEventBus.ClearRecentPdfEvent());
                break;
            case R.id.menu_favourites:
                startActivity(new Intent(this, FavouriteFiles.class));
                break;
            case R.id.menu_browse:
                startActivity(new Intent(this, BrowseFileActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Grid mode always uses two columns, as in FavouriteFiles.
     */
    private void setGridView(boolean isGridViewOn) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // subscribers handling the event in this process already read the new mode.
        preferences.edit()
                .putBoolean(GRID_VIEW, isGridViewOn)
                .putInt(GRID_VIEW_COLUMNS, 2)
                .apply();
        // Swapping which item shows keeps the menu offering only the mode not in use.
        menuList.setVisible(isGridViewOn);
        menuGrid.setVisible(!isGridViewOn);
        EventBus.getDefault().post(new DataEventBus.ToggleGridViewOn());
    }

    private void setSortByDate(boolean sortByDate) {
        // The next getAllPdfFiles call reads this flag, so subscribers must reload for the new
        // order to show.
        preferences.edit().putBoolean(SORT_BY_DATE, sortByDate).apply();
        EventBus.getDefault().post(new DataEventBus.SortListEvent());
    }
}
