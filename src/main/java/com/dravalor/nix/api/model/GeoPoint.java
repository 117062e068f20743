/*
 * An immutable position that converts itself into the request's location message.
 */
package com.dravalor.nix.api.model;

import com.dravalor.nix.protobuf.MOMessageBuilder;

/**
 * Where the device was when a card was linked or a purchase made.
 */
public class GeoPoint {
    public final double latitude;
    public final double longitude;
    public final float accuracy;

    public GeoPoint(double latitude, double longitude, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    /**
     * Builds a new protobuf message on each call. Accuracy stays a float.
     */
    public MOMessageBuilder.LocationInfo toLocationInfo() {
        return MOMessageBuilder.LocationInfo.newBuilder()
                .setLatitude(latitude).setLongitude(longitude).setAccuracy(accuracy).build();
    }
}
