/*
 * Finds each live-stream provider by name through ServiceLoader, gives it a RecordingListener and
 * a share parent, and initialises it with audio and video push stopped. It then joins and attaches
 * a local video view, running everything on Robolectric's paused main looper. Two tests switch the
 * video push on and off and watch either the frame-rate stats or the first-frame callbacks. The
 * third calls the TalkCloud SDK's room observer from a worker thread and checks that user exits
 * and packet-loss percentages reach the listener, exits on the main thread. The assertions read
 * RecordingListener's fields, which the provider's callbacks fill in.
 */
package com.lorlavio.android.livestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.lorlavio.android.livestream.config.InitializeOptions;
import com.lorlavio.android.livestream.config.JoinOptions;
import com.lorlavio.android.livestream.config.OptionCallback;
import com.lorlavio.android.livestream.listener.ILiveProviderListener;
import com.lorlavio.android.livestream.model.AppStats;
import com.lorlavio.android.livestream.model.UserStats;
import com.lorlavio.android.livestream.model.UserVolume;
import com.lorlavio.android.livestream.provider.ILiveProvider;
import com.talkcloud.room.TKRoomManager;
import com.talkcloud.room.TKRoomManagerObserver;
import com.talkcloud.room.entity.RoomUser;
import com.talkcloud.room.entity.TkAudioStatsReport;
import com.talkcloud.room.entity.TkVideoStatsReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Each line is found as the presenter finds it (ServiceLoader, by name), initialised and joined;
 * the listener hears the join and the local video set-up, and pushing video on and off reaches the
 * line's SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveProviderTest {

    /**
     * The Robolectric application serves as the context for initialisation, for the video views
     * and for the share parent.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The events in order, the latest local video frame rate and the first-frame reports. */
    private static class RecordingListener implements ILiveProviderListener {
        final List<String> events = new ArrayList<>();
        /**
         * -1 means no app stats have arrived yet, so reading 0 later proves that a report of zero
         * frames per second was delivered.
         */
        int lastFrameRate = -1;
        int firstFrames;
        UserStats lastStats;
        /**
         * Records the thread of each onUserExit call, so the test can check where SDK events are
         * delivered.
         */
        final List<Thread> exitThreads = new ArrayList<>();

        @Override public void onJoinSuccess(Map<String, ?> info) { events.add("join"); }
        @Override public void onWarning(int warn) { events.add("warning " + warn); }
        @Override public void onError(int err) { events.add("error " + err); }
        @Override public void onUserEnter(int uid) { events.add("enter " + uid); }
        @Override public void onUserExit(int uid, int reason) { events.add("exit " + uid); exitThreads.add(Thread.currentThread()); }
        @Override public void onResumeStream(int uid, ILiveProvider.StreamType streamType) { }
        @Override public void onPauseStream(int uid, ILiveProvider.StreamType streamType) { }
        @Override public void onStartScreenShare() { }
        @Override public void onStopScreenShare() { }
        @Override public void onUserVolume(List<UserVolume> volumes) { }
        @Override public void onAppStats(AppStats stats) { lastFrameRate = stats.videoFrameRate; }
        @Override public void onUserStats(UserStats stats) { lastStats = stats; }
        @Override public void onSetupLocalVideo() { events.add("setupLocalVideo"); }

        @Override
        public void onCustomCallback(OptionCallback callback, Object value) {
            // Other custom callbacks are ignored; only first local video frames are counted.
            if (callback == OptionCallback.OnFirstLocalVideoFrame) firstFrames++;
        }
    }

    /**
     * Walks every registered factory, loaded with the factory interface's own class loader, and
     * returns the provider of the first one whose name matches exactly, or null if none does.
     */
    private static ILiveProvider provider(String name) {
        for (LiveProviderFactory factory : ServiceLoader.load(LiveProviderFactory.class,
                LiveProviderFactory.class.getClassLoader())) {
            if (name.equals(factory.getName())) {
                return factory.getProvider();
            }
        }
        return null;
    }

    /** As the presenter does: initialise with pushing off, join, then show the local video. */
    private ILiveProvider joined(String name, String apiKey, RecordingListener listener) {
        ILiveProvider provider = provider(name);
        assertNotNull(name, provider);
        FrameLayout shareParent = new FrameLayout(context);
        provider.setEventListener(listener);
        // The supplier returns the same FrameLayout every time it is asked.
        provider.setProviderContext(() -> shareParent);
        // 0 is the success code these tests expect from initialize, and likewise from joinChannel,
        // setupLocalVideo, the push calls and leaveChannel.
        assertEquals(0, provider.initialize(context, new InitializeOptions(false, apiKey, 3, 3, null, false, false)));
        // Both pushes are stopped before joining, so each test starts with video muted.
        provider.stopPushStream(ILiveProvider.StreamType.Audio);
        provider.stopPushStream(ILiveProvider.StreamType.Video);

        assertEquals(0, provider.joinChannel(new JoinOptions("1001", 2024L, "token", "Student")));
        // Join and set-up callbacks are posted to the main looper, so they are only in the event
        // list after it has been idled.
        idle();
        assertTrue(listener.events.toString(), listener.events.contains("join"));
        assertTrue(listener.events.toString(), listener.events.contains("setupLocalVideo"));

        // Answers the provider's onSetupLocalVideo request by creating a view and handing it back.
        View localView = provider.createVideoView(context, -1);
        assertEquals(0, provider.setupLocalVideo(localView));
        idle();
        return provider;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the looper's fake clock forward, which runs delayed and periodic messages without any
     * real waiting.
     */
    private static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void trtcJoinsAndItsVideoPushFollowsMuteAndUnmute() {
        RecordingListener listener = new RecordingListener();
        ILiveProvider provider = joined("trtc", "1400000001", listener);

        // Two seconds of looper time let the stats run; with video push off, the frame rate must
        // be 0 and no first frame may have been sent.
        idleFor(2);
        assertEquals("muted: no frames sent", 0, listener.lastFrameRate);
        assertEquals(0, listener.firstFrames);

        assertEquals(0, provider.startPushStream(ILiveProvider.StreamType.Video));
        idleFor(2);
        assertEquals(1, listener.firstFrames);
        assertEquals("frame type 3 is 15 fps", 15, listener.lastFrameRate);

        // Stopping the push brings the next frame-rate report back to 0, while firstFrames stays
        // at 1.
        assertEquals(0, provider.stopPushStream(ILiveProvider.StreamType.Video));
        idleFor(2);
        assertEquals(0, listener.lastFrameRate);

        // Leave, destroy, then idle, so that messages posted while shutting down run within this
        // test.
        assertEquals(0, provider.leaveChannel());
        provider.destroy();
        idle();
    }

    @Test
    public void talkCloudJoinsAndItsVideoPushFollowsMuteAndUnmute() {
        RecordingListener listener = new RecordingListener();
        ILiveProvider provider = joined("Talk", "school.test", listener);
        assertEquals(0, listener.firstFrames);

        // The camera starts with the video push: its first frame is reported.
        assertEquals(0, provider.startPushStream(ILiveProvider.StreamType.Video));
        // Unlike the trtc test, no looper time has to pass: a plain idle delivers TalkCloud's
        // first-frame report.
        idle();
        assertEquals(1, listener.firstFrames);

        // Stopped, the camera closes; pushed again, it sends a new first frame.
        assertEquals(0, provider.stopPushStream(ILiveProvider.StreamType.Video));
        // Two seconds with the push stopped bring no new first frame, so the count stays at 1.
        idleFor(2);
        assertEquals(1, listener.firstFrames);
        assertEquals(0, provider.startPushStream(ILiveProvider.StreamType.Video));
        idle();
        // The reopened camera reports a first frame again, so the count rises to 2.
        assertEquals(2, listener.firstFrames);

        assertEquals(0, provider.leaveChannel());
        provider.destroy();
        idle();
    }

    /** What the TalkCloud SDK reports, from its own threads, reaches the listener on the main thread. */
    @Test
    public void talkCloudReportsReachTheListenerOnTheMainThread() throws Exception {
        RecordingListener listener = new RecordingListener();
        ILiveProvider provider = joined("Talk", "school.test", listener);
        // Reads by reflection the observer held by TKRoomManager's singleton, so the test can call
        // it the way the SDK does.
        TKRoomManagerObserver sdk = ReflectionHelpers.getField(TKRoomManager.getInstance(), "roomObserver");
        RoomUser teacher = new RoomUser();
        teacher.setPeerId("2025");
        RoomUser guest = new RoomUser();
        guest.setPeerId("guest-a");
        // The observer is called from a thread other than the main one, as the SDK calls it from
        // its own threads.
        Thread worker = new Thread(() -> {
            sdk.onUserLeft(guest, 0);
            sdk.onUserLeft(teacher, 0);
        });
        worker.start();
        // join() waits for both calls, then idle() runs whatever they posted to the main looper.
        worker.join();
        idle();
        assertTrue(listener.events.toString(), listener.events.contains("exit 2025"));
        // There is exactly one entry: the non-numeric peer id "guest-a" produces no exit, and
        // 2025's exit arrives on the main looper's thread.
        assertEquals("only the numeric user is reported", List.of(Looper.getMainLooper().getThread()), listener.exitThreads);

        TkVideoStatsReport video = new TkVideoStatsReport();
        video.packetsLost = 5;
        video.totalPackets = 100;
        // This call is made on the test's own thread, which in Robolectric is the main looper
        // thread, and its result is read without idling.
        sdk.onVideoStatsReport("2025", video);
        assertEquals("5 of 100 packets lost is 5 %", 5, listener.lastStats.videoLossRate);
        TkAudioStatsReport audio = new TkAudioStatsReport();
        audio.packetsLost = 1;
        audio.totalPackets = 50;
        sdk.onAudioStatsReport("2025", audio);
        // 1 of 50 audio packets lost is 2 %.
        assertEquals(2, listener.lastStats.audioLossRate);

        assertEquals(0, provider.leaveChannel());
        provider.destroy();
        idle();
    }
}
