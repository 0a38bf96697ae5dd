package com.km.projectapp;

import Adapters.BrowseFileAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fragment.fragment_browse_file;

import java.io.File;

import models.pdfFile;

/* This Activity is to browse files. */

public class BrowseFileActivity extends AppCompatActivity implements BrowseFileAdapter.OnBrowsePdfClickListener {

    /* Toolbar variable
     * strings for paths
     */
    Toolbar toolbar;
    String rootPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_file_browser);

        //get the toolbar
        toolbar = findViewById(R.id.toolbar_browser);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        //get the root path of the sd card/ internal storage
        rootPath = Environment.getExternalStorageDirectory() +"/";

        browseFile(rootPath);
    }

    /*
     * Method to check if the file is directory or not. If file is directory then a fragment listing its items is shown.
     * Inflate a new fragment and pass it on the path to be browsed.
     * If the path is not a directory, the file is opened in pdfActivity
     */
    private void browseFile(String pdfPath) {

        // A path that is not a directory, including one that does not exist, takes the else branch
        // and is opened as a PDF.
        File file = new File(pdfPath);
        if (file.isDirectory()){
            fragment_browse_file fragment = fragment_browse_file.newInstance(pdfPath);

            // Only the root fragment replaces without the back stack, so Back from the root closes
            // the activity instead of leaving an empty container, while each deeper directory is
            // pushed so Back returns to its parent.
            if (TextUtils.equals(pdfPath, rootPath)){
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_browse, fragment)
                        .commit();
            }else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_browse, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        }else {
            // it is a pdf file
            Intent intent = new Intent(this, pdfActivity.class);
            intent.putExtra(pdfActivity.PDF_PATH, pdfPath);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_browse,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id== R.id.action_bar_close){
            finish();
        }
        // The close item still falls through to super, so home/up and any other items get default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBrowsePdfClicked(pdfFile mfile) {
        // A click in the listing re-enters browseFile, so a directory nests one level deeper and a
        // file opens.
        browseFile(mfile.getAbsolutePath());
    }

}
