// Stand-in for the platform's broadcast services that this app asks (settings, auth): a receiver
// that the launcher and the tests register on the application.
package jp.co.velralio.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class PlatformServices extends BroadcastReceiver {

    public static final String GET_MACHINE_INFO = "jp.co.velralio.advop.settings2.GET_MACHINE_INFO";
    public static final String GET_MACHINE_INFO_RESULT = "jp.co.velralio.advop.settings2.GET_MACHINE_INFO_RESULT";
    public static final String CER_STATE_ASK = "jp.co.velralio.advop.auth.CER_STATE_ASK";

    /** limit_func_sys bit set while the user logged in is not a service engineer. */
    private static final int LIMIT_NOT_SERVICE_ENGINEER = 128;

    private final String serial;
    private boolean serviceEngineer;

    private PlatformServices(String serial) {
        this.serial = serial;
    }

    /** Registers the services on the context for a device with the given serial number. */
    public static PlatformServices register(Context context, String serial) {
        PlatformServices services = new PlatformServices(serial);
        IntentFilter filter = new IntentFilter();
        filter.addAction(GET_MACHINE_INFO);
        filter.addAction(CER_STATE_ASK);
        context.registerReceiver(services, filter);
        return services;
    }

    /** Whether the user logged in is a service engineer. */
    public void setServiceEngineer(boolean serviceEngineer) {
        this.serviceEngineer = serviceEngineer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (GET_MACHINE_INFO.equals(action)) {
            context.sendBroadcast(new Intent(GET_MACHINE_INFO_RESULT)
                    .putExtra("RESULT", true).putExtra("MACHINE_SERIAL", serial));
        } else if (CER_STATE_ASK.equals(action)) {
            Bundle result = getResultExtras(true);
            result.putBoolean("result", true);
            result.putInt("limit_func_sys", serviceEngineer ? 0 : LIMIT_NOT_SERVICE_ENGINEER);
        }
    }
}
