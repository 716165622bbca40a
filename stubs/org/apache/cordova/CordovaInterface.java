// Stand-in for Cordova Android's host interface (org.apache.cordova), as the plugins use it.
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {

    Activity getActivity();

    void requestPermission(CordovaPlugin plugin, int requestCode, String permission);
}
