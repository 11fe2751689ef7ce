package com.meizu.cloud.pushsdk.c;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The push platform extra (task id, seq id, push timestamp) written by e() and read back by
 * b(String).
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformExtraTest {

    @Test
    public void builtExtraRoundTripsThroughItsJson() {
        b extra = b.a().c("task-17").b("seq-4").a("1700000000123").a();

        b parsed = new b(extra.e());

        assertEquals("task-17", parsed.d());
        assertEquals("seq-4", parsed.c());
        assertEquals("1700000000123", parsed.b());
    }
}
