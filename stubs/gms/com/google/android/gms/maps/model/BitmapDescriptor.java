// A plain stand-in for Google Play services' maps BitmapDescriptor: the marker picture's resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
