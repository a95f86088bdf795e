/*
 * Application subclass that runs only the default onCreate and adds no start-up work.
 */
package com.valdafen.radio.islam;

import android.app.Application;

public class RadioApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
