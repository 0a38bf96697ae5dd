/*
 * Lists PDF files in a RecyclerView, as a grid or a list according to a saved preference. The
 * files come from databaseHelper.getAllPdfFiles(), loaded off the main thread once storage read
 * permission is held. onViewCreated sets up the views and layout, then either loads at once or
 * asks for permission and loads in onRequestPermissionsResult; pull-to-refresh reloads the same
 * way. While the fragment is started it is registered with EventBus: delete, rename and sort
 * events reload the list, a favourite event rebinds the adapter, and a grid toggle rebuilds layout
 * and adapter. The static pdfFiles list is shared by the loads, the adapter and the search filter.
 */
package fragment;

import Adapters.pdfAdapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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

public class fragment_all_files extends Fragment implements MaterialSearchView.OnQueryTextListener {

    private Context context;
    RecyclerView recyclerView;
    private pdfAdapter adapter;
    /**
     * Static, so it outlives the fragment and is shared by every instance; each load assigns it a
     * new list returned by getAllPdfFiles instead of filling the old one.
     */
    public static List<pdfFile> pdfFiles =new ArrayList<>();
    ProgressBar progressBar;
    private LinearLayout layNoPdf;
    private String TAG ="frag";
    public String filePath;
    private SwipeRefreshLayout refreshLayout;
    public  dbHelper databaseHelper;
    /**
     * Read from preferences in onCreate and again on each grid toggle.
     */
    boolean isGridView;
    /**
     * Column count for the grid layout, defaulting to 2 when the preference was never written.
     */
    private int numberOfColumnsInGrid;
    private SharedPreferences preferences;
    private TappxBanner tappxBanner;
    private AdRequest adRequest;
    AdView adView;
    private MaterialSearchView materialSearchView;
    /**
     * Set by setUserVisibleHint; search only runs while it is true, so hidden pages ignore
     * queries.
     */
    private boolean isFragVisibleToUser;



