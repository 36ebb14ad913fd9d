/*
 * Narrows a requested list of MIME types to the three it labels, then precomputes from that
 * narrowed list the label texts and the image and JPEG flags that its getters return.
 * isAllowedBytes identifies a buffer's type from its leading bytes and accepts it only if that
 * type survived the narrowing.
 */
package app.galtefen;

import org.jetbrains.annotations.NotNull;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.TuplesKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

@SourceDebugExtension({"SMAP\nMaterialPickerPolicy.kt\nKotlin\n*S Kotlin\n*F\n+ 1 MaterialPickerPolicy.kt\ncom/showcase/app/MaterialPickerPolicy\n+ 2 _Collections.kt\nkotlin/collections/CollectionsKt___CollectionsKt\n*L\n1#1,22:1\n774#2:23\n865#2,2:24\n774#2:26\n865#2,2:27\n1761#2,3:29\n*S KotlinDebug\n*F\n+ 1 MaterialPickerPolicy.kt\ncom/showcase/app/MaterialPickerPolicy\n*L\n5#1:23\n5#1:24,2\n7#1:26\n7#1:27,2\n8#1:29,3\n*E\n"})
public final class FileTypePolicy {
    // Supported MIME types mapped to display labels; only its keys can ever reach types.
    @NotNull
    public final Map<String, String> labels;
    // Supported types that were requested, ordered by iteration over the keys of labels rather
    // than by the caller's list; requested entries that are not keys of labels, such as
    // text/plain, are dropped.
    @NotNull
    public final List<String> types;
    @NotNull
    public final String labelText;
    @NotNull
    public final String imageLabelText;
    public final boolean hasImageType;
    public final boolean hasJpeg;

    public FileTypePolicy(@NotNull List<String> requested) {
        Intrinsics.checkNotNullParameter(requested, "requested");
        this.labels = MapsKt.mapOf(TuplesKt.to("image/jpeg", "JPG"), TuplesKt.to("image/png", "PNG"), TuplesKt.to("application/pdf", "PDF"));
        // Keep the supported types, in their fixed order, that were requested
        ArrayList<String> filtered = new ArrayList<>();
        for (String type : this.labels.keySet()) {
            if (requested.contains(type)) {
                filtered.add(type);
            }
        }
        this.types = filtered;
        // Built from types with the separator 、, each type turned into its label through mapLabel.
        this.labelText = CollectionsKt.joinToString(this.types, "、", "", "", -1, "...", s -> {
            return FileTypePolicy.mapLabel(this, s);
        });
        // Same construction as labelText, restricted to the types that pass the "image/" check.
        ArrayList<String> imageTypes = new ArrayList<>();
        for (String type : this.types) {
            if (StringsKt.startsWith(type, "image/", false)) {
                imageTypes.add(type);
            }
        }
        this.imageLabelText = CollectionsKt.joinToString(imageTypes, "、", "", "", -1, "...", s -> {
            return FileTypePolicy.mapImageLabel(this, s);
        });
        // hasImage ends true only when some type passes the same "image/" check used above, so it
        // matches imageTypes being non-empty; an empty types list goes straight to false.
        boolean hasImage = true;
        Iterable<String> candidates = this.types;
        if (candidates instanceof Collection && ((Collection) candidates).isEmpty()) {
            hasImage = false;
        } else {
            Iterator<String> iterator = candidates.iterator();

            while (true) {
                if (iterator.hasNext()) {
                    String type = iterator.next();
                    if (StringsKt.startsWith(type, "image/", false)) {
                        break;
                    }
                } else {
                    hasImage = false;
                    break;
                }
            }
        }
        this.hasImageType = hasImage;
        this.hasJpeg = this.types.contains("image/jpeg");
    }

    // Checks are tried in the order JPEG, PNG, PDF; a buffer shorter than 3 bytes matches none and
    // returns false, and a buffer of 8 or more bytes that is not PNG still gets the PDF check.
    public final boolean isAllowedBytes(@NotNull byte[] bytes) {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        String resolvedType = null;
        // Detect the type from the leading magic bytes (JPEG, PNG, PDF)
        if (bytes.length >= 3 && bytes[0] == -1 && bytes[1] == -40 && bytes[2] == -1) {
            resolvedType = "image/jpeg";
        } else if (bytes.length >= 8 && Intrinsics.areEqual(ArraysKt.take(bytes, 8), CollectionsKt.listOf(new Byte[]{(byte) -119, (byte) 80, (byte) 78, (byte) 71, (byte) 13, (byte) 10, (byte) 26, (byte) 10}))) {
            resolvedType = "image/png";
        } else if (bytes.length >= 5) {
            byte[] header = CollectionsKt.toByteArray(ArraysKt.take(bytes, 5));
            byte[] pdfMagic = "%PDF-".getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(pdfMagic, "getBytes(...)");
            if (Arrays.equals(header, pdfMagic)) {
                resolvedType = "application/pdf";
            }
        }
        // A recognised type must still be in types, so a PNG buffer is rejected when only
        // image/jpeg was requested.
        return resolvedType != null && this.types.contains(resolvedType);
    }

    public final boolean isJpegAllowed() {
        return this.hasJpeg;
    }

    public final boolean hasImages() {
        return this.hasImageType;
    }

    @NotNull
    public final String getLabelText() {
        return this.labelText;
    }

    @NotNull
    public final String getImageLabelText() {
        return this.imageLabelText;
    }

    // Every value in types came from the keys of labels, so the lookup always has a label to find;
    // mapImageLabel does the same lookup for the image list.
    public static final CharSequence mapLabel(FileTypePolicy policy, String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return MapsKt.getValue(policy.labels, it);
    }

    public static final CharSequence mapImageLabel(FileTypePolicy policy, String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return MapsKt.getValue(policy.labels, it);
    }

    @NotNull
    public final List<String> getTypes() {
        return this.types;
    }
}
