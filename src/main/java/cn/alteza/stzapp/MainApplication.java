/*
 * Installs multidex support as the base context attaches, before onCreate, so classes in secondary
 * dex files can load.
 */
package cn.alteza.stzapp;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
