// Stand-in for Cordova Android's host activity: registers the plugins of res/xml/config.xml,
// runs a page's calls and hands the activity's events on to the plugins.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CordovaActivity extends Activity implements CordovaInterface {

    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<>();
    private final Map<Integer, CordovaPlugin> permissionRequests = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int config = getResources().getIdentifier("config", "xml", getPackageName());
        try (XmlResourceParser xml = getResources().getXml(config)) {
            String service = null;
            for (int event = xml.next(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlResourceParser.START_TAG) {
                    continue;
                }
                if ("feature".equals(xml.getName())) {
                    service = xml.getAttributeValue(null, "name");
                } else if ("param".equals(xml.getName())
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    // Each plugin is made and initialized here at startup; Cordova makes one on
                    // its first call unless its feature sets onload.
                    CordovaPlugin plugin = (CordovaPlugin) Class.forName(xml.getAttributeValue(null, "value"))
                            .getDeclaredConstructor().newInstance();
                    plugin.cordova = this;
                    plugins.put(service, plugin);
                    plugin.pluginInitialize();
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load plugins from config.xml", e);
        }
    }

    /** A page's call: service, action and arguments, answered through callbackContext. */
    public void exec(String service, String action, JSONArray args, CallbackContext callbackContext) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null) {
            callbackContext.error("Class not found: " + service);
            return;
        }
        try {
            if (!plugin.execute(action, args, callbackContext)) {
                callbackContext.error("Invalid action: " + action);
            }
        } catch (JSONException e) {
            callbackContext.error("JSON error: " + e.getMessage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onNewIntent(intent);
        }
    }

    /** The result of a plugin's permission request goes to that plugin alone. */
    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        // Requests are keyed by the plugin's own code, so a second request with that code takes
        // over the result; Cordova maps each request to a code of its own.
        permissionRequests.put(requestCode, plugin);
        requestPermissions(new String[]{permission}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CordovaPlugin plugin = permissionRequests.remove(requestCode);
        try {
            if (plugin != null) {
                plugin.onRequestPermissionResult(requestCode, permissions, grantResults);
            }
        } catch (JSONException e) {
            // Cordova logs this instead of throwing.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
