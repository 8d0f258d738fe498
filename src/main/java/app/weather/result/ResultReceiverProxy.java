/*
 * Sends onResult to a remote ResultReceiverStub. It writes the descriptor token, the result code,
 * then a flag and the Bundle, and transacts code 1, which the stub reads back in that order.
 */
package app.weather.result;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ResultReceiverProxy implements ResultReceiverCallback {
    public final IBinder remote;

    public ResultReceiverProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void onResult(int resultCode, Bundle resultData) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(resultCode);
            // Flag 1 means a Bundle follows; 0 means null.
            if (resultData != null) {
                _data.writeInt(1);
                resultData.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // One-way call: no reply parcel is expected.
            this.remote.transact(1, _data, null, 1);
        } finally {
            // Recycled in finally, even if transact throws.
            _data.recycle();
        }
    }
}
