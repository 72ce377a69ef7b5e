/*
 * The binder interface of ViewerSdkService, in the form aidl generates from:
 *
 *   package com.adobe.dps.sdk;
 *   import com.adobe.dps.sdk.IBindingListener;
 *   interface IAdobeViewer {
 *       Bundle initialize(in Bundle initializationOptions);
 *       Bundle query(String shim, in Bundle parameters);
 *       Bundle bind(String uid, IBindingListener listener);
 *       Bundle unbind(String uid, IBindingListener listener);
 *       Bundle action(String uid, String action, in Bundle parameters);
 *   }
 */
package com.adobe.dps.sdk;

/**
 * Service code extends Stub and implements the five methods; client code calls asInterface and
 * then the methods. Each call sends a Parcel that holds the interface token and then the
 * arguments, and gets back a reply that holds an exception status, then an int flag, then the
 * Bundle when the flag is 1. Stub.onTransact reads the request and Proxy writes it, and each field
 * must be read in the same order it was written.
 */
public interface IAdobeViewer extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.adobe.dps.sdk.IAdobeViewer {
        /**
         * Proxy writes this token at the head of each request, enforceInterface checks it there,
         * and queryLocalInterface uses it to find a local object, so both sides of a call must use
         * the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.adobe.dps.sdk.IAdobeViewer";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface on this
            // binder return the object itself, which asInterface relies on to skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.adobe.dps.sdk.IAdobeViewer interface,
         * generating a proxy if needed.
         */
        public static com.adobe.dps.sdk.IAdobeViewer asInterface(android.os.IBinder obj) {
            // A null binder gives a null interface rather than a Proxy with nothing to call.
            if ((obj == null)) {
                return null;
            }
            // When the binder belongs to this process, the object itself is returned, and calls on
            // it are plain method calls with no parcels.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.adobe.dps.sdk.IAdobeViewer))) {
                return ((com.adobe.dps.sdk.IAdobeViewer) iin);
            }
            // Otherwise each call goes through a new Proxy that parcels the arguments and
            // transacts with the remote binder.
            return new com.adobe.dps.sdk.IAdobeViewer.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The stub is its own binder, so handing it to the binder framework exposes this
            // object to clients.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // The code picks the method; see the TRANSACTION_ constants below for how each number
            // is formed.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Replies with the descriptor without checking a token, so a caller can ask
                    // which interface this binder serves.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_initialize: {
                    // Reads the token Proxy wrote first and throws if it names another interface,
                    // so a request for the wrong interface never reaches the method.
                    data.enforceInterface(DESCRIPTOR);
                    android.os.Bundle _arg0;
                    // A nullable Bundle travels as an int flag, with 1 followed by the Bundle and
                    // 0 standing for null; Proxy.initialize writes it the same way.
                    if ((0 != data.readInt())) {
                        _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    android.os.Bundle _result = this.initialize(_arg0);
                    // Written before the result because Proxy calls readException on the reply
                    // before it reads the result flag.
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the Bundle as a return value rather
                        // than an argument.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_query: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // The shim string comes before the Bundle because Proxy.query writes them in
                    // that order.
                    _arg0 = data.readString();
                    android.os.Bundle _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    android.os.Bundle _result = this.query(_arg0, _arg1);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_bind: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    com.adobe.dps.sdk.IBindingListener _arg1;
                    // The listener arrives as a strong binder rather than as flattened data, so
                    // the service keeps a live reference it can call back through.
                    _arg1 = com.adobe.dps.sdk.IBindingListener.Stub.asInterface(data.readStrongBinder());
                    android.os.Bundle _result = this.bind(_arg0, _arg1);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_unbind: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    com.adobe.dps.sdk.IBindingListener _arg1;
                    _arg1 = com.adobe.dps.sdk.IBindingListener.Stub.asInterface(data.readStrongBinder());
                    android.os.Bundle _result = this.unbind(_arg0, _arg1);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_action: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // The uid and then the action name are read in the order Proxy.action writes
                    // them, and the optional Bundle follows.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    android.os.Bundle _arg2;
                    if ((0 != data.readInt())) {
                        _arg2 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    android.os.Bundle _result = this.action(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Codes not handled above go to Binder.onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side view of a remote IAdobeViewer. Each method blocks the calling thread for the
         * whole round trip.
         */
        private static class Proxy implements com.adobe.dps.sdk.IAdobeViewer {
            /**
             * The remote binder that every call is sent through.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the remote binder and not the proxy, so code that compares binders sees
                // the service's identity.
                return mRemote;
            }

            /**
             * Not part of IAdobeViewer; it only reports the descriptor that this proxy writes as
             * its token.
             */
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public android.os.Bundle initialize(android.os.Bundle initializationOptions) throws android.os.RemoteException {
                // Parcels come from a pool. The finally block returns both of them even when
                // transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.os.Bundle _result;
                try {
                    // Must come first, because the Stub's enforceInterface reads it before any
                    // argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((initializationOptions != null)) {
                        _data.writeInt(1);
                        // Flags 0 writes the Bundle as an ordinary argument. The 1 before it tells
                        // the Stub a Bundle follows, and the 0 in the else branch stands for null.
                        initializationOptions.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes the call synchronous, so transact returns only once the
                    // service has filled the reply.
                    mRemote.transact(Stub.TRANSACTION_initialize, _data, _reply, 0);
                    // If the service wrote an exception instead of writeNoException, it is
                    // rethrown here on the caller's thread, before any result is read.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        // The Bundle is read out before the finally block recycles the reply, so
                        // the result does not depend on that parcel afterwards.
                        _result = android.os.Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public android.os.Bundle query(java.lang.String shim, android.os.Bundle parameters) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.os.Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The shim string is written ahead of the parameter Bundle, matching the read
                    // order in TRANSACTION_query.
                    _data.writeString(shim);
                    if ((parameters != null)) {
                        _data.writeInt(1);
                        parameters.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_query, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = android.os.Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public android.os.Bundle bind(java.lang.String uid, com.adobe.dps.sdk.IBindingListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.os.Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    // A null listener is sent as a null binder. The listener object itself stays
                    // in the caller's process, and only its binder crosses.
                    _data.writeStrongBinder(((((listener != null)) ? (listener.asBinder()) : (null))));
                    mRemote.transact(Stub.TRANSACTION_bind, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = android.os.Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public android.os.Bundle unbind(java.lang.String uid, com.adobe.dps.sdk.IBindingListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.os.Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    // Sends the listener's binder just as bind does, so the service receives the
                    // same kind of reference it got in bind.
                    _data.writeStrongBinder(((((listener != null)) ? (listener.asBinder()) : (null))));
                    mRemote.transact(Stub.TRANSACTION_unbind, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = android.os.Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public android.os.Bundle action(java.lang.String uid, java.lang.String action, android.os.Bundle parameters) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.os.Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The uid, then the action, then the flagged Bundle; the Stub reads them in
                    // the same order.
                    _data.writeString(uid);
                    _data.writeString(action);
                    if ((parameters != null)) {
                        _data.writeInt(1);
                        parameters.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_action, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = android.os.Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Each method's code is FIRST_CALL_TRANSACTION plus its index, with initialize at +0 and
         * action at +4. The Proxy sends these numbers and the Stub switches on them, so reordering
         * or inserting a method changes every later code, and a client and service built with
         * different orders would run the wrong method.
         */
        static final int TRANSACTION_initialize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_query = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_bind = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_unbind = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_action = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    }

    /** Answers the service's VERSION. */
    public android.os.Bundle initialize(android.os.Bundle initializationOptions) throws android.os.RemoteException;

    /** Lists the objects of a shim (LIMIT, OFFSET, ORDER_BY, WHERE). */
    public android.os.Bundle query(java.lang.String shim, android.os.Bundle parameters) throws android.os.RemoteException;

    /** Sends the property changes of the object uid to the listener. */
    public android.os.Bundle bind(java.lang.String uid, com.adobe.dps.sdk.IBindingListener listener) throws android.os.RemoteException;

    /** Stops sending the property changes of uid to the listener. */
    public android.os.Bundle unbind(java.lang.String uid, com.adobe.dps.sdk.IBindingListener listener) throws android.os.RemoteException;

    /** Runs an action on the object uid ("global" for the library). */
    public android.os.Bundle action(java.lang.String uid, java.lang.String action, android.os.Bundle parameters) throws android.os.RemoteException;

}
