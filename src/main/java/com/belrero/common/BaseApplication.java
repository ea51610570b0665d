package com.belrero.common;

import android.app.Application;

/**
 * Application base of the app's own application class.
 */
public class BaseApplication extends Application {
}
