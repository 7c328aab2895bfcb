/*
 * Stores and loads Properties files in a per-package directory under /mnt/hdd, gated by broadcasts
 * from a system service. init must come first: it registers a receiver for availability and
 * shutdown-ready events, then asks for the current availability. The answer sets a shared flag and
 * wakes threads blocked in the store or load retry loops. Each store, and each locked load, wraps
 * the file access in a two-step lock handshake over ordered broadcasts (panel state, then offline)
 * and sends the matching unlock broadcasts afterwards. All shared state is read and written under
 * this instance's monitor.
 */
package jp.co.velralio.isdk.appsite.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * HDD accessor
 * 
 * @hide
 */
public class HddAccessor {

    private static final String TAG = "AppSite";

    /**
     * Permission that receivers must hold to get the command broadcasts sent from here.
     */
    private static final String CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService"
            + ".APP_CMD_PERMISSION";
    /**
     * Permission a sender must hold for its broadcasts to reach receivers registered here; it is
     * package-visible so MachineInfo can register with it too.
     */
    static final String EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService"
            + ".APP_EVENT_PERMISSION";
    private static final String ACTION_GET_HDD_AVAILABILITY = "jp.co.velralio.isdk.sdkservice"
            + ".system.Hdd.GET_CTL_HDD_AVAILABILITY";
    private static final String ACTION_HDD_AVAILABILITY = "jp.co.velralio.isdk.sdkservice"
            + ".system.Hdd.CTL_HDD_AVAILABILITY";
    private static final String ACTION_SHUTDOWN_READY = "jp.co.velralio.isdk.sdkservice"
            + ".system.SystemManager.SHUTDOWN_READY";

    private static final String ACTION_LOCK_PANEL_STATE = "jp.co.velralio.isdk.sdkservice"
            + ".panel.LOCK_PANEL_STATE";
    private static final String ACTION_UNLOCK_PANEL_STATE = "jp.co.velralio.isdk.sdkservice"
            + ".panel.UNLOCK_PANEL_STATE";
    private static final String ACTION_LOCK_OFFLINE = "jp.co.velralio.isdk.sdkservice"
            + ".system.OfflineManager.LOCK_OFFLINE";
    private static final String ACTION_UNLOCK_OFFLINE = "jp.co.velralio.isdk.sdkservice"
            + ".system.OfflineManager.UNLOCK_OFFLINE";
    /**
     * Bounds every wait loop here to five passes of up to one second each, so a caller waiting on
     * one loop gives up after roughly five seconds.
     */
    private static final int MAX_RETRY_COUNT = 5;

    /**
     * Non-null exactly while registered; it also marks the accessor as initialized for
     * isInitialized and the store/load guards.
     */
    private SystemStateReceiver mSystemStateReceiver;

    /**
     * Set by a shutdown-ready broadcast and not reset anywhere in this class, so every later lock
     * attempt is refused.
     */
    private boolean mShutdownReady = false;

    /**
     * Three states: null means no answer yet, TRUE means available, FALSE means reported
     * unavailable; store and load only proceed on TRUE.
     */
    private Boolean mHddAvailable = null;

    /**
     * initialize HddAccessor
     * 
     * @param context
     *            Context
     */
    public synchronized void init(Context context) {
        Log.d(TAG, "HddAccessor init start");
        // A repeated init returns here, so the receiver is never registered twice.
        if (mSystemStateReceiver != null) {
            Log.d(TAG, "HddAccessor already initialized");
            return;
        }
        // create system state receiver
        mSystemStateReceiver = new SystemStateReceiver();

        // regist broadcast receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_HDD_AVAILABILITY);
        filter.addAction(ACTION_SHUTDOWN_READY);
        // Only senders holding EVENT_PERMISSION can deliver these two actions to the receiver.
        context.getApplicationContext().registerReceiver(mSystemStateReceiver,
                filter, EVENT_PERMISSION, null);

        // get HDD available status
        getCtlHddAvailability(context);
    }

