/*
 * Measures and clears the WebView disk cache in response to two method calls, reporting a byte
 * count or an error code to the caller. The size is the sum of regular files in two cache folders
 * under the app cache directory. Clearing runs WebView.clearCache on the main looper, then polls
 * that size until it settles to report how many bytes were freed.
 */
package app.galtefen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.jetbrains.annotations.NotNull;

import kotlin.io.FileTreeWalk;
import kotlin.io.FileWalkDirection;
import kotlin.io.FilesKt;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.FutureTask;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;

import kotlin.collections.CollectionsKt;

import kotlin.concurrent.ThreadsKt;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.ranges.RangesKt;

import kotlin.sequences.SequencesKt;

@SourceDebugExtension({"SMAP\nWebResourceCache.kt\nKotlin\n*S Kotlin\n*F\n+ 1 WebResourceCache.kt\ncom/showcase/app/WebResourceCache\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,75:1\n1#2:76\n*E\n"})
public final class WebResourceCache implements MethodChannel.MethodCallHandler {
    @NotNull
    public final Context context;

    public WebResourceCache(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    public static final boolean isRegularFile(File it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it.isFile();
    }

    public static final Unit measureCache(MethodChannel.Result result, WebResourceCache cache) {
        try {
            // Any failure is reported with the exception message instead of escaping the worker
            // lambda.
            result.success(cache.computeCacheSize());
        } catch (Exception e) {
            result.error("web_cache_measure_failed", e.getMessage(), null);
        }
        return Unit.INSTANCE;
    }

    public static final Unit clearCache(WebResourceCache cache, MethodChannel.Result result) {
        try {
            long before = cache.computeCacheSize();
            // WebView must be created and cleared on the main thread
            FutureTask task = new FutureTask<>(() -> clearWebViewCache(cache));
            new Handler(Looper.getMainLooper()).post(task);
            // Blocks until the main thread has run the task, so this must not itself run on the
            // main thread, or it would wait forever.
            task.get();
            // before is read ahead of clearing and passed on, since awaitFreedBytes reports the
            // drop from it rather than the size left.
            result.success(cache.awaitFreedBytes(before));
        } catch (Exception e) {
            result.error("web_cache_cleanup_failed", e.getMessage(), null);
        }
        return Unit.INSTANCE;
    }

    public static final Unit clearWebViewCache(WebResourceCache cache) {
        WebView view = new WebView(cache.context);
        try {
            // true also removes disk files; destroy runs in finally so the temporary WebView is
            // released even if clearing throws.
            view.clearCache(true);
        } finally {
            view.destroy();
        }
        return Unit.INSTANCE;
    }

    @Override
    public void onMethodCall(@NotNull MethodCall call, @NotNull MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        if (Intrinsics.areEqual(call.method, "measureResourceCache")) {
            ThreadsKt.thread(true, false, null, "web-resource-cache-measure", -1, () -> {
                return measureCache(result, this);
            });
        } else if (Intrinsics.areEqual(call.method, "clearResourceCache")) {
            ThreadsKt.thread(true, false, null, "web-resource-cache", -1, () -> {
                return clearCache(this, result);
            });
        } else {
            result.notImplemented();
        }
    }

    public final long computeCacheSize() {
        File webCacheDir = new File(this.context.getCacheDir(), "WebView/Default");

        long total = 0;
        for (Iterator<String> it = CollectionsKt.listOf(new String[]{"HTTP Cache", "Cache"}).iterator(); it.hasNext(); ) {
            File dir = new File(webCacheDir, it.next());

            long partial = 0;
            for (Iterator<File> files = SequencesKt.filter(FilesKt.walk(dir, FileWalkDirection.TOP_DOWN), file -> isRegularFile(file)).iterator(); files.hasNext(); ) {
                File file = files.next();
                partial += file.length();
            }
            total += partial;
        }
        return total;
    }

    // Polls with growing delays until the cache size settles, then returns the freed bytes
    public final long awaitFreedBytes(long before) throws InterruptedException {
        if (before == 0) {
            return 0;
        }
        long previous = before;
        Iterator<Long> it = CollectionsKt.listOf(new Long[]{100L, 200L, 400L, 800L, 1000L}).iterator();
        while (it.hasNext()) {
            long wait = it.next().longValue();
            Thread.sleep(wait);
            long current = computeCacheSize();
            // Stops early when the cache is empty, or when it has dropped below before and is
            // unchanged since the last poll; the first poll cannot stop on the second rule because
            // previous still equals before. Example: before 5000 with polls of 3000, 1200, 1200
            // returns 3800 after 700 ms of sleeps.
            if (current == 0 || (current < before && current == previous)) {
                return before - current;
            }
            previous = current;
        }
        // If the size never settles within the 2500 ms of delays, the result comes from the last
        // polled size.
        return RangesKt.coerceAtLeast(before - previous, 0L);
    }
}
