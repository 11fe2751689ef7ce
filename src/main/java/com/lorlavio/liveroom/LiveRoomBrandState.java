/*
 * Holds the current brand behind synchronized accessors, starting at LORLAVIO. setBrand rejects
 * null with IllegalArgumentException and skips the write when the brand is unchanged.
 */
package com.lorlavio.liveroom;

import androidx.annotation.NonNull;

final class LiveRoomBrandState {
    @NonNull
    private LiveRoomBrand brand = LiveRoomBrand.LORLAVIO;

    synchronized void setBrand(@NonNull LiveRoomBrand brand) {
        if (brand == null) {
            throw new IllegalArgumentException("brand must not be null");
        }
        if (this.brand == brand) {
            return;
        }
        this.brand = brand;
    }

    @NonNull
    synchronized LiveRoomBrand getBrand() {
        return brand;
    }
}
