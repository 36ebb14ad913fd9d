// Stand-in for the Dart side of the Flutter UI (the Dart VM and the app's Dart code are not
// served): a Robolectric-run driver that builds MainActivity from its launcher intent, plays the
// calls in the file given with -Dcalls=FILE over the engine's binary messenger, and prints every
// reply, every message the app sends to Dart, every activity it starts and what the Android host
// received. Line kinds are described in README.md.
package io.flutter.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.galtefen.app.MainActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DartSide {
    private static final StandardMethodCodec METHODS = new StandardMethodCodec(Codec.INSTANCE);
    private final List<String> toDart = new ArrayList<>();
    private final StringBuilder out = new StringBuilder();
    private final Set<Thread> baseline = new HashSet<>(Thread.getAllStackTraces().keySet());
    private final Map<Uri, ByteArrayOutputStream> written = new LinkedHashMap<>();
    private ActivityController<MainActivity> controller;
    private Activity opened;
    private ShadowActivity.IntentForResult lastForResult;
    private Intent lastOwn;

    /** Runs the calls file given with -Dcalls=FILE and prints what happens. */
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        DartSide dart = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println(line);
            if (dart == null) {
                dart = line.startsWith("!launch ") ? launch(extras(line.substring(8))) : launch(new Intent());
                System.out.print(dart.flush());
                if (line.startsWith("!launch ")) {
                    continue;
                }
            }
            System.out.print(dart.exec(line));
        }
    }

    /** Builds MainActivity from its launcher intent with the given extras and data. */
    public static DartSide launch(Intent extras) {
        DartSide dart = new DartSide();
        // This listener records each message and never calls reply, so no answer from this driver
        // reaches the app. On a device, Dart handlers send their results back.
        DartExecutor.setDartListener((channel, message, reply) -> dart.received(channel, message));
        Application app = RuntimeEnvironment.getApplication();
        HostMedia media = new HostMedia(dart);
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "media";
        media.attachInfo(app, provider);
        ShadowContentResolver.registerProviderInternal("media", media);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent = (intent != null ? intent : new Intent(app, MainActivity.class)).putExtras(extras);
        intent.setData(extras.getData());
        dart.controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        dart.settle();
        return dart;
    }

    public MainActivity activity() {
        return controller.get();
    }

    public List<String> toDart() {
        return toDart;
    }

    /** Plays one line of a calls file and answers what it printed. */
    public String exec(String line) throws Exception {
        String[] parts = line.trim().split(" ", 3);
        String rest = parts.length > 1 ? line.trim().substring(parts[0].length() + 1) : "";
        switch (parts[0]) {
            case "!newintent":
                controller.newIntent(extras(rest));
                break;
            case "!back":
                activity().onBackPressed();
                break;
            case "!tap":
                tap(rest);
                break;
            case "!result":
                answer(Integer.parseInt(parts[1]), Uri.parse(parts[2].split(" ")[0]), parts[2].contains(" @") ? parts[2].split(" @")[1] : null);
                break;
            case "!open":
                open();
                break;
            case "!destroy":
                controller.pause().stop().destroy();
                break;
            case "!installed":
                installed(parts[1], parts.length > 2 ? parts[2] : null);
                break;
            case "!cache":
                File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), parts[2]);
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), (byte[]) value(parts[1]));
                break;
            case "!allowinstalls":
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
                break;
            case "!brand":
                ReflectionHelpers.setStaticField(Build.class, "BRAND", rest);
                ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", rest);
                break;
            default:
                Object argument = parts.length > 2 ? value(new JSONTokener(parts[2]).nextValue()) : null;
                Reply reply = "=".equals(parts[1]) ? send(parts[0], argument) : call(parts[0], parts[1], argument);
                if (reply.kind == null) {
                    out.append("<- (no reply)\n");
                }
        }
        settle();
        return flush();
    }

    /** A method call on a MethodChannel, as Dart makes it; the reply prints when it arrives. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        activity().getFlutterEngine().getDartExecutor().handleFromDart(channel,
                METHODS.encodeMethodCall(new MethodCall(method, arguments)), answer -> print(reply.read(answer)));
        settle();
        return reply;
    }

    /** A raw BasicMessageChannel message encoded with the standard codec; its value is the decoded reply. */
    public Reply send(String channel, Object message) {
        Reply reply = new Reply();
        activity().getFlutterEngine().getDartExecutor().handleFromDart(channel, Codec.INSTANCE.encodeMessage(message),
                answer -> print(reply.message(Codec.INSTANCE.decodeMessage(answer))));
        settle();
        return reply;
    }

    private void print(Reply reply) {
        out.append("<- ").append(reply).append('\n');
    }

    /** Runs the main looper and waits (bounded) for the threads the app started. */
    public void settle() {
        long deadline = System.currentTimeMillis() + 10000;
        boolean busy = true;
        while (busy && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!baseline.contains(thread) && thread.isAlive() && !thread.isDaemon() && thread.getState() != Thread.State.WAITING) {
                    busy = true;
                }
            }
            if (busy) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        started();
    }

    private void received(String channel, ByteBuffer message) {
        String text;
        try {
            MethodCall call = METHODS.decodeMethodCall(message);
            text = channel + " " + call.method + " " + show(call.arguments);
        } catch (RuntimeException e) {
            message.rewind();
            text = channel + " " + show(Codec.INSTANCE.decodeMessage(message));
        }
        toDart.add(text);
        out.append("-> ").append(text).append('\n');
    }

    private void started() {
        ShadowActivity shadow = shadowOf(opened != null ? opened : activity());
        for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
            lastForResult = next.requestCode >= 0 ? next : lastForResult;
        }
        Application app = RuntimeEnvironment.getApplication();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                lastOwn = next;
            }
            out.append("=> started ").append(next.getAction()).append(' ').append(next.getData()).append(' ')
                    .append(next.getType()).append(' ').append(next.getExtras() == null ? "{}" : show(bundle(next.getExtras())))
                    .append(next.getComponent() != null ? " " + next.getComponent().getClassName() : "").append('\n');
        }
        for (Iterator<Map.Entry<Uri, ByteArrayOutputStream>> it = written.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Uri, ByteArrayOutputStream> entry = it.next();
            if (entry.getValue().size() > 0) {
                out.append("=> host received ").append(entry.getValue().size()).append(" bytes at ").append(entry.getKey()).append('\n');
                it.remove();
            }
        }
    }

    private void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : (opened != null ? opened : activity()).getWindow().getDecorView();
        View view = find(root, text);
        if (view == null) {
            out.append("(nothing shows ").append(text).append(")\n");
        } else {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void answer(int code, Uri uri, String path) throws IOException {
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        Uri output = lastForResult == null ? null : lastForResult.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null && path != null) {
            // A camera app writes its picture to the URI it was given.
            try (OutputStream stream = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
                stream.write(Files.readAllBytes(Paths.get(path)));
            }
        } else if (path != null) {
            resolver.registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(path);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
        } else {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            written.put(uri, bytes);
            resolver.registerOutputStream(uri, bytes);
        }
        if (lastForResult == null) {
            out.append("(no activity waits for a result)\n");
            return;
        }
        shadowOf(opened != null ? opened : activity()).receiveResult(lastForResult.intent, code, new Intent().setData(uri));
    }

    private void open() throws ClassNotFoundException {
        if (lastOwn == null) {
            out.append("(the app started no activity of its own)\n");
            return;
        }
        Class<? extends Activity> type = Class.forName(lastOwn.getComponent().getClassName()).asSubclass(Activity.class);
        opened = Robolectric.buildActivity(type, lastOwn).setup().get();
        settle();
        out.append(opened.isFinishing() ? "=> finished\n" : views(opened.getWindow().getDecorView(), new StringBuilder()));
    }

    private static StringBuilder views(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append("=> view ").append(view.getClass().getSimpleName()).append(" \"").append(((TextView) view).getText()).append("\"\n");
        } else if (view instanceof ImageView) {
            text.append("=> view ImageView\n");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return text;
    }

    private static void installed(String pkg, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(pkg, pkg + ".Launcher");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, geo);
    }

    private String flush() {
        String text = out.toString();
        out.setLength(0);
        return text;
    }

    private static Intent extras(String json) throws Exception {
        Intent intent = new Intent();
        JSONObject object = new JSONObject(json.isBlank() ? "{}" : json);
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = value(object.get(key));
            if ("data".equals(key)) {
                intent.setData(Uri.parse((String) value));
            } else if (value instanceof Integer) {
                intent.putExtra(key, (int) (Integer) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (boolean) (Boolean) value);
            } else {
                intent.putExtra(key, object.get(key).toString());
            }
        }
        return intent;
    }

    /** JSON to the values the standard codec carries; "@PATH" is that file's bytes. */
    static Object value(Object json) throws Exception {
        if (json == JSONObject.NULL) {
            return null;
        } else if (json instanceof String && ((String) json).startsWith("@")) {
            return Files.readAllBytes(Paths.get(((String) json).substring(1)));
        } else if (json instanceof String && ((String) json).startsWith("$cache/")) {
            return RuntimeEnvironment.getApplication().getCacheDir() + ((String) json).substring(6);
        } else if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(value(((JSONArray) json).get(i)));
            }
            return list;
        } else if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (object.has("tag") && object.has("fields") && object.length() == 2) {
                return new Custom(object.getInt("tag"), (List<?>) value(object.get("fields")));
            }
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, value(object.get(key)));
            }
            return map;
        }
        return json;
    }

    private static Map<String, Object> bundle(Bundle extras) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            map.put(key, value instanceof Uri || value instanceof Intent ? value.toString() : value);
        }
        return map;
    }

    static String show(Object value) {
        if (value instanceof String) {
            return "\"" + value + "\"";
        } else if (value instanceof Object[]) {
            return show(Arrays.asList((Object[]) value));
        } else if (value instanceof byte[]) {
            return "<" + ((byte[]) value).length + " bytes>";
        } else if (value instanceof List) {
            StringBuilder text = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                text.append(text.length() > 1 ? ", " : "").append(show(item));
            }
            return text.append(']').toString();
        } else if (value instanceof Map) {
            StringBuilder text = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                text.append(text.length() > 1 ? ", " : "").append(show(entry.getKey())).append(": ").append(show(entry.getValue()));
            }
            return text.append('}').toString();
        }
        return String.valueOf(value);
    }

    /** A reply to a method call: success, error or notImplemented. */
    public static final class Reply {
        public String kind;
        public Object value;
        public String code;
        public String message;
        public Object details;

        Reply message(Object decoded) {
            kind = "message";
            value = decoded;
            return this;
        }

        Reply read(ByteBuffer answer) {
            if (answer == null) {
                kind = "notImplemented";
                return this;
            }
            List<Object> envelope = METHODS.decodeEnvelope(answer);
            kind = (Boolean) envelope.get(0) ? "success" : "error";
            value = envelope.get(1);
            if (envelope.size() > 2) {
                code = (String) envelope.get(1);
                message = (String) envelope.get(2);
                details = envelope.get(3);
            }
            return this;
        }

        @Override
        public String toString() {
            return "message".equals(kind) ? show(value) : "success".equals(kind) ? kind + " " + show(value)
                    : "error".equals(kind) ? kind + " " + code + " " + message + " " + show(details) : kind;
        }
    }

    /** A custom value of a Pigeon codec: type byte and its field list. */
    public static final class Custom {
        final int tag;
        final List<?> fields;

        Custom(int tag, List<?> fields) {
            this.tag = tag;
            this.fields = fields;
        }

        @Override
        public String toString() {
            return "{\"tag\": " + tag + ", \"fields\": " + show(fields) + "}";
        }
    }

    /** The standard codec with custom values carried as their tag and field list. */
    static final class Codec extends StandardMessageCodec {
        static final Codec INSTANCE = new Codec();

        @Override
        protected void writeValue(ByteArrayOutputStream stream, Object value) {
            if (value instanceof Custom) {
                stream.write(((Custom) value).tag);
                writeValue(stream, ((Custom) value).fields);
            } else {
                super.writeValue(stream, value);
            }
        }

        @Override
        protected Object readValueOfType(byte type, ByteBuffer buffer) {
            // Any type byte above 127 is read as a Custom holding the list that follows it. The
            // library's StandardMessageCodec throws IllegalArgumentException for a type byte it
            // does not know, and a Pigeon codec decodes such values into its own generated
            // classes.
            return (type & 0xff) > 127 ? new Custom(type & 0xff, (List<?>) readValue(buffer)) : super.readValueOfType(type, buffer);
        }
    }

    /** The host's MediaStore as far as the app uses it: rows and the bytes written to them. */
    static final class HostMedia extends ContentProvider {
        private final DartSide dart;
        private final Map<Uri, ContentValues> rows = new LinkedHashMap<>();
        private final Map<Uri, File> files = new LinkedHashMap<>();

        HostMedia(DartSide dart) {
            this.dart = dart;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The row URI is the table URI with the number of held rows plus one appended, so the
         * first insert into a table gives row 1. The values are stored as given, with none of the
         * platform MediaStore's checks on MIME type and relative path.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri row = Uri.withAppendedPath(uri, String.valueOf(rows.size() + 1));
            rows.put(row, new ContentValues(values));
            return row;
        }

        /**
         * Each open creates a new, empty temp file for the URI and replaces the file kept before.
         * Reading a row back therefore does not return bytes written through an earlier open,
         * unlike the platform, where a row keeps one file.
         */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            try {
                File file = File.createTempFile("media", ".bin");
                files.put(uri, file);
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
            } catch (IOException e) {
                throw new java.io.FileNotFoundException(e.getMessage());
            }
        }

        /**
         * Unlike the platform, which publishes the item once is_pending turns 0, this only merges
         * the values. It then prints the row with the size of the file last opened for it.
         */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            ContentValues row = rows.get(uri);
            if (row == null) {
                return 0;
            }
            row.putAll(values);
            File file = files.get(uri);
            synchronized (dart.out) {
                dart.out.append("=> media ").append(uri).append(' ').append(row).append(' ')
                        .append(file == null ? 0 : file.length()).append(" bytes\n");
            }
            return 1;
        }

        /**
         * Only the row is removed here; its file stays on disk. The platform deletes the media
         * file together with its row.
         */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return rows.remove(uri) == null ? 0 : 1;
        }

        /**
         * This always returns null, so every query the app makes gets a null cursor. The
         * platform's MediaStore answers with a cursor over its rows.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            ContentValues row = rows.get(uri);
            return row == null ? null : row.getAsString("mime_type");
        }
    }
}
