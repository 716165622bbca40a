// Stand-in for Play's in-app update manager: the store offers the version code in the system
// property store.versionCode (unset: no store here) and its page for this app is the update screen.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AppUpdateManager {

    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Tasks.call(() -> {
            String offered = System.getProperty("store.versionCode");
            if (offered == null) {
                throw new IllegalStateException("Play Store not found");
            }
            return new AppUpdateInfo(Long.parseLong(offered)
                    > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode());
        });
    }

    /** Launches the store's page for result when info allows updateType; answers whether it did. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (!info.isUpdateTypeAllowed(updateType)) {
            return false;
        }
        // Play shows its own in-app update screen; this stub opens the store's details page
        // instead.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        IntentSender sender = PendingIntent.getActivity(activity, requestCode, store, PendingIntent.FLAG_IMMUTABLE)
                .getIntentSender();
        activity.startIntentSenderForResult(sender, requestCode, null, 0, 0, 0);
        return true;
    }
}
