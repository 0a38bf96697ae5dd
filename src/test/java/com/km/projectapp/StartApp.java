package com.km.projectapp;

import static org.junit.Assert.assertNotNull;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts the app as Android does, with the PDFs of the folder named by -Dpdfs copied into the
 * emulated external storage, grants the storage permission it asks for and prints the main screen.
 * Not part of the test command; run it as the README says.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        File[] pdfs = new File(System.getProperty("pdfs", ".")).listFiles((dir, name) -> name.toLowerCase().endsWith(".pdf"));
        assertNotNull("no such folder: " + System.getProperty("pdfs"), pdfs);
        for (File pdf : pdfs) Files.copy(pdf.toPath(), storage(pdf.getName()).toPath());

        MainActivity main = launch();
        answerPermissionRequest(main, true);

        TabLayout tabs = main.findViewById(R.id.tabs);
        int current = ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem();
        for (int i = 0; i < tabs.getTabCount(); i++)
            System.out.println((i == current ? "[" : " ") + tabs.getTabAt(i).getText() + (i == current ? "]" : " "));
        RecyclerView list = main.findViewById(R.id.recyclerView);
        if (list.getChildCount() == 0) System.out.println("  No PDF files found");
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            System.out.println("  " + text(row, R.id.tv_name_fav) + "  " + text(row, R.id.tv_size_fav) + "  " + text(row, R.id.tv_parent_fav));
        }
    }

    private static String text(android.view.View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
