/*
 * Lists the PDF files and non-hidden subfolders directly inside one directory, which is passed in
 * as a fragment argument, and shows them in a vertical list. It also shows a progress bar while
 * loading and an empty-state layout when nothing matches. onCreate reads the path and fixes the
 * thumbnail folder. onViewCreated then runs getAllFiles on a thread-pool task, and that method
 * also walks each subfolder to count its entries. The list and adapter it builds are handed to the
 * RecyclerView back on the main thread.
 */
package fragment;

import Adapters.BrowseFileAdapter;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.km.projectapp.R;

import helper.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import models.pdfFile;

public class fragment_browse_file extends Fragment implements BrowseFileAdapter.OnBrowsePdfClickListener {

    /**
     * Key under which newInstance stores the directory path and onCreate reads it back.
     */
    private static final String FILE_PATH = "file_path";

    private List<pdfFile> pdfFileList = new ArrayList<>();
    /**
     * Cache subfolder where a JPEG thumbnail is looked up for each PDF by file name; it is set
     * only when arguments exist.
     */
    String thumbnailDir;
    BrowseFileAdapter browseFileAdapter;
    RecyclerView recyclerView_browse;
    ProgressBar pbBrowse;
    LinearLayout layNoPdf;
    private Context context;
    public String filePath;

    public fragment_browse_file() {
        // Required empty public constructor
    }

    /**
     * The path goes into the argument bundle rather than a field, so the framework restores it
     * when it recreates the fragment through the empty constructor.
     */
    public static fragment_browse_file newInstance(String filePath) {
        fragment_browse_file fragment = new fragment_browse_file();
        Bundle args = new Bundle();
        args.putString(FILE_PATH, filePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        if (getArguments() != null) {
            filePath = getArguments().getString(FILE_PATH);
             // The trailing slash matters because getAllFiles appends the name directly: a file
             // "report.pdf" looks for the thumbnail folder plus
             // Utility.removePdfExtension("report.pdf") plus ".jpg".
             thumbnailDir = context.getCacheDir() + "/Thumbnails/";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_browse_file, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pbBrowse = view.findViewById(R.id.progress_browse);
        recyclerView_browse = view.findViewById(R.id.rv_browse);
        layNoPdf = view.findViewById(R.id.layNoPdf_browse);

        //work in Background thread

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pbBrowse.setVisibility(View.VISIBLE);
                // The layout manager is set on the main thread before the adapter arrives in
                // onPostExecute.
                recyclerView_browse.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Both the list and the adapter are built off the main thread, and they are only
                // attached to views in onPostExecute.
                pdfFileList = getAllFiles(filePath);
                browseFileAdapter = new BrowseFileAdapter(context, pdfFileList);
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                pbBrowse.setVisibility(View.GONE);
                recyclerView_browse.setAdapter(browseFileAdapter);

                // A path that is not a directory, or cannot be listed, yields an empty list and so
                // shows the empty-state layout.
                if (pdfFileList.isEmpty()) {
                    layNoPdf.setVisibility(View.VISIBLE);
                } else {
                    layNoPdf.setVisibility(View.GONE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Returns one entry for each matching direct child of rootPath, with folders first, then by
     * name. For each folder it recurses to count that folder's matching children, so the whole
     * subtree is walked even though only one level is returned.
     */
    private List<pdfFile> getAllFiles(String rootPath) {
        File root = new File(rootPath);
        List<pdfFile> pdfFileList = new ArrayList<>();

        if (root.isDirectory()) {
            File[] files = root.listFiles(currentFile -> {
                // Precedence gives (non-hidden and directory) or "pdf" or "PDF". Hidden PDF files
                // are therefore kept, hidden folders are dropped, and a mixed-case extension such
                // as "Pdf" is excluded.
                String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(currentFile).toString());
                return ((!currentFile.isHidden() && currentFile.isDirectory()
                        || TextUtils.equals(ext, "pdf")
                        || TextUtils.equals(ext, "PDF")));
            });

            // listFiles returns null when the directory cannot be read, which leaves the list
            // empty.
            if (files != null) {
                for (File item : files) {
                    Uri imageUri = null;
                    int noOfFiles = 0;

                    // Only files get a thumbnail URI; for folders imageUri stays null.
                    if (!item.isDirectory()){
                        String imagePath = thumbnailDir+Utility.removePdfExtension(item.getName())+".jpg";
                        imageUri = Utility.getImageUriFromPath(imagePath);
                    }

                    if (item.isDirectory()) {
                        // The count is the number of matching entries directly in the subfolder:
                        // two PDFs, a text file and a hidden folder give 2.
                        noOfFiles = getAllFiles(item.getAbsolutePath()).size();
                    }

                    pdfFile pdf = new pdfFile();
                    pdf.setName(item.getName());
                    pdf.setAbsolutePath(item.getAbsolutePath());
                    pdf.setParent(item.getParent());
                    pdf.setPdfUri(Uri.fromFile(item));
                    pdf.setLength(item.length());
                    pdf.setLast_modified(item.lastModified());
                    pdf.setImageUri(imageUri);
                    pdf.setDirectory(item.isDirectory());
                    pdf.setNoOfItems(noOfFiles);

                    pdfFileList.add(pdf);

                }
            }
        }

        // Folders sort before files and ties sort by name ignoring case, so [b.pdf, Docs, a.pdf]
        // becomes [Docs, a.pdf, b.pdf].
        Collections.sort(pdfFileList, (o1, o2) -> {
            if (o1.isDirectory() && !o2.isDirectory()) {
                return -1;
            } else if (!o1.isDirectory() && o2.isDirectory()) {
                return 1;
            } else {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });

        return pdfFileList;
    }

    @Override
    public void onBrowsePdfClicked(pdfFile pdfFile) {

    }
}
