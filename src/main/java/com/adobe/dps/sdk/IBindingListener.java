/*
 * The binder interface a client of ViewerSdkService implements to receive property changes, in
 * the form aidl generates from:
 *
 *   package com.adobe.dps.sdk;
 *   oneway interface IBindingListener {
 *       void onPropertyChange(String uid, in Bundle change);
 *   }
 */
package com.adobe.dps.sdk;

public interface IBindingListener extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.adobe.dps.sdk.IBindingListener {
        /**
         * Interface token written first by the proxy and checked by enforceInterface on receipt,
         * so both sides must use the same string or the call fails.
         */
        private static final java.lang.String DESCRIPTOR = "com.adobe.dps.sdk.IBindingListener";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this stub under DESCRIPTOR, so queryLocalInterface on this binder returns
            // it and asInterface can skip the proxy within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.adobe.dps.sdk.IBindingListener interface,
         * generating a proxy if needed.
         */
        public static com.adobe.dps.sdk.IBindingListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null local interface means the binder lives in this process, and the object is
            // then called directly with no Parcel involved.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.adobe.dps.sdk.IBindingListener))) {
                return ((com.adobe.dps.sdk.IBindingListener) iin);
            }
            // Otherwise the binder belongs to another process and each call is marshalled through
            // a Proxy.
            return new com.adobe.dps.sdk.IBindingListener.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The stub is its own binder.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION asks which interface this binder implements, and the
                // answer is the descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onPropertyChange: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    android.os.Bundle _arg1;
                    // Mirrors the proxy's encoding: an int 1 precedes a parcelled Bundle, and 0
                    // stands for a null change.
                    if ((0 != data.readInt())) {
                        _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    // No reply is written because the call is oneway.
                    this.onPropertyChange(_arg0, _arg1);
                    return true;
                }
            }
            // Codes this interface does not know go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.adobe.dps.sdk.IBindingListener {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // The remote binder, which SdkShim.indexOf compares to spot the same client
                // listener arriving through two proxies.
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onPropertyChange(java.lang.String uid, android.os.Bundle change) throws android.os.RemoteException {
                // The Parcel comes from the pool, and the finally block returns it even when
                // transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    // The order here (token, uid, flag, bundle) must match the order in which
                    // onTransact reads.
                    if ((change != null)) {
                        _data.writeInt(1);
                        change.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply makes the call return without waiting for the
                    // listener, so the listener's own exceptions do not come back to the caller.
                    mRemote.transact(Stub.TRANSACTION_onPropertyChange, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Code of onPropertyChange, the first user transaction code; Stub and Proxy share it.
         */
        static final int TRANSACTION_onPropertyChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    /**
     * A property of the bound object (uid) changed: the bundle holds PROPERTY_NAME, OLD_VALUE and
     * NEW_VALUE.
     */
    public void onPropertyChange(java.lang.String uid, android.os.Bundle change) throws android.os.RemoteException;
}
