package com.renroren.la_liveroom;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Enters a classroom from typed-in details: class number, user ID (it is also the user name),
 * password and role, plus whether it is a trial class. The room URL is built on the classroom host
 * of the configured domain, https://classroom.&lt;domain&gt;/room/&lt;class&gt;/live/&lt;password&gt;,
 * and goes through the plugin's own enterClassRoom, as a call from Dart would.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * The domain comes from this preference when it is set, otherwise from the string resource
     * la_liveroom_classroom_domain.
     */
    static final String PREFS_NAME = "la_liveroom_login";
    static final String KEY_CLASSROOM_DOMAIN = "classroom_domain";
    /**
     * The roles of the list, in the order of the names in login_role_names: student, teacher,
     * support, observer.
     */
    private static final String[] ROLES = {"1", "0", "2", "3"};

    private EditText etClassNo;
    private EditText etUserName;
    private EditText etPassword;
    private TextView tvRole;
    private CheckBox checkbox;
    private int roleIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etClassNo = findViewById(R.id.etClassNo);
        etUserName = findViewById(R.id.etUserName);
        etPassword = findViewById(R.id.etPassword);
        tvRole = findViewById(R.id.tvRole);
        checkbox = findViewById(R.id.checkbox);
        showRole();
        findViewById(R.id.cdRole).setOnClickListener(v -> chooseRole());
        findViewById(R.id.btnLogin).setOnClickListener(v -> login());
    }

    private void showRole() {
        String[] names = getResources().getStringArray(com.lorlavio.liveroom.R.array.login_role_names);
        tvRole.setText(getString(com.lorlavio.liveroom.R.string.login_role, names[roleIndex]));
    }

    private void chooseRole() {
        String[] names = getResources().getStringArray(com.lorlavio.liveroom.R.array.login_role_names);
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(names, roleIndex, (dialog, which) -> {
                    roleIndex = which;
                    showRole();
                    dialog.dismiss();
                })
                .show();
    }

    private void login() {
        String classNo = etClassNo.getText().toString().trim();
        String userId = etUserName.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        if (classNo.isEmpty() || userId.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, com.lorlavio.liveroom.R.string.login_fields_required, Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("roomUrl", roomUrl(classNo, password));
        arguments.put("roomId", classNo);
        arguments.put("role", ROLES[roleIndex]);
        arguments.put("userId", userId);
        arguments.put("username", userId);
        arguments.put("isTrialClass", checkbox.isChecked());
        // The plugin answers only failures; entering the classroom opens its own screens.
        new LaLiveroomPlugin().onMethodCall(new MethodCall("enterClassRoom", arguments), new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                Toast.makeText(LoginActivity.this,
                        getString(com.lorlavio.liveroom.R.string.login_failed, errorCode), Toast.LENGTH_LONG).show();
            }

            @Override
            public void notImplemented() {
            }
        });
    }

    /**
     * https://classroom.&lt;domain&gt;/room/&lt;classNo&gt;/live/&lt;password&gt;: the plugin reads the
     * password from the fifth part of the URL and the hosts from its domain.
     */
    String roomUrl(String classNo, String password) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String domain = preferences.getString(KEY_CLASSROOM_DOMAIN,
                getString(com.lorlavio.liveroom.R.string.la_liveroom_classroom_domain));
        return "https://classroom." + domain + "/room/" + classNo + "/live/" + password;
    }
}
