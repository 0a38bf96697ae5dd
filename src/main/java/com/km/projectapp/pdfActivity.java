/*
 * Displays one PDF, given either as the intent's data uri or as a file path in the PDF_PATH extra,
 * and offers file actions on it from the options menu. init reads preferences and the saved last
 * page, then calls one of two near-identical loaders that set up the viewer for vertical or
 * horizontal paging; the viewer then calls back into onPageChanged, loadComplete and
 * onErrorListener. A password error opens a dialog that checks the password with PDFBox, then
 * reloads with it, and every later reload passes the stored pdfPass and a current page. The
 * filePath field is shared by the title, share, print, delete, rename and details actions and by
 * the page saved in onDestroy, so a rename moves it to the new path. Tapping the page toggles the
 * toolbar, which also hides itself five seconds after creation through one Handler and paired
 * runnables.
 */
package com.km.projectapp;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfPasswordException;
import com.tom_roush.pdfbox.exceptions.InvalidPasswordException;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import helper.DataEventBus;
import helper.Utility;
import helper.customScrollHandle;
import helper.dbHelper;

import java.io.File;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as its own page-change and load-complete listener; every builder chain below passes this
 * to onPageChange and onLoad.
 */
public class pdfActivity extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener {
    int position = -1;
    /**
     * Zero-based page the document opens at; init sets it from the database or to 0, and
     * onPageChanged keeps it current so the reload after a password returns to the page last seen.
     */
    Integer pageNumber = 0;

    /**
     * Whether the toolbar is shown; showHideToolbar reads it to choose between hiding and showing.
     */
    private boolean tVisible = true;
    /**
     * All toolbar runnables are posted on this one Handler, so each step can cancel the other's
     * pending post.
     */
    private final Handler toolbarHideHandler = new Handler();
    private final Runnable toolbarHideRunnable = this::hideToolbar;
    /**
     * Empty until the password dialog accepts a password; every later load passes it, so switching
     * layout can reopen a protected file.
     */
    private String pdfPass = "";

    private MenuItem sunMenuItem;
    private MenuItem darkMenuItem;
    private SharedPreferences preferences;

    /**
     * Path from the PDF_PATH extra; a non-empty value also decides whether the file is added to
     * recents and whether the page is saved on destroy.
     */
    private String pdfFilePath;
    boolean horizontalToggleEnabled;
    private boolean keepScreenOn;
    private boolean lastOpenedPage;
    private dbHelper databaseHelper;
    private ActionBar actionBar;
    private String filename;
    private String parent;
    /**
     * Path the menu actions work on, set by each display call from uri.getPath() or from
     * pdfFilePath, and moved to the new path by a rename.
     */
    String filePath;
    Uri uri;
    private AdView adView;
    private InterstitialAd interstitialAd;
    String pdfFileName;
    /**
     * Static and only read from preferences, so it is read again before a layout switch;
     * setNightMode and setSunMode write just the preference.
     */
    public static boolean isNightModeOn;
    public static String NIGHT_MODE="sp_night_mode";
    Toolbar toolbar;
    /**
     * Second step of hiding, posted by hideToolbar with a 1 ms delay; showToolbar removes it so a
     * quick show is not undone.
     */
    private final Runnable hidePart2Runnable = ()->  {
        this.pdfView.setSystemUiVisibility(View.INVISIBLE);
        actionBar=getSupportActionBar();
        if (actionBar!=null){
            actionBar.hide();
        }

    };

    /**
     * Second step of showing, the mirror of hidePart2Runnable.
     */
    private final Runnable actionBarRunnable=()->{
        this.pdfView.setSystemUiVisibility(View.VISIBLE);
        ActionBar actionBar=getSupportActionBar();
        if (actionBar!=null){
            actionBar.show();
        }
    };

    /**
     * Removing the pending hide first makes repeated calls restart the countdown rather than queue
     * several hides; onPostCreate calls this with 5000 ms.
     */
    private void hideToolbarDelayed(int delayMillis){
        toolbarHideHandler.removeCallbacks(toolbarHideRunnable);
        toolbarHideHandler.postDelayed(toolbarHideRunnable,delayMillis);
    }




