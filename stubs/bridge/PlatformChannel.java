/*
 * Each send only logs method(arguments) under name; callback goes unused.
 */
package bridge;

import android.util.Log;

/**
 * Stand-in for the Flutter engine's method channel to the Dart side, which no registry here
 * serves. Handing a call to the engine means logging it under the channel's name.
 */
public class PlatformChannel {
    private final String name;

    public PlatformChannel(String name) {
        this.name = name;
    }

    /**
     * Sends method with arguments to the Dart side. The engine would answer through callback; the
     * stand-in has no Dart side to answer.
     */
    public void send(String method, Object arguments, Object callback) {
        Log.i(name, method + "(" + arguments + ")");
    }
}
