package helper;

import android.content.Context;

import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

/**
 * The page handle the viewer attaches to its side; it shows the current page while scrolling.
 */
public class customScrollHandle extends DefaultScrollHandle {

    public customScrollHandle(Context context) {
        super(context);
    }
}
