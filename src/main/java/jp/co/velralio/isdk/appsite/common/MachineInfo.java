/*
 * Fetches the machine serial number by broadcasting a request and blocking until a result
 * broadcast arrives. A serial that is found is cached process-wide. obtainSerialNumber registers a
 * receiver for one request, sends the request, waits through the receiver's monitor for up to
 * about five seconds, then unregisters it. A null result is not cached, so the next call asks
 * again.
 */
package jp.co.velralio.isdk.appsite.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * MachineInfo
 * 
 * @hide
 */
public class MachineInfo {

    private static final String TAG = "AppSite";

    private static final int MAX_RETRY_COUNT = 5;

    // Serial Numbers
    private static final String ACTION_GET_SERIAL_NUMBER = "jp.co.velralio.advop.settings2.GET_MACHINE_INFO";
    private static final String ACTION_GET_SERIAL_NUMBER_RESULT = "jp.co.velralio.advop.settings2.GET_MACHINE_INFO_RESULT";

    /**
     * Static and guarded by the class lock, because obtainSerialNumber is static synchronized.
     */
    private static String mSerialNumberCache = null;

    private static class MachineInfoReceiver extends BroadcastReceiver {

        /**
         * Stays null until a broadcast with RESULT true supplies the serial.
         */
        private String serialId = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onRcv:" + intent.getAction());
            synchronized (this) {
                boolean result = intent.getBooleanExtra("RESULT", false);
                // A false result still wakes the waiter but leaves serialId null, so getSerialId
                // keeps waiting out its remaining passes.
                if (result == true) {
                    serialId = intent.getStringExtra("MACHINE_SERIAL");
                }
                this.notifyAll();
            }
        }

        public String getSerialId() {
            Log.d(TAG, "getMachineInfo");
            synchronized (this) {
                // Up to five waits of up to one second each, returning as soon as serialId is set;
                // otherwise null.
                for (int i = 0; i < MAX_RETRY_COUNT; i++) {
                    if (serialId != null) {
                        return serialId;
                    }
                    try {
                        wait(1000);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "getSerialId InterruptedException occured.");
                    }
                }
            }
            return null;
        }
    }

    /**
     * obtain the machine serial number
     * 
     * @param context
     *            Context
     */
    public synchronized static String obtainSerialNumber(Context context) {
        if (mSerialNumberCache != null) {
            return mSerialNumberCache;
        }

        MachineInfoReceiver receiver = new MachineInfoReceiver();

        IntentFilter filter = new IntentFilter(ACTION_GET_SERIAL_NUMBER_RESULT);
        // Registered before the request is sent, so the reply cannot arrive before the receiver is
        // in place.
        context.registerReceiver(receiver, filter, HddAccessor.EVENT_PERMISSION, null);

        Intent i = new Intent(ACTION_GET_SERIAL_NUMBER);
        i.putExtra("GET_MACHINE_SERIAL", true);
        Log.i(TAG, "send [" + i.getAction() + "]");
        context.sendBroadcast(i);

        String id = receiver.getSerialId();
        mSerialNumberCache = id;
        // Unregistered after the wait ends, whether or not a serial arrived.
        context.unregisterReceiver(receiver);
        return id;
    }

}
