// Stand-in for Cordova Android's CallbackContext: keeps a call's one result for the page's side.
package org.apache.cordova;

public class CallbackContext {

    private String result;

    public void success(String message) {
        finish("success: " + message);
    }

    public void error(String message) {
        finish("error: " + message);
    }

    private void finish(String message) {
        // As in Cordova, a call is answered once; later results are dropped.
        if (result == null) {
            result = message;
        }
    }

    /** "success: …" or "error: …", or null while the call is still open. */
    public String getResult() {
        return result;
    }
}
