package com.lorlavio.liveroom.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One whiteboard stroke: its id and its points. Point coordinates are fractions of the board
 * size, as text. drawDataKey is "courseIndex,pageIndex" of the page the stroke belongs to.
 */
public class Annotations implements Cloneable {
    private String id;

    private List<DataBean> data;

    private String drawDataKey;

    /**
     * Pen colour of the stroke, "#RRGGBB"; null draws it in the board's default pen colour.
     */
    private String color;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public String getDrawDataKey() {
        return drawDataKey;
    }

    public void setDrawDataKey(String drawDataKey) {
        this.drawDataKey = drawDataKey;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * A copy with its own point list, so the copy's list can be replaced or cut without touching
     * this stroke.
     */
    public Annotations copy() throws CloneNotSupportedException {
        Annotations copy = (Annotations) clone();
        if (data != null) {
            copy.data = new ArrayList<>(data);
        }
        return copy;
    }

    public static class DataBean {
        private String x;

        private String y;

        public String getX() {
            return x;
        }

        public void setX(String x) {
            this.x = x;
        }

        public String getY() {
            return y;
        }

        public void setY(String y) {
            this.y = y;
        }
    }
}