    /**
     * terminate HddAccessor
     * 
     * @param context
     *            Context
     */
    public synchronized void terminate(Context context) {
        if (mSystemStateReceiver != null) {
            context.getApplicationContext().unregisterReceiver(
                    mSystemStateReceiver);
            mSystemStateReceiver = null;
            // Clearing the flag makes a later init wait for a fresh availability answer instead of
            // reusing the old one.
            mHddAvailable = null;
        }
        Log.d(TAG, "HddAccessor terminated");
    }

    /**
     * is HddAccessor initialized.
     * 
     * @return true:initialized,false:not initialized
     */
    public synchronized boolean isInitialized() {
        return mSystemStateReceiver != null;
    }

    /**
     * store properties to HDD
     * 
     * @param context
     *            Context
     * @param properties
     *            properties
     * @param fileName
     *            file name
     * @return success or failure
     * @throws HddException
     *             exception was occured.
     */
    public synchronized boolean storeProperties(Context context,
            Properties properties, String fileName) throws HddException {

        // check hdd availability
        if (mHddAvailable == null && mSystemStateReceiver == null) {
            // The guard throws only when both are null, which is the case before init and after
            // terminate.
            throw new IllegalStateException("HddAccessor is not initialized");
        }
        // Each pass either does the store or waits up to one second for an availability broadcast;
        // five passes without a TRUE answer end in the "Hdd init failed" exception.
        int retryCount = 0;
        do {
            // A FALSE answer is handled like no answer and keeps waiting, because a later
            // availability broadcast can still turn it TRUE.
            if (mHddAvailable != null && Boolean.TRUE.equals(mHddAvailable)) {
                // lock resource
                LockResourceTask lockResourceTask = new LockResourceTask();
                // The task waits on this same monitor; its wait releases the monitor so broadcast
                // callbacks can enter and record the lock answer.
                boolean lockResult = lockResourceTask.exec(context);
                if (!lockResult) {
                    // A refused or unanswered lock aborts before any file is touched.
                    throw new HddException(HddException.ERROR_RESOURCE_LOCK_FAILED);
                }

                // store to HDD
                boolean success = store(context, properties, fileName);

                // unlock resource
                unlockResource(context);

                // The unlock broadcasts have already gone out whatever the outcome; a failed write
                // is then reported as ERROR_OTHER.
                if (success) {
                    return true;
                } else {
                    throw new HddException(HddException.ERROR_OTHER);
                }
            } else {
                try {
                    Log.d(TAG, "storeProperties() waiting init ...["
                            + Thread.currentThread().getName() + "]");
                    // wait releases the monitor so SystemStateReceiver can set the flag and
                    // notifyAll; an interrupt is only logged and the pass still counts toward the
                    // five.
                    wait(1000);
                } catch (InterruptedException e) {
                    Log.e(TAG, "storeProperties() Interrupted Exception occured.");
                }
            }
        } while (++retryCount < MAX_RETRY_COUNT);
        throw new HddException(HddException.ERROR_OTHER, "Hdd init failed");
    }

    /**
     * load properties from HDD
     * 
     * @param context
     *            Context
     * @param fileName
     *            file name
     * @return loaded properties
     * @throws HddException
     *             exception was occured.
     */
    public Properties loadProperties(Context context, String fileName)
            throws HddException {
        // The locked variant: the panel/offline handshake wraps the read.
        return loadProperties(context, fileName, true);
    }

    /**
     * load properties from HDD without lock
     * 
     * @param context
     *            Context
     * @param fileName
     *            file name
     * @return loaded properties
     * @throws HddException
     *             exception was occured.
     */
    public Properties loadPropertiesWithoutLock(Context context, String fileName)
            throws HddException {
        // Skips the handshake, so the shutdown-ready check in the lock task does not apply; only
        // HDD availability is required.
        return loadProperties(context, fileName, false);
    }

