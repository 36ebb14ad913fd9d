/*
 * Opens MaterialPdfActivity on a PDF named by the path extra and checks what it shows and what it
 * exports. Pages come from the PDFBox-backed PdfRenderer shadow, so a generated two-page A4 file
 * with a black first page shows by pixel colour which page was drawn where. The export is driven
 * by hand: a click starts ACTION_CREATE_DOCUMENT, the test hands back a result through the shadow
 * activity, and exportState records the pending request and a result that can be read once.
 */
package com.galtefen.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // Two A4-sized pages; the first is filled black so its rendering can be told apart.
    private File twoPagePdf() throws IOException {
        File file = new File(this.context.getCacheDir(), "two.pdf");
        try (PDDocument document = new PDDocument()) {
            PDPage first = new PDPage(PDRectangle.A4);
            document.addPage(first);
            document.addPage(new PDPage(PDRectangle.A4));
            try (PDPageContentStream content = new PDPageContentStream(document, first)) {
                content.addRect(0, 0, PDRectangle.A4.getWidth(), PDRectangle.A4.getHeight());
                content.fill();
            }
            document.save(file);
        }
        return file;
    }

    /**
     * A null allowExport leaves the extra unset, so the activity's default is used. fileName is
     * always put, even when null. setup() runs create, start and resume, so the pages are rendered
     * before this returns.
     */
    private MaterialPdfActivity open(String path, Boolean allowExport, String fileName) {
        Intent intent = new Intent(this.context, MaterialPdfActivity.class).putExtra("path", path);
        if (allowExport != null) {
            intent.putExtra("allowExport", allowExport.booleanValue());
        }
        intent.putExtra("fileName", fileName);
        return Robolectric.buildActivity(MaterialPdfActivity.class, intent).setup().get();
    }

    @Test
    public void showsPagesAndExportsOnlyWhenAllowed() throws Exception {
        File pdf = twoPagePdf();
        // With allowExport false there is no export button. With no fileName extra, the name falls
        // back to the file's own name.
        MaterialPdfActivity plain = open(pdf.getAbsolutePath(), false, null);
        assertFalse(plain.isFinishing());
        assertEquals(2, plain.pages.size());
        assertNull(plain.exportButton);
        assertEquals("two.pdf", plain.fileName);
        Bitmap first = plain.pages.get(0);
        Bitmap second = plain.pages.get(1);
        // Pixels are sampled at each page's centre. Black for the first page and white for the
        // second show that the pages come in order.
        assertEquals(Color.BLACK, first.getPixel(first.getWidth() / 2, first.getHeight() / 2));
        assertEquals(Color.WHITE, second.getPixel(second.getWidth() / 2, second.getHeight() / 2));
        // A4 keeps its aspect ratio at the screen width.
        assertEquals(842 * first.getWidth() / 595, first.getHeight(), 1);

        // A non-ASCII name must reach the document title unchanged.
        MaterialPdfActivity viewer = open(pdf.getAbsolutePath(), true, "申请材料.pdf");
        assertTrue(viewer.exportButton.isEnabled());
        viewer.exportButton.performClick();
        ShadowActivity shadow = shadowOf(viewer);
        // peekNext leaves the request in the queue. Only its intent is needed for receiveResult
        // below.
        Intent request = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        assertEquals("application/pdf", request.getType());
        assertEquals("申请材料.pdf", request.getStringExtra(Intent.EXTRA_TITLE));
        // While the create-document screen is open, the export is pending and the button is
        // disabled, so a second export cannot start.
        assertTrue(viewer.exportState.isPending());
        assertFalse(viewer.exportButton.isEnabled());

        Uri target = Uri.parse("content://documents/exported.pdf");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Writes to the target URI land in memory, so the exported bytes can be compared with the
        // source file byte for byte.
        shadowOf(viewer.getContentResolver()).registerOutputStream(target, written);
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(target));
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), written.toByteArray());
        assertFalse(viewer.exportState.isPending());
        assertTrue(viewer.exportButton.isEnabled());
        assertEquals("已导出", ShadowToast.getTextOfLatestToast());
        // Shown once: the result has been taken.
        assertNull(viewer.exportState.peekResult());
    }

    @Test
    public void errorPaths() throws Exception {
        // A missing path, a missing file and bytes that are no PDF all close the viewer.
        File notPdf = new File(this.context.getCacheDir(), "not.pdf");
        Files.write(notPdf.toPath(), "hello, not a pdf".getBytes("UTF-8"));
        // Only the path differs across these three cases, and the null allowExport case uses the
        // default.
        assertTrue(open(null, true, "x.pdf").isFinishing());
        assertTrue(open(new File(this.context.getCacheDir(), "gone.pdf").getAbsolutePath(), true, null).isFinishing());
        assertTrue(open(notPdf.getAbsolutePath(), null, null).isFinishing());

        // A cancelled create-document screen ends the export with nothing to show.
        MaterialPdfActivity viewer = open(twoPagePdf().getAbsolutePath(), true, null);
        viewer.exportButton.performClick();
        ShadowActivity shadow = shadowOf(viewer);
        // getNext removes the request from the queue, so the request read after the next click
        // belongs to that click.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(viewer.exportState.isPending());
        assertNull(viewer.exportState.peekResult());
        // Neither the success toast nor the failure toast appears.
        assertNull(ShadowToast.getTextOfLatestToast());

        // A copy that cannot be written is reported as failed.
        viewer.exportButton.performClick();
        request = shadow.getNextStartedActivityForResult().intent;
        Uri target = Uri.parse("content://documents/broken.pdf");
        // A stream that throws on every write makes the copy fail.
        shadowOf(viewer.getContentResolver()).registerOutputStream(target, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        });
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(target));
        assertEquals("导出失败", ShadowToast.getTextOfLatestToast());
        // After a failure the button is enabled again, so the user can retry.
        assertTrue(viewer.exportButton.isEnabled());
    }
}
