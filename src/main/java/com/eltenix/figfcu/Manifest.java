/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.eltenix.figfcu;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.eltenix.figfcu.permission.C2D_MESSAGE";
    }
}