    /**
     * Registration lasts from onStart to onStop, so events posted while the fragment is stopped do
     * not reach it.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    /**
     * Preferences and the database helper are read here, before any view exists, so onViewCreated
     * can pick the layout straight away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = getContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        isGridView=preferences.getBoolean(MainActivity.GRID_VIEW,false);
        numberOfColumnsInGrid = preferences.getInt(MainActivity.GRID_VIEW_COLUMNS, 2);
        databaseHelper =dbHelper.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_all_files, container, false);
    }


    /**
     * Reloads the list in the background, then on the main thread updates the empty-state view,
     * stops any refresh spinner and hands the new list to the adapter.
     */
    @Subscribe
    public void OnPermanentlyDeleteEvent(DataEventBus.PermanentlyDeleteEvent permanentlyDeleteEvent) {
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                pdfFiles =databaseHelper.getAllPdfFiles();
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                // An empty result shows the no-PDF layout in place of the list; any other result
                // hides it again.
                if(pdfFiles.isEmpty()) {
                    layNoPdf.setVisibility(View.VISIBLE);
                }
                else {
                    layNoPdf.setVisibility(View.GONE);
                }
                refreshLayout.setRefreshing(false);
                // No adapter exists yet when the storage permission was refused and no load ran.
                if (adapter != null) adapter.updatePdfFiles(pdfFiles);
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Setting the same adapter again makes the RecyclerView drop and rebind its rows, so the
     * changed item is redrawn without reloading data.
     */
    @Subscribe
    public void onFavouriteEvent(DataEventBus.FavouritePDFEvent event){
        recyclerView.setAdapter(adapter);
    }

    @Subscribe
    public void OnRenameEvent(DataEventBus.RenamePdfEvent renamePdfEvent) {
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                pdfFiles =databaseHelper.getAllPdfFiles();
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                if(pdfFiles.isEmpty()) {
                    layNoPdf.setVisibility(View.VISIBLE);
                }
                else {
                    layNoPdf.setVisibility(View.GONE);
                }
                refreshLayout.setRefreshing(false);
                // No adapter exists yet when the storage permission was refused and no load ran.
                if (adapter != null) adapter.updatePdfFiles(pdfFiles);
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Subscribe
    public void onSortListEvent(DataEventBus.SortListEvent sortListEvent) {
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                pdfFiles =databaseHelper.getAllPdfFiles();
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                if(pdfFiles.isEmpty()) {
                    layNoPdf.setVisibility(View.VISIBLE);
                }
                else {
                    layNoPdf.setVisibility(View.GONE);
                }
                refreshLayout.setRefreshing(false);
                // No adapter exists yet when the storage permission was refused and no load ran.
                if (adapter != null) adapter.updatePdfFiles(pdfFiles);
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Subscribe
    public void ToggleGridViewEvent(DataEventBus.ToggleGridViewOn toggleGridViewOn){
        // The preference is read again instead of taking a value from the event, so it must be
        // written before the event is posted.
        isGridView=preferences.getBoolean(MainActivity.GRID_VIEW,false);
        //Check is grid or list layout
        if(isGridView){
            numberOfColumnsInGrid=preferences.getInt(MainActivity.GRID_VIEW_COLUMNS, 2);
            gridRecyclerView(context,recyclerView,numberOfColumnsInGrid);
        }
        else {
            listRecyclerView(context,recyclerView);
        }

        // A new adapter over the current list is attached after the layout manager has been
        // swapped, and kept so that search and reloads act on the adapter shown.
        adapter=new pdfAdapter(context,pdfFiles);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * The load runs only for request code 1, with more than one entry in permissions and the first
     * entry, the read permission, granted; the second result is not checked. Any other outcome,
     * including a cancelled request that returns empty arrays, shows the permission dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        Log.d(TAG, "Permission read External storage permission granted");
        if (requestCode == 1 && permissions.length>1 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {

            @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // onPreExecute runs on the main thread before the background step, so the old
                    // list is emptied and the spinner shown before loading starts.
                    pdfFiles.clear();
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public Void doInBackground(Void... voids) {
                    pdfFiles =databaseHelper.getAllPdfFiles();
                    // The adapter is built in the background but only attached in onPostExecute,
                    // on the main thread.
                    adapter=new pdfAdapter(context, pdfFiles);
                    return null;
                }

                @Override
                protected void onPostExecute(Void v) {
                    super.onPostExecute(v);
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setAdapter(adapter);
                    if(pdfFiles.isEmpty()) {
                        layNoPdf.setVisibility(View.VISIBLE);
                    }
                    else {
                        layNoPdf.setVisibility(View.GONE);
                    }
                    adapter.updatePdfFiles(pdfFiles);
                }
            };
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Log.d(TAG, "Permission read External storage permission not granted");
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            new AlertDialog.Builder(context)
                    .setTitle("Permission not granted")
                    .setMessage("Please give All the Permissions to app to Continue")
                    .setPositiveButton("Ok", (dialog, which) -> dialog.dismiss())
                    .show();
        }


    }


    /**
     * Asks for both storage permissions under request code 1, the code onRequestPermissionsResult
     * checks. Using the fragment's requestPermissions routes the result back to this fragment. The
     * toast only appears when the system reports that the user declined before.
     */
    public void requestStoragePermissions() {
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.READ_EXTERNAL_STORAGE")) {
            Toast.makeText(getActivity(),
                    "Read storage permission is required to list files",
                    Toast.LENGTH_SHORT).show();
        }
        requestPermissions(permissions, 1);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Initializing views
        recyclerView=view.findViewById(R.id.recyclerView);
        progressBar=view.findViewById(R.id.pb);
        refreshLayout=view.findViewById(R.id.swipe_rl);
        layNoPdf=view.findViewById(R.id.ll1);
        adView=view.findViewById(R.id.ad_view);
        // The search view is found in the activity, not in this fragment's layout, so it is shared
        // by every page.
        materialSearchView=getActivity().findViewById(R.id.msv);
        // The pager makes the first page visible before its view exists.
        if (isFragVisibleToUser) materialSearchView.setOnQueryTextListener(this);
        tappxBanner=view.findViewById(R.id.tappx_banner);
        tappxBanner.setAdSize(TappxBanner.AdSize.SMART_BANNER);
        //Check is grid or list layout
        if(isGridView){
            gridRecyclerView(context,recyclerView,numberOfColumnsInGrid);
        }
        else {
            listRecyclerView(context,recyclerView);
        }
        //Check storage permission
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermissions();
        } else {
            @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressBar.setVisibility(View.VISIBLE);

                }

                @Override
                public Void doInBackground(Void... voids) {
                    pdfFiles.clear();
                    pdfFiles=databaseHelper.getAllPdfFiles();
                    adapter=new pdfAdapter(context, pdfFiles);
                    return null;
                }

                @Override
                protected void onPostExecute(Void v) {
                    super.onPostExecute(v);
                    progressBar.setVisibility(View.GONE);
                    if(pdfFiles.isEmpty()) {
                        layNoPdf.setVisibility(View.VISIBLE);
                    }
                    else {
                        layNoPdf.setVisibility(View.GONE);
                    }
                    recyclerView.setAdapter(adapter);
                    adapter.updatePdfFiles(pdfFiles);
                }
            };
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Pull-to-refresh repeats the initial load with a new adapter and also stops the refresh
        // spinner once the list is shown.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public Void doInBackground(Void... voids) {
                        pdfFiles.clear();
                        pdfFiles =databaseHelper.getAllPdfFiles();

                        adapter=new pdfAdapter(context, pdfFiles);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void v) {
                        super.onPostExecute(v);
                        progressBar.setVisibility(View.GONE);
                        if(pdfFiles.isEmpty()) {
                            layNoPdf.setVisibility(View.VISIBLE);
                        }
                        else {
                            layNoPdf.setVisibility(View.GONE);
                        }
                        refreshLayout.setRefreshing(false);
                        recyclerView.setAdapter(adapter);
                        adapter.updatePdfFiles(pdfFiles);

                    }
                };
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });


    }

    /**
     * Both layouts set the same background and padding, so a toggle mainly swaps the layout
     * manager. Padding is in dp: at density 3.0 it is 12, 12, 18 and 240 pixels for left, top,
     * right and bottom.
     */
    public void gridRecyclerView(Context context, RecyclerView recyclerView, int numberOfColumnsInGrid) {
        float density=getResources().getDisplayMetrics().density;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, numberOfColumnsInGrid, RecyclerView.VERTICAL, false);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.row_activated));
        recyclerView.setPadding((int)(density*4), (int)(density*4), (int)(density*6), (int)(density*80));
        recyclerView.setLayoutManager(gridLayoutManager);

    }

    /**
     * Single-column vertical list; unlike the grid, it also sets the default item animator.
     */
    public void listRecyclerView(Context context, RecyclerView recyclerView) {
        float density=getResources().getDisplayMetrics().density;
        recyclerView.setBackgroundColor(getResources().getColor(R.color.row_activated));
        recyclerView.setPadding((int)(density*4), (int)(density*4), (int)(density*6), (int)(density*80));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }




    /**
     * Detaching finishes the host activity, so removing this fragment closes the whole screen.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both callbacks return true, marking the query handled even on a hidden page where nothing is
     * filtered.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (isFragVisibleToUser) {
            searchPdfFiles(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (isFragVisibleToUser) {
            searchPdfFiles(query);
        }
        return true;
    }

    /**
     * Case-insensitive substring match on file names: the query PD matches Report.pdf, and an
     * empty query matches every name. The filtered list goes to the adapter. When pdfFiles is
     * empty the loop body never runs, so the adapter is not called and keeps its current rows.
     */
    private void searchPdfFiles(String query) {
        List<pdfFile> filteredList = new ArrayList<>();
        for (pdfFile item : pdfFiles) {
            if (item.getName().toLowerCase().contains(query.toLowerCase())) {
                filteredList.add(item);
            }
            adapter.filterList(filteredList);
        }
    }

    /**
     * Only the visible page holds the search listener, so queries reach one fragment at a time.
     * The null check covers calls made before onViewCreated has found the search view, which then
     * sets the listener itself.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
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
