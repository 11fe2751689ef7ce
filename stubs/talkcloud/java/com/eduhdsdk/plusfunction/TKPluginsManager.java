// Stand-in for the TalkCloud classroom SDK (com.eduhdsdk): the SDK's plug-in setup. It keeps the
// settings it is given; preInit marks the plug-ins as set up.
package com.eduhdsdk.plusfunction;

import android.content.Context;

public class TKPluginsManager {
    private static final TKPluginsManager INSTANCE = new TKPluginsManager();

    private Context context;
    private int pluginShareType;
    private int pluginStatisticsType;
    private boolean preInitialized;

    public static TKPluginsManager getInstance() {
        return INSTANCE;
    }

    public TKPluginsManager setContext(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public TKPluginsManager setPluginShareType(int pluginShareType) {
        this.pluginShareType = pluginShareType;
        return this;
    }

    public TKPluginsManager setPluginStatisticsType(int pluginStatisticsType) {
        this.pluginStatisticsType = pluginStatisticsType;
        return this;
    }

    public void preInit() {
        preInitialized = true;
    }
}
