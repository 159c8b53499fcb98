package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos2d-x engine's JavaScript bridge, not the engine: it runs no JavaScript and
 * logs what it was given under the tag "evalString".
 */
public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String value) {
        Log.d("evalString", value);
    }
}
