/*
 * Replaces Android's PDF classes with Robolectric shadows. startPage gives each page a white
 * bitmap and a Canvas on it, finishPage records the page's info, and writeTo lays each bitmap over
 * a full PDF page. Renderer reads every page size when it is built and hands one size to each Page
 * it opens, so the Page shadow can answer width and height. Pages and sheets stay aligned only
 * while every startPage is followed by finishPage before the next one.
 */
package it.obvedor.wycash;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android's PDF engine (pdfium), which Robolectric lacks: PdfDocument draws each page on a
 * bitmap and writes them as a PDF through iText; PdfRenderer reads a PDF's pages and sizes through
 * iText and renders a page as a blank sheet (no renderer is rebuilt). Registered in
 * robolectric.properties for tests and driver runs.
 */
@Implements(PdfDocument.class)
public class PdfStandIn {
    /**
     * Matched to sheets by index: writeTo pairs pages.get(i) with sheets.get(i).
     */
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private final List<Bitmap> sheets = new ArrayList<>();
    /**
     * Set by close and checked only when a page is started.
     */
    private boolean closed;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
        if (closed) {
            throw new IllegalStateException("document is closed!");
        }
        // The bitmap uses one pixel per point of the page size, and it is filled white so areas
        // left undrawn come out white rather than transparent.
        Bitmap sheet = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        sheet.eraseColor(Color.WHITE);
        sheets.add(sheet);
        // Page has no public constructor, so reflection builds one around a Canvas on this sheet,
        // and the app's drawing lands on the bitmap.
        Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        page.setAccessible(true);
        return page.newInstance(new Canvas(sheet), info);
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) throws Exception {
        // The page's own hidden finish runs first; its info then joins pages at the same position
        // as its sheet.
        Method finish = PdfDocument.Page.class.getDeclaredMethod("finish");
        finish.setAccessible(true);
        finish.invoke(page);
        pages.add(page.getInfo());
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        try {
            Document doc = new Document();
            PdfWriter writer = PdfWriter.getInstance(doc, out);
            // Leaves the caller's stream open after doc.close, so the caller still owns it.
            writer.setCloseStream(false);
            for (int i = 0; i < pages.size(); i++) {
                // The size has to be set before open or newPage to apply to that page; with no
                // pages the document is never opened.
                doc.setPageSize(new Rectangle(pages.get(i).getPageWidth(), pages.get(i).getPageHeight()));
                if (i == 0) {
                    doc.open();
                } else {
                    doc.newPage();
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // Each sheet goes in as a lossless PNG stretched over the whole page from the
                // bottom-left corner, so a 595x842 page carries a 595x842 image.
                sheets.get(i).compress(Bitmap.CompressFormat.PNG, 100, png);
                Image image = Image.getInstance(png.toByteArray());
                image.setAbsolutePosition(0, 0);
                image.scaleAbsolute(pages.get(i).getPageWidth(), pages.get(i).getPageHeight());
                doc.add(image);
            }
            doc.close();
        } catch (com.itextpdf.text.DocumentException e) {
            // iText's checked DocumentException is wrapped so the method keeps the IOException
            // signature of PdfDocument.writeTo.
            throw new IOException(e);
        }
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        // Returns the field itself, not a copy.
        return pages;
    }

    @Implementation
    protected void close() {
        closed = true;
    }

    /** PdfRenderer: the pages and their sizes as the PDF file gives them. */
    @Implements(PdfRenderer.class)
    public static class Renderer {
        /**
         * Holds one width and height pair per page, indexed from 0, while iText numbers pages from
         * 1.
         */
        private final List<int[]> sizes = new ArrayList<>();
        @org.robolectric.annotation.RealObject
        private PdfRenderer real;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            // Sizes are cast to int, so a fractional width or height is truncated toward zero.
            PdfReader reader = new PdfReader(new FileInputStream(input.getFileDescriptor()));
            for (int i = 1; i <= reader.getNumberOfPages(); i++) {
                Rectangle size = reader.getPageSize(i);
                sizes.add(new int[]{(int) size.getWidth(), (int) size.getHeight()});
            }
            reader.close();
        }

        @Implementation
        protected int getPageCount() {
            return sizes.size();
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) throws Exception {
            // The Page shadow's constructor does nothing, so the size is pushed into the shadow
            // right after it is built; an index outside the page count throws from sizes.get.
            Constructor<PdfRenderer.Page> page = PdfRenderer.Page.class.getDeclaredConstructor(PdfRenderer.class, int.class);
            page.setAccessible(true);
            PdfRenderer.Page opened = page.newInstance(real, index);
            org.robolectric.shadow.api.Shadow.<Page>extract(opened).size = sizes.get(index);
            return opened;
        }

        @Implementation
        protected void close() {
        }
    }

    /** PdfRenderer.Page: its size; rendering leaves a blank sheet. */
    @Implements(PdfRenderer.Page.class)
    public static class Page {
        /**
         * Null until openPage sets it; getWidth reads entry 0 and getHeight reads entry 1.
         */
        private int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        @Implementation
        protected void render(Bitmap destination, android.graphics.Rect clip, android.graphics.Matrix transform, int mode) {
            // Clip, transform and mode are ignored, so callers get the page's dimensions but none
            // of its content.
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
        }
    }
}
