/*
 * Cordova plugin whose open action shows a URL in a Custom Tab, pinned to Chrome when Chrome is
 * installed. A non-cancellable loading dialog is shown while the intent is built and is dismissed
 * before launch. The callback gets success once launchUrl returns, or the exception message on
 * failure.
 */
package open.chrome.velnevo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class OpenChromeApp extends CordovaPlugin {

    private ProgressDialog progressDialog;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if ("open".equals(action)) {

            // A missing or non-string first argument throws JSONException, which leaves execute
            // and reaches Cordova instead of the callback.
            String url = args.getString(0);
            openChrome(url, callbackContext);
            return true;

        } else {
            return false;
        }
    }

    private void openChrome(String url, CallbackContext callbackContext) {

        // Dialogs and activity launches must run on the UI thread, so all the work, including the
        // callback, happens there.
        cordova.getActivity().runOnUiThread(() -> {

            try {

                showLoading();

                CustomTabsIntent customTabsIntent =
                        new CustomTabsIntent.Builder().build();

                // Without Chrome the intent keeps no package, and the system picks a handler for
                // the URL.
                if (isPackageInstalled("com.android.chrome")) {
                    customTabsIntent.intent.setPackage(
                            "com.android.chrome");
                }

                hideLoading();

                customTabsIntent.launchUrl(
                        cordova.getActivity(),
                        Uri.parse(url)
                );

                callbackContext.success("Chrome opened");

            } catch (Exception e) {

                hideLoading();

                callbackContext.error(e.getMessage());
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {

        Uri data = intent.getData();

        if (data != null && "myapp".equals(data.getScheme())) {
        }
    }

    /**
     * The package counts as installed when the package manager returns info for its name;
     * NameNotFoundException means it is not.
     */
    private boolean isPackageInstalled(String packageName) {

        try {

            cordova.getActivity().getPackageManager()
                    .getPackageInfo(packageName, 0);

            return true;

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds a new dialog on each call and replaces the reference held in the field.
     */
    private void showLoading() {

        progressDialog =
                new ProgressDialog(cordova.getActivity());

        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog was created or it is already closed.
     */
    private void hideLoading() {

        if (progressDialog != null &&
                progressDialog.isShowing()) {

            progressDialog.dismiss();
        }
    }
}
