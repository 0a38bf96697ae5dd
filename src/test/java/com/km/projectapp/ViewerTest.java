/*
 * Robolectric tests of pdfActivity, opened either with a file path in the PDF_PATH extra or by a
 * VIEW intent that carries a FileProvider content Uri. Pages load asynchronously, so waitForPages
 * polls until the view has pages and the action bar title shows the "(page / count)  name" form.
 * Only then do the assertions read the page and the title. The tests drive toolbar menu items and
 * read any dialog they show as the latest dialog. The menu flows covered are go-to-page, rename,
 * details, delete, night mode, horizontal swiping and printing, along with password prompts, the
 * auto-hiding toolbar and back.
 */
package com.km.projectapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import helper.dbHelper;

public class ViewerTest extends AppTest {

    /**
     * Set by openPath or by a direct start, and read by every helper below, so a helper works only
     * after a viewer has been started.
     */
    private pdfActivity viewer;

    private pdfActivity openPath(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), pdfActivity.class);
        intent.putExtra(pdfActivity.PDF_PATH, file.getAbsolutePath());
        viewer = (pdfActivity) start(intent);
        return viewer;
    }

    private PDFView pdfView() {
        return viewer.findViewById(R.id.pdfView);
    }

    private String title() {
        return viewer.getSupportActionBar().getTitle().toString();
    }

    /**
     * A title that starts with "(" is the counter form, such as "(1 / 3)  book.pdf".
     */
    private void waitForPages() {
        waitFor(() -> pdfView().getPageCount() > 0 && title().startsWith("("));
    }

    /**
     * The prompt appears only after the load attempt, so the helper waits for any dialog before
     * returning it.
     */
    private static AlertDialog passwordPrompt() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the latest dialog, which is the item's dialog only when the item shows one.
     */
    private AlertDialog menuDialog(int itemId) {
        clickMenu(viewer, R.id.toolbar, itemId);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void opensFromPathRemembersPageAndJoinsRecents() throws Exception {
        // A three-page PDF with no password, in the Docs folder.
        File file = pdf("Docs/book.pdf", 3, null);
        openPath(file);
        waitForPages();
        assertEquals("(1 / 3)  book.pdf", title());
        assertEquals(3, pdfView().getPageCount());
        // The viewer keeps the screen on while the document is shown.
        assertTrue(pdfView().getKeepScreenOn());
        // Opening the file makes it the first recent entry.
        assertEquals(file.getAbsolutePath(), dbHelper.getInstance(viewer).getRecentPDfs().get(0).getAbsolutePath());

        AlertDialog go = menuDialog(R.id.action_find);
        // The page is entered 1-based, so "3" goes to the last page and the title reads "(3 / 3)".
        field(go).setText("3");
        go.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("(3 / 3)  book.pdf", title());
        // Closing the viewer and reopening the same path resumes there, with getCurrentPage 2 as
        // the zero-based index of page 3.
        tearDown();

        openPath(file);
        waitForPages();
        assertEquals(2, pdfView().getCurrentPage());
        assertEquals("(3 / 3)  book.pdf", title());
    }

    @Test
    public void opensAnotherAppsViewIntent() throws Exception {
        File file = pdf("shared.pdf", 2, null);
        // The content Uri uses the package name as its authority, as the share test expects.
        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.km.projectapp", file);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf");
        // The package manager picks the activity that handles a PDF VIEW intent, and the cast at
        // start shows that it is pdfActivity.
        view.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.getComponentName());
        viewer = (pdfActivity) start(view);
        waitForPages();
        assertEquals("(1 / 2)  shared.pdf", title());
    }

    @Test
    public void toolbarHidesAfterFiveSecondsAndATapTogglesIt() throws Exception {
        openPath(pdf("a.pdf"));
        waitForPages();
        assertTrue(viewer.getSupportActionBar().isShowing());
        // After five idle seconds on the main looper the action bar hides, and a tap on the page
        // shows it again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(viewer.getSupportActionBar().isShowing());
        pdfView().performClick();
        settle();
        assertTrue(viewer.getSupportActionBar().isShowing());
    }

    @Test
    public void goToPageWithEmptyInputGoesToPageOne() throws Exception {
        openPath(pdf("a.pdf", 3, null));
        waitForPages();
        // jumpTo takes a zero-based index, so 2 is the third page; confirming with an empty field
        // goes back to index 0.
        pdfView().jumpTo(2);
        settle();
        AlertDialog go = menuDialog(R.id.action_find);
        go.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, pdfView().getCurrentPage());
    }

    @Test
    public void horizontalToggleKeepsThePageAndNightModeIsSaved() throws Exception {
        openPath(pdf("a.pdf", 3, null));
        waitForPages();
        pdfView().jumpTo(1);
        settle();
        // Switching to horizontal swiping reloads the document, which is why the test waits again,
        // and the page at index 1 is kept.
        clickMenu(viewer, R.id.toolbar, R.id.item_checkable1);
        waitForPages();
        assertFalse(pdfView().isSwipeVertical());
        assertEquals(1, pdfView().getCurrentPage());

        // Night mode stores true and shows the sun item in place of the dark one.
        clickMenu(viewer, R.id.toolbar, R.id.menu_dark);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(viewer).getBoolean(pdfActivity.NIGHT_MODE, false));
        androidx.appcompat.widget.Toolbar toolbar = viewer.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_sun).isVisible());
        clickMenu(viewer, R.id.toolbar, R.id.menu_sun);
        // The default of true means this passes only when false is stored explicitly.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(viewer).getBoolean(pdfActivity.NIGHT_MODE, true));
    }

    @Test
    public void detailsRenameAndDeleteFromTheMenu() throws Exception {
        File file = pdf("a.pdf");
        openPath(file);
        waitForPages();
        AlertDialog rename = menuDialog(R.id.action_rename);
        // "b" is typed without the extension and becomes b.pdf in the same folder.
        field(rename).setText("b");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        File renamed = storage("b.pdf");
        assertTrue(renamed.exists());

        AlertDialog details = menuDialog(R.id.action_details);
        // The details dialog already shows the renamed path.
        assertEquals(renamed.getPath(), ((android.widget.TextView) details.findViewById(R.id.parent_directory)).getText().toString());
        details.dismiss();

        AlertDialog delete = menuDialog(R.id.action_delete);
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Deleting removes the file and starts MainActivity.
        assertFalse(renamed.exists());
        assertEquals(MainActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void printHandsTheFileToThePrintSystem() throws Exception {
        File file = pdf("a.pdf", 2, null);
        openPath(file);
        waitForPages();
        clickMenu(viewer, R.id.toolbar, R.id.print_pdf);

        // what the print system does with the adapter
        PDFDocumentAdapter adapter = new PDFDocumentAdapter(viewer, file.getAbsolutePath());
        // One-element arrays let the anonymous callbacks hand their results back to the test
        // method.
        android.print.PrintDocumentInfo[] info = new android.print.PrintDocumentInfo[1];
        // The layout call has no previous attributes and no extras, and it reports the document
        // under the file's name.
        adapter.onLayout(null, new android.print.PrintAttributes.Builder().build(), new android.os.CancellationSignal(),
                new android.print.PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(android.print.PrintDocumentInfo documentInfo, boolean changed) {
                        info[0] = documentInfo;
                    }
                }, null);
        assertEquals("a.pdf", info[0].getName());
        File out = new File(viewer.getCacheDir(), "printed.pdf");
        boolean[] written = new boolean[1];
        // try-with-resources closes the descriptor after the write finishes.
        try (ParcelFileDescriptor destination = ParcelFileDescriptor.open(out,
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY)) {
            adapter.onWrite(new android.print.PageRange[]{android.print.PageRange.ALL_PAGES}, destination,
                    new android.os.CancellationSignal(), new android.print.PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(android.print.PageRange[] pages) {
                            written[0] = true;
                        }
                    });
        }
        assertTrue(written[0]);
        // The printed output is a byte-for-byte copy of the source PDF.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void passwordPromptRejectsWrongAndOpensWithTheRightOne() throws Exception {
        // Submitting an empty field, then a wrong password, leaves the prompt open with a "Wrong
        // Password" error each time.
        openPath(pdf("locked.pdf", 2, "secret"));
        AlertDialog prompt = passwordPrompt();
        EditText password = field(prompt);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Wrong Password", password.getError());
        password.setText("nope");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Wrong Password", password.getError().toString());
        password.setText("secret");
        // The right password closes the prompt, and the two pages load.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForPages();
        assertFalse(prompt.isShowing());
        assertEquals("(1 / 2)  locked.pdf", title());
    }

    @Test
    public void passwordPromptCancelClosesTheViewer() throws Exception {
        openPath(pdf("locked.pdf", 1, "secret"));
        // Cancelling the prompt finishes the viewer.
        passwordPrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void backClosesTheViewer() throws Exception {
        openPath(pdf("a.pdf"));
        waitForPages();
        // Back finishes the viewer directly.
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }
}
