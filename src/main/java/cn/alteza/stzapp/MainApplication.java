package cn.alteza.stzapp;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, so this Application already has its base context
        // when it is passed on.
        a.b.c.a_2.k(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
