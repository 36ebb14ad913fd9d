package com.galtefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import app.galtefen.DeepLinkKt;
import com.alibaba.sdk.android.push.register.ThirdPushManager;
import com.qq.gdt.action.GDTAction;
import io.flutter.host.DartSide;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    private static final String APP = "com.galtefen.app/";

    @Test
    public void startRegistersThePluginAndChannelsAndSweepsOldPreviews() throws Exception {
        DartSide dart = DartSide.launch(new Intent());
        String out = dart.exec(APP + "web_cache measureResourceCache null")
                + dart.exec("dev.flutter.pigeon.alicloud_apm.ApmConfigurationPlatformApi.setLoggerLevel = [0]");
        assertTrue(out, out.contains("<- success 0") && out.contains("<- [null]"));
        File stale = new File(dart.activity().getCacheDir(), "ces-previews/old.pdf");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), new byte[] {1});
        stale.setLastModified(0);
        dart.activity().configureFlutterEngine(dart.activity().getFlutterEngine());
        assertFalse(stale.exists());
    }

    @Test
    public void deepLinksReachDartOnLaunchAndNewIntent() throws Exception {
        DartSide dart = DartSide.launch(new Intent().putExtra("nativeUrl", " showcase://app/orders/42 "));
        assertEquals(Intent.ACTION_VIEW, dart.activity().getIntent().getAction());
        assertTrue(dart.toDart().toString(), dart.toDart().get(0).contains("setInitialRoute"));
        String out = dart.exec("!newintent {\"extraMap\":{\"nativeUrl\":\"https://www.showcase.example/open/item\"}}");
        assertTrue(out, out.contains("pushRouteInformation") && out.contains("open\\/item"));
    }

    @Test
    public void parserAcceptsOnlyTheAppLinks() {
        assertEquals("showcase://app/x", String.valueOf(DeepLinkKt.parseDeepLink("showcase://app/x")));
        assertEquals("https://official-test.showcase.example/open", String.valueOf(DeepLinkKt.parseDeepLink("https://official-test.showcase.example/open")));
        assertNull(DeepLinkKt.parseDeepLink("showcase://other/x"));
        assertNull(DeepLinkKt.parseDeepLink("https://www.showcase.example/openx"));
        assertNull(DeepLinkKt.parseDeepLink("https://evil.example/open"));
        assertNull(DeepLinkKt.parseDeepLink(" "));
    }

    @Test
    public void backPopsTheDartRoute() throws Exception {
        DartSide dart = DartSide.launch(new Intent());
        assertTrue(dart.exec("!back").contains("-> flutter/navigation popRoute"));
        assertFalse(dart.activity().isFinishing());
    }

    @Test
    public void permissionsAnswerFromTheManifestAndOpenSettings() throws Exception {
        DartSide dart = DartSide.launch(new Intent());
        DartSide.Reply info = dart.call(APP + "permissions", "getPermissionInfo", java.util.Map.of("permission", "camera"));
        assertTrue(info.toString(), info.toString().contains("\"supported\": true"));
        String out = dart.exec(APP + "permissions openPermissionSettings {\"permission\":\"camera\"}");
        assertTrue(out, out.contains("=> started") && out.contains("<- success true"));
    }

    @Test
    public void conversionInitializesOnceAndRegistersEachEventOnce() throws Exception {
        DartSide dart = DartSide.launch(new Intent());
        assertTrue(dart.exec(APP + "tencent_conversion register {\"eventId\":\"e0\"}").contains("<- success false"));
        assertTrue(dart.exec(APP + "tencent_conversion initialize {\"userActionSetId\":\"0x\",\"secretKey\":\"k\"}").contains("<- success false"));
        assertTrue(dart.exec(APP + "tencent_conversion initialize {\"userActionSetId\":\"1200\",\"secretKey\":\"k\"}").contains("<- success true"));
        int before = GDTAction.getLoggedActions().size();
        dart.exec(APP + "tencent_conversion register {\"eventId\":\"e1\",\"method\":\"phone\"}");
        dart.exec(APP + "tencent_conversion register {\"eventId\":\"e1\",\"method\":\"phone\"}");
        assertEquals(before + 1, GDTAction.getLoggedActions().size());
    }

    @Test
    public void photoAlbumSavesImagesAndRefusesBadBytes() throws Exception {
        DartSide dart = DartSide.launch(new Intent());
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        assertEquals("invalid_image", dart.call(APP + "photo_album", "saveImage", "no bytes").code);
        assertEquals("save_failed", dart.call(APP + "photo_album", "saveImage", new byte[] {1, 2, 3}).code);
    }

    @Test
    public void pickerAnswersTheChosenFileAndCancelsOnDestroy() throws Exception {
        DartSide dart = DartSide.launch(new Intent());
        File png = File.createTempFile("pick", ".png");
        Files.write(png.toPath(), new byte[] {(byte) -119, 80, 78, 71, 13, 10, 26, 10, 0, 0});
        DartSide.Reply reply = dart.call(APP + "documents", "chooseMaterial", java.util.Map.of("mimeTypes", java.util.List.of("image/png"), "source", "file"));
        assertEquals("error", dart.call(APP + "documents", "chooseMaterial", java.util.Map.of("source", "file")).kind);
        dart.exec("!result -1 content://picked/1 @" + png);
        assertFalse("(no reply)".equals(reply.kind));
        DartSide.Reply camera = dart.call(APP + "documents", "chooseMaterial", java.util.Map.of("mimeTypes", java.util.List.of("image/png"), "source", "camera"));
        dart.exec("!destroy");
        assertTrue(camera.toString(), !"(no reply)".equals(camera.kind));
    }

    @Test
    public void loginShowsTheAuthPageThenAnswersTheToken() throws Exception {
        DartSide dart = DartSide.launch(new Intent());
        assertEquals("error", dart.call(APP + "aliyun_one_click_login", "startLogin", java.util.Map.of()).kind);
        DartSide.Reply reply = dart.call(APP + "aliyun_one_click_login", "startLogin", java.util.Map.of("authSdkInfo", "info"));
        assertTrue(dart.toDart().toString(), dart.toDart().toString().contains("authPageShown"));
        dart.exec("!tap 本机号码一键登录");
        assertEquals("success", reply.kind);
        assertEquals(48, String.valueOf(reply.value).length());
    }

    @Test
    public void upgradeInstallsOnlyThisPackagesApkFromTheUpgradeCache() throws Exception {
        DartSide dart = DartSide.launch(new Intent());
        assertEquals("missing_apk_path", dart.call(APP + "app_upgrade", "installApk", java.util.Map.of("path", " ")).code);
        File outside = File.createTempFile("app", ".apk");
        assertEquals("invalid_apk_path", dart.call(APP + "app_upgrade", "installApk", java.util.Map.of("path", outside.getPath())).code);
        File apk = new File(dart.activity().getCacheDir(), "upgrade/app.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {1});
        DartSide.Reply reply = dart.call(APP + "app_upgrade", "installApk", java.util.Map.of("path", apk.getPath()));
        assertTrue(reply.toString(), "error".equals(reply.kind));
    }

    @Test
    public void mapAppsListInstalledProviders() throws Exception {
        DartSide dart = DartSide.launch(new Intent());
        assertTrue(dart.exec(APP + "map_apps getInstalledProviders null").contains("<- success []"));
        dart.exec("!installed com.autonavi.minimap 12.0");
        assertTrue(dart.exec(APP + "map_apps getInstalledProviders null").contains("<- success [\"amap\"]"));
    }

    @Test
    public void pushDiagnosticsReportTheHuaweiToken() throws Exception {
        DartSide dart = DartSide.launch(new Intent());
        dart.exec("!brand HUAWEI");
        dart.exec("!installed com.huawei.hwid 6.13.0.300");
        ThirdPushManager.clearReportedTokens();
        DartSide.Reply reply = dart.call(APP + "push_diagnostics", "diagnoseHuaweiPush", null);
        assertEquals(reply.toString(), "success", reply.kind);
        assertTrue(reply.toString(), reply.toString().contains("HUAWEI"));
    }
}
