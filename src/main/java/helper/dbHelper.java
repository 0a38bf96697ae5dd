/*
 * Stores paths in a SQLite database of three tables and builds pdfFile objects from them or from a
 * scan of external storage. One instance, made on the application context, is shared through
 * getInstance, so the context it keeps is not tied to any activity. Scanned files and table rows
 * both go through getPdfFile, which queries the favourites table for each file's flag. Path writes
 * use insertWithOnConflict with REPLACE, so adding a path that is already stored replaces its row
 * rather than failing.
 */
package helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.km.projectapp.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import models.pdfFile;

/**
 * One database for the app: the recent list, the favourites and the last page read of each file,
 * all keyed by the file's absolute path. It also finds every PDF on the external storage.
 */
public class dbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "pdf_reader.db";
    /**
     * Tables are made only in onCreate for this version.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_RECENT = "recent_pdfs";
    private static final String TABLE_FAVOURITE = "favourite_pdfs";
    private static final String TABLE_LAST_PAGE = "last_opened_page";
    private static final String COLUMN_PATH = "path";
    private static final String COLUMN_PAGE = "page";

    private static dbHelper instance;
    private final Context context;

    private dbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * synchronized so two threads cannot each build an instance; the application context keeps the
     * singleton from holding an activity.
     */
    public static synchronized dbHelper getInstance(Context context) {
        if (instance == null)
            instance = new dbHelper(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With the path as primary key each table holds one row per path; a REPLACE insert of an
        // existing path deletes the old row and adds a new one with a new rowid.
        db.execSQL("CREATE TABLE " + TABLE_RECENT + " (" + COLUMN_PATH + " TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE " + TABLE_FAVOURITE + " (" + COLUMN_PATH + " TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE " + TABLE_LAST_PAGE + " (" + COLUMN_PATH + " TEXT PRIMARY KEY, "
                + COLUMN_PAGE + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Every PDF below the external storage root, hidden folders skipped, by name or, when chosen
     * in the menu, newest first.
     */
    public List<pdfFile> getAllPdfFiles() {
        List<pdfFile> pdfFiles = new ArrayList<>();
        addPdfFiles(Environment.getExternalStorageDirectory(), pdfFiles);
        // The preference is read on every call, so a sort change applies on the next load.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MainActivity.SORT_BY_DATE, false))
            Collections.sort(pdfFiles, (o1, o2) -> o2.getLast_modified().compareTo(o1.getLast_modified()));
        else
            Collections.sort(pdfFiles, (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
        return pdfFiles;
    }

    private void addPdfFiles(File folder, List<pdfFile> pdfFiles) {
        File[] files = folder.listFiles();
        // listFiles returns null for a folder that cannot be read, which ends that branch of the
        // scan.
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory()) {
                // Only directories are checked for being hidden; a hidden file that ends in a PDF
                // suffix is still added.
                if (!file.isHidden())
                    addPdfFiles(file, pdfFiles);
            } else if (file.getName().endsWith(".pdf") || file.getName().endsWith(".PDF")) {
                pdfFiles.add(getPdfFile(file));
            }
        }
    }

    private pdfFile getPdfFile(File file) {
        String path = file.getAbsolutePath();
        // Each file costs one favourites query for its flag.
        return new pdfFile(file.getName(), path, null, false, file.length(), file.lastModified(),
                Uri.fromFile(file), null, file.getParent(), 0, isFavourites(path));
    }

    /**
     * The files of a table that still exist, in the given order.
     */
    private List<pdfFile> getPdfFiles(String table, String orderBy) {
        List<pdfFile> pdfFiles = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{COLUMN_PATH},
                null, null, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(0));
                // Rows for files that no longer exist are skipped but stay in the table.
                if (file.exists())
                    pdfFiles.add(getPdfFile(file));
            }
        }
        return pdfFiles;
    }

    /**
     * Newest first: opening a file again replaces its row, which gives it the highest rowid.
     */
    public List<pdfFile> getRecentPDfs() {
        return getPdfFiles(TABLE_RECENT, "rowid DESC");
    }

    public void addPdfRecent(String path) {
        insertPath(TABLE_RECENT, path);
    }

    public void deleteRecentPDF(String path) {
        getWritableDatabase().delete(TABLE_RECENT, COLUMN_PATH + " = ?", new String[]{path});
    }

    public void removeRecentPDFs() {
        getWritableDatabase().delete(TABLE_RECENT, null, null);
    }

    /**
     * Zero-based; 0 for a file whose page was never saved.
     */
    public int getLastOpenedPage(String path) {
        // Returns early because SQLite rejects a null bind argument.
        if (path == null)
            return 0;
        try (Cursor cursor = getReadableDatabase().query(TABLE_LAST_PAGE, new String[]{COLUMN_PAGE},
                COLUMN_PATH + " = ?", new String[]{path}, null, null, null)) {
            // With no stored row moveToFirst is false, which gives 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public void addLastOpenedPage(String path, int page) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PATH, path);
        values.put(COLUMN_PAGE, page);
        getWritableDatabase().insertWithOnConflict(TABLE_LAST_PAGE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<pdfFile> getFavouritePDFs() {
        // A null order leaves the row order to SQLite.
        return getPdfFiles(TABLE_FAVOURITE, null);
    }

    public void addFavouritePdf(String path) {
        insertPath(TABLE_FAVOURITE, path);
    }

    public void removeFavouritePdf(String path) {
        getWritableDatabase().delete(TABLE_FAVOURITE, COLUMN_PATH + " = ?", new String[]{path});
    }

    public boolean isFavourites(String path) {
        // Counts matching rows; the primary key allows at most one.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_FAVOURITE,
                COLUMN_PATH + " = ?", new String[]{path}) > 0;
    }

    public void removeFavouritesPDFs() {
        getWritableDatabase().delete(TABLE_FAVOURITE, null, null);
    }

    private void insertPath(String table, String path) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PATH, path);
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
