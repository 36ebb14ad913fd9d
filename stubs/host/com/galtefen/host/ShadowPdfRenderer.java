/*
 * A stand-in for the platform PDF renderer, which Robolectric does not implement: a Robolectric
 * shadow of android.graphics.pdf.PdfRenderer and its Page (the nested ShadowPage) that hands the
 * work to Apache PDFBox. The renderer reads the whole file behind the ParcelFileDescriptor, throws
 * IOException for bytes that are no PDF like the real one, answers the page count from the
 * document, and each page renders its PDFBox image into the Android bitmap. Registered in
 * src/test/resources/robolectric.properties.
 */
package com.galtefen.host;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject
    private PdfRenderer realRenderer;
    private PDDocument document;
    private PDFRenderer renderer;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        if (input == null) {
            throw new NullPointerException("input cannot be null");
        }
        // The descriptor stays the caller's: read from its start without moving or closing it.
        FileChannel channel = new FileInputStream(input.getFileDescriptor()).getChannel();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ByteBuffer buffer = ByteBuffer.allocate(8192);
        long position = 0;
        int n;
        while ((n = channel.read(buffer, position)) > 0) {
            bytes.write(buffer.array(), 0, n);
            buffer.clear();
            position += n;
        }
        try {
            this.document = Loader.loadPDF(bytes.toByteArray());
        } catch (IOException e) {
            throw new IOException("file not in PDF format or corrupted", e);
        }
        this.renderer = new PDFRenderer(this.document);
    }

    @Implementation
    protected int getPageCount() {
        throwIfClosed();
        return this.document.getNumberOfPages();
    }

    /**
     * Always true here. The platform answers from the document's own print-scaling preference.
     */
    @Implementation
    protected boolean shouldScaleForPrinting() {
        throwIfClosed();
        return true;
    }

    /**
     * The platform refuses to open a page while another page of the same renderer is still open.
     * This stub has no such check, so several pages can be open at once.
     */
    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        throwIfClosed();
        if (index < 0 || index >= this.document.getNumberOfPages()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, this.realRenderer),
                ClassParameter.from(int.class, index));
    }

    /**
     * The platform renderer also closes the descriptor it was given, and it refuses to close while
     * a page is open. This close only drops the PDFBox document.
     */
    @Implementation
    protected void close() {
        throwIfClosed();
        try {
            this.document.close();
        } catch (IOException e) {
        }
        this.document = null;
    }

    @Implementation
    protected void finalize() {
    }

    private void throwIfClosed() {
        if (this.document == null) {
            throw new IllegalStateException("Already closed");
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private ShadowPdfRenderer owner;
        private int index;
        private int width;
        private int height;
        private boolean closed;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.owner = Shadow.extract(renderer);
            this.index = index;
            PDPage page = this.owner.document.getPage(index);
            PDRectangle box = page.getCropBox();
            // Sizes are in points, as the platform answers them, with a quarter turn swapping them.
            boolean turned = page.getRotation() % 180 != 0;
            this.width = (int) (turned ? box.getHeight() : box.getWidth());
            this.height = (int) (turned ? box.getWidth() : box.getHeight());
        }

        @Implementation
        protected int getIndex() {
            return this.index;
        }

        @Implementation
        protected int getWidth() {
            return this.width;
        }

        @Implementation
        protected int getHeight() {
            return this.height;
        }

        // Without a transform the page fills destClip, or the whole bitmap; the page is drawn over
        // the bitmap's content, as on a device.
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            if (this.closed || this.owner.document == null) {
                throw new IllegalStateException("Already closed");
            }
            // Only the pixel format is checked here. renderMode is ignored, whereas the platform
            // throws for a mode other than display or print, for a destClip outside the bitmap and
            // for a transform that is not affine.
            if (destination.getConfig() != Bitmap.Config.ARGB_8888) {
                throw new IllegalArgumentException("Unsupported pixel format");
            }
            int w = destination.getWidth();
            int h = destination.getHeight();
            BufferedImage pageImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = pageImage.createGraphics();
            try {
                g.setBackground(new Color(0, true));
                if (destClip != null) {
                    g.clipRect(destClip.left, destClip.top, destClip.width(), destClip.height());
                }
                if (transform != null) {
                    float[] m = new float[9];
                    transform.getValues(m);
                    g.transform(new AffineTransform(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y], m[Matrix.MSKEW_X],
                            m[Matrix.MSCALE_Y], m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y]));
                } else if (destClip != null) {
                    g.translate(destClip.left, destClip.top);
                    g.scale(destClip.width() / (double) this.width, destClip.height() / (double) this.height);
                } else {
                    g.scale(w / (double) this.width, h / (double) this.height);
                }
                this.owner.renderer.renderPageToGraphics(this.index, g);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            } finally {
                g.dispose();
            }
            int[] pixels = new int[w * h];
            destination.getPixels(pixels, 0, w, 0, 0, w, h);
            BufferedImage target = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            target.setRGB(0, 0, w, h, pixels, 0, w);
            Graphics2D over = target.createGraphics();
            over.setComposite(AlphaComposite.SrcOver);
            over.drawImage(pageImage, 0, 0, null);
            over.dispose();
            target.getRGB(0, 0, w, h, pixels, 0, w);
            destination.setPixels(pixels, 0, w, 0, 0, w, h);
        }

        @Implementation
        protected void close() {
            if (this.closed) {
                throw new IllegalStateException("Already closed");
            }
            this.closed = true;
        }

        @Implementation
        protected void finalize() {
        }
    }
}
