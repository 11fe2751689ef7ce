/*
 * Feeds a PPHttpObserver subclass either one reply or one error through RxJava Observables, and
 * records which of its two callbacks received what. Observable.just and Observable.error emit on
 * the subscribing thread with no scheduler involved. Each callback has therefore run by the time
 * subscribe returns, and the assertions can follow at once.
 */
package com.lorlavio.liveroom.http.observers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import androidx.annotation.NonNull;

import com.lorlavio.liveroom.http.bean.PPCommonBean;

import io.reactivex.rxjava3.core.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PPHttpObserverTest {

    /**
     * Builds a reply whose message is "m" followed by its code, for example "m403"; the tests
     * route on the code alone.
     */
    private static PPCommonBean<String> reply(int code, String data) {
        PPCommonBean<String> bean = new PPCommonBean<>();
        bean.setCode(code);
        bean.setMessage("m" + code);
        bean.setData(data);
        return bean;
    }

    /** Keeps what reached it. */
    private static class Recorder extends PPHttpObserver<String> {
        /**
         * Both fields stay null until their callback runs; each test asserts the other is still
         * null, so a reply delivered to both callbacks would fail.
         */
        PPCommonBean<String> success;
        PPCommonBean<String> failure;

        Recorder() {
            // The observer is built with a path template holding a roomId placeholder; none of
            // these tests asserts on how that path is used.
            super("/eduroom/live/{roomId}/test");
        }

        @Override
        public void onSuccess(@NonNull PPCommonBean<String> response) {
            success = response;
        }

        @Override
        public void onFailure(@NonNull PPCommonBean<String> response) {
            failure = response;
        }
    }

    @Test
    public void code200GoesToOnSuccess() {
        PPCommonBean<String> ok = reply(200, "data");
        Recorder recorder = new Recorder();
        Observable.just(ok).subscribe(recorder);
        // assertSame shows that the observer passes on the very bean that was emitted.
        assertSame(ok, recorder.success);
        assertNull(recorder.failure);
    }

    @Test
    public void otherCodesGoToOnFailure() {
        PPCommonBean<String> refused = reply(403, null);
        Recorder recorder = new Recorder();
        Observable.just(refused).subscribe(recorder);
        assertSame(refused, recorder.failure);
        assertNull(recorder.success);
    }

    @Test
    public void anErrorBecomesAFailureWithCodeMinusOne() {
        Recorder recorder = new Recorder();
        // The explicit type witness is needed because Java infers no item type for error() from
        // the chained subscribe call, and an Observer of PPCommonBean would otherwise not be
        // accepted.
        Observable.<PPCommonBean<String>>error(new IOException("connection refused")).subscribe(recorder);
        assertNull(recorder.success);
        // No bean was emitted here, so the failure bean comes from the observer itself: code -1
        // and the exception's message.
        assertEquals(-1, recorder.failure.getCode());
        assertEquals("connection refused", recorder.failure.getMessage());
    }
}
