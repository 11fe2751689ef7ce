/*
 * Defines a Binder callback that carries one result event (an int type, an optional Bundle and a
 * message string) across processes. A receiver subclasses Stub and implements onResult.
 * asInterface gives a caller either the local object itself or a Proxy, which packs the arguments
 * into a Parcel and transacts with the remote binder. Stub.onTransact unpacks them in the same
 * order. A process-wide default implementation can be set once, and Proxy uses it when the
 * transaction reports that the code was not handled.
 */
package com.dratefen.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMcsSdkEventCallback extends IInterface {
    void onResult(int type, Bundle data, String message) throws RemoteException;

    abstract class Stub extends Binder implements IMcsSdkEventCallback {
        private static final String DESCRIPTOR = "com.dratefen.aidl.IMcsSdkEventCallback";
        /**
         * Proxy.onResult and onTransact share this transaction code. Both sides must use the same
         * value, or calls fall through to super.onTransact.
         */
        static final int TRANSACTION_onResult = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMcsSdkEventCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
                // A local binder registered under DESCRIPTOR is returned directly, so same-process
                // calls skip parceling. Any other binder is wrapped in a Proxy.
                return iin != null && iin instanceof IMcsSdkEventCallback ? (IMcsSdkEventCallback) iin : new Proxy(iBinder);
            }
        }

        public static IMcsSdkEventCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IMcsSdkEventCallback impl) {
            // Only the first non-null implementation is accepted. Later calls, and calls with
            // null, return false and keep the stored one.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            if (code != TRANSACTION_onResult) {
                // INTERFACE_TRANSACTION is answered with the descriptor so callers can check which
                // interface this binder implements.
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    reply.writeString(descriptor);
                    return true;
                }
            } else {
                // Throws if the caller's interface token differs from DESCRIPTOR. The reads below
                // must match the Proxy's write order: int type, presence flag, Bundle, string.
                data.enforceInterface(descriptor);
                int _arg0 = data.readInt();
                Bundle _arg1;
                // A flag of 0 means the sender passed a null Bundle. A flag of 1 means a parceled
                // Bundle follows.
                if (data.readInt() != 0) {
                    _arg1 = Bundle.CREATOR.createFromParcel(data);
                } else {
                    _arg1 = null;
                }

                String _arg2 = data.readString();
                this.onResult(_arg0, _arg1, _arg2);
                // Writes the no-exception marker that Proxy reads with readException.
                reply.writeNoException();
                return true;
            }
        }

        private static class Proxy implements IMcsSdkEventCallback {
            public static IMcsSdkEventCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onResult(int type, Bundle data, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    _data.writeString(message);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
                    // transact returns false when the remote did not handle the code. The default
                    // implementation, if set, then gets the call locally. Otherwise readException
                    // rethrows any exception the remote reported.
                    if (!_status && IMcsSdkEventCallback.Stub.getDefaultImpl() != null) {
                        IMcsSdkEventCallback.Stub.getDefaultImpl().onResult(type, data, message);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    // Both parcels come from the shared pool and are returned whether transact
                    // succeeds or throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * No-op implementation whose asBinder returns null.
     */
    class Default implements IMcsSdkEventCallback {
        public IBinder asBinder() {
            return null;
        }

        public void onResult(int type, Bundle data, String message) {
        }
    }
}
