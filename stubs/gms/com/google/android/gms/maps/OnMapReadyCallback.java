// A plain stand-in for Google Play services' maps OnMapReadyCallback, called members only.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
