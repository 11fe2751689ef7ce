/*
 * Sends REQUEST_COUNT requests one after the other and turns the results into a quality figure.
 * start() resets the counters and sends the first request. Each answer or failure reaches next(),
 * which counts it, reports progress and sends the following request until all are done. It then
 * averages the answered round trips, stores the result in LiveRoom and calls the Callback once. A
 * session number shared by start(), stop() and the observers drops answers from a stopped or
 * restarted run, and pending holds the request in flight so stop() can dispose it.
 */
package com.lorlavio.liveroom.activity.detect.detector;

import androidx.annotation.NonNull;

import com.fenlarix.component.http.http.RetrofitClient;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.activity.detect.IDeviceDetect;
import com.lorlavio.liveroom.bean.NetworkInfo;
import com.lorlavio.liveroom.config.AppConfig;
import com.lorlavio.liveroom.http.bean.PPCheckDeviceUrlResponse;
import com.lorlavio.liveroom.http.bean.PPCommonBean;
import com.lorlavio.liveroom.http.observers.PPHttpObserver;
import com.lorlavio.liveroom.service.LiveRoomService;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Measures the way to the classroom backend: a few requests to its device-check endpoint, one
 * after the other. Each answered request gives a round trip; an unanswered one counts as lost.
 * The average round trip and the loss give a quality on TRTC's scale (1 excellent .. 6 down), and
 * the round trip is kept as LiveRoom's network info.
 */
public class NetworkDetector extends BaseDetector {
    private static final String PATH = "/api/v1/non-core/device/check/url";
    private static final int REQUEST_COUNT = 5;

    public static final int QUALITY_EXCELLENT = 1;
    public static final int QUALITY_GOOD = 2;
    public static final int QUALITY_POOR = 3;
    public static final int QUALITY_BAD = 4;
    public static final int QUALITY_VERY_BAD = 5;
    public static final int QUALITY_DOWN = 6;

    /** Where the measurement goes. */
    public interface Callback {
        /** 0..100 */
        void onProgress(int progress);

        /** At least one request was answered. */
        void onResult(int quality, int rtt, int lossPercent);

        /** No request was answered. */
        void onError();
    }

    private final Callback callback;
    private Disposable pending;
    /**
     * Bumped by every stop(); each request carries the value from when its run began, and an
     * answer whose value no longer matches is ignored.
     */
    private int session;
    private int done;
    private int lost;
    private long rttSum;

    /**
     * For the classic check: progress and reports go to the screen; quality good or better
     * passes.
     */
    public NetworkDetector(final IDeviceDetect.UI ui) {
        this(new Callback() {
            @Override
            public void onProgress(int progress) {
                ui.onProgress(progress);
            }

            @Override
            public void onResult(int quality, int rtt, int lossPercent) {
                ui.onReport("networkRtt", rtt);
                ui.onReport("networkLoss", lossPercent);
                ui.onReport("networkQuality", quality);
                if (quality <= QUALITY_GOOD) {
                    ui.onDetectSuccess();
                } else {
                    ui.onDetectFailure();
                }
            }

            @Override
            public void onError() {
                // quality() never yields QUALITY_DOWN; it is reported only here, when no request
                // was answered.
                ui.onReport("networkQuality", QUALITY_DOWN);
                ui.onNetworkError();
            }
        });
    }

    public NetworkDetector(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        // stop() comes first, so a run still going is disposed and its late answers no longer
        // match session.
        stop();
        done = 0;
        lost = 0;
        rttSum = 0;
        callback.onProgress(0);
        request(session);
    }

    @Override
    public void stop() {
        session++;
        if (pending != null) {
            pending.dispose();
            pending = null;
        }
    }

    private void request(final int requestSession) {
        LiveRoomService service = RetrofitClient.getInstance().getService(LiveRoomService.class);
        service.checkDeviceUrl(AppConfig.GATEWAY_HOST + PATH)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new PPHttpObserver<PPCheckDeviceUrlResponse>(PATH) {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        super.onSubscribe(d);
                        // Kept so that stop() can dispose the request in flight.
                        pending = d;
                    }

                    @Override
                    public void onSuccess(@NonNull PPCommonBean<PPCheckDeviceUrlResponse> response) {
                        if (requestSession != session) return;
                        rttSum += response.elapsedTime;
                        next(requestSession);
                    }

                    @Override
                    public void onFailure(@NonNull PPCommonBean<PPCheckDeviceUrlResponse> response) {
                        if (requestSession != session) return;
                        lost++;
                        next(requestSession);
                    }
                });
    }

    private void next(int requestSession) {
        pending = null;
        done++;
        // Progress moves in steps of 100 / REQUEST_COUNT: 20, 40, 60, 80, 100 for five requests.
        callback.onProgress(done * 100 / REQUEST_COUNT);
        if (done < REQUEST_COUNT) {
            request(requestSession);
            return;
        }
        int answered = REQUEST_COUNT - lost;
        // Averages over answered requests only, since lost ones add nothing to rttSum; with none
        // answered rtt is set to 0 to avoid dividing by zero.
        int rtt = answered == 0 ? 0 : (int) (rttSum / answered);
        NetworkInfo info = new NetworkInfo();
        info.rtt = rtt;
        // Stored before the branch, so a run with no answers still sets an rtt of 0.
        LiveRoom.getInstance().setNetworkInfo(info);
        if (answered == 0) {
            callback.onError();
        } else {
            // With five requests the loss is a multiple of 20: one lost gives 20, and a run with
            // all lost never gets here.
            int lossPercent = lost * 100 / REQUEST_COUNT;
            callback.onResult(quality(rtt, lossPercent), rtt, lossPercent);
        }
    }

    private static int quality(int rtt, int lossPercent) {
        // The first matching band wins. Loss steps by 20, so EXCELLENT needs every request
        // answered. For example, rtt 150 with one loss fails the first test and passes the second,
        // giving GOOD; rtt 50 with four losses (80%) falls through to VERY_BAD whatever the round
        // trip.
        if (rtt <= 100 && lossPercent == 0) return QUALITY_EXCELLENT;
        if (rtt <= 200 && lossPercent <= 20) return QUALITY_GOOD;
        if (rtt <= 400 && lossPercent <= 40) return QUALITY_POOR;
        if (rtt <= 800 && lossPercent <= 60) return QUALITY_BAD;
        return QUALITY_VERY_BAD;
    }
}
