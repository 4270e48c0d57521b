/*
 * Defines a Binder interface for controlling downloads across processes, with five void calls that
 * each have a fixed transaction code. Stub is the receiving side: onTransact checks the interface
 * token, reads the arguments in the order Proxy wrote them, calls the matching method and writes
 * an empty no-exception reply. asInterface returns the local object when the binder belongs to
 * this process, and otherwise wraps it in Proxy. Proxy marshals the arguments into a Parcel, calls
 * transact and rethrows any exception carried back in the reply. Both sides must agree on
 * DESCRIPTOR and on every code and argument order.
 */
package com.oblavik.cskqr.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadService extends IInterface {
    void cancelAll() throws RemoteException;

    void startDownload(int type, String url) throws RemoteException;

    void stopDownload(String id) throws RemoteException;

    void pauseDownload(String id) throws RemoteException;

    void resumeDownload(String id) throws RemoteException;

    static abstract class Stub extends Binder implements IDownloadService {
        /**
         * Proxy writes this token first in every call, and enforceInterface checks it on receipt;
         * a mismatch makes enforceInterface throw SecurityException instead of dispatching.
         */
        private static final String DESCRIPTOR = "com.oblavik.cskqr.service.IDownloadService";
        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION. Renumbering any of them
         * breaks calls between peers that use the old numbers.
         */
        static final int TRANSACTION_cancelAll = 1;
        static final int TRANSACTION_startDownload = 2;
        static final int TRANSACTION_stopDownload = 3;
        static final int TRANSACTION_pauseDownload = 4;
        static final int TRANSACTION_resumeDownload = 5;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // same-process callers in asInterface get this object directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadService asInterface(IBinder obj) {
            // A null binder gives a null interface.
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local hit is used as is, with no parceling; any other binder is reached through a
            // new Proxy.
            return iin != null && iin instanceof IDownloadService ? (IDownloadService) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each call case checks the token before reading any arguments, so a parcel from
            // another interface is rejected before its data is read.
            switch (code) {
                case TRANSACTION_cancelAll:
                    data.enforceInterface(DESCRIPTOR);
                    this.cancelAll();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startDownload:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the int first and then the String, the same order Proxy.startDownload
                    // writes them; swapping either side would misread the parcel.
                    this.startDownload(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopDownload:
                    data.enforceInterface(DESCRIPTOR);
                    this.stopDownload(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pauseDownload:
                    data.enforceInterface(DESCRIPTOR);
                    this.pauseDownload(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_resumeDownload:
                    data.enforceInterface(DESCRIPTOR);
                    this.resumeDownload(data.readString());
                    reply.writeNoException();
                    return true;
                // Answers a descriptor query without a token check, because such queries carry no
                // token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes not listed here go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation for a binder in another process; each method blocks until the
         * remote side replies.
         */
        private static class Proxy implements IDownloadService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Returns the local constant without a remote call.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void cancelAll() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_cancelAll, data, reply, 0);
                    // Rethrows any exception the Stub side wrote into the reply; a normal return
                    // reads back the no-exception marker.
                    reply.readException();
                } finally {
                    // Runs even when transact throws, so both pooled parcels go back to the pool
                    // on every path.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startDownload(int type, String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    data.writeString(url);
                    // Flags 0 make this a two-way call, so the caller waits for the remote
                    // startDownload to finish.
                    this.remote.transact(TRANSACTION_startDownload, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopDownload(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);
                    this.remote.transact(TRANSACTION_stopDownload, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pauseDownload(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);
                    this.remote.transact(TRANSACTION_pauseDownload, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resumeDownload(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);
                    this.remote.transact(TRANSACTION_resumeDownload, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
