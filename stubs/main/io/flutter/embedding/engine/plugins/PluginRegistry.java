// Stand-in for the Flutter embedding's plugin registry (the Flutter engine is not served).
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