    PDFView pdfView;
    FitPolicy fitPolicy;
    /**
     * The extra key for the file path, read in init().
     */
    public static String PDF_PATH="com.km.projectapp.PDF_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_view);
        // init must run after setContentView because it looks up pdfView, toolbar and
        // banner_container by id.
        init();
        }


    private void init(){
        pdfView=findViewById(R.id.pdfView);
        toolbar=findViewById(R.id.toolbar);
            // The toolbar has to be installed as the support action bar before
            // getSupportActionBar() returns it for the title updates here and in the loaders.
            setSupportActionBar(toolbar);
            actionBar=getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

        // Creates and starts loading the interstitial; this is its only assignment, so showAd and
        // onDestroy can use it afterwards.
        initAds();

        //adview
        adView=new AdView(this,"YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout linearLayout=findViewById(R.id.banner_container);
        linearLayout.addView(adView);
        adView.loadAd();


        databaseHelper=dbHelper.getInstance(this);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        position=getIntent().getIntExtra("position",-1);

        Intent intent=getIntent();
        pdfFilePath=intent.getStringExtra(PDF_PATH);

        preferences= PreferenceManager.getDefaultSharedPreferences(this);
        // The "afr_last" preference defaults to true, so the saved page is restored unless it was
        // turned off; the same flag gates saving in onDestroy.
        lastOpenedPage=preferences.getBoolean("afr_last", true);
        isNightModeOn=preferences.getBoolean(NIGHT_MODE,false);

        if (lastOpenedPage) {
            //Read a value from the data table
            pageNumber = databaseHelper.getLastOpenedPage(pdfFilePath);
        } else {
            // Don't read, just set the default value
            pageNumber = 0;
        }

        // "afr_keep" also defaults to true, keeping the screen awake while the viewer is shown.
        keepScreenOn=preferences.getBoolean("afr_keep", true);
        horizontalToggleEnabled =preferences.getBoolean("sp_horizontal_toggle_enabled",false);

        // With the horizontal preference off the page fits the width; with it on, the height.
        fitPolicy= !horizontalToggleEnabled ? FitPolicy.WIDTH:FitPolicy.HEIGHT;
        uri=intent.getData();
        pdfView.setKeepScreenOn(keepScreenOn);

        // The first load passes an empty password; a protected file fails here and onErrorListener
        // opens the password dialog.
        displayPdfFromSdCard(pageNumber,fitPolicy,isNightModeOn,pdfPass);

        // toggle toolbar when user clicks on pdf
        pdfView.setOnClickListener(view ->{
            showHideToolbar();
        });


    }

    /**
     * Hides now and again one millisecond later via hidePart2Runnable. Removing
     * actionBarRunnable first stops a show that was posted just before from undoing this hide.
     */
    public void hideToolbar(){
        actionBar=getSupportActionBar();
        if (actionBar!=null){
            actionBar.hide();
        }
        tVisible = false;

        toolbarHideHandler.removeCallbacks(actionBarRunnable);
        toolbarHideHandler.postDelayed(hidePart2Runnable,1);


    }

    /**
     * Shows the action bar at once, keeps the content laid out as fullscreen, then posts
     * actionBarRunnable 1 ms later; removing hidePart2Runnable first stops a hide posted just
     * before from hiding the bar again.
     */
    @SuppressLint("InlinedApi")
    public void showToolbar(){
        actionBar=getSupportActionBar();
        if (actionBar!=null){
            actionBar.show();
        }

        pdfView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        tVisible=true;

        toolbarHideHandler.removeCallbacks(hidePart2Runnable);
        toolbarHideHandler.postDelayed(actionBarRunnable,1);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Schedules the first automatic hide five seconds after creation.
        hideToolbarDelayed(5000);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

/**
 * tVisible is set by hideToolbar and showToolbar before their second steps run, so two quick taps
 * still alternate.
 */
public void showHideToolbar(){
        if (tVisible){
            hideToolbar();
        }else {
            showToolbar();
        }
}





    //HorizontalScrolling
    private void displayPdfFromSdCardHorizontally(int pageNumber,FitPolicy fitPolicy,boolean mNightMode,String pdfPass){
        // Same two-source logic as displayPdfFromSdCard, but with horizontal swiping, auto spacing
        // and page snapping turned on.
        if (uri!=null){
            try {
                filePath=uri.getPath();
                // uri.getPath() can return null and new File(null) throws, which the catch turns
                // into a fixed title; the load below runs either way.
                File file=new File(filePath);
                actionBar.setTitle(file.getName());

            }catch (Exception e){
                toolbar.setTitle("Display PDF");
                e.printStackTrace();

            }
        pdfView.fromUri(uri)
                .defaultPage(pageNumber)
                .enableSwipe(true)
                .swipeHorizontal(true)
                .password(pdfPass)
                .pageFitPolicy(fitPolicy)
                .spacing(6)
                .nightMode(mNightMode)
                .autoSpacing(true)
                .enableAnnotationRendering(true)
                .enableDoubletap(true)
                .pageSnap(true)
                .onPageChange(this)
               .onLoad(this)
                .onError(onErrorListener)
                .scrollHandle(new customScrollHandle(this))
                .load();

        }
        // Runs after the uri branch, not instead of it, so when both sources are set both loads
        // start and filePath ends up as pdfFilePath.
        if (!TextUtils.isEmpty(pdfFilePath)){
            filePath=pdfFilePath;
            File file=new File(filePath);
            actionBar.setTitle(file.getName());
            pdfView.fromFile(file)
                    .enableAnnotationRendering(true)
                    .pageFitPolicy(fitPolicy)
                    .spacing(6)
                    .defaultPage(pageNumber)
                    .swipeHorizontal(true)
                    .nightMode(mNightMode)
                    .enableSwipe(true)
                    .password(pdfPass)
                    .enableDoubletap(true)
                    .autoSpacing(true)
                    .pageSnap(true)
                    .spacing(6)
                    .onPageChange(this)
                    .onLoad(this)
                    .onError(onErrorListener)
                    .scrollHandle(new customScrollHandle(this))
                    .load();
            // Recorded on every call, including reloads after a layout switch or a password entry.
            databaseHelper.addPdfRecent(file.getAbsolutePath());
        }
    }






    /**
     * Called by the viewer on a load failure; a password error opens the dialog, and the toast
     * below shows the error message in every case.
     */
    OnErrorListener onErrorListener=e -> {
        if (e instanceof PdfPasswordException){
            showPasswordDialog();
        }
        Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();

    };



    /**
     * Asks for a password and reloads only once PDFBox opens the document with it; Cancel finishes
     * the activity, and setCancelable(false) leaves no other way to close it.
     */
    private void showPasswordDialog(){
        float scale = this.getResources().getDisplayMetrics().density;
        EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setHint("Enter Password");
        AlertDialog.Builder alert=new AlertDialog.Builder(this);
        alert.setTitle("Enter Password")
                .setPositiveButton("Ok", null)
                .setNegativeButton("Cancel", (dialog, which) -> {
                    finish();
                }).setCancelable(false);

        AlertDialog dialog=alert.create();
        // With a density of 2.0 these come to 48, 16, 48 and 10 pixels.
        int leftMargin = (int) (24 * scale);  // Convert 24dp to pixels
        int topMargin = (int) (8 * scale);   // Convert 8dp to pixels
        int rightMargin = (int) (24 * scale); // Convert 24dp to pixels
        int bottomMargin = (int) (5 * scale);
        dialog.setView(editText, leftMargin, topMargin, rightMargin, bottomMargin);
        dialog.show();
        // The listener is attached after show() because getButton returns null before then, and
        // attaching it here keeps the dialog open after a wrong password instead of closing on
        // every click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Trimmed, so input of only spaces counts as empty and gets the error without any load
            // attempt.
            pdfPass=editText.getText().toString().trim();
            if (TextUtils.isEmpty(pdfPass)){
                editText.setError("Wrong Password");
            }else {
                try {
                    // check the password with pdfBox before reloading the view
                    PDDocument pdfDocument = uri!=null ? PDDocument.load(getContentResolver().openInputStream(uri),pdfPass) : PDDocument.load(new File(filePath),pdfPass);

                    // The PDFBox document only checks the password and is closed at once; the
                    // viewer then reopens the file itself with the same password.
                    pdfDocument.close();
                    // Reloads in vertical layout at pageNumber with the accepted password.
                    displayPdfFromSdCard(pageNumber,fitPolicy,isNightModeOn,pdfPass);
                    dialog.dismiss();
                }catch (Exception e){
                    // Both branches show the same error text; failures other than a wrong password
                    // are also logged.
                    if (e instanceof InvalidPasswordException){
                        editText.setError("Wrong Password");
                    }else {
                        e.printStackTrace();
                        editText.setError("Wrong Password");
                    }

            }


            }
        });

    }




    //Normal VerticalScrolling
    private void displayPdfFromSdCard(int pageNumber, FitPolicy fitPolicy, boolean nightMode, String pdfPass){
        // Loads from the intent uri when present; the title comes from the last segment of
        // uri.getPath(), with a fixed title if that throws.
        if (uri!=null){
            try {
                filePath=uri.getPath();
                File file=new File(filePath);
                actionBar.setTitle(file.getName());

            }catch (Exception e){
                toolbar.setTitle("Display PDF");
                e.printStackTrace();

            }
// Vertical layout: no auto spacing and no page snap, so pages scroll continuously with 6 dp gaps.
pdfView.fromUri(uri)
        .defaultPage(pageNumber)
        .enableSwipe(true)
        .swipeHorizontal(false)
        .password(pdfPass)
        .pageFitPolicy(fitPolicy)
        .spacing(6)
        .nightMode(nightMode)
        .autoSpacing(false)
        .enableAnnotationRendering(true)
        .enableDoubletap(true)
        .pageSnap(false)
        .onPageChange(this)
        .onLoad(this)
        .onError(onErrorListener)
        .scrollHandle(new customScrollHandle(this))
        .load();

        }
        // Opens from the PDF_PATH extra, which also becomes filePath for the menu actions and the
        // saved page.
        if (!TextUtils.isEmpty(pdfFilePath)){
            filePath=pdfFilePath;
            File file=new File(filePath);
            actionBar.setTitle(file.getName());
            pdfView.fromFile(file)
                    .enableAnnotationRendering(true)
                    .pageFitPolicy(fitPolicy)
                    .spacing(6)
                    .defaultPage(pageNumber)
                    .swipeHorizontal(false)
                    .enableSwipe(true)
                    .password(pdfPass)
                    .nightMode(nightMode)
                    .enableDoubletap(true)
                    .autoSpacing(false)
                    .pageSnap(false)
                    .spacing(6)
                    .onPageChange(this)
                    .onLoad(this)
                    .onError(onErrorListener)
                    .scrollHandle(new customScrollHandle(this))
                    .load();
            databaseHelper.addPdfRecent(file.getAbsolutePath());
        }
    }


    @Override
    public void loadComplete(int nbPages) {
        List<PdfDocument.Bookmark>topBookmarkList=pdfView.getTableOfContents();
        printBookmarksTree(topBookmarkList,"-");
    }

    /**
     * Recurses into each bookmark that has children, passing sep with one more dash per level.
     */
    private void printBookmarksTree(List<PdfDocument.Bookmark> tableOfContents,String sep){
        for (PdfDocument.Bookmark bookmark:tableOfContents){
            if (bookmark.hasChildren()){
                printBookmarksTree(bookmark.getChildren(), sep+"-");
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Saves the zero-based current page under filePath, which after a rename is the new path;
        // this runs only when the afr_last preference is on and the file came from the PDF_PATH
        // extra.
        if (lastOpenedPage && !TextUtils.isEmpty(pdfFilePath)){
            databaseHelper.addLastOpenedPage(filePath,pdfView.getCurrentPage());
        }

        // Both ad objects are released before super.onDestroy().
        if (adView!=null){
            adView.destroy();

        }
        if (interstitialAd!=null){
            interstitialAd.destroy();
        }

        super.onDestroy();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_mode,menu);
        sunMenuItem=menu.findItem(R.id.menu_sun);
        darkMenuItem=menu.findItem(R.id.menu_dark);
        // In night mode only the sun item is shown, to switch back; otherwise only the dark item
        // is shown. setNightMode and setSunMode flip the same two items.
        if (isNightModeOn){
            darkMenuItem.setVisible(false);
            sunMenuItem.setVisible(true);
        }else {
            darkMenuItem.setVisible(true);
            sunMenuItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()){

            case R.id.action_delete:
                openDeleteDialog();
                break;
            case R.id.action_details:
                openFileDialog();
                break;
            case R.id.action_find:
                openFindPageDialog();
                break;

            case R.id.action_rename:
                showRenameDialog();
                break;
            case R.id.action_share:
                try {
                    // FileProvider builds a content uri under the app's authority; getUriForFile
                    // throws IllegalArgumentException for a file outside its configured paths,
                    // which ends in the catch and a toast.
                    Uri pdfUri= FileProvider.getUriForFile(this,"com.km.projectapp",new File(filePath));
                    Utility.sharePDFFile(this,pdfUri);
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(this, "Something went Wrong", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.item_checkable1:
                // isNightModeOn is read again here because the menu's night and sun actions change
                // only the preference. The checked state records which layout is showing, and both
                // reloads keep the current page and use FitPolicy.WIDTH.
                isNightModeOn=preferences.getBoolean(NIGHT_MODE,false);
                if (!item.isChecked()){
                    displayPdfFromSdCardHorizontally(pdfView.getCurrentPage(),FitPolicy.WIDTH,isNightModeOn,pdfPass);
                    item.setChecked(true);
                }else {
                    displayPdfFromSdCard(pdfView.getCurrentPage(),FitPolicy.WIDTH,isNightModeOn,pdfPass);
                    item.setChecked(false);
                }
                break;

            case R.id.menu_sun:
                setSunMode();
                break;

            case R.id.menu_dark:
                setNightMode();
                break;

            case R.id.print_pdf:
                printPdf();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Saves the choice for the next open and recolors the current view; the two menu items are set
     * in onCreateOptionsMenu, which runs before any menu item can reach this method.
     */
    private void setNightMode(){
        SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(NIGHT_MODE, true);
            editor.apply();

        pdfView.setNightMode(true);

        sunMenuItem.setVisible(true);
        darkMenuItem.setVisible(false);
    }

    /**
     * Mirror of setNightMode: stores false, turns night rendering off and shows the dark item.
     */
    private void setSunMode(){
        SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(NIGHT_MODE, false);
            editor.apply();

        pdfView.setNightMode(false);

        sunMenuItem.setVisible(false);
        darkMenuItem.setVisible(true);
    }

/**
 * The print job is named after the file, and PDFDocumentAdapter is given the absolute path; any
 * failure while starting it shows a toast.
 */
private void printPdf(){
    filename=new File(filePath).getName();
    parent=new File(filePath).getParent();
    PrintManager printManager=(PrintManager)getSystemService(PRINT_SERVICE);
    try {

        PDFDocumentAdapter pdfDocumentAdapter=new PDFDocumentAdapter(this,
                new File(filePath).getAbsolutePath());

        printManager.print(filename,pdfDocumentAdapter,new PrintAttributes.Builder().build());
    }catch (Exception ex){
        Toast.makeText(this, "Something went Wrong", Toast.LENGTH_SHORT).show();
    }
}

    /**
     * Delete removes the file, posts PermanentlyDeleteEvent whatever the delete result, and starts
     * MainActivity; this activity does not finish itself here.
     */
    private void openDeleteDialog(){
        filename=new File(filePath).getName();
        parent=new File(filePath).getParent();
        AlertDialog.Builder alert=new AlertDialog.Builder(this);
        alert.setTitle("Delete "+filename);
        alert.setPositiveButton("Delete", (dialog, which) -> {
            delete(new File(filePath).getAbsolutePath());
            EventBus.getDefault().post(new DataEventBus.PermanentlyDeleteEvent());
            Intent deleteIntent=new Intent(this,MainActivity.class);
            startActivity(deleteIntent);
        });
        alert.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        AlertDialog mdialog=alert.create();
        mdialog.show();

    }

    /**
     * Only the base name is edited. The dialog closes on an unchanged name or a successful rename
     * and stays open after an invalid name or a failed rename.
     */
    private void showRenameDialog(){
        filename=new File(filePath).getName();
        parent=new File(filePath).getParent();
        AlertDialog.Builder alert=new AlertDialog.Builder(this);
        File file = new File(filePath);
        String oldName = Utility.removePdfExtension(file.getName());

        float scale = this.getResources().getDisplayMetrics().density;
        EditText editText=new EditText(this);

        editText.setText(oldName);
        editText.setSelectAllOnFocus(true);

        alert.setTitle("Rename")
                .setPositiveButton("Rename", null)
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        final AlertDialog dialog=alert.create();
        int leftMargin = (int) (24 * scale);  // Convert 24dp to pixels
        int topMargin = (int) (8 * scale);   // Convert 8dp to pixels
        int rightMargin = (int) (24 * scale); // Convert 24dp to pixels
        int bottomMargin = (int) (5 * scale);
        dialog.setView(editText, leftMargin, topMargin, rightMargin, bottomMargin);
        dialog.show();
        // Attached after show() for the same reason as in the password dialog, so each failure
        // leaves the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String newName=editText.getText().toString();
            // An unchanged name closes the dialog without touching the disk.
            if (TextUtils.equals(oldName,newName)){
                dialog.dismiss();
            }else {
                if (Utility.isFileNameValid(newName)){

                    // The new name keeps whatever follows the old base name in filename: with
                    // filename "report.pdf" and oldName "report", entering "q3" gives parent +
                    // "/q3.pdf".
                    String newPath=new File(parent,newName+filename.substring(oldName.length())).getPath();
                  if (file.renameTo(new File(newPath))){
                      dialog.dismiss();
                      String oldPath=filePath;
                      // Later actions, reloads and the saved page use the new path.
                      filePath=newPath;
                      // pdfFilePath changes only if it was set, so the save condition in onDestroy
                      // stays as it was but uses the new path.
                      if (!TextUtils.isEmpty(pdfFilePath)) pdfFilePath=newPath;
                      String cachedir=getCacheDir()+"/Thumbnails/";
                      // file still names the old path, because File.renameTo does not change the
                      // File object, so this builds the old thumbnail's name.
                      String oldThumbnail=cachedir+Utility.removePdfExtension(file.getName())+".jpg";
                      String newThumbnail=cachedir+Utility.removePdfExtension(newName)+".jpg";

                      new File(oldThumbnail).renameTo(new File(newThumbnail));
                      // Registers the new path with the media scanner; RenamePdfEvent is posted
                      // only when the scan completes.
                      MediaScannerConnection.scanFile(this, new String[]{newPath}, null,
                              (path, uri) -> {
                                  EventBus.getDefault().post(new DataEventBus.RenamePdfEvent());
                                  Log.d(newPath,"Old pdf path"+oldPath);
                                  Log.d(cachedir,"New pdf path"+path);
                              });

                      Toast.makeText(this, "PDF Renamed SuccessFully", Toast.LENGTH_SHORT).show();
                    }else {
                      Toast.makeText(this, "Something went Wrong", Toast.LENGTH_SHORT).show();
                  }

                }else {
                    Toast.makeText(this, "Something went Wrong", Toast.LENGTH_SHORT).show();
                }

            }

        });
    }



       /**
        * Shows the file name, the full path and the size from Utility.getFileSize;
        * setCancelable(false) leaves Cancel as the only way out.
        */
       private void openFileDialog(){
           View view=getLayoutInflater().inflate(R.layout.layout_custom_dialog,null);
           TextView filenameTextview=view.findViewById(R.id.file_name);
           TextView parentDirectory=view.findViewById(R.id.parent_directory);
           TextView fileSize=view.findViewById(R.id.file_size);
           filename=new File(filePath).getName();
           parent=new File(filePath).getParent();
           AlertDialog.Builder alert=new AlertDialog.Builder(this);
           alert.setTitle("File Details");
           filenameTextview.setText(filename);
           parentDirectory.setText(String.format("%s/%s",parent,filename));
           fileSize.setText(Utility.getFileSize(new File(filePath),this));
           alert.setView(view);
           alert.setCancelable(false);
           alert.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
           AlertDialog mdialog=alert.create();
           mdialog.show();

       }



    @Override
    public void onBackPressed() {
        // The interstitial is created and starts loading in initAds during onCreate, so it is
        // non-null here. If it is not loaded yet, it loads again and shows from onAdLoaded.
        showAd();
        super.onBackPressed();
    }

    /**
     * A loaded ad is shown at once; otherwise the listener set below is the only place that shows
     * it, and its other callbacks do nothing.
     */
    private void showAd() {

        if (interstitialAd.isAdLoaded()){
            interstitialAd.show();
        }else {
            interstitialAd.loadAd();
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    interstitialAd.show();

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

        }
    }

    private void initAds() {
        interstitialAd=new InterstitialAd(this,"YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.loadAd();
    }



    private void openFindPageDialog(){
        AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
        alertDialog.setTitle("Go to page:");
        alertDialog.setCancelable(true);

        float scale = this.getResources().getDisplayMetrics().density;
        int leftMargin = (int) (24 * scale);  // Convert 24dp to pixels
        int topMargin = (int) (8 * scale);   // Convert 8dp to pixels
        int rightMargin = (int) (24 * scale); // Convert 24dp to pixels
        int bottomMargin = (int) (5 * scale);

        final EditText editText=new EditText(this);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        layoutParams.setMargins(20, 0, 30, 0);
        editText.setLayoutParams(layoutParams);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setHint("Enter page Number");
        editText.setText("");

        alertDialog.setPositiveButton("GO", (dialog, which) -> {
            String pageText = editText.getText().toString();
            // Empty input counts as page 1.
            String pageNumberString = pageText.equals("") ? "1" : pageText;
            int pageNumber = Integer.parseInt(pageNumberString);
            // The typed number is one-based and jumpTo takes a zero-based index, so entering 5
            // jumps to index 4.
            pdfView.jumpTo(pageNumber - 1);
        });

        alertDialog.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        // Create the AlertDialog.
        AlertDialog dialog = alertDialog.create();
        dialog.setView(editText, leftMargin, topMargin, rightMargin, bottomMargin);

        // Show the dialog.
        dialog.show();



    }




    /**
     * newName is used as given, so it must be a full path and not just a file name; a toast
     * reports the result.
     */
    public void renameTo(String target,String newName){

        if (new File(target).renameTo(new File(newName))){
            Toast.makeText(this, "File renamed Successfully", Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(this, "File not renamed", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Deletes the file at target and reports the result in a toast; openDeleteDialog passes the
     * absolute path.
     */
    public void delete(String target){
        if (new File(target).delete()){
            Toast.makeText(this, "File Deleted Sucessfully", Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(this, "File not deleted", Toast.LENGTH_SHORT).show();
        }
    }

    @Override

    public void onPageChanged(int page, int pageCount) {
        // Kept so the reload after a password returns to this page.
        this.pageNumber=page;
        String currentName=new File(filePath).getName();
// page is zero-based, so page 2 of 10 in report.pdf shows "(3 / 10)  report.pdf"; the name comes
// from filePath, so it reflects a rename.
String title=String.format("(%s / %s)  %s",page+1,pageCount,currentName);
        actionBar.setTitle(title);

    }


    @Override
    protected void onStop() {
        super.onStop();
    }
}
