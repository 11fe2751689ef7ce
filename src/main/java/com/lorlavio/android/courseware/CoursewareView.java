package com.lorlavio.android.courseware;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lorlavio.android.courseware.config.CoursewareType;
import com.lorlavio.android.courseware.listener.CoursewareListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Host of the web courseware: one WebView per mode, made when the mode is first shown and kept
 * while the view lives, so a mode keeps its page when another one is shown over it (Unity over
 * Agora, for example). changeTo shows the mode's page; None hides the whole view.
 * <p>
 * Pages per mode: Cocos loads the courseware url given to load(); Learnosity the url given to
 * loadUrl(); Agora loads the downloaded bridge page (files/cocos_bridge/bridge.html) and hands it
 * the courseware given to load(); Unity loads the unzipped Unity page
 * (files/unity_bridge/index.html).
 * <p>
 * Page to native, through the JavaScript object {@value #JS_INTERFACE}:
 * {@code postMessage(json)} with the event name in "method" reaches
 * {@link CoursewareListener#onCallback}; {@code onLoadComplete(ratio)} reaches
 * {@link CoursewareListener#onLoadComplete}.
 * <p>
 * Native to page, each as a JSON string argument: execute → {@code window.onNativeMessage(json)},
 * sendMessageToWeb → {@code window.onRoomMessage(json)}, load (Agora) →
 * {@code window.loadCourseware(json)}. Until a page has finished loading these calls wait in
 * its queue and run in order once it has; executeImmediately does not wait.
 */
public class CoursewareView extends FrameLayout {
    private static final String TAG = "CoursewareView";

    /**
     * Request code of the file chooser a page opens; its result comes back through
     * handleFileChooserResult.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 10001;

    static final String JS_INTERFACE = "CoursewareBridge";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final EnumMap<CoursewareType, Page> pages = new EnumMap<>(CoursewareType.class);
    private CoursewareType type = CoursewareType.None;
    private CoursewareListener listener;
    private ValueCallback<Uri[]> fileChooserCallback;

    public CoursewareView(Context context) {
        super(context);
    }

    public CoursewareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoursewareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(CoursewareListener listener) {
        this.listener = listener;
    }

    public CoursewareType getType() {
        return type;
    }

    /**
     * Shows the page of the given mode (made and started on first use) and hides the others;
     * None hides the view.
     */
    public void changeTo(CoursewareType newType) {
        onMain(() -> {
            type = newType;
            if (newType == CoursewareType.None) {
                setVisibility(View.GONE);
                return;
            }
            Page shown = pageOf(newType);
            for (Page page : pages.values()) {
                page.webView.setVisibility(page == shown ? View.VISIBLE : View.GONE);
            }
            setVisibility(View.VISIBLE);
        });
    }

    /**
     * Loads url in the current mode's page.
     */
    public void loadUrl(String url) {
        onMain(() -> {
            Page page = currentPage();
            if (page != null) {
                page.load(url);
            }
        });
    }

    /**
     * Loads a courseware given as {"type": …, "payload": …} in the current mode's page: a "cocos"
     * payload is the page url; any other is handed to the page through loadCourseware.
     */
    public void load(String json) {
        onMain(() -> {
            Page page = currentPage();
            if (page == null) {
                return;
            }
            JSONObject object;
            try {
                object = new JSONObject(json);
            } catch (JSONException e) {
                Log.w(TAG, "load: invalid json " + json);
                return;
            }
            if ("cocos".equals(object.optString("type"))) {
                page.load(object.optString("payload"));
            } else {
                page.run(call("loadCourseware", json), null, false);
            }
        });
    }

    /**
     * Sends a command to the current mode's page.
     */
    public void execute(String js) {
        onMain(() -> {
            Page page = currentPage();
            if (page != null) {
                page.run(call("onNativeMessage", js), null, false);
            }
        });
    }

    /**
     * Sends a command to the page of the given mode, if that mode has been shown.
     */
    public void execute(String js, CoursewareType targetType) {
        execute(js, targetType, null);
    }

    /**
     * Sends a command to the page of the given mode, if that mode has been shown; callback gets
     * the page's answer.
     */
    public void execute(String js, CoursewareType targetType, ValueCallback<String> callback) {
        onMain(() -> {
            Page page = pages.get(targetType);
            if (page != null) {
                page.run(call("onNativeMessage", js), callback, false);
            }
        });
    }

    /**
     * Sends a command to the current mode's page at once, whether or not it has finished
     * loading.
     */
    public void executeImmediately(String js) {
        onMain(() -> {
            Page page = currentPage();
            if (page != null) {
                page.run(call("onNativeMessage", js), null, true);
            }
        });
    }

    /**
     * Hands a classroom message to the current mode's page.
     */
    public void sendMessageToWeb(String message) {
        onMain(() -> {
            Page page = currentPage();
            if (page != null) {
                page.run(call("onRoomMessage", message), null, false);
            }
        });
    }

    /**
     * Answers the file chooser a page opened with the picked files (none when cancelled).
     */
    public void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || fileChooserCallback == null) {
            return;
        }
        ValueCallback<Uri[]> callback = fileChooserCallback;
        fileChooserCallback = null;
        callback.onReceiveValue(parseFileChooserResult(resultCode, data));
    }

    /**
     * Destroys every page; the view shows nothing afterwards.
     */
    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        for (Page page : pages.values()) {
            page.pending.clear();
            removeView(page.webView);
            page.webView.destroy();
        }
        pages.clear();
        type = CoursewareType.None;
        if (fileChooserCallback != null) {
            fileChooserCallback.onReceiveValue(null);
            fileChooserCallback = null;
        }
    }

    private Page currentPage() {
        return type == CoursewareType.None ? null : pages.get(type);
    }

    private Page pageOf(CoursewareType pageType) {
        Page page = pages.get(pageType);
        if (page == null) {
            page = new Page();
            pages.put(pageType, page);
            addView(page.webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            String start = startUrl(pageType);
            if (start != null) {
                page.load(start);
            }
        }
        return page;
    }

    private String startUrl(CoursewareType pageType) {
        switch (pageType) {
            case Agora:
                return Uri.fromFile(new File(getContext().getFilesDir(), "cocos_bridge/bridge.html")).toString();
            case Unity:
                return Uri.fromFile(new File(getContext().getFilesDir(), "unity_bridge/index.html")).toString();
            default:
                return null;
        }
    }

    private static String call(String function, String argument) {
        return "window." + function + " && window." + function + "(" + JSONObject.quote(argument) + ")";
    }

    private void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private static Uri[] parseFileChooserResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            Uri[] uris = new Uri[clip.getItemCount()];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = clip.getItemAt(i).getUri();
            }
            return uris;
        }
        return data.getData() == null ? null : new Uri[]{data.getData()};
    }

    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * One mode's WebView and the calls waiting for its page to finish loading.
     */
    private final class Page {
        final WebView webView;
        final List<PendingCall> pending = new ArrayList<>();
        boolean ready;

        @SuppressLint("SetJavaScriptEnabled")
        Page() {
            webView = new WebView(getContext());
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setMediaPlaybackRequiresUserGesture(false);
            webView.setBackgroundColor(0);
            webView.addJavascriptInterface(new Bridge(), JS_INTERFACE);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    onLoaded();
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    Activity activity = findActivity();
                    if (activity == null) {
                        return false;
                    }
                    if (fileChooserCallback != null) {
                        fileChooserCallback.onReceiveValue(null);
                    }
                    fileChooserCallback = filePathCallback;
                    activity.startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST_CODE);
                    return true;
                }
            });
        }

        void load(String url) {
            ready = false;
            pending.clear();
            webView.loadUrl(url);
        }

        void run(String script, ValueCallback<String> callback, boolean immediately) {
            if (ready || immediately) {
                webView.evaluateJavascript(script, callback);
            } else {
                pending.add(new PendingCall(script, callback));
            }
        }

        void onLoaded() {
            ready = true;
            List<PendingCall> waiting = new ArrayList<>(pending);
            pending.clear();
            for (PendingCall call : waiting) {
                webView.evaluateJavascript(call.script, call.callback);
            }
        }
    }

    private static final class PendingCall {
        final String script;
        final ValueCallback<String> callback;

        PendingCall(String script, ValueCallback<String> callback) {
            this.script = script;
            this.callback = callback;
        }
    }

    /**
     * The JavaScript object the pages call; the calls arrive on the WebView's bridge thread and
     * reach the listener on the main thread.
     */
    public final class Bridge {

        @JavascriptInterface
        public void postMessage(String json) {
            JSONObject message;
            try {
                message = new JSONObject(json);
            } catch (JSONException e) {
                Log.w(TAG, "postMessage: invalid json " + json);
                return;
            }
            String key = message.optString("method");
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onCallback(key, message);
                }
            });
        }

        @JavascriptInterface
        public void onLoadComplete(double ratio) {
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onLoadComplete(ratio);
                }
            });
        }
    }
}
