/*
 * Exposes one Cordova action, checkForUpdate. It asks Google Play whether a newer build exists
 * and, when Play allows it, starts the full-screen immediate update flow over the current
 * activity. The outcome goes back to JavaScript as a success or error string on the callback.
 */
package app.update.velnevo;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AppUpdate extends CordovaPlugin {

    /**
     * Request code that Play attaches to the activity result of the update flow.
     */
    private static final int REQUEST_UPDATE = 20000;
    private AppUpdateManager appUpdateManager;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("checkForUpdate".equals(action)) {
            checkForUpdate(callbackContext);
            return true;
        }
        return false;
    }

    /**
     * Creates a new manager on every call and keeps it in the field so the success listener can
     * start the flow with it. The query is asynchronous, so the callback is answered later from a
     * listener. An available update that allows only the flexible type is reported as no update.
     */
    private void checkForUpdate(CallbackContext callbackContext) {
        Activity activity = cordova.getActivity();
        appUpdateManager = AppUpdateManagerFactory.create(activity);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {

                try {
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            activity,
                            REQUEST_UPDATE
                    );
                    // Success here means the flow was launched, not that the update was accepted
                    // or finished.
                    callbackContext.success("Update started");
                } catch (IntentSender.SendIntentException e) {
                    callbackContext.error("Update failed: " + e.getMessage());
                }

            } else {
                callbackContext.success("No update available");
            }
        }).addOnFailureListener(e -> callbackContext.error("Update check failed: " + e.getMessage()));
    }
}
