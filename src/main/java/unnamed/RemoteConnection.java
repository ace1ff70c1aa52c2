/*
 * Binder interface with two remote methods. Stub makes a Binder subclass usable as the interface
 * itself and leaves sendData and getConnectionName to concrete subclasses.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The interface BaseService and RemoteService expose to each other when they bind.
 */
public interface RemoteConnection extends IInterface {

    void sendData(int socketKey, long port, boolean SYN, float ACK, double SEQ, String filePath) throws RemoteException;

    String getConnectionName() throws RemoteException;

    abstract class Stub extends Binder implements RemoteConnection {

        /**
         * Returns this, so the local object and its binder are the same object.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
