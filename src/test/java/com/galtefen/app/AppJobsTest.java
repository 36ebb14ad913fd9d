/*
 * Launches MainActivity through DartSide, which plays Dart's end of the platform channels, and
 * checks the native jobs the app offers to Dart. Each test launches its own activity, sends calls
 * as exec lines or through call(), and reads the printed transcript: "<-" lines are replies, "->"
 * lines are messages sent to Dart, and "=> started" lines are activities the app launched. Host
 * state is set with "!" lines before the call under test, such as installed packages, the device
 * brand, cached files or the right to install packages.
 */
package com.galtefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import app.galtefen.DeepLinkKt;
import com.alibaba.sdk.android.push.register.ThirdPushManager;
import com.qq.gdt.action.GDTAction;
import io.flutter.host.DartSide;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * Prefix of the app's channel names. APP + "permissions" is com.galtefen.app/permissions, and
     * an exec line that starts with such a name is sent as a method call on that channel.
     */
    private static final String APP = "com.galtefen.app/";

    @Test
    public void startRegistersThePluginAndChannelsAndSweepsOldPreviews() throws Exception {
        DartSide dart = DartSide.launch(new Intent());
        // A message with another message's type is answered empty, and the next line still runs.
        String out = dart.exec(APP + "web_cache measureResourceCache null")
                + dart.exec("dev.flutter.pigeon.alicloud_apm.ApmPlatformApi.start = [{\"tag\":129,\"fields\":[\"k\",\"v\"]}]")
                + dart.exec("dev.flutter.pigeon.alicloud_apm.ApmConfigurationPlatformApi.setLoggerLevel = [0]");
        // The first line is a method call, so its envelope prints as "success 0". The two "="
        // lines are raw messages, whose decoded replies print bare: null for the mistyped start
        // message and a one-element list for setLoggerLevel. The {tag, fields} object goes out as
        // a custom codec value.
        assertTrue(out, out.contains("<- success 0\n<- null\n<- [null]"));
        // The stale preview is created only after launch, so it can be swept only by the second
        // configureFlutterEngine call. A modification time of 0 makes it as old as a file can be.
        File stale = new File(dart.activity().getCacheDir(), "ces-previews/old.pdf");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), new byte[] {1});
        stale.setLastModified(0);
        dart.activity().configureFlutterEngine(dart.activity().getFlutterEngine());
        assertFalse(stale.exists());
    }

    @Test
    public void deepLinksReachDartOnLaunchAndNewIntent() throws Exception {
        // The link is padded with spaces and arrives in the nativeUrl extra. The app is expected
        // to turn the launch into ACTION_VIEW and to send the route to Dart as its first message.
        DartSide dart = DartSide.launch(new Intent().putExtra("nativeUrl", " showcase://app/orders/42 "));
        assertEquals(Intent.ACTION_VIEW, dart.activity().getIntent().getAction());
        assertTrue(dart.toDart().toString(), dart.toDart().get(0).contains("setInitialRoute"));
        // extras() stores a nested JSON object as its JSON text, so extraMap reaches onNewIntent
        // as a string extra. The new link must be pushed to Dart as route information.
        String out = dart.exec("!newintent {\"extraMap\":{\"nativeUrl\":\"https://www.showcase.example/open/item\"}}");
        assertTrue(out, out.contains("pushRouteInformation") && out.contains("open/item"));
    }

    @Test
    public void parserAcceptsOnlyTheAppLinks() {
        // An accepted link converts back to the same text. A null result would print as "null" and
        // fail the comparison.
        assertEquals("showcase://app/x", String.valueOf(DeepLinkKt.parseDeepLink("showcase://app/x")));
        assertEquals("https://official-test.showcase.example/open", String.valueOf(DeepLinkKt.parseDeepLink("https://official-test.showcase.example/open")));
        // These are refused: the custom scheme with a host other than app, a path that only starts
        // with open, a foreign host, and a blank string.
        assertNull(DeepLinkKt.parseDeepLink("showcase://other/x"));
        assertNull(DeepLinkKt.parseDeepLink("https://www.showcase.example/openx"));
        assertNull(DeepLinkKt.parseDeepLink("https://evil.example/open"));
        assertNull(DeepLinkKt.parseDeepLink(" "));
    }

    @Test
    public void backPopsTheDartRoute() throws Exception {
        DartSide dart = DartSide.launch(new Intent());
        // Back is handed to Dart as popRoute, and the activity must stay open.
        assertTrue(dart.exec("!back").contains("-> flutter/navigation popRoute"));
        assertFalse(dart.activity().isFinishing());
    }

    @Test
    public void permissionsAnswerFromTheManifestAndOpenSettings() throws Exception {
        DartSide dart = DartSide.launch(new Intent());
        // call() returns the Reply at once, and the Reply is filled when the answer arrives. Its
        // toString prints the map with quoted keys, as in "supported": true.
        DartSide.Reply info = dart.call(APP + "permissions", "getPermissionInfo", java.util.Map.of("permission", "camera"));
        assertTrue(info.toString(), info.toString().contains("\"supported\": true"));
        String out = dart.exec(APP + "permissions openPermissionSettings {\"permission\":\"camera\"}");
        // The settings screen shows up as an activity start, and the call answers true.
        assertTrue(out, out.contains("=> started") && out.contains("<- success true"));
    }

    @Test
    public void conversionInitializesOnceAndRegistersEachEventOnce() throws Exception {
        DartSide dart = DartSide.launch(new Intent());
        // Registering before initialize answers false. An id of "0x" is refused, while "1200" is
        // accepted.
        assertTrue(dart.exec(APP + "tencent_conversion register {\"eventId\":\"e0\"}").contains("<- success false"));
        assertTrue(dart.exec(APP + "tencent_conversion initialize {\"userActionSetId\":\"0x\",\"secretKey\":\"k\"}").contains("<- success false"));
        assertTrue(dart.exec(APP + "tencent_conversion initialize {\"userActionSetId\":\"1200\",\"secretKey\":\"k\"}").contains("<- success true"));
        // The count is taken after initialize, so the second identical register of e1 must add
        // nothing to GDTAction's logged actions.
        int before = GDTAction.getLoggedActions().size();
        dart.exec(APP + "tencent_conversion register {\"eventId\":\"e1\",\"method\":\"phone\"}");
        dart.exec(APP + "tencent_conversion register {\"eventId\":\"e1\",\"method\":\"phone\"}");
        assertEquals(before + 1, GDTAction.getLoggedActions().size());
    }

    @Test
    public void photoAlbumSavesImagesAndRefusesBadBytes() throws Exception {
        DartSide dart = DartSide.launch(new Intent());
        // The 4 by 3 bitmap is compressed to a real PNG. The "@" prefix makes the driver send the
        // file's bytes.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888);
        File png = File.createTempFile("photo", ".png");
        try (java.io.OutputStream stream = new java.io.FileOutputStream(png)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, stream);
        }
        String out = dart.exec(APP + "photo_album saveImage \"@" + png + "\"");
        // HostMedia.update prints this media line with the row's values and the size of the
        // written file, which must equal the PNG's length.
        assertTrue(out, out.contains("mime_type=image/png is_pending=0 relative_path=Pictures/GalteFen " + png.length() + " bytes\n<- success null"));
        // A string where bytes are expected is refused as invalid_image. Three bytes that form no
        // image fail later, as save_failed.
        assertEquals("invalid_image", dart.call(APP + "photo_album", "saveImage", "no bytes").code);
        assertEquals("save_failed", dart.call(APP + "photo_album", "saveImage", new byte[] {1, 2, 3}).code);
    }

    @Test
    public void pickerAnswersTheChosenFileFromEachSourceAndCancelsOnDestroy() throws Exception {
        DartSide dart = DartSide.launch(new Intent());
        File png = File.createTempFile("pick", ".png");
        Files.write(png.toPath(), new byte[] {(byte) -119, 80, 78, 71, 13, 10, 26, 10, 0, 0});
        File jpeg = File.createTempFile("pick", ".jpg");
        Files.write(jpeg.toPath(), new byte[] {-1, -40, -1, 0});
        // The JSON is left unclosed so that each use can either close it or add a source before
        // the brace.
        String pick = APP + "documents chooseMaterial {\"mimeTypes\":[\"image/png\",\"image/jpeg\"]";
        dart.exec(pick + "}");
        // The sheet is the first child of the latest dialog's content view. Every row whose first
        // child is an ImageView must show a drawable, and exactly three such rows are expected.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        int icons = 0;
        for (int i = 0; i < sheet.getChildCount(); i++) {
            View row = sheet.getChildAt(i);
            if (row instanceof ViewGroup && ((ViewGroup) row).getChildAt(0) instanceof ImageView) {
                assertNotNull(((ImageView) ((ViewGroup) row).getChildAt(0)).getDrawable());
                icons++;
            }
        }
        assertEquals(3, icons);
        // A second request while the sheet is still open answers busy.
        assertTrue(dart.exec(pick + "}").contains("<- error busy"));
        dart.exec("!tap 选择文件");
        String out = dart.exec("!result -1 content://picked/1 @" + png);
        assertTrue(out, out.contains("<- success [\"content://picked/1\"]"));
        // With source album no sheet is shown, and the result can be given straight away.
        out = dart.exec(pick + ",\"source\":\"album\"}") + dart.exec("!result -1 content://picked/2 @" + png);
        assertTrue(out, out.contains("<- success [\"content://picked/2\"]"));
        // For the camera, the driver writes the JPEG to the EXTRA_OUTPUT URI the app supplied. The
        // URI passed here goes unused, and the answer is the app's own capture file.
        out = dart.exec(pick + ",\"source\":\"camera\"}") + dart.exec("!result -1 content://unused @" + jpeg);
        assertTrue(out, out.contains("<- success [\"content://com.galtefen.app.material-file-provider/material_captures/capture-"));
        // The header must match a requested type: a JPEG is refused when only PNG was asked for.
        out = dart.exec(APP + "documents chooseMaterial {\"mimeTypes\":[\"image/png\"],\"source\":\"album\"}")
                + dart.exec("!result -1 content://picked/3 @" + jpeg);
        assertTrue(out, out.contains("<- error invalid_file"));
        // A camera request still open when the activity is destroyed is answered with an empty
        // list, not an error.
        dart.exec(pick + ",\"source\":\"camera\"}");
        assertTrue(dart.exec("!destroy").contains("<- success []"));
    }

    @Test
    public void loginShowsTheAuthPageThenAnswersTheToken() throws Exception {
        DartSide dart = DartSide.launch(new Intent());
        // Without authSdkInfo the call fails at once.
        assertEquals("error", dart.call(APP + "aliyun_one_click_login", "startLogin", java.util.Map.of()).kind);
        DartSide.Reply reply = dart.call(APP + "aliyun_one_click_login", "startLogin", java.util.Map.of("authSdkInfo", "info"));
        assertTrue(dart.toDart().toString(), dart.toDart().toString().contains("authPageShown"));
        // Tapping the one-click button completes the reply that was returned earlier. Only the
        // token's length is checked.
        dart.exec("!tap 本机号码一键登录");
        assertEquals("success", reply.kind);
        assertEquals(48, String.valueOf(reply.value).length());
    }

    @Test
    public void upgradeInstallsOnlyThisPackagesApkFromTheUpgradeCache() throws Exception {
        DartSide dart = DartSide.launch(new Intent());
        // The rejections come in order: a blank path, a file outside the cache, and a file in the
        // upgrade folder that holds an empty temp file's bytes rather than this package's APK.
        assertEquals("missing_apk_path", dart.call(APP + "app_upgrade", "installApk", java.util.Map.of("path", " ")).code);
        File outside = File.createTempFile("app", ".apk");
        assertEquals("invalid_apk_path", dart.call(APP + "app_upgrade", "installApk", java.util.Map.of("path", outside.getPath())).code);
        dart.exec("!cache @" + outside + " upgrade/other.apk");
        assertEquals("invalid_apk", dart.call(APP + "app_upgrade", "installApk", java.util.Map.of("path", dart.activity().getCacheDir() + "/upgrade/other.apk")).code);
        // The build's resource apk carries this package's name.
        dart.exec("!cache @target/resources.apk upgrade/app.apk");
        // value() expands $cache/ to the cache dir, so the path becomes cacheDir +
        // "/upgrade/app.apk".
        String install = APP + "app_upgrade installApk {\"path\":\"$cache/upgrade/app.apk\"}";
        // Without the right to install packages, the app answers permission_required and opens the
        // unknown-sources settings. After !allowinstalls the same call starts the installer on a
        // file-provider URI.
        String out = dart.exec(install);
        assertTrue(out, out.contains("<- success \"permission_required\"") && out.contains("=> started android.settings.MANAGE_UNKNOWN_APP_SOURCES"));
        dart.exec("!allowinstalls");
        out = dart.exec(install);
        assertTrue(out, out.contains("<- success \"install_started\"")
                && out.contains("=> started android.intent.action.VIEW content://com.galtefen.app.upgrade-file-provider/upgrade/app.apk"));
    }

    @Test
    public void mapAppsListInstalledProviders() throws Exception {
        DartSide dart = DartSide.launch(new Intent());
        // With no map app installed, the list is empty and opening a place answers false.
        assertTrue(dart.exec(APP + "map_apps getInstalledProviders null").contains("<- success []"));
        String open = APP + "map_apps openAmapPlace {\"latitude\":31.2,\"longitude\":121.5,\"name\":\"Hall A\"}";
        assertTrue(dart.exec(open).contains("<- success false"));
        // !installed adds the package with a launcher activity and a geo: intent filter, so the
        // app can find it and start it.
        dart.exec("!installed com.autonavi.minimap 12.0");
        assertTrue(dart.exec(APP + "map_apps getInstalledProviders null").contains("<- success [\"amap\"]"));
        String out = dart.exec(open);
        // The coordinates and the name go into a geo: query, with the comma encoded as %2C and the
        // space as %20.
        assertTrue(out, out.contains("<- success true") && out.contains("=> started android.intent.action.VIEW geo:0,0?q=31.2%2C121.5(Hall%20A)"));
        // A latitude of 91, past the pole, is refused.
        assertTrue(dart.exec(APP + "map_apps openAmapPlace {\"latitude\":91.0,\"longitude\":121.5}").contains("<- success false"));
    }

    @Test
    public void pushDiagnosticsReportTheHuaweiToken() throws Exception {
        DartSide dart = DartSide.launch(new Intent());
        // On the default brand the check reports that push is unsupported and that no token is
        // present.
        String unsupported = dart.exec(APP + "push_diagnostics diagnoseHuaweiPush null");
        assertTrue(unsupported, unsupported.contains("\"supported\": false") && unsupported.contains("\"tokenPresent\": false"));
        dart.exec("!brand HUAWEI");
        dart.exec("!installed com.huawei.hwid 6.13.0.300");
        // The list is cleared so that the count below holds only the token reported by this call.
        ThirdPushManager.clearReportedTokens();
        String out = dart.exec(APP + "push_diagnostics diagnoseHuaweiPush null");
        assertTrue(out, out.contains("\"tokenPresent\": true") && out.contains("\"reportRequested\": true") && out.contains("\"tokenLength\": 64"));
        assertEquals(1, ThirdPushManager.getReportedTokens().size());
    }
}
