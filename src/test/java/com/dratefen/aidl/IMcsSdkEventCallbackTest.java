/*
 * Checks that IMcsSdkEventCallback.Stub.asInterface returns the stub itself for a local binder and
 * a proxy for a binder with no local interface. It also checks that both paths deliver onResult's
 * three arguments to the implementation. Recorder is the implementation in both tests: it counts
 * calls and keeps the last arguments, so each test asserts on its fields. In the proxy test, the
 * arguments are written to and read back from a Parcel. The recorder then gets a new Bundle with
 * the same entries, and a null Bundle or String comes through as null.
 */
package com.dratefen.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * IMcsSdkEventCallback.Stub called in process, and through its Proxy, which marshals the call into
 * a Parcel and transacts it with the binder.
 */
@RunWith(RobolectricTestRunner.class)
public class IMcsSdkEventCallbackTest {

    /**
     * Each call overwrites the fields, so after several calls they hold the last call's arguments
     * while calls counts them all.
     */
    private static class Recorder extends IMcsSdkEventCallback.Stub {
        int calls;
        int type;
        Bundle data;
        String message;

        @Override
        public void onResult(int type, Bundle data, String message) {
            calls++;
            this.type = type;
            this.data = data;
            this.message = message;
        }
    }

    @Test
    public void stubAnswersLocally() throws RemoteException {
        Recorder recorder = new Recorder();
        Bundle data = new Bundle();
        data.putString("state", "ready");

        // asInterface finds the stub's own interface on the binder, so no Parcel is involved and
        // the very same Bundle object arrives.
        IMcsSdkEventCallback callback = IMcsSdkEventCallback.Stub.asInterface(recorder);
        callback.onResult(3, data, "ok");

        assertSame(recorder, callback);
        assertEquals(1, recorder.calls);
        assertEquals(3, recorder.type);
        assertSame(data, recorder.data);
        assertEquals("ok", recorder.message);
    }

    @Test
    public void proxyCallsTheStubThroughAParcelTransact() throws RemoteException {
        Recorder recorder = new Recorder();
        // A binder with no local interface, as a remote one looks: it hands each transaction on.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Binder.transact on the stub runs its onTransact, which reads the arguments from
                // the Parcel and calls onResult; its boolean is returned as this binder's answer.
                return recorder.transact(code, data, reply, flags);
            }
        };
        Bundle data = new Bundle();
        data.putString("state", "ready");
        data.putInt("count", 2);

        IMcsSdkEventCallback callback = IMcsSdkEventCallback.Stub.asInterface(remote);
        callback.onResult(7, data, "done");

        assertNotSame(recorder, callback);
        assertSame(remote, callback.asBinder());
        assertEquals(1, recorder.calls);
        assertEquals(7, recorder.type);
        // A different Bundle object with equal entries shows the data went through a Parcel, not
        // by reference.
        assertNotSame(data, recorder.data);
        assertEquals("ready", recorder.data.getString("state"));
        assertEquals(2, recorder.data.getInt("count"));
        assertEquals("done", recorder.message);

        // Null Bundle and null message must be marshalled and read back as null, and the counter
        // goes from 1 to 2.
        callback.onResult(8, null, null);

        assertEquals(2, recorder.calls);
        assertEquals(8, recorder.type);
        assertNull(recorder.data);
        assertNull(recorder.message);
    }
}
