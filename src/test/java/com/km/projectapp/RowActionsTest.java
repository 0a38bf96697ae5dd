/*
 * Robolectric tests for the file actions reached by long-pressing a row in the main screen's
 * lists: rename, delete, share and details. Before every test, setUp creates Docs/report.pdf and a
 * matching report.jpg under the cache's Thumbnails folder, grants storage and launches
 * MainActivity. sheetAction opens the BottomSheet for the first row, checks that it names
 * report.pdf and taps one action. The dialogs that follow are read back through Robolectric's
 * latest-dialog shadows, so each check must come right after the action that shows its dialog.
 */
package com.km.projectapp;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import fragment.BottomSheet;
import helper.DataEventBus;
import helper.dbHelper;

public class RowActionsTest extends AppTest {

    /**
     * The main screen that every test drives, set fresh in setUp.
     */
    private MainActivity main;
    private File file;
    /**
     * The thumbnail shares the PDF's base name, so the tests can check that it is renamed or
     * deleted along with the file.
     */
    private File thumbnail;

    @Before
    public void setUp() throws Exception {
        file = pdf("Docs/report.pdf");
        thumbnail = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "Thumbnails/report.jpg");
        thumbnail.getParentFile().mkdirs();
        thumbnail.createNewFile();
        grantStorage();
        main = launch();
    }

    private RecyclerView allFiles() {
        return main.findViewById(R.id.recyclerView);
    }

    /** Long press on the first row of a list, then a tap on one row of the sheet it opens. */
    private void sheetAction(RecyclerView list, int nameId, int actionId) {
        // The result is unused; the call comes first so the first row exists for getChildAt(0).
        rows(list, nameId);
        list.getChildAt(0).performLongClick();
        settle();
        // Keeps the last BottomSheet among the attached fragments; if none is found, sheet stays
        // null and the next line throws.
        BottomSheet sheet = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment instanceof BottomSheet) sheet = (BottomSheet) fragment;
        // The sheet's header shows the file name of the pressed row.
        assertEquals("report.pdf", ((TextView) sheet.getDialog().findViewById(R.id.textView_bottom)).getText().toString());
        sheet.getDialog().findViewById(actionId).performClick();
        settle();
    }

    /**
     * Robolectric returns the most recently shown dialog, which is cast to the AppCompat type the
     * app uses.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void rename(String newName) {
        sheetAction(allFiles(), R.id.tv_name_fav, R.id.ll_rename);
        AlertDialog dialog = latestDialog();
        EditText name = field(dialog);
        // The name field starts with the file name without ".pdf", and the new name is typed
        // without the extension.
        assertEquals("report", name.getText().toString());
        name.setText(newName);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void renameMovesFileAndThumbnailAndListReloads() {
        rename("summary");
        File renamed = storage("Docs/summary.pdf");
        assertTrue(renamed.exists());
        assertFalse(file.exists());
        // The thumbnail is renamed to summary.jpg in the same folder.
        assertTrue(new File(thumbnail.getParentFile(), "summary.jpg").exists());
        // The renamed path is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(renamed.getPath()));
        // what the media scanner's callback posts once it has seen the new path
        EventBus.getDefault().post(new DataEventBus.RenamePdfEvent());
        assertEquals(asList("summary.pdf"), rows(allFiles(), R.id.tv_name_fav));
    }

    @Test
    public void renameRejectsAnInvalidName() {
        // The dot makes the name invalid: the file stays, an error toast shows and the dialog
        // stays open for another try.
        rename("bad.name");
        assertTrue(file.exists());
        assertEquals("Something went Wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void deleteAsksThenRemovesFileAndThumbnail() {
        sheetAction(allFiles(), R.id.tv_name_fav, R.id.ll_delete);
        AlertDialog dialog = latestDialog();
        // Nothing is deleted until the confirmation button is pressed.
        assertTrue(file.exists());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(file.exists());
        // Confirming deletes the cached thumbnail together with the PDF.
        assertFalse(thumbnail.exists());
        // After the reload the list is empty and ll1 becomes visible.
        EventBus.getDefault().post(new DataEventBus.PermanentlyDeleteEvent());
        assertEquals(asList(), rows(allFiles(), R.id.tv_name_fav));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll1).getVisibility());
    }

    @Test
    public void deleteFromRecentListRemovesOnlyTheRecentEntry() {
        // The file is added to the recents, and page 1 of the pager selects the recent tab.
        dbHelper.getInstance(main).addPdfRecent(file.getAbsolutePath());
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        RecyclerView recent = main.findViewById(R.id.rvr);
        showRecent(recent);
        // Delete from the recent list removes only the recent entry: the file stays on disk while
        // the list and the table are empty.
        sheetAction(recent, R.id.tv_name_recent, R.id.ll_delete);
        assertTrue(file.exists());
        assertEquals(asList(), rows(recent, R.id.tv_name_recent));
        assertTrue(dbHelper.getInstance(main).getRecentPDfs().isEmpty());
    }

    /** The recent tab reloads when the user comes back to the screen. */
    private void showRecent(RecyclerView recent) {
        returnTo(main);
        assertEquals(asList("report.pdf"), rows(recent, R.id.tv_name_recent));
    }

    @Test
    public void shareOffersTheFileThroughTheFileProvider() {
        // the system's chooser, which a device has
        ComponentName chooserActivity = new ComponentName("android", "Chooser");
        // Registers a chooser with a DEFAULT-category filter, so the share action's ACTION_CHOOSER
        // intent resolves in Robolectric's package manager.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(chooserActivity);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(chooserActivity, filter);
        sheetAction(allFiles(), R.id.tv_name_fav, R.id.ll_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream is a content Uri from the provider with
        // the package-name authority, typed as PDF.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.km.projectapp", uri.getAuthority());
        assertEquals("application/pdf", send.getType());
    }

    @Test
    public void detailsShowNamePathAndSize() {
        sheetAction(allFiles(), R.id.tv_name_fav, R.id.ll_details);
        // Details appear in an AlertDialog that shows the name, the full file path and the size.
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("report.pdf", ((TextView) dialog.findViewById(R.id.file_name)).getText().toString());
        assertEquals(file.getPath(), ((TextView) dialog.findViewById(R.id.parent_directory)).getText().toString());
        // This file is under the KB threshold, so its size shows as a byte count followed by " B".
        assertEquals(file.length() + " B", ((TextView) dialog.findViewById(R.id.file_size)).getText().toString());
    }
}
