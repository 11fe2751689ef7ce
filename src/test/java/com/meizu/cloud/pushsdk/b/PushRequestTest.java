/*
 * Builds a request by overriding the abstract methods with fixed answers, sets its two strings,
 * and issues it with the Robolectric application. The test expects false, no call to the
 * overridden e(), and no service started on the application.
 */
package com.meizu.cloud.pushsdk.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.platform.message.BasicStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A push request (b.a) on a device that is not a Meizu one.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRequestTest {

    @Test
    public void requestOffMeizuDeviceReturnsFalseAndQueuesNothing() {
        // Counts calls to e(); a holder object is needed because the anonymous class can only
        // capture effectively final locals.
        AtomicInteger checks = new AtomicInteger();
        a request = new a() {
            @Override
            protected BasicStatus a() {
                return new BasicStatus();
            }

            @Override
            protected String a(BasicStatus basicStatus) {
                return "status";
            }

            @Override
            protected Intent[] b(Context context) {
                return new Intent[]{new Intent()};
            }

            @Override
            protected String d() {
                return "register";
            }

            @Override
            protected boolean e() {
                checks.incrementAndGet();
                return true;
            }
        };
        request.a("task-1");
        request.b("seq-1");

        assertFalse(request.a(RuntimeEnvironment.getApplication()));

        assertEquals(0, checks.get());
        // getNextStartedService returns null when no startService call was recorded on the shadow
        // application.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
