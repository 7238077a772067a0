package com.veldaren.cometbrowser.activity;

import android.app.Application;

/**
 * The browser's Application class.
 */
public class BrowserApp extends Application {
}
