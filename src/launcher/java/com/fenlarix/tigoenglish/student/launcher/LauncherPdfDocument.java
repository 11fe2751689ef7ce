/*
 * Robolectric shadow of PdfDocument that keeps pages as bitmaps. startPage hands out a Page whose
 * canvas draws into a new bitmap, and finishPage moves that bitmap into the list of pages. writeTo
 * then turns the list into a PDF 1.4 file in which each page is a JPEG image. close empties the
 * list and closes the real document's close guard. startPage and finishPage must alternate, since
 * finishPage stores whatever bitmap the last startPage made.
 */
package com.fenlarix.tigoenglish.student.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's PDF backend, which Robolectric lacks (PdfDocument's native calls do nothing there):
 * each page is drawn on a white bitmap of the page's size in points, and writeTo writes a PDF with
 * one page per finished page, showing that bitmap as a JPEG image.
 */
@Implements(PdfDocument.class)
public class LauncherPdfDocument {
    /**
     * The PdfDocument this shadow stands in for; only close reads it, to reach its close guard.
     */
    @RealObject
    private PdfDocument realDocument;
    /**
     * Finished page bitmaps in finish order, which is also their page order in the written PDF.
     */
    private final List<Bitmap> pages = new ArrayList<>();
    /**
     * Bitmap of the page started last; null again once finishPage has stored it.
     */
    private Bitmap current;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        // Points are taken one to one as pixels, so a 595 x 842 page gives a 595 x 842 bitmap.
        current = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        // JPEG has no alpha channel, so the background is made white before anything is drawn on
        // it.
        current.eraseColor(Color.WHITE);
        // Page's constructor is not public, so reflection builds one around a canvas on the new
        // bitmap.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(current)),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        // The page argument is not used; the stored bitmap is the one made by the last startPage.
        pages.add(current);
        current = null;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        // Object 1 is the catalog and object 2 is the page tree, then each page takes three
        // objects: page i is 3+3i, its content stream is 4+3i and its image is 5+3i. With two
        // pages, kids reads "3 0 R 6 0 R ".
        for (int i = 0; i < pages.size(); i++) kids.append(3 + 3 * i).append(" 0 R ");
        // object numbers each object by how many have been written, so the catalog must be written
        // first to become object 1, which the page tree and trailer point at.
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>", null);
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>", null);
        for (int i = 0; i < pages.size(); i++) {
            Bitmap page = pages.get(i);
            int w = page.getWidth();
            int h = page.getHeight();
            int n = 3 + 3 * i;
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // The page is compressed once at quality 90, and its byte count becomes the image's
            // Length.
            page.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            // cm scales the unit image square to w by h at the origin and Do paints it; q and Q
            // save and restore the graphics state around that.
            byte[] draw = ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.ISO_8859_1);
            // The Page object points ahead to n+1 and n+2, which the next two object calls write
            // in that order.
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im0 "
                    + (n + 2) + " 0 R >> >> /Contents " + (n + 1) + " 0 R >>", null);
            object(pdf, offsets, "<< /Length " + draw.length + " >>", draw);
            // DCTDecode lets the JPEG bytes go into the stream unchanged.
            object(pdf, offsets, "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.size() + " >>", jpeg.toByteArray());
        }
        // Byte position of the xref table, written after startxref.
        int xref = pdf.size();
        // Entry 0 heads the free list with generation 65535, so the table has one entry more than
        // there are objects.
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        // Each entry is exactly 20 bytes: a ten-digit offset, a five-digit generation, the n flag
        // and the line end.
        for (int offset : offsets) table.append(String.format("%010d 00000 n \n", offset));
        // Size counts entry 0 too, and Root names the catalog, object 1.
        table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(pdf, table.toString());
        // The whole file is built in memory first because the xref offsets are positions in this
        // buffer.
        pdf.writeTo(out);
    }

    @Implementation
    protected void close() {
        // Dropping the bitmaps makes a later writeTo produce a file with no pages.
        pages.clear();
        // Closes the real document's CloseGuard by reflection, as the real close would, so the
        // document is not reported as never closed.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(realDocument, "mCloseGuard"), "close");
    }

    /**
     * Records the object's start offset, then numbers it by the count of offsets so far, so the
     * first call writes "1 0 obj". When stream bytes are given, they go in raw between stream and
     * endstream.
     */
    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary, byte[] stream) throws IOException {
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n" + dictionary + "\n");
        if (stream != null) {
            write(pdf, "stream\n");
            pdf.write(stream);
            write(pdf, "\nendstream\n");
        }
        write(pdf, "endobj\n");
    }

    /**
     * ISO-8859-1 turns each character into one byte, so the PDF text and offsets count the same.
     */
    private static void write(ByteArrayOutputStream pdf, String text) throws IOException {
        pdf.write(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
