package jp.co.velralio.isdk.appsite.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Utility for control the operation panel.
 * 
 * @hide
 */
public class PanelUtil {

    private static final String ACTION_LOCK_PANEL_STATE = "jp.co.velralio.isdk.sdkservice"
            + ".panel.LOCK_PANEL_STATE";
    private static final String ACTION_UNLOCK_PANEL_STATE = "jp.co.velralio.isdk.sdkservice"
            + ".panel.UNLOCK_PANEL_STATE";

    private static final String EXTRA_PACKAGE_NAME = "PACKAGE_NAME";
    private static final String EXTRA_PANEL_STATE = "PANEL_STATE";
    private static final String EXTRA_RESULT = "RESULT";

    /**
     * constant value for panel state (off).
     */
    public final static int PANEL_STATE_OFF = 1;

    /**
     * constant value for panel state (sleep).
     */
    public final static int PANEL_STATE_SLEEP = 2;

    /**
     * lock panel state
     * 
     * @param context
     *            Context
     * @param panelState
     *            state of the panel
     * @return result
     */
    public static boolean lockPanel(Context context, int panelState) {

        boolean success = false;

        if (context != null) {
            LockPanelResultReceiver lockPanelReceiver = new LockPanelResultReceiver();

            Intent intent = new Intent(ACTION_LOCK_PANEL_STATE);
            intent.putExtra(EXTRA_PACKAGE_NAME, context.getPackageName());
            intent.putExtra(EXTRA_PANEL_STATE, panelState);

            // send ordered broadcast and wait for being called the receiver.
            context.sendOrderedBroadcast(intent, null, lockPanelReceiver, null, 0, null, null);

            // get sending result
            success = lockPanelReceiver.getResult();
        }

        return success;
    }

    /**
     * unlock panel state
     * 
     * @param context
     *            Context
     * @param panelState
     *            state of the panel
     */
    public static void unlockPanel(Context context, int panelState) {

        if (context != null) {

            Intent intent = new Intent(ACTION_UNLOCK_PANEL_STATE);
            intent.putExtra(EXTRA_PACKAGE_NAME, context.getPackageName());
            intent.putExtra(EXTRA_PANEL_STATE, panelState);

            // send broadcast
            context.sendBroadcast(intent);
        }
    }

    /**
     * receiver for LOCK_PANEL_STATE
     */
    private static class LockPanelResultReceiver extends BroadcastReceiver {

        private final Object lock = new Object();
        private Boolean result = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing RESULT extra reads as false.
            result = super.getResultExtras(true).getBoolean(EXTRA_RESULT);
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        private boolean getResult() {
            // Up to 10 waits of 1 s. The loop stops early once onReceive has stored a value.
            for (int i = 0; i < 10 && result == null; i++) {
                synchronized (lock) {
                    try {
                        lock.wait(1000);
                    } catch (InterruptedException e) {
                        // ignored
                    }
                }
            }
            // No answer in time counts as failure.
            return result == null ? false : Boolean.TRUE.equals(result);
        }
    }

}
