/*
 * Hosts the Flutter UI and gives Dart access to native Android features over named method
 * channels. These cover permission info and settings, saving images to the gallery, picking
 * materials and previewing PDFs, one-tap phone-number login, APK self-upgrade, map-app detection
 * and launch, and push-token diagnostics. configureFlutterEngine registers the channels, and each
 * handler dispatches on call.method and answers notImplemented for names it does not know. Image
 * saving, PDF checking and push-token fetching run on a new thread, then post their reply back
 * with runOnUiThread. Login state is shared between startAliyunLogin and the token callbacks
 * through pendingLoginResult, phoneAuthHelper and methodChannel. Incoming intents are rewritten
 * into VIEW deep links before the Flutter base class handles them.
 */
package com.galtefen.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;

import androidx.core.content.FileProvider;

import com.alibaba.sdk.android.push.register.ThirdPushManager;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.common.ApiException;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.galtefen.DeepLinkKt;
import app.galtefen.TencentConversionPlugin;
import app.galtefen.WebResourceCache;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.io.FilesKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Besides owning the channel handlers, the activity keeps per-instance login and picker state, so
 * each new instance starts with no login in flight.
 */
public final class MainActivity extends FlutterActivity {
    public static final String ALIYUN_LOG_TAG = "AliyunOneClick";
    public static final String APP_UPGRADE_CHANNEL = "com.galtefen.app/app_upgrade";
    public static final String MAP_CHANNEL = "com.galtefen.app/map_apps";
    public static final String PUSH_DIAGNOSTICS_CHANNEL = "com.galtefen.app/push_diagnostics";
    public static final String HUAWEI_SDK_VERSION = "6.13.0.300";

    /**
     * Assigned in startAliyunLogin after getLoginToken returns. The token callbacks read it to
     * hide the loading indicator, quit the login page and detach the listener, and they null-check
     * it because it can still be unset.
     */
    public PhoneNumberAuthHelper phoneAuthHelper;
    /**
     * A non-null value means a login is in flight, and startAliyunLogin then rejects a second one.
     * handleTokenResult clears it before the final reply, so each login result is answered once.
     */
    public MethodChannel.Result pendingLoginResult;
    /**
     * Stored, unlike the other channels, so that handleTokenResult can send the authPageShown
     * event to Dart while the login result is still pending.
     */
    public MethodChannel methodChannel;

    /**
     * Built on the first getPicker call. onActivityResult and onDestroy also call getPicker, so
     * the picker is created by then even if no pick was ever started.
     */
    public final Lazy<MaterialPicker> pickerLazy = LazyKt.lazy(() -> createMaterialPicker(this));

    /**
     * Factory used by the lazy initializer so the picker is bound to this activity.
     */
    public static final MaterialPicker createMaterialPicker(MainActivity activity) {
        return new MaterialPicker(activity);
    }

