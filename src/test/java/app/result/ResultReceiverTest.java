/*
 * Checks the parcel round trip of app.result.ResultReceiver: a receiver is written to a Parcel and
 * read back through CREATOR. Results then reach it through a hand-built transaction on the copy's
 * binder, as another process would send them. recorder logs each result's code and its bundle's
 * answer string into results.
 */
package app.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppRunner;

@RunWith(AppRunner.class)
public class ResultReceiverTest {

    private final List<Object> results = new ArrayList<>();

    private Parcel holding(IBinder binder) {
        Parcel parcel = Parcel.obtain();
        parcel.writeStrongBinder(binder);
        // Rewinds so the constructor reads the binder from the start.
        parcel.setDataPosition(0);
        return parcel;
    }

    private ResultReceiver recorder() {
        return new ResultReceiver(holding(null)) {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                results.add(resultCode);
                // Two entries per result: the code, then the answer string, or null when no bundle
                // came.
                results.add(resultData == null ? null : resultData.getString("answer"));
            }
        };
    }

    // as another process sends a result: code, then 1 and a Bundle or 0 and none
    private static void send(IResultReceiver receiver, int code, Bundle bundle) throws Exception {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
        data.writeInt(code);
        data.writeInt(bundle == null ? 0 : 1);
        if (bundle != null) {
            bundle.writeToParcel(data, 0);
        }
        data.setDataPosition(0);
        // transact returns true only when the call is handled; FIRST_CALL_TRANSACTION is the code
        // of an AIDL interface's first method.
        assertTrue(receiver.asBinder().transact(IBinder.FIRST_CALL_TRANSACTION, data, Parcel.obtain(), 0));
    }

    private static ResultReceiver parcelled(ResultReceiver receiver) {
        Parcel parcel = Parcel.obtain();
        receiver.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return ResultReceiver.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void aResultSentThroughTheParcelledReceiverReachesOnReceiveResult() throws Exception {
        ResultReceiver original = recorder();
        ResultReceiver copy = parcelled(original);
        // The copy's stub wraps the very receiver that was parcelled.
        assertSame(original, ((ResultReceiver.LocalStub) copy.receiver).resultReceiver);

        Bundle bundle = new Bundle();
        bundle.putString("answer", "B");
        send(copy.receiver, 3, bundle);
        send(copy.receiver, -1, null);
        assertEquals(Arrays.asList(3, "B", -1, null), results);
    }

    @Test
    public void everyParcelCarriesOneStubAndAForeignBinderIsPassedOn() {
        ResultReceiver original = recorder();
        // Two separate parcellings of one receiver yield the same stub.
        assertSame(parcelled(original).receiver, parcelled(original).receiver);

        Binder foreign = new Binder();
        ResultReceiver remote = new ResultReceiver(holding(foreign));
        // A binder from elsewhere is wrapped in a Proxy, and parcelling writes that same binder
        // back.
        assertTrue(remote.receiver instanceof IResultReceiver.Stub.Proxy);
        assertSame(foreign, parcelled(remote).receiver.asBinder());
    }
}
