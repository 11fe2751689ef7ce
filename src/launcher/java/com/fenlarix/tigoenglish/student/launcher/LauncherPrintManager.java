/*
 * Robolectric shadow of PrintManager.print that runs the adapter's callbacks on the calling
 * thread: onStart, then onLayout, then onWrite into target/launcher/JOBNAME.pdf only if layout
 * reported finished, then onFinish. Two one-element flags carry each callback's outcome back out.
 * Nothing written gives a null job. Otherwise it builds a queued PrintJob by reflection and logs
 * the page count it finds by scanning the file.
 */
package com.fenlarix.tigoenglish.student.launcher;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintJobInfo;
import android.print.PrintManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's print spooler, which Robolectric lacks: PrintManager.print drives the document adapter
 * as the spooler does (start, layout, write, finish) into target/launcher/JOBNAME.pdf, prints that
 * file's path and page count, and returns the queued job.
 */
@Implements(PrintManager.class)
public class LauncherPrintManager {
    /**
     * Matches each page object's "/Type /Page" but not "/Type /Pages", since the word boundary
     * fails before "s"; the page tree is therefore not counted.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b(?!s)");

    /**
     * Handed to the PrintJob built at the end as its owning manager.
     */
    @RealObject
    private PrintManager realManager;

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        // Used when the caller passes null, as PrintImagePlugin does: A4, 300 by 300 dpi, colour,
        // no margins.
        PrintAttributes layoutAttributes = attributes != null ? attributes : new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("launcher", "launcher", 300, 300))
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();
        // The path is relative to the working directory, and the job name is used as the file name
        // as given.
        File out = new File("target/launcher/" + printJobName + ".pdf").getAbsoluteFile();
        // Creates target/launcher if it is not there yet.
        out.getParentFile().mkdirs();
        // One-element arrays, because the anonymous callbacks can only capture effectively final
        // locals.
        boolean[] laidOut = new boolean[1];
        boolean[] written = new boolean[1];
        documentAdapter.onStart();
        // The null old attributes mark a first layout. An adapter that cancels, fails or answers
        // after onLayout returns leaves laidOut false, so the write is skipped.
        documentAdapter.onLayout(null, layoutAttributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                laidOut[0] = true;
            }
        }, new Bundle());
        if (laidOut[0]) {
            // The descriptor is created or truncated, and closed when onWrite returns, so the
            // adapter must finish writing within that call.
            try (ParcelFileDescriptor destination = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_CREATE
                    | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_WRITE_ONLY)) {
                documentAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination, new CancellationSignal(),
                        new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                written[0] = true;
                            }
                        });
            } catch (java.io.IOException e) {
                // An IOException from opening or closing the file ends the print with an unchecked
                // exception.
                throw new IllegalStateException(e);
            }
        }
        // onFinish runs whether or not anything was written.
        documentAdapter.onFinish();
        if (!written[0]) {
            System.out.println("[launcher]    print job " + printJobName + " was not written");
            // Callers that check the job for null, as PrintImagePlugin does, see this as failure.
            return null;
        }
        System.out.println("[launcher]    printed " + out + " (" + pages(out) + " page(s))");
        PrintJobInfo info = new PrintJobInfo();
        info.setLabel(printJobName);
        info.setState(PrintJobInfo.STATE_QUEUED);
        // PrintJob's constructor is not public, so reflection builds it from the info and the real
        // manager.
        return ReflectionHelpers.callConstructor(PrintJob.class,
                ClassParameter.from(PrintJobInfo.class, info), ClassParameter.from(PrintManager.class, realManager));
    }

    /**
     * Reads the file as ISO-8859-1, so every byte, JPEG data included, maps to one character for
     * the regex. A read failure counts as zero pages.
     */
    private static int pages(File pdf) {
        try {
            Matcher m = PAGE.matcher(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1));
            int n = 0;
            while (m.find()) n++;
            return n;
        } catch (java.io.IOException e) {
            return 0;
        }
    }
}