    public final MaterialPicker getPicker() {
        return this.pickerLazy.getValue();
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // The base class registers the generated plugins first. The channels below are then added
        // on the same binary messenger.
        super.configureFlutterEngine(flutterEngine);
        // Each channel name must match the name used on the Dart side exactly. Registering another
        // handler under the same name on this messenger would replace this one.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.galtefen.app/web_cache")
                .setMethodCallHandler(new WebResourceCache(getApplicationContext()));
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.galtefen.app/permissions")
                .setMethodCallHandler((call, result) -> {
                    try {
                        // The lambda cannot declare the checked NameNotFoundException from
                        // getPackageInfo, so it is passed through sneakyThrow instead.
                        MainActivity.handlePermissionsCall(this, call, result);
                    } catch (PackageManager.NameNotFoundException e) {
                        throw sneakyThrow(e);
                    }
                });
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.galtefen.app/tencent_conversion")
                .setMethodCallHandler(new TencentConversionPlugin(getApplicationContext()));
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.galtefen.app/photo_album")
                .setMethodCallHandler((call, result) -> MainActivity.handlePhotoAlbumCall(this, call, result));
        // Drop PDF previews left over from earlier runs.
        FilesKt.deleteRecursively(new File(getCacheDir(), "ces-previews"));
        // The cache sweep above runs synchronously before this handler exists, so it cannot delete
        // a preview that this engine's openPdf calls are writing.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.galtefen.app/documents")
                .setMethodCallHandler((call, result) -> MainActivity.handleDocumentsCall(this, call, result));
        // Kept in a field because handleTokenResult pushes events back to Dart over this channel.
        this.methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.galtefen.app/aliyun_one_click_login");
        this.methodChannel.setMethodCallHandler((call, result) -> MainActivity.handleAliyunLoginCall(this, call, result));
        // getCanonicalFile in installApk throws the checked IOException, which is rethrown the
        // same way as in the permissions handler.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), APP_UPGRADE_CHANNEL)
                .setMethodCallHandler((call, result) -> {
                    try {
                        MainActivity.handleAppUpgradeCall(this, call, result);
                    } catch (IOException e) {
                        throw sneakyThrow(e);
                    }
                });
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), MAP_CHANNEL)
                .setMethodCallHandler((call, result) -> MainActivity.handleMapAppsCall(this, call, result));
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), PUSH_DIAGNOSTICS_CHANNEL)
                .setMethodCallHandler((call, result) -> MainActivity.handlePushDiagnosticsCall(this, call, result));
    }

    /**
     * Maps a Dart permission key to an Android permission. getPermissionInfo answers with a map of
     * support flags, and openPermissionSettings launches the matching settings screen and answers
     * with a Boolean. Any other method name gets notImplemented.
     */
    public static final void handlePermissionsCall(MainActivity activity, MethodCall call, MethodChannel.Result result)
            throws PackageManager.NameNotFoundException {
        String permission = call.argument("permission");
        if (permission == null) {
            // A missing key becomes an empty string, which matches no case and is handled like any
            // unknown key.
            permission = "";
        }
        // GET_PERMISSIONS is needed for requestedPermissions to be filled. If the manifest
        // requests nothing, the array is null and the empty set makes every mapped key read as
        // unsupported.
        String[] requested = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        Set<String> requestedPermissions = requested != null ? ArraysKt.toSet(requested) : null;
        if (requestedPermissions == null) {
            requestedPermissions = SetsKt.emptySet();
        }
        // supported means declared in the manifest, not granted. For example, "camera" maps to
        // CAMERA and is supported only if the manifest lists it. "locationWhenInUse" checks only
        // the coarse location permission, and unknown keys map to null.
        String androidPermission = switch (permission) {
            case "locationWhenInUse" -> "android.permission.ACCESS_COARSE_LOCATION";
            case "camera" -> "android.permission.CAMERA";
            case "microphone" -> "android.permission.RECORD_AUDIO";
            case "notification" -> "android.permission.POST_NOTIFICATIONS";
            case "installPackages" -> "android.permission.REQUEST_INSTALL_PACKAGES";
            default -> null;
        };
        String method = call.method;
        if (!Objects.equals(method, "getPermissionInfo")) {
            if (!Objects.equals(method, "openPermissionSettings")) {
                result.notImplemented();
                return;
            }
            // The install-source and notification keys get their own screens. Every other key,
            // including unknown ones, opens the app details page.
            String settingsAction;
            if (Objects.equals(permission, "installPackages")) {
                settingsAction = "android.settings.MANAGE_UNKNOWN_APP_SOURCES";
            } else if (Objects.equals(permission, "notification")) {
                settingsAction = "android.settings.APP_NOTIFICATION_SETTINGS";
            } else {
                settingsAction = "android.settings.APPLICATION_DETAILS_SETTINGS";
            }
            Intent intent = new Intent(settingsAction);
            // The notification screen takes the package through the APP_PACKAGE extra, while the
            // other two screens take a package: URI as data.
            if (Objects.equals(settingsAction, "android.settings.APP_NOTIFICATION_SETTINGS")) {
                intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
            } else {
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
            }
            Object opened;
            // Any failure to start, such as no activity handling the action on this device,
            // reaches Dart as false rather than as an error.
            try {
                activity.startActivity(intent);
                opened = Boolean.TRUE;
            } catch (Throwable th) {
                opened = Boolean.FALSE;
            }
            result.success(opened);
            return;
        }
        PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        // True only while the app has never been updated, because install and last-update times
        // are equal until the first update.
        boolean freshInstall = packageInfo.firstInstallTime == packageInfo.lastUpdateTime;
        // photosAddOnly is reported as supported and notRequired without any manifest lookup.
        // Every other key gets notRequired false.
        result.success(MapsKt.mapOf(
                TuplesKt.to("supported", Objects.equals(permission, "photosAddOnly")
                        || (androidPermission != null && requestedPermissions.contains(androidPermission))),
                TuplesKt.to("notRequired", Objects.equals(permission, "photosAddOnly")),
                TuplesKt.to("sdkInt", Build.VERSION.SDK_INT),
                TuplesKt.to("freshInstall", freshInstall)));
    }

    public static final void handlePhotoAlbumCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        if (!Objects.equals(call.method, "saveImage")) {
            result.notImplemented();
            return;
        }
        activity.saveImage(call, result);
    }

    /**
     * Only the size is checked on the calling thread: the arguments must be a raw byte array of at
     * most 10485760 bytes, which is 10 MiB. The reply is sent later by saveImageToGallery.
     */
    public final void saveImage(MethodCall call, MethodChannel.Result result) {
        Object arguments = call.arguments;
        byte[] bytes = arguments instanceof byte[] ? (byte[]) arguments : null;
        if (bytes == null || bytes.length > 10485760) {
            result.error("invalid_image", null, null);
        } else {
            new Thread(() -> MainActivity.saveImageToGallery(bytes, this, result)).start();
        }
    }

    /**
     * Inserts a pending MediaStore image, writes the bytes, then publishes it by clearing the
     * pending flag. Any exception along the way deletes the inserted row and answers save_failed
     * on the UI thread.
     */
    public static final void saveImageToGallery(byte[] bytes, final MainActivity activity, final MethodChannel.Result result) {
        Uri uri = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding reads just the header and fills outWidth, outHeight and
            // outMimeType without allocating pixels. Data that cannot be decoded leaves the size
            // invalid, so the next check rejects it.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int width = options.outWidth;
            int height = options.outHeight;
            // The product is computed as a long so that large dimensions cannot overflow int. For
            // example, 5000×5000 is 25,000,000 and passes, while 5001×5000 fails. Only PNG and
            // JPEG are accepted; other formats such as WebP throw.
            if (width <= 0 || height <= 0 || (long) width * height > 25000000L
                    || !CollectionsKt.listOf("image/png", "image/jpeg").contains(options.outMimeType)) {
                throw new IllegalArgumentException("invalid_image");
            }
            String extension = Objects.equals(options.outMimeType, "image/png") ? "png" : "jpg";
            ContentValues contentValues = new ContentValues();
            // The millisecond timestamp keeps the names of successive saves apart.
            contentValues.put("_display_name", "GalteFen_" + System.currentTimeMillis() + "." + extension);
            contentValues.put("mime_type", options.outMimeType);
            // relative_path places the file under Pictures/GalteFen. is_pending set to 1 keeps
            // the entry hidden from other apps until it is published below.
            contentValues.put("relative_path", "Pictures/GalteFen");
            contentValues.put("is_pending", Integer.valueOf(1));
            // From here on uri is non-null, so any later failure reaches the catch, which removes
            // the half-written entry.
            uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (uri == null) {
                throw new IllegalStateException("save_failed");
            }
            OutputStream stream = activity.getContentResolver().openOutputStream(uri);
            if (stream == null) {
                throw new IllegalStateException("save_failed");
            }
            // The stream is closed before publishing so that every byte is flushed first.
            try (OutputStream output = stream) {
                output.write(bytes);
            }
            ContentResolver contentResolver = activity.getContentResolver();
            ContentValues publishedValues = new ContentValues();
            publishedValues.put("is_pending", Integer.valueOf(0));
            // The update must touch exactly one row. Any other count is treated as a failure and
            // the entry is deleted.
            if (contentResolver.update(uri, publishedValues, null, null) != 1) {
                throw new IllegalStateException("save_failed");
            }
            activity.runOnUiThread(() -> MainActivity.onImageSaved(result));
        } catch (Exception e) {
            // Errors while deleting are swallowed so the failure reply is still sent.
            if (uri != null) {
                try {
                    activity.getContentResolver().delete(uri, null, null);
                } catch (Throwable ignored) {
                }
            }
            // The exception message is dropped, so invalid images and write errors both reach Dart
            // as save_failed.
            activity.runOnUiThread(() -> MainActivity.onImageSaveFailed(result));
        }
    }

    public static final void onImageSaved(MethodChannel.Result result) {
        result.success(null);
    }

    public static final void onImageSaveFailed(MethodChannel.Result result) {
        result.error("save_failed", null, null);
    }

    /**
     * chooseMaterial hands the result to the picker, which answers it. openPdf validates the bytes
     * on this thread and then starts a background preview thread.
     */
    public static final void handleDocumentsCall(final MainActivity activity, MethodCall call, final MethodChannel.Result result) {
        String method = call.method;
        if (Objects.equals(method, "chooseMaterial")) {
            // Missing mimeTypes becomes an empty list. source is passed through as given and may
            // be null.
            List mimeTypes = call.argument("mimeTypes");
            activity.getPicker().startPick(mimeTypes == null ? CollectionsKt.emptyList() : mimeTypes, result,
                    call.argument("source"));
            return;
        }
        if (!Objects.equals(method, "openPdf")) {
            result.notImplemented();
            return;
        }
        Object arguments = call.arguments;
        // openPdf accepts either a map holding "bytes" plus options, or the bare byte array. In
        // the bare case map is null and every option takes its default.
        final Map map = arguments instanceof Map ? (Map) arguments : null;
        Object bytesValue = map != null ? map.get("bytes") : null;
        byte[] bytes = bytesValue instanceof byte[] ? (byte[]) bytesValue : null;
        if (bytes == null) {
            bytes = arguments instanceof byte[] ? (byte[]) arguments : null;
        }
        // The size limit is 52428800 bytes, which is 50 MiB. The length check runs first so the
        // five-byte header slice lies inside the array. For example, data beginning "%PDF-1.7"
        // passes, and four bytes are rejected before the slice is taken.
        if (bytes == null || bytes.length > 52428800 || bytes.length < 5
                || !Arrays.equals(Arrays.copyOfRange(bytes, 0, 5), "%PDF-".getBytes(StandardCharsets.UTF_8))) {
            result.error("invalid_pdf", null, null);
        } else {
            final byte[] pdfBytes = bytes;
            new Thread(() -> MainActivity.preparePdfPreview(activity, pdfBytes, map, result)).start();
        }
    }

    /**
     * Writes the bytes to a unique temp file in the preview cache and proves that PdfRenderer can
     * open it with at least one page. It then hands the file to the UI thread; on any failure the
     * file is deleted and open_failed is sent.
     */
    public static final void preparePdfPreview(final MainActivity activity, byte[] bytes, final Map map, final MethodChannel.Result result) {
        File file = null;
        try {
            File previewDir = new File(activity.getCacheDir(), "ces-previews");
            // The result of mkdirs is ignored. If the directory cannot be made, createTempFile
            // throws and the failure path runs.
            previewDir.mkdirs();
            // createTempFile picks a unique name, so previews prepared at the same time do not
            // overwrite each other.
            file = File.createTempFile("material-", ".pdf", previewDir);
            FilesKt.writeBytes(file, bytes);
            // Make sure the file really is a readable PDF before opening the viewer.
            try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer renderer = new PdfRenderer(descriptor)) {
                // A file that opens but has zero pages is rejected too. The descriptor and the
                // renderer are both closed before the viewer reads the file.
                if (renderer.getPageCount() <= 0) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
            }
            final File previewFile = file;
            activity.runOnUiThread(() -> MainActivity.openPdfPreview(activity, previewFile, map, result));
            // Returning here skips the delete below, so the file stays for the viewer. It is
            // removed by the cache sweep the next time configureFlutterEngine runs.
            return;
        } catch (Exception e) {
        }
        // Reached only after an exception, in which case file is null if createTempFile itself
        // failed.
        if (file != null) {
            file.delete();
        }
        activity.runOnUiThread(() -> MainActivity.onPdfPreviewFailed(result));
    }

    /**
     * Runs on the UI thread. An activity that is finishing or destroyed is treated as a failure,
     * so no viewer is started from a dead activity.
     */
    public static final void openPdfPreview(MainActivity activity, File file, Map map, MethodChannel.Result result) {
        try {
            if (activity.isFinishing() || activity.isDestroyed()) {
                throw new IllegalStateException("Check failed.");
            }
            // The viewer receives the path, an export flag and an optional display name as extras.
            Intent intent = new Intent(activity, MaterialPdfActivity.class).putExtra("path", file.getAbsolutePath());
            boolean allowExport = false;
            if (map != null) {
                // Only a Boolean true enables export. Missing, false or non-Boolean values leave
                // it off.
                allowExport = Objects.equals(map.get("allowExport"), Boolean.TRUE);
            }
            intent.putExtra("allowExport", allowExport);
            Object fileNameValue = map != null ? map.get("fileName") : null;
            String fileName = fileNameValue instanceof String ? (String) fileNameValue : null;
            // The name is capped at 180 characters. A missing or non-string name is sent as a null
            // extra.
            activity.startActivity(intent.putExtra("fileName", fileName != null ? StringsKt.take(fileName, 180) : null));
            result.success(null);
        } catch (Exception e) {
            // The temp file is deleted when the viewer cannot be started, so failed previews leave
            // nothing behind.
            file.delete();
            result.error("open_failed", null, null);
        }
    }

    public static final void onPdfPreviewFailed(MethodChannel.Result result) {
        result.error("open_failed", null, null);
    }

    /**
     * Only startLogin is handled. The reply comes later from handleTokenResult, not from this
     * call.
     */
    public static final void handleAliyunLoginCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        if (Objects.equals(call.method, "startLogin")) {
            activity.startAliyunLogin(call, result);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Only installApk is handled; its IOException comes from resolving canonical paths.
     */
    public static final void handleAppUpgradeCall(MainActivity activity, MethodCall call, MethodChannel.Result result) throws IOException {
        if (Objects.equals(call.method, "installApk")) {
            activity.installApk(call, result);
        } else {
            result.notImplemented();
        }
    }

    /**
     * getInstalledProviders answers synchronously with a list. openAmapPlace answers with a
     * Boolean saying whether the map app was launched.
     */
    public static final void handleMapAppsCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (Objects.equals(method, "getInstalledProviders")) {
            result.success(activity.getInstalledMapProviders());
        } else if (Objects.equals(method, "openAmapPlace")) {
            activity.openAmapPlace(call, result);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Only diagnoseHuaweiPush is handled; it may answer on a later UI-thread turn.
     */
    public static final void handlePushDiagnosticsCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        if (Objects.equals(call.method, "diagnoseHuaweiPush")) {
            activity.diagnoseHuaweiPush(result);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        handleIncomingIntent(intent);
        // The intent is rewritten before super.onCreate so that the base class already sees the
        // deep-link data when it reads the launch intent.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The rewrite happens before super forwards the intent to Flutter. setIntent then makes
        // getIntent return this latest intent.
        handleIncomingIntent(intent);
        super.onNewIntent(intent);
        setIntent(intent);
    }

    // Without intent data, the link is taken from the "nativeUrl" extra or from the one inside "extraMap".
    public final void handleIncomingIntent(Intent intent) {
        // An intent that already carries data is left untouched, so extras never override a real
        // link.
        if (intent.getData() != null) {
            return;
        }
        String stringExtra = intent.getStringExtra("nativeUrl");
        String nativeUrl = stringExtra != null ? StringsKt.trim(stringExtra).toString() : null;
        if (nativeUrl == null) {
            nativeUrl = "";
        }
        String extraMap = intent.getStringExtra("extraMap");
        String extraMapJson = extraMap != null ? StringsKt.trim(extraMap).toString() : null;
        if (extraMapJson == null) {
            extraMapJson = "";
        }
        // extraMap is consulted only when nativeUrl is absent or blank. It must be a JSON object
        // whose nativeUrl field holds the link, and that value is trimmed. Empty or malformed JSON
        // throws and leaves nativeUrl empty, and a missing field yields an empty string from
        // optString.
        if (nativeUrl.length() == 0) {
            try {
                String urlFromMap = new JSONObject(extraMapJson).optString("nativeUrl");
                nativeUrl = StringsKt.trim(urlFromMap).toString();
            } catch (Throwable th) {
                nativeUrl = "";
            }
        }
        // When parseDeepLink returns null, the intent is left as it was.
        Uri deepLink = DeepLinkKt.parseDeepLink(nativeUrl);
        if (deepLink != null) {
            intent.setAction("android.intent.action.VIEW");
            intent.setData(deepLink);
        }
    }

    /**
     * The SDK callbacks are moved onto the main thread before pendingLoginResult, the helper or
     * the channel are touched.
     */
    public final void onAliyunTokenResult(final String resultJson, final boolean failed) {
        runOnUiThread(() -> MainActivity.handleTokenResult(this, resultJson, failed));
    }

    /**
     * Resolves the pending login from one SDK callback. The auth-page-shown code only emits an
     * event and keeps waiting. Every other outcome clears the pending result and the listener,
     * closes the login page, and answers with a token or an error.
     */
    public static final void handleTokenResult(MainActivity activity, String resultJson, boolean failed) {
        TokenRet tokenRet = activity.parseTokenRet(resultJson);
        MethodChannel.Result pendingResult = activity.pendingLoginResult;
        // With nothing pending, the login has already finished or never started, so late callbacks
        // are ignored.
        if (pendingResult == null) {
            return;
        }
        // 600001: the authorization page was shown, the login is still running.
        if (!failed && Objects.equals(tokenRet != null ? tokenRet.getCode() : null, "600001")) {
            MethodChannel channel = activity.methodChannel;
            if (channel != null) {
                channel.invokeMethod("authPageShown", null);
            }
            return;
        }
        // The login ends from here on, so the pending result is cleared and the listener detached
        // before replying.
        activity.pendingLoginResult = null;
        PhoneNumberAuthHelper helper = activity.phoneAuthHelper;
        if (helper != null) {
            helper.setAuthListener(null);
        }
        // 600000: a login token was issued.
        if (!failed && Objects.equals(tokenRet != null ? tokenRet.getCode() : null, "600000")) {
            String token = tokenRet.getToken();
            // A success code with a blank token falls through to the error path. For example, code
            // 600000 with an empty token is answered as an error with code "600000".
            if (!(token == null || StringsKt.isBlank(token))) {
                String receivedToken = tokenRet.getToken();
                // Only the token's length is logged, never its value.
                Log.d(ALIYUN_LOG_TAG, "tokenReceived length=" + (receivedToken != null ? receivedToken.length() : 0));
                PhoneNumberAuthHelper loginHelper = activity.phoneAuthHelper;
                if (loginHelper != null) {
                    loginHelper.quitLoginPage();
                }
                pendingResult.success(tokenRet.getToken());
                return;
            }
        }
        PhoneNumberAuthHelper loginHelper = activity.phoneAuthHelper;
        if (loginHelper != null) {
            loginHelper.quitLoginPage();
        }
        // If the JSON could not be parsed, fixed fallback code and message are used. The raw JSON
        // is always passed as error details.
        String code = tokenRet != null ? tokenRet.getCode() : null;
        if (code == null) {
            code = "aliyun_one_click_login_failed";
        }
        String msg = tokenRet != null ? tokenRet.getMsg() : null;
        if (msg == null) {
            msg = "Aliyun one-click login failed";
        }
        pendingResult.error(code, msg, resultJson);
    }

    /**
     * Returns null for blank or unparseable input, and every caller treats null as having no code
     * or token.
     */
    public final TokenRet parseTokenRet(String resultJson) {
        if (resultJson == null || StringsKt.isBlank(resultJson)) {
            return null;
        }
        try {
            return TokenRet.fromJson(resultJson);
        } catch (Exception e) {
            return null;
        }
    }

    public final AuthUIConfig buildAuthUiConfig() {
        // Shows the login as a bottom dialog that is as wide as the screen in dp and 400 tall,
        // over a 45% mask that closes the page when tapped. The privacy checkbox starts unchecked.
        return new AuthUIConfig.Builder().setDialogWidth(getDialogWidth()).setDialogHeight(400).setDialogBottom(true).setDialogAlpha(0.45f).setTapAuthPageMaskClosePage(true).setPageBackgroundDrawable(createPageBackground()).setNavText("本机号码一键登录").setNavColor(Color.WHITE).setNavReturnHidden(true).setNavTextColor(Color.rgb(42, 47, 60)).setNavTextSizeDp(17).setNavTypeface(Typeface.DEFAULT_BOLD).setLogoHidden(true).setNumberColor(Color.rgb(29, 33, 45)).setNumberSizeDp(26).setNumFieldOffsetY(42).setSloganText("中国移动/联通/电信提供认证服务").setSloganTextColor(Color.rgb(126, 134, 149)).setSloganTextSizeDp(13).setSloganOffsetY(84).setLogBtnText("本机号码一键登录").setLogBtnTextColor(Color.WHITE).setLogBtnTextSizeDp(16).setLogBtnHeight(48).setLogBtnMarginLeftAndRight(28).setLogBtnOffsetY(140).setLogBtnBackgroundDrawable(createLoginButtonBackground()).setSwitchAccHidden(true).setPrivacyState(false).setPrivacyTextSizeDp(12).setProtocolGravity(Gravity.START).setPrivacyOffsetY_B(40).setPrivacyBefore("我已阅读并同意").setPrivacyConectTexts(new String[]{"和", "、", "、"}).setAppPrivacyOne("《用户协议》", "https://www.app-site.example/privacy-compliance").setAppPrivacyTwo("《隐私政策声明》", "https://www.app-site.example/privacy-compliance").setAppPrivacyColor(Color.rgb(153, 153, 153), Color.rgb(0, 82, 212)).setVendorPrivacyPrefix("《").setVendorPrivacySuffix("》").create();
    }

    /**
     * Width in dp. When the configuration reports 0, it is derived from pixels divided by density;
     * for example, 1080 px at density 2.75 gives 392 dp.
     */
    public final int getDialogWidth() {
        int screenWidthDp = getResources().getConfiguration().screenWidthDp;
        return screenWidthDp > 0 ? screenWidthDp : (int) (getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density);
    }

    /**
     * The radii array holds pairs for top-left, top-right, bottom-right and bottom-left, so only
     * the top corners are rounded and the sheet sits flush with the bottom edge. The 28 dp radius
     * is converted to pixels.
     */
    public final GradientDrawable createPageBackground() {
        float radius = 28 * getResources().getDisplayMetrics().density;
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f});
        gradientDrawable.setColor(Color.WHITE);
        return gradientDrawable;
    }

    public final GradientDrawable createLoginButtonBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // A 24 dp radius on the 48 dp-high login button is half its height, which gives fully
        // rounded ends.
        gradientDrawable.setCornerRadius(24 * getResources().getDisplayMetrics().density);
        gradientDrawable.setColor(Color.rgb(0, 82, 212));
        return gradientDrawable;
    }

    /**
     * A package counts as installed when it has a launch intent. The result keeps the order amap,
     * then baidu, and drops absent ones; for example, only the second app installed gives
     * ["baidu"].
     */
    public final List<String> getInstalledMapProviders() {
        String amap;
        String baidu = null;
        if (getPackageManager().getLaunchIntentForPackage("com.autonavi.minimap") != null) {
            amap = "amap";
        } else {
            amap = null;
        }
        if (getPackageManager().getLaunchIntentForPackage("com.baidu.BaiduMap") != null) {
            baidu = "baidu";
        }
        return CollectionsKt.listOfNotNull(amap, baidu);
    }

    public final void openAmapPlace(MethodCall call, MethodChannel.Result result) {
        Double latitude = call.argument("latitude");
        Double longitude = call.argument("longitude");
        // Missing, infinite or out-of-range coordinates answer false instead of an error. NaN
        // passes the MAX_VALUE test but fails the range check, so it is rejected too.
        if (latitude == null || longitude == null || Math.abs(latitude.doubleValue()) > Double.MAX_VALUE
                || Math.abs(longitude.doubleValue()) > Double.MAX_VALUE
                || !RangesKt.rangeTo(-90.0d, 90.0d).contains(latitude)
                || !RangesKt.rangeTo(-180.0d, 180.0d).contains(longitude)) {
            result.success(Boolean.FALSE);
            return;
        }
        String name = call.argument("name");
        String trimmedName = name != null ? StringsKt.trim(name).toString() : null;
        if (trimmedName == null) {
            trimmedName = "";
        }
        // The geo URI pins the coordinates through its query in the form "lat,lng(label)",
        // URI-encoded. The label is the trimmed name or a fixed fallback; for example, 31.2, 121.5
        // and "Hall A" give q=31.2,121.5(Hall A). setPackage limits the intent to that one map
        // app.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("geo:0,0?q=" + Uri.encode(latitude + "," + longitude + "(" + (trimmedName.length() == 0 ? "展会地点" : trimmedName) + ")"))).setPackage("com.autonavi.minimap");
        Object opened;
        try {
            boolean started;
            // resolveActivity returning null means no matching app, which answers false without
            // attempting a launch.
            if (intent.resolveActivity(getPackageManager()) == null) {
                started = false;
            } else {
                startActivity(intent);
                started = true;
            }
            opened = started;
        } catch (Throwable th) {
            opened = Boolean.FALSE;
        }
        result.success(opened);
    }

    /**
     * Collects device and HMS Core facts synchronously. Only when the device counts as supported
     * is a token fetched, on a new thread; otherwise the reply is sent at once with fixed no-token
     * fields.
     */
    public final void diagnoseHuaweiPush(final MethodChannel.Result result) {
        String brand = Build.BRAND;
        if (brand == null) {
            brand = "";
        }
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) {
            manufacturer = "";
        }
        String model = Build.MODEL;
        if (model == null) {
            model = "";
        }
        // Each flag is true when getSystemProperty returns a non-empty value; an unset property or
        // a failed lookup gives false.
        boolean emuiPresent = getSystemProperty("ro.build.version.emui").length() > 0;
        boolean platformPresent = getSystemProperty("hw_sc.build.platform.version").length() > 0;
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo("com.huawei.hwid", 0);
        } catch (Throwable th) {
            packageInfo = null;
        }
        // The version code is 0 when the HMS Core package is not installed.
        long longVersionCode = packageInfo == null ? 0L : packageInfo.getLongVersionCode();
        int availabilityCode;
        try {
            // The availability code comes from the HMS library, with -1 standing for a call that
            // threw.
            availabilityCode = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(getApplicationContext());
        } catch (Throwable th) {
            availabilityCode = -1;
        }
        // The brand is compared ignoring case, so "huawei" matches. Either system property alone
        // also makes the device count as supported.
        boolean supported = StringsKt.equals(brand, "HUAWEI", true) || emuiPresent || platformPresent;
        String versionName = packageInfo != null ? packageInfo.versionName : null;
        final Map<String, Object> base = MapsKt.mapOf(
                TuplesKt.to("vendor", "HUAWEI"),
                TuplesKt.to("supported", supported),
                TuplesKt.to("brand", brand),
                TuplesKt.to("manufacturer", manufacturer),
                TuplesKt.to("model", model),
                TuplesKt.to("emuiPresent", emuiPresent),
                TuplesKt.to("huaweiPlatformPresent", platformPresent),
                TuplesKt.to("hmsCoreInstalled", packageInfo != null),
                TuplesKt.to("hmsCoreVersionCode", longVersionCode),
                TuplesKt.to("hmsCoreVersionName", versionName != null ? versionName : ""),
                TuplesKt.to("hmsAvailabilityCode", availabilityCode));
        if (!supported) {
            Map<String, Object> noToken = MapsKt.mapOf(
                    TuplesKt.to("tokenPresent", Boolean.FALSE),
                    TuplesKt.to("tokenLength", 0),
                    TuplesKt.to("reportRequested", Boolean.FALSE));
            // This branch sends no statusCode. The token branch sends 0, and failures send the API
            // status or -1.
            result.success(MapsKt.plus(base, noToken));
        } else {
            new Thread(() -> MainActivity.fetchHuaweiPushToken(this, base, result)).start();
        }
    }

    /**
     * Reads the app ID from manifest metadata, fetches the push token, and reports a non-empty
     * token through ThirdPushManager. It answers with the base map plus token or failure fields,
     * always on the UI thread.
     */
    public static final void fetchHuaweiPushToken(MainActivity activity, Map<String, Object> base, final MethodChannel.Result result) {
        Map<String, Object> diagnostics;
        try {
            // Without GET_META_DATA, metaData would be null.
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            String appIdValue = metaData != null ? metaData.getString("com.huawei.hms.client.appid") : null;
            // Accepts either "appid=<id>" or a bare ID, because substringAfter returns the whole
            // value when the prefix is missing. Both "appid=12345" and "12345" give "12345".
            String appId = appIdValue != null
                    ? StringsKt.trim(StringsKt.substringAfter(appIdValue, "appid=", appIdValue)).toString() : null;
            if (appId == null) {
                appId = "";
            }
            if (appId.length() <= 0) {
                throw new IllegalStateException("Missing Huawei AppID metadata");
            }
            // This token request blocks, which is why this method runs on its own thread.
            String token = HmsInstanceId.getInstance(activity.getApplicationContext()).getToken(appId, "HCM");
            if (token == null) {
                token = "";
            }
            boolean tokenPresent = token.length() > 0;
            if (tokenPresent) {
                // The token is reported together with the fixed SDK version constant. Whether that
                // happened is echoed to Dart as reportRequested.
                ThirdPushManager.reportToken(activity.getApplicationContext(), ThirdPushManager.ThirdPushReportKeyword.HUAWEI.thirdTokenKeyword, token, HUAWEI_SDK_VERSION);
            }
            Map<String, Object> tokenInfo = MapsKt.mapOf(
                    TuplesKt.to("tokenPresent", tokenPresent),
                    TuplesKt.to("tokenLength", token.length()),
                    TuplesKt.to("statusCode", 0),
                    TuplesKt.to("reportRequested", tokenPresent));
            diagnostics = MapsKt.plus(base, tokenInfo);
        } catch (Throwable th) {
            // statusCode comes from an ApiException, or is -1 for anything else; for example,
            // missing app ID metadata gives IllegalStateException with -1. The message is capped
            // at 240 characters.
            ApiException apiException = th instanceof ApiException ? (ApiException) th : null;
            String message = th.getMessage();
            if (message == null) {
                message = "";
            }
            Map<String, Object> failureInfo = MapsKt.mapOf(
                    TuplesKt.to("tokenPresent", Boolean.FALSE),
                    TuplesKt.to("tokenLength", 0),
                    TuplesKt.to("statusCode", apiException != null ? apiException.getStatusCode() : -1),
                    TuplesKt.to("statusMessage", StringsKt.take(message, 240)),
                    TuplesKt.to("reportRequested", Boolean.FALSE),
                    TuplesKt.to("errorType", th.getClass().getSimpleName()));
            diagnostics = MapsKt.plus(base, failureInfo);
        }
        final Map<String, Object> finalDiagnostics = diagnostics;
        activity.runOnUiThread(() -> MainActivity.deliverDiagnostics(result, finalDiagnostics));
    }

    public static final void deliverDiagnostics(MethodChannel.Result result, Map map) {
        result.success(map);
    }

    /**
     * Reads hidden system properties through reflection. Any failure returns an empty string,
     * which callers cannot tell apart from an unset property.
     */
    public final String getSystemProperty(String name) {
        try {
            Method getMethod = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class);
            Object value = getMethod.invoke(null, name);
            String property = value instanceof String ? (String) value : null;
            return property == null ? "" : property;
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * Requires non-blank SDK info and no login already in flight, then stores the result and
     * starts the token request with a 5000 ms timeout. The result is answered later from
     * handleTokenResult.
     */
    public final void startAliyunLogin(MethodCall call, MethodChannel.Result result) {
        String authSdkInfo = call.argument("authSdkInfo");
        String trimmedInfo = authSdkInfo != null ? StringsKt.trim(authSdkInfo).toString() : null;
        if (trimmedInfo == null) {
            trimmedInfo = "";
        }
        if (trimmedInfo.length() == 0) {
            result.error("missing_auth_sdk_info", "Missing Aliyun auth SDK info", null);
            return;
        }
        if (this.pendingLoginResult != null) {
            // The second caller gets the error, while the first login keeps running and its result
            // stays pending.
            result.error("login_in_progress", "Aliyun one-click login is already running", null);
            return;
        }
        // Stored before the SDK is started so that any callback finds the pending result.
        this.pendingLoginResult = result;
        Log.d(ALIYUN_LOG_TAG, "startLogin sdkInfoPresent=true");
        PhoneNumberAuthHelper authHelper = PhoneNumberAuthHelper.getInstance(this, new TokenResultListener() {
            @Override
            public void onTokenSuccess(String resultJson) {
                MainActivity.this.logTokenResult("onTokenSuccess", resultJson);
                MainActivity.this.onAliyunTokenResult(resultJson, false);
            }

            @Override
            public void onTokenFailed(String resultJson) {
                // On failure the loading indicator is hidden before the result is handled.
                MainActivity.this.logTokenResult("onTokenFailed", resultJson);
                PhoneNumberAuthHelper phoneNumberAuthHelper = MainActivity.this.phoneAuthHelper;
                if (phoneNumberAuthHelper != null) {
                    phoneNumberAuthHelper.hideLoginLoading();
                }
                MainActivity.this.onAliyunTokenResult(resultJson, true);
            }
        });
        // Turns off the SDK's own reporter logging; this class logs through logTokenResult
        // instead.
        authHelper.getReporter().setLoggerEnable(false);
        authHelper.setAuthSDKInfo(trimmedInfo);
        authHelper.setAuthUIConfig(buildAuthUiConfig());
        authHelper.setAuthPageUseDayLight(true);
        authHelper.expandAuthPageCheckedScope(true);
        authHelper.getLoginToken(this, 5000);
        this.phoneAuthHelper = authHelper;
    }

    public final void logTokenResult(String callbackName, String resultJson) {
        TokenRet tokenRet = parseTokenRet(resultJson);
        String code = tokenRet != null ? tokenRet.getCode() : null;
        if (code == null) {
            code = "";
        }
        String msg = tokenRet != null ? tokenRet.getMsg() : null;
        if (msg == null) {
            msg = "";
        }
        String token = tokenRet != null ? tokenRet.getToken() : null;
        // Logs the code, the message and whether a token exists, never the token itself.
        Log.d(ALIYUN_LOG_TAG, callbackName + " code=" + code + " msg=" + msg + " hasToken=" + (!(token == null || StringsKt.isBlank(token))));
    }

    /**
     * Installs only an APK that sits directly in the cache's upgrade folder and carries this app's
     * package name. If the app may not install packages, it opens that settings screen and answers
     * "permission_required", so Dart must call again after the user allows it.
     */
    public final void installApk(MethodCall call, MethodChannel.Result result) throws IOException {
        String trimmedPath;
        String path = call.argument("path");
        if (path != null) {
            trimmedPath = StringsKt.trim(path).toString();
        } else {
            trimmedPath = null;
        }
        if (trimmedPath == null) {
            trimmedPath = "";
        }
        if (trimmedPath.length() == 0) {
            result.error("missing_apk_path", "Missing APK path", null);
            return;
        }
        // Canonical paths resolve ".." and symlinks, so a path that leads out of the upgrade
        // folder fails. The APK must be directly in that folder, not in a subfolder.
        File apkFile = new File(trimmedPath).getCanonicalFile();
        File upgradeDir = new File(getCacheDir(), "upgrade").getCanonicalFile();
        if (!apkFile.exists() || !Objects.equals(apkFile.getParentFile(), upgradeDir)) {
            result.error("invalid_apk_path", "APK is outside the upgrade cache", null);
            return;
        }
        // An unreadable archive gives null info and fails the package-name comparison.
        PackageInfo packageArchiveInfo = getPackageManager().getPackageArchiveInfo(apkFile.getPath(), 0);
        if (!Objects.equals(packageArchiveInfo != null ? packageArchiveInfo.packageName : null, getPackageName())) {
            result.error("invalid_apk", "APK package does not match this app", null);
            return;
        }
        if (!getPackageManager().canRequestPackageInstalls()) {
            startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + getPackageName())));
            result.success("permission_required");
            return;
        }
        // The authority must match a FileProvider declared with this suffix, and the file must lie
        // inside a path that provider exposes.
        Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".upgrade-file-provider", apkFile);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // The read grant lets the installer read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        result.success("install_started");
    }

    @Override
    public void onBackPressed() {
        // Back presses go to Flutter's navigator as a route pop. This method itself never finishes
        // the activity.
        FlutterEngine flutterEngine = getFlutterEngine();
        NavigationChannel navigationChannel = flutterEngine != null ? flutterEngine.getNavigationChannel() : null;
        if (navigationChannel != null) {
            navigationChannel.popRoute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, and the picker decides from the request code whether it is
        // its own.
        getPicker().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Called before super.onDestroy, so the picker acts while the activity and engine are
        // still attached.
        getPicker().cancelIfCaptured();
        super.onDestroy();
    }

    // Rethrows a checked exception from a method call handler without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
