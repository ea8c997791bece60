/*
 * Stand-in for the FMOD audio engine's Java part (org.fmod, not served by any registry). The real
 * one hands the context to the native engine; this one only keeps whether it is open.
 */
package org.fmod;

import android.content.Context;

public class FMOD {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void close() {
        sContext = null;
    }
}
