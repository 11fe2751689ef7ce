package com.fenlarix.tigoenglish.student.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import classroomserver.ClassroomServerProcess;
import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: runs the app the way Android starts it (the manifest's Application and launcher
 * activity) under Robolectric, with the classroom backend replacement running, and plays the host's
 * part from a script. Only `mvn test -Dlauncher.script=FILE` compiles and runs it. Script lines
 * (# starts a comment; JSON is one argument, the rest of the line):
 *   call CHANNEL METHOD [JSON]     Dart calls a native channel method; the reply is printed
 *   dart CHANNEL METHOD JSON       Dart answers native calls of METHOD on CHANNEL with JSON (a string
 *                                  "$NAME" in it is the call's argument NAME)
 *   dart-error CHANNEL METHOD CODE Dart answers them with an error
 *   click ID [N] | type ID TEXT | expect ID TEXT    the user, on the topmost window: a dialog or
 *                                  popup over the top activity, else the activity (ID: an id name, the
 *                                  app's, else android's; click taps the N-th shown one, from 0, and goes
 *                                  to its nearest clickable ancestor when it takes no click itself)
 *   item ID N                      picks item N (from 0) of the list or grid with that id
 *   drag ID X,Y X,Y...             a finger on that view (fractions of its size): down, moves, up
 *   grant PERMISSION... | deny PERMISSION...    answer the top activity's permission request
 *   result ok FILE | result cancel             answer the other app's activity (camera, file picker)
 *   microphone speaking|silent     what the phone's microphone hears (speaking at the start)
 *   network off|on                 the phone's network goes or comes back (on at the start)
 *   back | wait MILLIS | dump | screenshot FILE.png    (back, dump and screenshot: the topmost window)
 * After each line, the text of each toast it caused is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi", shadows = {LauncherPrintManager.class, LauncherPdfDocument.class})
public class AppLauncher {

    private Context app;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Intent external;
    private Activity externalCaller;
    private DartExecutor dart;
    /** The activities under the top one are paused; only the top one is resumed. */
    private final java.util.Set<Activity> paused = new java.util.HashSet<>();
    private static volatile boolean speaking = true;
    private int toastsSeen;
    private android.net.NetworkInfo connectedNetwork;
    private LauncherNetwork network;

    @Test
    public void run() throws Exception {
        String scriptPath = System.getProperty("launcher.script");
        Assert.assertNotNull("give the script with -Dlauncher.script=FILE", scriptPath);
        List<String> lines = Files.readAllLines(new File(scriptPath).toPath(), StandardCharsets.UTF_8);

        ClassroomServerProcess server = ClassroomServerProcess.start(
                System.getProperty("launcher.rooms", "stubs/classroom-server/rooms.json"),
                System.getProperty("launcher.domain", "school.test"));
        log("classroom backend replacement: " + server.describe());
        try {
            app = RuntimeEnvironment.getApplication();
            setUpDevice();
            network = LauncherNetwork.install();
            startManifestProviders();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Assert.assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
            log("launch " + launch.getComponent().getClassName() + " (application " + app.getClass().getName() + ")");
            start(launch);
            dart = ((FlutterFragmentActivity) top()).getFlutterEngine().getDartExecutor();
            idle();

            int lineNo = 0;
            for (String raw : lines) {
                lineNo++;
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                log(lineNo + ": " + line);
                play(line);
                idle();
                printToasts();
            }
            while (!stack.isEmpty()) {
                ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
                if (!paused.remove(c.get())) c.pause();
                c.stop().destroy();
            }
            log("done");
        } finally {
            server.stop();
        }
    }

    private void play(String line) throws Exception {
        String[] p = line.split("\\s+", 4);
        switch (p[0]) {
            case "call": {
                String[] c = line.split("\\s+", 4);
                Object args = c.length > 3 ? JSON.parse(c[3]) : null;
                dart.callFromDart(c[1], c[2], args, printing("reply"));
                break;
            }
            case "dart": {
                String method = p[2];
                Object answer = JSON.parse(p[3]);
                dart.setDartMethodCallHandler(p[1], (call, result) -> {
                    log("   Dart got " + call.method + " " + JSON.toJSONString(call.arguments));
                    if (call.method.equals(method)) result.success(withArguments(answer, call)); else result.notImplemented();
                });
                break;
            }
            case "dart-error": {
                String method = p[2];
                String code = p[3];
                dart.setDartMethodCallHandler(p[1], (call, result) -> {
                    log("   Dart got " + call.method + " " + JSON.toJSONString(call.arguments));
                    if (call.method.equals(method)) result.error(code, "Dart failed", null); else result.notImplemented();
                });
                break;
            }
            case "click": clickable(p.length > 2 ? view(p[1], Integer.parseInt(p[2])) : view(p[1])).performClick(); break;
            case "item": item(view(p[1]), Integer.parseInt(p[2])); break;
            case "drag": drag(view(p[1]), line.split("\\s+", 3)[2].trim().split("\\s+")); break;
            case "microphone": speaking = p[1].equals("speaking"); break;
            case "network": network(p[1].equals("on")); break;
            case "type": ((TextView) view(p[1])).setText(line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : ""); break;
            case "expect": {
                String expected = line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : "";
                Assert.assertEquals("text of " + p[1], expected, String.valueOf(((TextView) view(p[1])).getText()));
                break;
            }
            case "grant": case "deny": permissions(line.substring(p[0].length()).trim().split("\\s+"), p[0].equals("grant")); break;
            case "result": answerExternal(p[1].equals("ok"), p.length > 2 ? line.split("\\s+", 3)[2] : null); break;
            case "wait": {
                long end = System.currentTimeMillis() + Long.parseLong(p[1]);
                while (System.currentTimeMillis() < end) {
                    // the main looper's clock keeps up with real time, so delayed work runs too
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                    idle();
                    Thread.sleep(20);
                }
                break;
            }
            case "dump": {
                View window = window();
                if (window != top().getWindow().getDecorView()) log("   window over " + top().getClass().getSimpleName() + ":");
                dump(window, "   ");
                break;
            }
            case "screenshot": log("   -> " + screenshot(new File(p[1])).getAbsolutePath()); break;
            case "back": {
                // the back key goes to the topmost window: a dialog or popup over the activity closes
                View window = window();
                if (window == top().getWindow().getDecorView()) {
                    top().onBackPressed();
                } else {
                    window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                    window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                }
                break;
            }
            default: throw new IllegalArgumentException("unknown action " + p[0]);
        }
    }

    /** Dart's answer, a string "$NAME" in it taking the value of the call's argument NAME (e.g. its requestId). */
    private static Object withArguments(Object answer, io.flutter.plugin.common.MethodCall call) {
        if (answer instanceof String && ((String) answer).startsWith("$")) return call.argument(((String) answer).substring(1));
        if (!(answer instanceof Map)) return answer;
        Map<Object, Object> filled = new java.util.LinkedHashMap<>();
        ((Map<?, ?>) answer).forEach((k, v) -> filled.put(k, withArguments(v, call)));
        return filled;
    }

    private MethodChannel.Result printing(String what) {
        return new MethodChannel.Result() {
            @Override public void success(Object result) { log("   " + what + ": success " + JSON.toJSONString(result)); }
            @Override public void error(String code, String message, Object details) { log("   " + what + ": error " + code + " " + message); }
            @Override public void notImplemented() { log("   " + what + ": notImplemented"); }
        };
    }

    /** The host's part: starts the activities the app starts, finishes and pops the finished ones. */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                    log("   permissions are asked for (answer with `grant` or `deny`)");
                } else if (!isOwn(next)) {
                    external = next;
                    externalCaller = stack.isEmpty() ? null : top();
                    log("   another app's activity is asked for: " + next.getAction() + " (answer with `result`)");
                } else {
                    start(next);
                }
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    ActivityController<? extends Activity> c = stack.remove(i);
                    if (!paused.remove(a)) c.pause();
                    c.stop().destroy();
                    log("   finished " + a.getClass().getSimpleName());
                    if (i > 0) {
                        ShadowActivity finished = shadowOf(a);
                        Activity caller = stack.get(i - 1).get();
                        if (a.getCallingActivity() != null || finished.getResultIntent() != null) {
                            shadowOf(caller).receiveResult(a.getIntent(), finished.getResultCode(), finished.getResultIntent());
                        }
                        // as Android does, only the activity that becomes the top one is resumed
                        if (wasTop) {
                            paused.remove(caller);
                            stack.get(i - 1).resume();
                        }
                    }
                    changed = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private boolean isOwn(Intent intent) {
        return intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName());
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause();
                paused.add(top());
            }
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            log("   started " + cls.getSimpleName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Activity top() {
        Assert.assertFalse("no activity is open", stack.isEmpty());
        return stack.get(stack.size() - 1).get();
    }

    private void permissions(String[] names, boolean granted) {
        Activity a = top();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        String[] perms = new String[names.length];
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            perms[i] = names[i].contains(".") ? names[i] : "android.permission." + names[i];
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(perms);
        if (request != null) a.onRequestPermissionsResult(request.requestCode, perms, results);
    }

    /** Answers the other app's activity: the camera writes FILE to its output, a picker returns FILE. */
    private void answerExternal(boolean ok, String file) throws Exception {
        Assert.assertNotNull("no other app's activity was asked for", external);
        Intent data = null;
        if (ok) {
            Uri output = external.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output != null) {
                try (InputStream in = Files.newInputStream(new File(file).toPath());
                     OutputStream out = app.getContentResolver().openOutputStream(output)) {
                    in.transferTo(out);
                }
                data = new Intent();
            } else {
                data = new Intent().setData(Uri.fromFile(new File(file).getAbsoluteFile()));
            }
        }
        ShadowActivity caller = shadowOf(externalCaller);
        ShadowActivity.IntentForResult forResult = caller.getNextStartedActivityForResult();
        Intent requested = forResult != null ? forResult.intent : external;
        caller.receiveResult(requested, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        external = null;
    }

    /**
     * The phone's hardware, as the host has it: a front camera, a microphone the user speaks into
     * (or is silent at, with `microphone silent`), and a player that knows its sounds (one second each).
     */
    private static void setUpDevice() {
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        org.robolectric.shadows.ShadowAudioRecord.setSourceProvider(record -> new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                short level = speaking ? (short) 12000 : 0;
                for (int i = 0; i < size; i++) data[offset + i] = (short) (i % 2 == 0 ? level : -level);
                return size;
            }
        });
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * The phone's network going or coming back: its link (open connections close, new ones fail), what
     * ConnectivityManager answers for the active network (none, or the connected one the phone started
     * with), then Android's connectivity broadcast.
     */
    private void network(boolean on) {
        network.set(on);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectedNetwork == null) connectedNetwork = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? connectedNetwork : null);
        Intent changed = new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        if (!on) changed.putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        app.sendBroadcast(changed);
    }

    /** Robolectric does not create the manifest's ContentProviders (androidx.startup's among them). */
    @SuppressWarnings("unchecked")
    private void startManifestProviders() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        if (info.providers == null) return;
        for (ProviderInfo p : info.providers) {
            log("provider " + p.name + " (" + p.authority + ")");
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(p.name)).create(p);
        }
    }

    /** The first shown view with that id name (several included layouts may use one name). */
    private View view(String idName) {
        return view(idName, 0);
    }

    /**
     * The n-th shown view (from 0) with that id name, in the topmost window: with the app's id of that
     * name, else (none shown) with android's, e.g. a dialog's android:id/button2 where the app has a button2.
     */
    private View view(String idName, int n) {
        int own = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        int android = app.getResources().getIdentifier(idName, "id", "android");
        Assert.assertTrue("no id/" + idName, own != 0 || android != 0);
        List<View> found = new ArrayList<>();
        if (own != 0) shown(window(), own, found);
        if (found.isEmpty() && android != 0) shown(window(), android, found);
        Assert.assertTrue("no view with id/" + idName + " shown" + (n > 0 ? " " + (n + 1) + " times" : ""), found.size() > n);
        return found.get(n);
    }

    private static void shown(View v, int id, List<View> found) {
        if (v.getId() == id && v.isShown()) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    /**
     * The topmost shown window: the last shown dialog or popup window of the top activity (the root
     * views that WindowManagerGlobal holds), else the top activity's own window.
     */
    private View window() {
        Activity top = top();
        List<View> roots = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            if (root.isShown() && activityOf(root.getContext()) == top) return root;
        }
        return top.getWindow().getDecorView();
    }

    private static Activity activityOf(Context context) {
        while (context instanceof android.content.ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** A finger's tap: a view that takes no click of its own passes it to its nearest clickable ancestor. */
    private static View clickable(View v) {
        for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.isClickable()) return at;
        }
        return v;
    }

    /**
     * A tap on item n of a list or grid (AdapterView) or row n of a RecyclerView: the clickable view
     * at the item's centre takes it, else the list's item click (the row's item view for a RecyclerView).
     */
    private void item(View list, int n) {
        View itemView;
        if (list instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> a = (android.widget.AdapterView<?>) list;
            Assert.assertTrue("the list has " + a.getCount() + " items", n < a.getCount());
            itemView = a.getChildAt(n - a.getFirstVisiblePosition());
            View target = itemView == null ? null : clickableAt(itemView, itemView.getWidth() / 2f, itemView.getHeight() / 2f);
            if (target == null) {
                a.performItemClick(itemView, n, a.getItemIdAtPosition(n));
                return;
            }
            target.performClick();
        } else if (list instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView r = (androidx.recyclerview.widget.RecyclerView) list;
            if (r.findViewHolderForAdapterPosition(n) == null) {
                r.scrollToPosition(n);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            }
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = r.findViewHolderForAdapterPosition(n);
            Assert.assertNotNull("no row " + n + " in the list", holder);
            itemView = holder.itemView;
            View target = clickableAt(itemView, itemView.getWidth() / 2f, itemView.getHeight() / 2f);
            (target != null ? target : itemView).performClick();
        } else {
            throw new IllegalArgumentException(list.getClass().getSimpleName() + " is no list");
        }
    }

    /** The deepest shown clickable view under the point (x, y of v's own coordinates). */
    private static View clickableAt(View v, float x, float y) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View c = g.getChildAt(i);
                if (c.isShown() && x >= c.getLeft() && x < c.getRight() && y >= c.getTop() && y < c.getBottom()) {
                    View found = clickableAt(c, x - c.getLeft() + c.getScrollX(), y - c.getTop() + c.getScrollY());
                    if (found != null) return found;
                }
            }
        }
        return v.isClickable() ? v : null;
    }

    /** A finger on the view: down at the first point, moves through the others, up at the last one. */
    private static void drag(View v, String[] points) {
        long down = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            String[] xy = points[i].split(",");
            float x = Float.parseFloat(xy[0]) * v.getWidth();
            float y = Float.parseFloat(xy[1]) * v.getHeight();
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(down, down + 16L * i, action, x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
            if (i == points.length - 1) {
                e = android.view.MotionEvent.obtain(down, down + 16L * i, android.view.MotionEvent.ACTION_UP, x, y, 0);
                v.dispatchTouchEvent(e);
                e.recycle();
            }
        }
    }

    /** Prints the text of each toast shown since the last time. */
    private void printToasts() {
        List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            android.widget.Toast toast = toasts.get(toastsSeen);
            Object text = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(toast), "text");
            if (text == null && toast.getView() != null) text = firstText(toast.getView());
            log("   toast: " + text);
        }
    }

    private static CharSequence firstText(View v) {
        if (v instanceof TextView) return ((TextView) v).getText();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CharSequence text = firstText(((ViewGroup) v).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    private File screenshot(File out) throws Exception {
        View root = window();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File dir = out.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    private void dump(View v, String indent) {
        String id = v.getId() > 0 && (v.getId() >>> 24) != 0 ? safeName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (v.getVisibility() == View.GONE) return;
        log(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text
                + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]"
                + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private String safeName(int id) {
        try { return app.getResources().getResourceEntryName(id); } catch (RuntimeException e) { return ""; }
    }

    private static void log(String s) { System.out.println("[launcher] " + s); }
}
