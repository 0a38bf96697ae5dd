// Stand-in for pdfium-android (a native renderer that cannot load on a JVM). Apache PDFBox reads the real
// document: page count, page sizes, metadata, outline, links and the password check. Pages are not drawn:
// renderPageBitmap leaves the bitmap blank.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {

    private final int densityDpi;

    public PdfiumCore(Context context) {
        densityDpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    /** Reads the whole document from the descriptor, which is closed afterwards. */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try {
            return newDocument(new FileInputStream(fd.getFileDescriptor()).readAllBytes(), password);
        } finally {
            fd.close();
        }
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        try {
            return new PdfDocument(PDDocument.load(data, password == null ? "" : password));
        } catch (InvalidPasswordException e) {
            throw new PdfPasswordException(e.getMessage());
        }
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    /** The page's crop box in pixels at the screen density, turned when the page is rotated. */
    public Size getPageSize(PdfDocument doc, int index) {
        PDPage page = doc.document.getPage(index);
        PDRectangle box = page.getCropBox();
        int width = (int) (box.getWidth() * densityDpi / 72);
        int height = (int) (box.getHeight() * densityDpi / 72);
        return page.getRotation() % 180 == 0 ? new Size(width, height) : new Size(height, width);
    }

    /**
     * Returns the index itself and opens nothing, while pdfium-android opens the page natively and
     * returns a handle to it.
     */
    public long openPage(PdfDocument doc, int index) {
        return index;
    }

    /**
     * Draws nothing and ignores every argument, so the bitmap keeps whatever it held, where
     * pdfium-android renders the page region into it.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        PDDocumentInformation info = doc.document.getDocumentInformation();
        PdfDocument.Meta meta = new PdfDocument.Meta();
        meta.title = info.getTitle();
        meta.author = info.getAuthor();
        meta.subject = info.getSubject();
        meta.keywords = info.getKeywords();
        meta.creator = info.getCreator();
        meta.producer = info.getProducer();
        return meta;
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) throws IOException {
        List<PdfDocument.Bookmark> bookmarks = new ArrayList<>();
        PDOutlineNode outline = doc.document.getDocumentCatalog().getDocumentOutline();
        if (outline != null) addBookmarks(doc.document, outline, bookmarks);
        return bookmarks;
    }

    private void addBookmarks(PDDocument document, PDOutlineNode node, List<PdfDocument.Bookmark> bookmarks)
            throws IOException {
        for (PDOutlineItem item : node.children()) {
            PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark();
            bookmark.title = item.getTitle();
            PDPage page = item.findDestinationPage(document);
            bookmark.pageIdx = page == null ? -1 : document.getPages().indexOf(page);
            addBookmarks(document, item, bookmark.children);
            bookmarks.add(bookmark);
        }
    }

    /** Link annotations of a page, with bounds in page coordinates (top above bottom). */
    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) throws IOException {
        List<PdfDocument.Link> links = new ArrayList<>();
        for (PDAnnotation annotation : doc.document.getPage(pageIndex).getAnnotations()) {
            if (!(annotation instanceof PDAnnotationLink)) continue;
            PDAnnotationLink link = (PDAnnotationLink) annotation;
            PDRectangle r = link.getRectangle();
            PDAction action = link.getAction();
            PDDestination destination = action instanceof PDActionGoTo
                    ? ((PDActionGoTo) action).getDestination() : link.getDestination();
            if (destination instanceof PDNamedDestination) {
                destination = doc.document.getDocumentCatalog()
                        .findNamedDestinationPage((PDNamedDestination) destination);
            }
            Integer page = destination instanceof PDPageDestination
                    ? ((PDPageDestination) destination).retrievePageNumber() : null;
            String uri = action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null;
            links.add(new PdfDocument.Link(new RectF(r.getLowerLeftX(), r.getUpperRightY(),
                    r.getUpperRightX(), r.getLowerLeftY()), page, uri));
        }
        return links;
    }

    /** Maps a rectangle in page coordinates to the page drawn at (startX, startY) with the given size, unrotated. */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        // The rotate argument is ignored, so a rotated page is mapped as if unrotated, unlike
        // pdfium-android, which applies the rotation.
        PDRectangle box = doc.document.getPage(pageIndex).getCropBox();
        float scaleX = sizeX / box.getWidth();
        float scaleY = sizeY / box.getHeight();
        return new RectF(startX + (coords.left - box.getLowerLeftX()) * scaleX,
                startY + (box.getUpperRightY() - coords.top) * scaleY,
                startX + (coords.right - box.getLowerLeftX()) * scaleX,
                startY + (box.getUpperRightY() - coords.bottom) * scaleY);
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
        } catch (IOException ignored) {
        }
    }
}
