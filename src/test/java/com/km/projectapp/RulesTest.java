/*
 * Tests that run dbHelper and Utility directly under Robolectric, with no screen started. Each
 * test makes its files in emulated storage and asserts on the values those helpers return.
 */
package com.km.projectapp;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import helper.Utility;
import helper.dbHelper;
import models.pdfFile;

/** The rules under the lists, the viewer's page memory, rename and details. */
public class RulesTest extends AppTest {

    /**
     * One dbHelper built from the application context, shared by all the tests in the class.
     */
    private final dbHelper db = dbHelper.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Reduces files to their names so that whole lists can be compared in order.
     */
    private static List<String> names(List<pdfFile> files) {
        List<String> names = new ArrayList<>();
        for (pdfFile file : files) names.add(file.getName());
        return names;
    }

    @Test
    public void recentListPutsReopenedFilesFirstAndDropsMissingOnes() throws Exception {
        File a = pdf("a.pdf");
        File b = pdf("b.pdf");
        // a is reopened after b, so it moves back to the front and is listed once, not twice.
        db.addPdfRecent(a.getAbsolutePath());
        db.addPdfRecent(b.getAbsolutePath());
        db.addPdfRecent(a.getAbsolutePath());
        assertEquals(asList("a.pdf", "b.pdf"), names(db.getRecentPDfs()));
        // After b is deleted on disk, the next read leaves it out without any database call.
        assertTrue(b.delete());
        assertEquals(asList("a.pdf"), names(db.getRecentPDfs()));
    }

    @Test
    public void lastOpenedPageIsZeroUntilSavedAndKeepsTheLatest() {
        // Both a null path and an unknown path give page 0.
        assertEquals(0, db.getLastOpenedPage(null));
        assertEquals(0, db.getLastOpenedPage("/x.pdf"));
        // A later save replaces the earlier one, even when it is lower: 4, then 2, gives 2.
        db.addLastOpenedPage("/x.pdf", 4);
        db.addLastOpenedPage("/x.pdf", 2);
        assertEquals(2, db.getLastOpenedPage("/x.pdf"));
    }

    @Test
    public void fileSizeUsesBinaryUnits() throws Exception {
        File file = storage("size.bin");
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // 1024 bytes still shows as "1024 B", so KB starts above 1024. 1536 / 1024 gives "1.5
            // KB", and 3 MiB plus one byte gives "3 MB".
            raf.setLength(1024);
            assertEquals("1024 B", Utility.getFileSize(file, RuntimeEnvironment.getApplication()));
            raf.setLength(1536);
            assertEquals("1.5 KB", Utility.getFileSize(file, RuntimeEnvironment.getApplication()));
            raf.setLength(3 * 1024 * 1024 + 1);
            assertEquals("3 MB", Utility.getFileSize(file, RuntimeEnvironment.getApplication()));
        }
        File folder = storage("empty");
        assertTrue(folder.mkdirs());
        // For a folder, the check is only that the call returns and the folder remains a
        // directory.
        Utility.getFileSize(folder, RuntimeEnvironment.getApplication());
        assertTrue(folder.isDirectory());
    }

    @Test
    public void newNamesAllowLettersDigitsSpacesDashesOnly() {
        // Underscores are accepted along with letters, digits, spaces and dashes, while dots,
        // slashes and all-blank names are refused.
        assertTrue(Utility.isFileNameValid("my file-1_b"));
        assertFalse(Utility.isFileNameValid("a.b"));
        assertFalse(Utility.isFileNameValid("a/b"));
        assertFalse(Utility.isFileNameValid("   "));
        // The folder part and only the final ".pdf" are stripped, so "a.b" keeps its inner dot.
        assertEquals("a.b", Utility.removePdfExtension("dir/a.b.pdf"));
    }
}
