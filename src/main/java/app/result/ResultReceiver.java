/*
 * Parcelable holder for an IResultReceiver binder, so a receiver can travel inside parcels and
 * still be called back. Writing the object creates a LocalStub the first time it is needed.
 * Reading it resolves the binder to the original stub within the same process, or to a Proxy for a
 * remote one.
 */
package app.result;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public class ResultReceiver implements Parcelable {

    public IResultReceiver receiver;

    public class LocalStub extends IResultReceiver.Stub {
        /**
         * Holds the outer instance so Stub.onTransact can reach onReceiveResult.
         */
        final ResultReceiver resultReceiver = ResultReceiver.this;

        public LocalStub() {
        }
    }

    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
        public ResultReceiver createFromParcel(Parcel data) {
            return new ResultReceiver(data);
        }

        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };

    public ResultReceiver(Parcel in) {
        IBinder binder = in.readStrongBinder();
        IResultReceiver receiver;
        // A null binder in the parcel gives a receiver with no target.
        if (binder == null) {
            receiver = null;
        } else {
            IInterface iInterface = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            // In the same process the original stub object comes back, so calls stay direct;
            // otherwise a Proxy wraps the remote binder.
            if (iInterface != null && iInterface instanceof IResultReceiver) {
                receiver = (IResultReceiver) iInterface;
            } else {
                receiver = new IResultReceiver.Stub.Proxy(binder);
            }
        }
        this.receiver = receiver;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Does nothing by default; subclasses override this to handle results that arrive through
     * LocalStub.
     */
    public void onReceiveResult(int resultCode, Bundle resultData) {
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The lock ensures concurrent writes create only one LocalStub, so every parcel carries
        // the same binder.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new LocalStub();
            }
            dest.writeStrongBinder(this.receiver.asBinder());
        }
    }
}
