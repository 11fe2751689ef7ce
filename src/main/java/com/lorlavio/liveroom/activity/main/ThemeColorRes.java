package com.lorlavio.liveroom.activity.main;

/**
 * Colours of a downloaded theme, read from numerical.json in the theme's folder. Each value is a
 * colour string for Color.parseColor, e.g. "#2B2960". k_1 colours the title bar, k_23 the own
 * video box, k_24 the star total and k_25 the praise total.
 */
public class ThemeColorRes {
    public String k_1;

    public String k_23;

    public String k_24;

    public String k_25;
}
