/*
 * Accepts a string as a deep link only for the custom scheme showcase with host app, or for the
 * listed https hosts under /open, returning the parsed Uri or null.
 */
package app.galtefen;

import android.net.Uri;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;

@SourceDebugExtension({"SMAP\nMainActivity.kt\nKotlin\n*S Kotlin\n*F\n+ 1 MainActivity.kt\ncom/showcase/app/MainActivityKt\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,625:1\n1#2:626\n*E\n"})
public final class DeepLinkKt {
    public static final Uri parseDeepLink(String raw) {
        // Null input becomes an empty string, whose parsed Uri has no scheme and so matches
        // neither rule.
        String rawUrl = raw != null ? StringsKt.trim(raw).toString() : null;
        if (rawUrl == null) {
            rawUrl = "";
        }

        Uri link = Uri.parse(rawUrl);
        boolean matched = false;
        boolean candidate = Intrinsics.areEqual(link.getScheme(), "showcase");
        // Any path is accepted for scheme showcase with host app, while the same link with scheme
        // http matches neither rule and yields null.
        if (candidate && Intrinsics.areEqual(link.getHost(), "app")) {
            matched = true;
        }
        // Web links are accepted only on the known hosts under /open
        if (!matched && Intrinsics.areEqual(link.getScheme(), "https")) {
            candidate = false;
            if (Intrinsics.areEqual(link.getHost(), "www.showcase.example") || Intrinsics.areEqual(link.getHost(), "official-test.showcase.example")) {
                String path = link.getPath();
                candidate = Intrinsics.areEqual(path, "/open") || (path != null && StringsKt.startsWith(path, "/open/", false));
            }
            matched = candidate;
        }
        if (!matched) {
            return null;
        }
        return link;
    }
}
