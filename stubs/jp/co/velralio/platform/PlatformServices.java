// Stand-in for the platform's broadcast services that this app asks (SDK service, installer,
// settings, auth): a receiver that the launcher and the tests register on the application. It keeps
// what the app sends to the banner and the installer, and the wake-up time it asked for.
package jp.co.velralio.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

public class PlatformServices {

    public static final String GET_MACHINE_INFO = "jp.co.velralio.advop.settings2.GET_MACHINE_INFO";
    public static final String GET_MACHINE_INFO_RESULT = "jp.co.velralio.advop.settings2.GET_MACHINE_INFO_RESULT";
    public static final String CER_STATE_ASK = "jp.co.velralio.advop.auth.CER_STATE_ASK";
    public static final String GET_HDD_AVAILABILITY = "jp.co.velralio.isdk.sdkservice.system.Hdd.GET_CTL_HDD_AVAILABILITY";
    public static final String HDD_AVAILABILITY = "jp.co.velralio.isdk.sdkservice.system.Hdd.CTL_HDD_AVAILABILITY";
    public static final String LOCK_PANEL_STATE = "jp.co.velralio.isdk.sdkservice.panel.LOCK_PANEL_STATE";
    public static final String LOCK_OFFLINE = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.LOCK_OFFLINE";
    public static final String SET_WAKEUP_TIME = "jp.co.velralio.isdk.sdkservice.system.PowerMode.SET_WAKEUP_TIME";
    public static final String GET_APPS_INFO = "jp.co.velralio.advop.installer.GET_APPS_INFO";
    public static final String APPS_INFO_RESULT = "jp.co.velralio.advop.installer.APPS_INFO_RESULT";
    public static final String AUTO_UPDATE = "jp.co.velralio.advop.installer.AUTO_UPDATE";
    public static final String UPDATE_APP_MESSAGE = "jp.co.velralio.advop.banner.UPDATE_APP_MESSAGE";
    public static final String EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION";

    /** limit_func_sys bit set while the user logged in is not a service engineer. */
    private static final int LIMIT_NOT_SERVICE_ENGINEER = 128;

    private final String serial;
    private boolean serviceEngineer;
    private final Map<String, String> installedApps = new LinkedHashMap<String, String>();
    private String wakeupBaseTime;
    private int wakeupInterval = -1;
    private List<String> bannerMessage;
    private final List<List<String>> autoUpdates = new ArrayList<List<String>>();

    private PlatformServices(String serial) {
        this.serial = serial;
    }

    /**
     * Registers the services on the context for a device with the given serial number, with a
     * receiver of its own for each action, as each comes from a service of its own.
     */
    public static PlatformServices register(Context context, String serial) {
        final PlatformServices services = new PlatformServices(serial);
        for (String action : Arrays.asList(GET_MACHINE_INFO, CER_STATE_ASK, GET_HDD_AVAILABILITY, LOCK_PANEL_STATE,
                LOCK_OFFLINE, SET_WAKEUP_TIME, GET_APPS_INFO, AUTO_UPDATE, UPDATE_APP_MESSAGE)) {
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    services.handle(this, context, intent);
                }
            }, new IntentFilter(action));
        }
        return services;
    }

    /** Whether the user logged in is a service engineer. */
    public void setServiceEngineer(boolean serviceEngineer) {
        this.serviceEngineer = serviceEngineer;
    }

    /** Installs an app (product id and version) as the installer lists it. */
    public synchronized void install(String productId, String version) {
        installedApps.put(productId, version);
    }

    /** The last wake-up time asked for, as "BASE_TIME/INTERVAL". */
    public synchronized String getWakeup() {
        return wakeupBaseTime + "/" + wakeupInterval;
    }

    public synchronized int getWakeupInterval() {
        return wakeupInterval;
    }

    /** The lines the banner shows now, or null before the app sent any. */
    public synchronized List<String> getBannerMessage() {
        return bannerMessage;
    }

    /** Each auto update asked of the installer: its native, then its hybrid product ids. */
    public synchronized List<List<String>> getAutoUpdates() {
        return new ArrayList<List<String>>(autoUpdates);
    }

    private synchronized void handle(BroadcastReceiver receiver, Context context, Intent intent) {
        String action = intent.getAction();
        if (GET_MACHINE_INFO.equals(action)) {
            context.sendBroadcast(new Intent(GET_MACHINE_INFO_RESULT)
                    .putExtra("RESULT", true).putExtra("MACHINE_SERIAL", serial));
        } else if (CER_STATE_ASK.equals(action)) {
            Bundle result = receiver.getResultExtras(true);
            result.putBoolean("result", true);
            result.putInt("limit_func_sys", serviceEngineer ? 0 : LIMIT_NOT_SERVICE_ENGINEER);
        } else if (GET_HDD_AVAILABILITY.equals(action)) {
            context.sendBroadcast(new Intent(HDD_AVAILABILITY).putExtra("HDD_AVAILABLE", true), EVENT_PERMISSION);
        } else if (LOCK_PANEL_STATE.equals(action) || LOCK_OFFLINE.equals(action)) {
            receiver.getResultExtras(true).putBoolean("RESULT", true);
        } else if (SET_WAKEUP_TIME.equals(action)) {
            wakeupBaseTime = intent.getStringExtra("BASE_TIME");
            wakeupInterval = intent.getIntExtra("INTERVAL", -1);
            receiver.getResultExtras(true).putBoolean("RESULT", true);
        } else if (GET_APPS_INFO.equals(action)) {
            context.sendBroadcast(new Intent(APPS_INFO_RESULT)
                    .putExtra("result", 0).putExtra("filepath", writeAppsInfo(context)));
        } else if (UPDATE_APP_MESSAGE.equals(action)) {
            bannerMessage = intent.getStringArrayListExtra("message");
        } else if (AUTO_UPDATE.equals(action)) {
            autoUpdates.add(intent.getStringArrayListExtra("product_id_native"));
            autoUpdates.add(intent.getStringArrayListExtra("product_id_hybrid"));
        }
    }

    /** Writes the installed apps, one entry with its products each, to a file and returns its path. */
    private String writeAppsInfo(Context context) {
        List<Object> apps = new ArrayList<Object>();
        for (Map.Entry<String, String> app : installedApps.entrySet()) {
            Map<String, String> product = new LinkedHashMap<String, String>();
            product.put("product_id", app.getKey());
            product.put("version", app.getValue());
            apps.add(Collections.singletonMap("products", Collections.singletonList(product)));
        }
        File file = new File(context.getCacheDir(), "apps_info.json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(JSON.encode(apps).getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file.getPath();
    }
}
