package com.renroren.la_liveroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;

import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.activity.main.LiveRoomActivity;
import com.lorlavio.liveroom.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import classroomserver.ClassroomServerProcess;

/**
 * The login screen turns class number, user ID, password and role into the plugin's
 * enterClassRoom: the hosts of the configured domain, and LiveRoom's entry into the classroom
 * screen (not run here: its intent is checked).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The login enters through LiveRoom, whose one HTTP client reads the trust store when it is
     * made: the backend replacement (which writes its certificate there) must be running by then.
     */
    @Before
    public void startServer() throws Exception {
        ClassroomServerProcess.startDefault();
    }

    @After
    public void detach() {
        LaLiveroomPlugin.mActivity = null;
    }

    private LoginActivity startLogin() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        return controller.setup().get();
    }

    @Test
    public void theRoomUrlIsBuiltOnTheConfiguredDomain() {
        LoginActivity login = startLogin();
        assertEquals("https://classroom.school.test/room/10001/live/pass10001", login.roomUrl("10001", "pass10001"));

        login.getSharedPreferences(LoginActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(LoginActivity.KEY_CLASSROOM_DOMAIN, "academy.test").commit();
        assertEquals("https://classroom.academy.test/room/7/live/pw", login.roomUrl("7", "pw"));
    }

    @Test
    public void loginEntersTheClassroomThroughThePlugin() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_AUDIO);
        // LiveRoom is a process-wide singleton: an entry left by an earlier test would block this one.
        LiveRoom.getInstance().entering = false;
        // The Flutter activity the plugin is attached to.
        ComponentActivity host = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        LaLiveroomPlugin.mActivity = host;

        LoginActivity login = startLogin();
        ((EditText) login.findViewById(R.id.etClassNo)).setText("10001");
        ((EditText) login.findViewById(R.id.etUserName)).setText("30001");
        ((EditText) login.findViewById(R.id.etPassword)).setText("pass10001");
        // Role: the fourth of the list, observer.
        login.findViewById(R.id.cdRole).performClick();
        AlertDialog roles = (AlertDialog) ShadowDialog.getLatestDialog();
        roles.getListView().performItemClick(null, 3, 3);
        assertEquals("Role: Observer", ((TextView) login.findViewById(R.id.tvRole)).getText().toString());

        login.findViewById(R.id.btnLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // enterClassRoom chose the hosts from the room URL.
        assertEquals("https://classroom.school.test", AppConfig.API_HOST);
        assertEquals("https://classroom-gateway.school.test", AppConfig.GATEWAY_HOST);
        assertEquals("https://datatransfer.school.test", AppConfig.DATA_HOST);
        // LiveRoom took the entry and opened the classroom screen from the plugin's activity.
        LiveRoom room = LiveRoom.getInstance();
        assertEquals("10001", room.getRoomId());
        assertEquals(Long.valueOf(30001), room.getUserId());
        assertEquals(3, room.getRole());
        assertEquals("pass10001", room.getPassword());
        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LiveRoomActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(room.entering);
    }
}
