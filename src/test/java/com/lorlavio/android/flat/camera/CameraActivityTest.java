package com.lorlavio.android.flat.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;

import com.lorlavio.android.flat.crop.CropActivity;
import com.lorlavio.android.flat.crop.CroppedResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

/**
 * The camera launcher opens the camera screen, which has the camera app take a picture into a
 * FileProvider file; the picture goes on to the crop screen, whose result comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraActivityTest {

    @Test
    public void pictureGoesOnToTheCropAndItsResultComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The manifest's FileProvider, started as Android starts it.
        Robolectric.buildContentProvider(FileProvider.class).create(app.getPackageManager()
                .resolveContentProvider("com.fenlarix.tigoenglish.student.fileprovider", PackageManager.GET_META_DATA));

        // The host registers the launcher before it starts, as the plugin does on attach.
        ActivityController<ComponentActivity> host = Robolectric.buildActivity(ComponentActivity.class).create();
        AtomicReference<CroppedResult> received = new AtomicReference<>();
        ActivityResultLauncher<Unit> launcher = CameraActivity.Companion.create(host.get(), received::set);
        host.start().resume();
        launcher.launch(Unit.INSTANCE);
        Intent cameraScreen = shadowOf(host.get()).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), cameraScreen.getComponent().getClassName());

        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, cameraScreen);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        CameraActivity camera = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The device camera is asked for a picture into a file of the app.
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.fenlarix.tigoenglish.student.fileprovider", output.getAuthority());

        // The camera app writes the picture through the Uri and answers OK. (The stream is made
        // on the descriptor: closing a ParcelFileDescriptor needs java.io opened to Robolectric.)
        ParcelFileDescriptor descriptor = app.getContentResolver().openFileDescriptor(output, "w");
        try (OutputStream out = new FileOutputStream(descriptor.getFileDescriptor())) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        // On to the crop screen, with the picture.
        ShadowActivity.IntentForResult crop = shadowOf(camera).getNextStartedActivityForResult();
        assertNotNull(crop);
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        File picture = new File(crop.intent.getStringExtra("source_image_url"));
        assertTrue(picture.isFile());
        assertEquals(5, picture.length());
        assertTrue(crop.intent.getBooleanExtra("enhance", false));

        // The crop screen's answer is the camera screen's answer.
        shadowOf(camera).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("enhanced_url", "/data/scans/scan_1.jpg"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());

        shadowOf(host.get()).receiveResult(cameraScreen, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/data/scans/scan_1.jpg", received.get().getEnhancedUrl());
    }
}
