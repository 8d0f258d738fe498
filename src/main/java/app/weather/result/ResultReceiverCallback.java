/*
 * Single-call binder interface shared by proxy and stub; both ends identify it by DESCRIPTOR, with
 * '$' replaced by '.'.
 */
package app.weather.result;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface ResultReceiverCallback extends IInterface
{
    public static final String DESCRIPTOR = "android$support$v4$os$IResultReceiver".replace('$', '.');

    void onResult(int resultCode, Bundle resultData) throws RemoteException;
}
