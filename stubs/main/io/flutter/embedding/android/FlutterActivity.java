// Stand-in for the Flutter embedding's FlutterActivity (the Flutter engine and Dart UI are not
// served): an Activity that creates the engine, lets the subclass configure it (the base
// registers the generated plug-ins), and hands the launch link to Dart as the initial route and
// a new intent's link as a pushed route, as the real embedding does.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        if (getIntent() != null && getIntent().getData() != null) {
            flutterEngine.getNavigationChannel().setInitialRoute(getIntent().getData().toString());
        }
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (flutterEngine != null && intent.getData() != null) {
            flutterEngine.getNavigationChannel().pushRouteInformation(intent.getData().toString());
        }
    }

    @Override
    public void onBackPressed() {
        if (flutterEngine != null) {
            flutterEngine.getNavigationChannel().popRoute();
        } else {
            super.onBackPressed();
        }
    }
}