    /**
     * load properties from HDD
     * 
     * @param context
     *            Context
     * @param fileName
     *            file name
     * @param lock
     *            need resource lock
     * @return loaded properties
     * @throws HddException
     *             exception was occured.
     */
    private synchronized Properties loadProperties(Context context,
            String fileName, boolean lock) throws HddException {

        // check hdd availability
        if (mHddAvailable == null && mSystemStateReceiver == null) {
            // Same guard as storeProperties: it throws only before init or after terminate.
            throw new IllegalStateException("HddAccessor not initialized");
        }
        int retryCount = 0;
        do {
            if (mHddAvailable != null && Boolean.TRUE.equals(mHddAvailable)) {
                if (lock) {
                    // lock resource
                    LockResourceTask lockResourceTask = new LockResourceTask();
                    boolean lockResult = lockResourceTask.exec(context);
                    if (!lockResult) {
                        throw new HddException(
                                HddException.ERROR_RESOURCE_LOCK_FAILED);
                    }
                }
                // The error is recorded rather than thrown at once, so the unlock below still
                // runs; for example, a missing file gives ERROR_FILE_NOT_FOUND, then unlock, then
                // the throw.
                String errorCode = null;
                Properties properties = null;
                try {
                    properties = load(context, fileName);
                    // load returns null for read or parse failures other than a missing file.
                    if (properties == null) {
                        errorCode = HddException.ERROR_OTHER;
                    }
                } catch (FileNotFoundException e) {
                    Log.i(TAG, "Properties file [" + fileName + "] not found.");
                    errorCode = HddException.ERROR_FILE_NOT_FOUND;
                }
                // Unlock is sent only when a lock was taken above, which keeps lock and unlock
                // paired.
                if (lock) {
                    // unlock resource
                    unlockResource(context);
                }

                if (errorCode != null) {
                    throw new HddException(errorCode);
                }
                return properties;
            } else {
                try {
                    Log.d(TAG, "load() waiting init...["
                            + Thread.currentThread().getName() + "]");
                    wait(1000);
                } catch (InterruptedException e) {
                    Log.e(TAG, "load() Interrupted Exception occured.");
                }
            }
        } while (++retryCount < MAX_RETRY_COUNT);
        throw new HddException(HddException.ERROR_OTHER, "Hdd init failed");
    }

