/*
 * Enters room 10001 through ClassroomRun.enterAndInit, which already waits up to 60 s for the init
 * layout to hide. The test then checks that the presenter's init processor reports finished
 * without errors, and that LiveRoom holds a user token, a client id and room id "10001".
 */
package com.lorlavio.liveroom.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorlavio.liveroom.LiveRoom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** J18: entering a room of the backend replacement runs the init list to its end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ClassroomInitTest {
    private ClassroomRun run;

    @After
    public void leave() {
        if (run != null) run.leave();
    }

    @Test
    public void j18_initListRunsToTheEnd() throws Exception {
        run = ClassroomRun.enterAndInit();
        assertTrue(run.presenter().initProcessor.isFinish());
        // mOnInitWithError is private, so it is read reflectively through ClassroomRun.field,
        // which also searches superclasses.
        assertFalse("finished without errors", ClassroomRun.<Boolean>field(run.activity(), "mOnInitWithError"));
        assertNotNull(LiveRoom.getInstance().getUserToken());
        assertNotNull(LiveRoom.getInstance().getClientId());
        assertEquals("10001", LiveRoom.getInstance().getRoomId());
    }
}
