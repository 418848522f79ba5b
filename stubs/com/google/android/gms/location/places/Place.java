package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for Places' Place: the address and position the place picker returns. */
public interface Place {
    CharSequence getAddress();

    LatLng getLatLng();
}
