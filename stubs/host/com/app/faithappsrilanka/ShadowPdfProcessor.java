/*
 * Host stand-in: the Robolectric host has no pdfium, the platform's native PDF engine under
 * PdfRenderer. This stands in for it (pages counted from the file, each drawn as a plain white page).
 * Registered for every run in robolectric.properties.
 */
package com.app.faithappsrilanka;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
public class ShadowPdfProcessor {
    int pages;

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        byte[] file;
        try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
            file = in.readAllBytes();
        }
        Matcher m = Pattern.compile("/Type\\s*/Page\\b(?!s)").matcher(new String(file, "ISO-8859-1"));
        while (m.find()) {
            pages++;
        }
    }

    @Implementation
    protected int getNumPages() {
        return pages;
    }

    @Implementation
    protected int getPageWidth(int page) {
        return 612;
    }

    @Implementation
    protected int getPageHeight(int page) {
        return 792;
    }

    @Implementation
    protected void retainPage(int page) {
    }

    @Implementation
    protected void releasePage(int page) {
    }

    @Implementation
    protected void ensurePdfDestroyed() {
    }

    @Implementation
    protected void renderPage(int page, Bitmap bitmap, Rect clip, Matrix m, RenderParams p, boolean b) {
        bitmap.eraseColor(Color.WHITE);
    }
}
