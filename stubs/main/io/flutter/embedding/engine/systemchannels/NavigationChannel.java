// Stand-in for the Flutter embedding's NavigationChannel (the Flutter engine is not served):
// route messages to the Dart side on "flutter/navigation" in the standard method encoding.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import java.util.Collections;

public class NavigationChannel {
    private final MethodChannel channel;

    public NavigationChannel(BinaryMessenger messenger) {
        this.channel = new MethodChannel(messenger, "flutter/navigation");
    }

    public void setInitialRoute(String initialRoute) {
        channel.invokeMethod("setInitialRoute", initialRoute);
    }

    public void pushRouteInformation(String location) {
        channel.invokeMethod("pushRouteInformation", Collections.singletonMap("location", location));
    }

    public void popRoute() {
        channel.invokeMethod("popRoute", null);
    }
}
