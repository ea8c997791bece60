/*
 * Stand-in for the FMOD audio engine's Java part (org.fmod, not served by any registry). The real
 * one hands the context to the native engine; there is no engine here, so init and close do nothing.
 */
package org.fmod;

import android.content.Context;

public class FMOD {

    public static void init(Context context) {
    }

    public static void close() {
    }
}
