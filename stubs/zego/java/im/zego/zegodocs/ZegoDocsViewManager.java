// Stand-in for the ZEGO docs SDK (im.zego.zegodocs): the SDK entry point, which keeps the config and makes its folders.
package im.zego.zegodocs;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class ZegoDocsViewManager {
    /**
     * init's error code when a log, data or cache folder cannot be made.
     */
    public static final int ERROR_FOLDER = 2000001;

    private static final ZegoDocsViewManager INSTANCE = new ZegoDocsViewManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ZegoDocsViewConfig config;

    public static ZegoDocsViewManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the config and makes its folders; listener hears 0, or ERROR_FOLDER, on the main
     * thread.
     */
    public void init(Application application, ZegoDocsViewConfig config, IZegoDocsViewInitListener listener) {
        this.config = config;
        boolean made = makeFolder(config.logFolder) & makeFolder(config.dataFolder) & makeFolder(config.cacheFolder);
        int code = made ? 0 : ERROR_FOLDER;
        if (listener != null) {
            mainHandler.post(() -> listener.onInit(code));
        }
    }

    ZegoDocsViewConfig getConfig() {
        return config;
    }

    private static boolean makeFolder(String path) {
        if (path == null || path.isEmpty()) {
            return true;
        }
        File folder = new File(path);
        return folder.isDirectory() || folder.mkdirs();
    }
}
