// Stand-in for the IM SDK's SessionWrapper (no registry serves it): tells whether this is the app's main process.
package com.tencent.imsdk.session;

import android.app.Application;
import android.content.Context;

public class SessionWrapper {
    /**
     * The main process is the one named after the package.
     */
    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(Application.getProcessName());
    }
}
