/*
 * Accepts a string as a deep link only for the custom scheme showcase with host app, or for the
 * listed https hosts under /open, returning the parsed Uri or null.
 */
package app.galtefen;

import android.net.Uri;

import ch.k0_2;

import og.m0_2;
import og.s1_2;

@s1_2({"SMAP\nMainActivity.kt\nKotlin\n*S Kotlin\n*F\n+ 1 MainActivity.kt\ncom/showcase/app/MainActivityKt\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,625:1\n1#2:626\n*E\n"})
public final class DeepLinkKt {
    public static final Uri isDeepLink(String str) {
        return parseDeepLink(str);
    }
    public static final Uri parseDeepLink(String raw) {
        // Null input becomes an empty string, whose parsed Uri has no scheme and so matches
        // neither rule.
        String trimmed = raw != null ? ch.p0_2.b6(raw).toString() : null;
        String rawUrl = trimmed;
        if (rawUrl == null) {
            rawUrl = "";
        }

        Uri link = Uri.parse(rawUrl);
        boolean matched = false;
        boolean candidate = m0_2.g(link.getScheme(), "showcase");
        // Any path is accepted for scheme showcase with host app, while the same link with scheme
        // http matches neither rule and yields null.
        if (candidate && m0_2.g(link.getHost(), "app")) {
            matched = true;
        }
        // Web links are accepted only on the known hosts under /open
        if (!matched && m0_2.g(link.getScheme(), "https")) {
            candidate = false;
            if (m0_2.g(link.getHost(), "www.showcase.example") || m0_2.g(link.getHost(), "official-test.showcase.example")) {
                String path = link.getPath();
                candidate = m0_2.g(path, "/open") || (path != null && k0_2.J2(path, "/open/", false, 2, (Object) null));
            }
            matched = candidate;
        }
        if (!matched) {
            return null;
        }
        return link;
    }
}
