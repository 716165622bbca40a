package com.drasarel.recharge;

import org.apache.cordova.CordovaActivity;

/**
 * The app's launcher activity; the Cordova host registers the plugins of res/xml/config.xml.
 */
public class MainActivity extends CordovaActivity {
}
