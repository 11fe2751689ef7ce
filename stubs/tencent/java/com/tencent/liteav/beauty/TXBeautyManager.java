// Stand-in for the Tencent TRTC SDK (com.tencent.liteav.beauty): the beauty filter settings. No
// camera image is filtered here; the settings are only kept.
package com.tencent.liteav.beauty;

public class TXBeautyManager {
    private float beautyLevel;
    private int beautyStyle;

    public void setBeautyLevel(float level) {
        beautyLevel = level;
    }

    public void setBeautyStyle(int style) {
        beautyStyle = style;
    }
}
