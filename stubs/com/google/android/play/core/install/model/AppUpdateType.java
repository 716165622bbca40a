// Stand-in for Play's AppUpdateType constants, with Play's values.
package com.google.android.play.core.install.model;

public final class AppUpdateType {

    /**
     * Play also defines FLEXIBLE, which is left out here.
     */
    public static final int IMMEDIATE = 1;
}
