package com.lorlavio.liveroom.utils;

import com.lorlavio.liveroom.bean.Annotations;

public class LocationUtils {

    /**
     * Turns the stroke's points from pixels of the drawing view into fractions of its size, in
     * place, as the signals carry them: x 300 on a 1200 wide view becomes "0.25". A stroke without
     * points is left as it is.
     */
    public static void convertToPercent(Annotations annotations, int width, int height) {
        if (annotations.getData() == null) {
            return;
        }
        for (Annotations.DataBean point : annotations.getData()) {
            point.setX(String.valueOf(Float.parseFloat(point.getX()) / width));
            point.setY(String.valueOf(Float.parseFloat(point.getY()) / height));
        }
    }
}
