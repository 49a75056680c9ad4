/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.garvonia.ukonnect;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.garvonia.ukonnect.permission.C2D_MESSAGE";
    }
}