    /**
     * store properties to HDD
     * 
     * @param context
     *            Context
     * @param properties
     *            properties
     * @param fileName
     *            file name
     * @return success or failure
     */
    private boolean store(Context context, Properties properties, String fileName) {

        boolean success = false;
        FileOutputStream fout = null;
        try {
            // Resolves to /mnt/hdd/<package name>/; mkdirs is only logged, because a failed mkdirs
            // makes the stream open below throw, which returns false.
            File dir = new File(getPath(context));
            if (!dir.exists()) {
                boolean result = dir.mkdirs();
                Log.d(TAG, "directory created. [" + result + "]");
            }
            // Opening without append truncates any existing file, so each store replaces the whole
            // file.
            fout = new FileOutputStream(getPath(context) + fileName);
            properties.store(fout, "");
            // synchronize
            fout.getFD().sync();
            Log.i(TAG, "Properties [" + fileName + "] stored.");
            Log.d(TAG, "Stored Properties: " + properties);
            success = true;
        } catch (IOException e) {
            Log.e(TAG, "Properties [" + fileName + "] open failed.");
            success = false;
        } finally {
            // Close errors are ignored because the success value is already decided.
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return success;
    }

    /**
     * load properties from HDD
     * 
     * @param context
     *            Context
     * @param fileName
     *            file name
     * @return loaded properties
     * @throws FileNotFoundException
     *             file was not found
     */
    private Properties load(Context context, String fileName)
            throws FileNotFoundException {
        Properties properties = null;
        FileInputStream fin = null;

        try {
            // open file
            fin = new FileInputStream(getPath(context) + fileName);

            properties = new Properties();
            properties.load(fin);
            Log.i(TAG, "Properties [" + fileName + "] load succeeded.");
            Log.d(TAG, "Loaded Properties: " + properties);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "load() " + e.getClass().getSimpleName() + " occured. [" + e.getMessage() + "]");
            properties = null;
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        return properties;
    }

    /**
     * Unlock resource
     * 
     * @param context
     *            Context
     */
    private synchronized void unlockResource(Context context) {
        // Both unlocks are sent as plain broadcasts in a fixed order, panel then offline, and no
        // reply is awaited.
        unlockPanelState(context);
        unlockOffline(context);
    }

    /**
     * get file store path according the context
     * 
     * @param context
     *            Context
     */
    private String getPath(Context context) {
        // The trailing slash lets callers append a bare file name.
        return "/mnt/hdd/"
                + context.getApplicationContext().getPackageName() + "/";
    }

    /**
     * system state receiver
     * 
     */
    private class SystemStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Holding the accessor's monitor makes the updates visible to threads blocked in its
            // waits.
            synchronized (HddAccessor.this) {
                if (ACTION_HDD_AVAILABILITY.equals(action)) {
                    // A missing extra reads as false, which leaves store and load waiting.
                    boolean available = intent.getBooleanExtra("HDD_AVAILABLE",
                            false);
                    Log.i(TAG, "onRcv:[" + action + "] available:" + available);
                    mHddAvailable = available;
                    // Wakes every thread blocked in a store or load loop so it rechecks the flag.
                    HddAccessor.this.notifyAll();
                } else if (ACTION_SHUTDOWN_READY.equals(action)) {
                    Log.i(TAG, "onRcv:[" + action + "]");
                    // No notify is needed: the flag is read at the next lock attempt.
                    mShutdownReady = true;
                }
            }
        }
    }

    /**
     * send get HDD availability to SDK service
     * 
     * @param context
     *            Context
     */
    private void getCtlHddAvailability(Context context) {
        Intent i = new Intent(ACTION_GET_HDD_AVAILABILITY);
        Log.i(TAG, "send [" + i.getAction() + "]");
        // The reply comes back asynchronously as ACTION_HDD_AVAILABILITY to the receiver
        // registered in init.
        context.sendBroadcast(i, CMD_PERMISSION);
    }

    /**
     * lock panel state
     * 
     * @param context
     *            Context
     * @param lockReceiver
     *            BroadcastReceiver
     */
    private void lockPanelState(Context context, BroadcastReceiver lockReceiver) {
        Intent i = new Intent(ACTION_LOCK_PANEL_STATE);
        i.putExtra("PACKAGE_NAME", context.getApplicationContext()
                .getPackageName());
        i.putExtra("PANEL_STATE", PanelUtil.PANEL_STATE_SLEEP);
        Log.i(TAG, "send [" + i.getAction() + "]");
        // The ordered broadcast calls lockReceiver last as the result receiver, so it sees the
        // RESULT extra set by earlier receivers.
        context.sendOrderedBroadcast(i, CMD_PERMISSION, lockReceiver,
                null, 0, null, null);
    }

    /**
     * unlock panel state
     * 
     * @param context
     *            Context
     */
    private void unlockPanelState(Context context) {
        Intent i = new Intent(ACTION_UNLOCK_PANEL_STATE);
        i.putExtra("PACKAGE_NAME", context.getApplicationContext()
                .getPackageName());
        i.putExtra("PANEL_STATE", PanelUtil.PANEL_STATE_SLEEP);
        Log.i(TAG, "send [" + i.getAction() + "]");
        // A plain broadcast; no reply is awaited.
        context.sendBroadcast(i, CMD_PERMISSION);
    }

    /**
     * lock offline
     * 
     * @param context
     *            Context
     * @param lockReceiver
     *            BroadcastReceiver
     */
    private void lockOffline(Context context, BroadcastReceiver lockReceiver) {
        Intent i = new Intent(ACTION_LOCK_OFFLINE);
        i.putExtra("PACKAGE_NAME", context.getApplicationContext()
                .getPackageName());
        // The same receiver instance is passed again, so its onReceive handles both lock actions
        // in sequence.
        context.sendOrderedBroadcast(i, CMD_PERMISSION, lockReceiver,
                null, 0, null, null);
    }

    /**
     * unlock offline
     * 
     * @param context
     *            Context
     */
    private void unlockOffline(Context context) {
        Intent i = new Intent(ACTION_UNLOCK_OFFLINE);
        i.putExtra("PACKAGE_NAME", context.getPackageName());
        Log.i(TAG, "send [" + i.getAction() + "]");
        context.sendBroadcast(i, CMD_PERMISSION);
    }

    /**
     * lock resource task
     * 
     */
    private class LockResourceTask {

        /**
         * Null while waiting; it is set once, either by the callback or by the timeout below, and
         * a new task is created for each lock attempt.
         */
        private Boolean mResult;

        /**
         * Returns true only when the panel lock is confirmed and the offline step answers; it
         * blocks for up to about five seconds.
         */
        public boolean exec(final Context context) {
            synchronized (HddAccessor.this) {
                // These refusals return before any broadcast is sent, so nothing needs unlocking.
                if (mHddAvailable == null || !mHddAvailable.booleanValue()) {
                    Log.d(TAG, "lockResource error: HDD is not ready");
                    return false;
                }
                if (mShutdownReady) {
                    Log.d(TAG, "lockResource error: shutdown processing");
                    return false;
                }
                lockPanelState(context, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        // getResultExtras(true) gives an empty bundle when none was set, so a
                        // missing RESULT reads as false.
                        boolean result = getResultExtras(true).getBoolean(
                                "RESULT");
                        Log.i(TAG, "onRcv[" + intent.getAction() + "] result:"
                                + result);
                        synchronized (HddAccessor.this) {
                            if (mResult != null) {
                                // the wait gave up before this answer: release what it locked
                                unlockResource(context);
                                return;
                            }
                            if (ACTION_LOCK_PANEL_STATE.equals(action)) {
                                if (result) {
                                    // First step done: the panel is locked, so the offline lock is
                                    // requested next; mResult stays null and the waiter keeps
                                    // waiting.
                                    lockOffline(context, this);
                                } else {
                                    // lock failed
                                    Log.e(TAG,
                                            "lockResource error: failed to lock panel sleep");
                                    // The panel lock failed, so the offline step is never
                                    // requested.
                                    mResult = Boolean.FALSE;
                                    HddAccessor.this.notifyAll();
                                }
                            } else if (ACTION_LOCK_OFFLINE.equals(action)) {
                                if (result) {
                                    // lock succceeded
                                    mResult = Boolean.TRUE;
                                    HddAccessor.this.notifyAll();
                                } else {
                                    // lock failed
                                    Log.w(TAG,
                                            "lockResource error: failed to lock offline");
                                    // an offline lock failure is still treated as success
                                    mResult = Boolean.TRUE;
                                    HddAccessor.this.notifyAll();
                                }
                            }
                        }
                    }
                });

                int retryCount = 0;
                // Stops as soon as a result is recorded, or after five waits; each wait releases
                // the monitor so the callback can enter.
                while (mResult == null && retryCount++ < MAX_RETRY_COUNT) {
                    Log.d(TAG,
                            "lockResource wait...."
                                    + "[" + Thread.currentThread().getName() + "]");
                    try {
                        HddAccessor.this.wait(1000);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "LockResource: Interrupted Exception occured.");
                    }
                }
                // Marking the timeout as FALSE makes any later callback see a non-null result and
                // release the lock.
                if (mResult == null) {
                    Log.e(TAG, "lockResource error: no answer");
                    mResult = Boolean.FALSE;
                }

                return mResult;
            }
        }
    }
}
