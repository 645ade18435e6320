/*
 * Declares the app's two permission name strings as constants in a nested permission class.
 */
package net.lanrerio;

public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE="net.lanrerio.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="net.lanrerio.permission.MAPS_RECEIVE";
    }
}
