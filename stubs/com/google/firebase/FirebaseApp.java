// Stand-in for Firebase's FirebaseApp: the default app, made from the app's Firebase settings in
// its string resources.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /** The default app, or null when the app's resources hold no google_app_id. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            int appId = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
            if (appId == 0 || context.getString(appId).isEmpty()) {
                return null;
            }
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        List<FirebaseApp> apps = new ArrayList<>();
        if (defaultApp != null) {
            apps.add(defaultApp);
        }
        return apps;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
