/*
 * Binder interface for sending a result code and an optional Bundle between processes under one
 * descriptor string. Stub decodes an incoming call and passes it to the ResultReceiver that owns
 * it. Proxy only wraps a remote binder.
 */
package app.result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Objects;

public interface IResultReceiver extends IInterface {
    abstract class Stub extends Binder implements IResultReceiver {

        public Stub() {
            // Registering the descriptor lets queryLocalInterface in the same process return this
            // stub instead of requiring a Proxy.
            this.attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                // The descriptor is sent back so a caller can check which interface it reached.
                case INTERFACE_TRANSACTION:
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION:
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    int resultCode = data.readInt();
                    Bundle resultData;
                    // An int flag comes before the bundle: nonzero means a Bundle follows, and
                    // zero means the result data is null.
                    if (data.readInt() != 0) {
                        resultData = (Bundle) Bundle.CREATOR.createFromParcel(data);
                    } else {
                        resultData = null;
                    }
                    // The cast requires this stub to be a ResultReceiver.LocalStub; any other
                    // subclass would fail here with ClassCastException.
                    ResultReceiver.LocalStub localStub =(ResultReceiver.LocalStub) this;
                    Objects.requireNonNull(localStub.resultReceiver);
                    // The callback runs on the binder thread that received the transaction, not on
                    // any particular Looper.
                    localStub.resultReceiver.onReceiveResult(resultCode, resultData);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Proxy declares no send method; it only keeps the remote binder so it can be written back
         * into a parcel.
         */
        public static class Proxy implements IResultReceiver {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
