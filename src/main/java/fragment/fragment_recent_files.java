/*
 * Shows the recently opened PDFs stored by dbHelper as a list or grid, with a swipe-to-refresh, an
 * empty-state layout and a banner ad view. The view reloads the list from the database on a
 * thread-pool task in several cases: on view creation, on every resume, on swipe, and on each
 * event-bus event it subscribes to while started. Those tasks replace the shared recentPdfList and
 * sometimes recentPdfAdapter, then push the result to the views on the main thread. The
 * activity-level search view filters the current list, but only while this page is the visible
 * one, as tracked by setUserVisibleHint.
 */
package fragment;

import Adapters.RecentPdfAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.km.projectapp.MainActivity;
import com.km.projectapp.R;
import com.tappx.sdk.android.TappxBanner;

import helper.DataEventBus;
import helper.MaterialSearchView;
import helper.dbHelper;

import java.util.ArrayList;
import java.util.List;

import models.pdfFile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class fragment_recent_files extends Fragment implements MaterialSearchView.OnQueryTextListener {

    private RecentPdfAdapter recentPdfAdapter;
    /**
     * Replaced as a whole by each database reload; searching builds a separate filtered list and
     * leaves this one unchanged.
     */
    private List<pdfFile> recentPdfList = new ArrayList<>();
    private Context context;
    private dbHelper databaseHelper;
    private RecyclerView recyclerView_recent;
    private ProgressBar progressBar_recent;
    /**
     * Grid column count from preferences, 2 when unset; it is re-read when the grid toggle event
     * arrives.
     */
    private int numberOfColumnsInGrid;
    private LinearLayout layNoPdf;
    private SwipeRefreshLayout swipeRecent;
    private SharedPreferences preferences;
    private boolean isGridOn;
    private MaterialSearchView materialSearchView;
    /**
     * Set only by setUserVisibleHint; it gates both attaching the search listener and running
     * searches.
     */
    private boolean isFragVisibleToUser;
    private AdView adView;
    private TappxBanner tappxBanner;

    public fragment_recent_files() {
        // Required empty public constructor
    }


    @Override
    public void onStart() {
        super.onStart();
        // The fragment receives events only between onStart and onStop; a change made while
        // stopped is picked up by the reload in onResume, which follows onStart.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // The banner is created in onCreate, so it exists here even if no view was ever made.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Display mode is read once per fragment instance; ToggleGridViewEvent reads it again.
        isGridOn = preferences.getBoolean(MainActivity.GRID_VIEW, false);
        numberOfColumnsInGrid = preferences.getInt(MainActivity.GRID_VIEW_COLUMNS, 2);
        databaseHelper = dbHelper.getInstance(context);
        // The banner is created once per fragment instance and reused by every view that
        // onViewCreated builds.
        adView = new AdView(context, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
    }


    @Subscribe
    public void onPdfRenameEvent(DataEventBus.RenamePdfEvent event) {

        // A rename reloads the whole recent list from the database, updates the empty state, stops
        // the swipe spinner and hands the list to the adapter; the query is skipped when no view
        // exists yet.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                if (recyclerView_recent != null) recentPdfList = databaseHelper.getRecentPDfs();
                return null;
            }

            @Override
            public void onPostExecute(Void results) {
                super.onPostExecute(results);

                if (recentPdfList.isEmpty()) {
                    layNoPdf.setVisibility(View.VISIBLE);
                } else {
                    layNoPdf.setVisibility(View.GONE);
                }
                swipeRecent.setRefreshing(false);
                recentPdfAdapter.updateData(recentPdfList);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Subscribe
    public void onFavouriteEvent(DataEventBus.FavouritePDFEvent favouritePDFEvent) {
        // Setting the same adapter again makes the RecyclerView lay out and bind its rows afresh
        // from the current list, without a database query.
        recyclerView_recent.setAdapter(recentPdfAdapter);
    }

    @Subscribe
    public void OnPermanentlyDeleteEvent(DataEventBus.PermanentlyDeleteEvent event) {
        // A permanent delete refreshes the screen the same way a rename does.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                if (recyclerView_recent != null) recentPdfList = databaseHelper.getRecentPDfs();
                return null;
            }

            @Override
            public void onPostExecute(Void results) {
                super.onPostExecute(results);
                if (recentPdfList.isEmpty()) {
                    layNoPdf.setVisibility(View.VISIBLE);
                } else {
                    layNoPdf.setVisibility(View.GONE);
                }
                swipeRecent.setRefreshing(false);
                recentPdfAdapter.updateData(recentPdfList);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Subscribe
    public void onRecentPdfClearEvent(DataEventBus.ClearRecentPdfEvent event) {
        // Clearing the recent list reloads it the same way, so the empty-state layout appears when
        // the database returns nothing.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                if (recyclerView_recent != null) recentPdfList = databaseHelper.getRecentPDfs();
                return null;
            }

            @Override
            public void onPostExecute(Void results) {
                super.onPostExecute(results);
                if (recentPdfList.isEmpty()) {
                    layNoPdf.setVisibility(View.VISIBLE);
                } else {
                    layNoPdf.setVisibility(View.GONE);
                }
                swipeRecent.setRefreshing(false);
                recentPdfAdapter.updateData(recentPdfList);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Subscribe
    public void onRecentPdfDeleteEvent(DataEventBus.DeleteRecentPdfEvent event) {
        // Deleting one recent entry triggers the same full reload.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                if (recyclerView_recent != null) recentPdfList = databaseHelper.getRecentPDfs();
                return null;
            }

            @Override
            public void onPostExecute(Void results) {
                super.onPostExecute(results);
                if (recentPdfList.isEmpty()) {
                    layNoPdf.setVisibility(View.VISIBLE);
                } else {
                    layNoPdf.setVisibility(View.GONE);
                }
                swipeRecent.setRefreshing(false);
                recentPdfAdapter.updateData(recentPdfList);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recent_files, container, false);

    }

    @Subscribe
    public void addRecentPdfInsert(DataEventBus.AddRecentPdf event) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                // Unlike the other event reloads, this query runs even when no view has been
                // created.
                recentPdfList = databaseHelper.getRecentPDfs();
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                if (recentPdfList.isEmpty()) {
                    layNoPdf.setVisibility(View.VISIBLE);
                } else {
                    layNoPdf.setVisibility(View.GONE);
                }
                swipeRecent.setRefreshing(false);
                recentPdfAdapter.updateData(recentPdfList);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView_recent = view.findViewById(R.id.rvr);
        progressBar_recent = view.findViewById(R.id.progress_recent);
        swipeRecent = view.findViewById(R.id.swipe_rl1);
        layNoPdf = view.findViewById(R.id.layNoPdf);

        // The search view belongs to the activity and is shared by every page, so this page
        // attaches its listener only when it is the visible one.
        materialSearchView = getActivity().findViewById(R.id.msv);
        // The pager makes the first page visible before its view exists.
        if (isFragVisibleToUser) materialSearchView.setOnQueryTextListener(this);

        LinearLayout adContainer = view.findViewById(R.id.banner_container);
        // A view made again still holds the banner in the old container.
        if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();

        // The layout manager is chosen before the adapter is set in the load task below.
        if (isGridOn) {
            gridRecyclerViewRecent(context, recyclerView_recent, numberOfColumnsInGrid);
        } else {
            listRecyclerViewRecent(context, recyclerView_recent);
        }

        // Work done in background thread
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar_recent.setVisibility(View.VISIBLE);

            }

            @Override
            protected Void doInBackground(Void... voids) {
                recentPdfList.clear();
                recentPdfList = databaseHelper.getRecentPDfs();
                // Each load builds a new adapter around the list just returned by the query.
                recentPdfAdapter = new RecentPdfAdapter(context, recentPdfList);
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                progressBar_recent.setVisibility(View.GONE);
                if (recentPdfList.isEmpty()) {
                    layNoPdf.setVisibility(View.VISIBLE);
                } else {
                    layNoPdf.setVisibility(View.GONE);
                }
                // The new adapter is attached first and then given the same list through
                // updateData.
                recyclerView_recent.setAdapter(recentPdfAdapter);
                recentPdfAdapter.updateData(recentPdfList);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // A swipe repeats the initial load but also stops the refresh spinner; it again replaces
        // the adapter with a new one.
        swipeRecent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressBar_recent.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {

                        recentPdfList.clear();
                        recentPdfList = databaseHelper.getRecentPDfs();
                        recentPdfAdapter = new RecentPdfAdapter(context, recentPdfList);

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void unused) {
                        super.onPostExecute(unused);
                        progressBar_recent.setVisibility(View.GONE);

                        if (recentPdfList.isEmpty()) {
                            layNoPdf.setVisibility(View.VISIBLE);
                        } else {
                            layNoPdf.setVisibility(View.GONE);
                        }
                        swipeRecent.setRefreshing(false);
                        recyclerView_recent.setAdapter(recentPdfAdapter);
                        recentPdfAdapter.updateData(recentPdfList);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (recyclerView_recent != null) recentPdfList = databaseHelper.getRecentPDfs();
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);

                if (recentPdfList.isEmpty()) {
                    layNoPdf.setVisibility(View.VISIBLE);
                } else {
                    layNoPdf.setVisibility(View.GONE);
                }
                swipeRecent.setRefreshing(false);
                // On the first resume this can finish before onViewCreated's load has built the
                // adapter, which then shows the same list.
                if (recentPdfAdapter != null) recentPdfAdapter.updateData(recentPdfList);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Padding is given in dp and converted with the display density. At density 2.0 the left, top,
     * right and bottom padding become 8, 8, 12 and 160 pixels, leaving 80dp of space below the
     * last item.
     */
    public void gridRecyclerViewRecent(Context context, RecyclerView recyclerView, int numberOfColumns) {
        float scale = getResources().getDisplayMetrics().density;
        GridLayoutManager layoutManager = new GridLayoutManager(context, numberOfColumns, GridLayoutManager.VERTICAL, false);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.row_activated));
        recyclerView.setPadding((int) (4 * scale), (int) (4 * scale), (int) (6 * scale), (int) (80 * scale));
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Same background and padding as the grid mode, but with a single-column vertical layout.
     */
    public void listRecyclerViewRecent(Context context, RecyclerView recyclerView) {
        float scale = getResources().getDisplayMetrics().density;
        recyclerView.setBackgroundColor(getResources().getColor(R.color.row_activated));
        recyclerView.setPadding((int) (4 * scale), (int) (4 * scale), (int) (6 * scale), (int) (80 * scale));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    @Subscribe
    public void ToggleGridViewEvent(DataEventBus.ToggleGridViewOn toggleGridViewOn) {
        // Both settings come from preferences, not from the event, so the event only signals that
        // they may have changed.
        isGridOn = preferences.getBoolean(MainActivity.GRID_VIEW, false);
        if (isGridOn) {
            numberOfColumnsInGrid = preferences.getInt(MainActivity.GRID_VIEW_COLUMNS, 2);
            gridRecyclerViewRecent(context, recyclerView_recent, numberOfColumnsInGrid);
        } else listRecyclerViewRecent(context, recyclerView_recent);

        // A fresh adapter over the current list is set after the layout manager changes, so every
        // row is bound again under the new layout.
        recentPdfAdapter = new RecentPdfAdapter(context, recentPdfList);
        recyclerView_recent.setAdapter(recentPdfAdapter);
        recentPdfAdapter.notifyDataSetChanged();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Each keystroke filters immediately; returning true marks the query as handled.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (isFragVisibleToUser) {
            searchPdfRecent(newText);
        }

        return true;
    }

    /**
     * Submitting runs the same filter as typing.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (isFragVisibleToUser) {
            searchPdfRecent(query);
        }

        return true;
    }

    /**
     * Matches by case-insensitive substring of the name, so "Rep" matches "Annual_Report.pdf" and
     * empty text matches every entry. With an empty recent list the loop never runs, filterList is
     * not called, and the adapter keeps its current rows.
     */
    public void searchPdfRecent(String text) {
        List<pdfFile> pdfFileList = new ArrayList<>();
        for (pdfFile file : recentPdfList) {
            if (file.getName().toLowerCase().contains(text.toLowerCase())) {
                pdfFileList.add(file);
            }
            recentPdfAdapter.filterList(pdfFileList);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only the visible page keeps the search listener, and a hidden page clears it. If this is
        // called before onViewCreated, the search view is still null and onViewCreated sets it.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            isFragVisibleToUser = true;
            if (materialSearchView != null) {
                materialSearchView.setOnQueryTextListener(this);
            }
        } else {
            isFragVisibleToUser = false;
            if (materialSearchView != null) {
                materialSearchView.setOnQueryTextListener(null);
            }
        }
    }

}
