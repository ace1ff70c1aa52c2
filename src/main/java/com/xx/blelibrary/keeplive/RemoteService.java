/*
 * Serves a RemoteConnection binder to clients that bind it; of its calls only getConnectionName
 * returns a value.
 */
package com.xx.blelibrary.keeplive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.RemoteConnection;

/**
 * Runs in its own process; BaseService binds it so that each process can bring the other back.
 */
public class RemoteService extends Service {

    private final RemoteConnection.Stub binder = new RemoteConnection.Stub() {
        @Override
        public void sendData(int socketKey, long port, boolean SYN, float ACK, double SEQ, String filePath) {
        }

        @Override
        public String getConnectionName() {
            // The full class name lets a client tell which service it is bound to.
            return RemoteService.class.getName();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
