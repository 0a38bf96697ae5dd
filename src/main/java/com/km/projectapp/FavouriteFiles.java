package com.km.projectapp;

import Adapters.FavouritesPdfAdapter;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import helper.DataEventBus;
import helper.dbHelper;

import java.util.ArrayList;
import java.util.List;

import models.pdfFile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/* Activity for your favourite/favorite files.
 * Files added as favourite in MainActivity are reflected here.
 */
public class FavouriteFiles extends AppCompatActivity implements FavouritesPdfAdapter.OnFavouritePdfClickListener {

    /*toolbar:- main toolbar containing menu etc.
     *recyclerView_fav:- recycler view to show pdf favourite file list
     *pdfFileList:- list to hold the data fetched from database
     *layNoPDF:- text view to display message to user when there are no favourite pdf files.
     */
    private Toolbar toolbar;
    private RecyclerView recyclerView_fav;
    private TextView layNoPdf;
    /**
     * Replaced, never mutated, on each reload: it is assigned on a worker thread and read on the
     * main thread.
     */
    private List<pdfFile> pdfFileList;


    /*
     * Shared preferences:- to  store grid/list view state.
     * preferences:- reference to shared preferences.
     * isGridView: boolean variable to get the information whether grid view was on/off.
     * menuList and menuGrid:- objects of menu items for list and grid view.
     */
    private SharedPreferences preferences;
    /**
     * Read once in onCreate; it only decides which of the two menu items starts visible.
     */
    private boolean isGridViewOn;
    private MenuItem menuList;
    private MenuItem menuGrid;

    // Adapter reference
    private FavouritesPdfAdapter favouritesPdfAdapter;

