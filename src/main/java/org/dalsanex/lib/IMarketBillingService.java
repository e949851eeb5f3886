package org.dalsanex.lib;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of the Market billing service, written by hand as an AIDL tool would
 * write it: a Stub for a service in this process and a Proxy for a remote one.
 */
public interface IMarketBillingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
    int TRANSACTION_sendBillingRequest = IBinder.FIRST_CALL_TRANSACTION;

    Bundle sendBillingRequest(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IMarketBillingService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service itself when it is in this process, otherwise a Proxy to its binder. */
        public static IMarketBillingService asInterface(IBinder binder) {
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMarketBillingService
                    ? (IMarketBillingService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    class Proxy implements IMarketBillingService {
        private final IBinder mRemote;

        Proxy(IBinder remote) {
            mRemote = remote;
        }

        @Override
        public IBinder asBinder() {
            return mRemote;
        }

        @Override
        public Bundle sendBillingRequest(Bundle bundle) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
                mRemote.transact(TRANSACTION_sendBillingRequest, data, reply, 0);
                reply.readException();
                return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