    /* context object as context is frequently needed*/
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_favourites);

        // initialize Context
        context=this;

        //Initialize toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        //get the recycler view and its layout
        recyclerView_fav = findViewById(R.id.recyclerView_fav);

        //get the preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // get grid view boolean
        isGridViewOn = preferences.getBoolean(MainActivity.GRID_VIEW, false);

        //no favourite pdf file text view
        layNoPdf=findViewById(R.id.empty_view);

        if (isGridViewOn) {
            gridRecyclerView(context, recyclerView_fav, preferences.getInt(MainActivity.GRID_VIEW_COLUMNS, 2));
        } else {
            listRecyclerView(context, recyclerView_fav);
        }


        //get data from database on a background thread
        new AsyncTask<Void,Void,Void>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Both the list and the adapter are built on the worker thread. onPostExecute
                // reads them afterwards on the main thread, and AsyncTask makes these writes
                // visible there.
                pdfFileList= dbHelper.getInstance(context).getFavouritePDFs();
                favouritesPdfAdapter = new FavouritesPdfAdapter(context, pdfFileList);
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                if (pdfFileList.isEmpty()){
                    layNoPdf.setVisibility(View.VISIBLE);
                }else {
                    layNoPdf.setVisibility(View.GONE);
                }
                recyclerView_fav.setAdapter(favouritesPdfAdapter);
                // The adapter was built with this same list, so this call refreshes it with data
                // it already holds.
                favouritesPdfAdapter.updatePdfFiles(pdfFileList);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /* This methods sets recycler view as grid view with the columns as received through parameters */

    public void gridRecyclerView(Context context, RecyclerView recyclerView, int columns){
        // scale converts dp to pixels. At density 2.0 the padding becomes 8, 8, 12 and 160 px.
        float scale = getResources().getDisplayMetrics().density;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context,columns,RecyclerView.VERTICAL,false);
        // Both layout modes apply the same background and padding, so switching between them keeps
        // the margins unchanged.
        recyclerView.setBackgroundColor(getResources().getColor(R.color.row_activated));
        recyclerView.setPadding((int)(scale * 4),(int)(scale *4),(int)(scale * 6),(int)(scale * 80));
        recyclerView.setLayoutManager(gridLayoutManager);
    }


    /* this method set the recyclerView as list recycler view */
    public void listRecyclerView(Context context,RecyclerView recyclerView){
        float scale = getResources().getDisplayMetrics().density;
        recyclerView.setBackgroundColor(getResources().getColor(R.color.row_activated));
        recyclerView.setPadding((int)(scale * 4),(int)(scale *4),(int)(scale * 6),(int)(scale * 80));
        // Only list mode sets an item animator; grid mode keeps whatever animator the view already
        // has.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager=new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
    }



    @Override
    public void onFavClicked(pdfFile file) {
        openPdfActivity(file.getAbsolutePath());
    }
    private void openPdfActivity(String absolutePath) {
        Intent intent = new Intent(FavouriteFiles.this, pdfActivity.class);
        intent.putExtra(pdfActivity.PDF_PATH,absolutePath);
        startActivity(intent);
    }




    /*
     * This method set menu according to the mode in which the favourite activity is. if mode is grid view than the item menu will be set of
     * list view item. Threfore, less/more function is also added to set list view/grid view for recycler view.
     * Here Search functionality is also added in Action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fav, menu);
        menuList=menu.findItem(R.id.menu_list_fav);
        menuGrid=menu.findItem(R.id.menu_grid_fav);
        // The menu shows the item for the mode not currently active, so in grid mode the list item
        // is visible.
        if(isGridViewOn){
            menuGrid.setVisible(false);
            menuList.setVisible(true);
        }else{
            menuGrid.setVisible(true);
            menuList.setVisible(false);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to SearchView's default handling, which uses the
                // searchable info set above.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filters the favourites shown by name, case-insensitively; pdfFileList keeps them all.
                List<pdfFile> filteredList = new ArrayList<>();
                for (pdfFile item : pdfFileList) {
                    if (item.getName().toLowerCase().contains(s.toLowerCase()))
                        filteredList.add(item);
                }
                favouritesPdfAdapter.filterList(filteredList);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * onOptionsItemSelected:- to set item selection listener for the menu items.
     * This method is called whenever an item in your options menu is selected.
     * The default implementation simply returns false to have the normal processing happen (calling the item's Runnable or sending a message to its Handler as appropriate).
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_delete_fav:
                // delete all Favourite pdf
                dbHelper.getInstance(context).removeFavouritesPDFs();
                // reload the now empty list
                OnRenameEvent(null);
                break;

            case R.id.menu_grid_fav:
                // Grid mode from this menu always uses two columns, and the count is saved under
                // GRID_VIEW_COLUMNS.
                setPdfGridView(2);
                break;

            case R.id.menu_list_fav:
                setPdfListView();
                break;

        }

        // Every item also reaches super, so the home/up button keeps its default behaviour.
        return super.onOptionsItemSelected(item);
    }



    /*
     * setPdfListView set the state of menu and recyclerview in list view mode.
     * set preferences. since we are setting grid view false.
     * make grid icon in menu visible now and hide the list icon.
     * we would need to change the recycler view from grid to list.
     * make new adapter object with item layout as list type.
     * finally set the recycler view from that adapter
     */
    private void setPdfListView() {
        SharedPreferences.Editor editor=preferences.edit();
        editor.putBoolean(MainActivity.GRID_VIEW, false);
        // apply() writes to disk asynchronously, but other readers of these preferences see the
        // new value at once.
        editor.apply();
        listRecyclerView(context, recyclerView_fav);
        // A new adapter replaces the reference, so later rename events update the adapter that is
        // actually attached.
        favouritesPdfAdapter = new FavouritesPdfAdapter(context, pdfFileList);
        recyclerView_fav.setAdapter(favouritesPdfAdapter);
        // menuList and menuGrid are set in onCreateOptionsMenu, and this method runs only from a
        // menu selection, so both exist by now.
        menuList.setVisible(false);
        menuGrid.setVisible(true);
    }



    /*
     * setPdfGridView:- set the states of menu items, recycler view in grid view mode.
     * set preferences. since we are setting grid view true.
     * make list icon in menu visible now and hide the grid icon.
     * we would need to change the recycler view for grid view.
     * make new adapter object with item layout as grid type.
     * finally set the recycler view from that adapter
     */
    private void setPdfGridView(int n) {
        SharedPreferences.Editor editor=preferences.edit();
        editor.putBoolean(MainActivity.GRID_VIEW, true);
        editor.putInt(MainActivity.GRID_VIEW_COLUMNS,n);
        editor.apply();
        // The layout manager changes before the new adapter is attached.
        gridRecyclerView(context, recyclerView_fav,n);
        favouritesPdfAdapter = new FavouritesPdfAdapter(context, pdfFileList);
        recyclerView_fav.setAdapter(favouritesPdfAdapter);
        menuList.setVisible(true);
        menuGrid.setVisible(false);
    }


    /*
     *Reloads the favourite pdf list when a pdf file has been renamed
     */
    @Subscribe
    public void OnRenameEvent(DataEventBus.RenamePdfEvent event) {
        // Runs only for events posted while this object is registered with EventBus. The database
        // read stays off the main thread, and the views update in onPostExecute on the main
        // thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                pdfFileList = dbHelper.getInstance(context).getFavouritePDFs();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (pdfFileList.isEmpty())
                    layNoPdf.setVisibility(View.VISIBLE);
                else
                    layNoPdf.setVisibility(View.GONE);
                favouritesPdfAdapter.updatePdfFiles(pdfFileList);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


}
