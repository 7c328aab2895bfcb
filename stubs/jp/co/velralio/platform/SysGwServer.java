// Stand-in for the device's SYS-GW service: its firmware (SSDK) version and pull firmware update
// calls, served over HTTP on 127.0.0.1 at CatsDefine.GW_SYS_PORT_NO.
package jp.co.velralio.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.velralio.isdk.appsite.cats.CatsDefine;

public class SysGwServer implements HttpHandler {

    private final HttpServer server;
    private String currentVersion;
    private final String latestVersion;
    private Long reservedStart;
    private Long reservedEnd;

    /** Starts serving with the device's current and the latest available SSDK version. */
    public SysGwServer(String currentVersion, String latestVersion) throws IOException {
        this.currentVersion = currentVersion;
        this.latestVersion = latestVersion;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", CatsDefine.GW_SYS_PORT_NO), 0);
        server.createContext("/service/systeminfo/system/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String getCurrentVersion() {
        return currentVersion;
    }

    /** The start of the reserved update in epoch seconds, or null. */
    public synchronized Long getReservedStart() {
        return reservedStart;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = AppSiteServer.parseQuery(exchange.getRequestURI().getRawQuery());
        Map<String, Object> answer = answer(name, query);
        AppSiteServer.reply(exchange, answer.isEmpty() ? 404 : 200, answer);
    }

    private synchronized Map<String, Object> answer(String name, Map<String, String> query) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        if ("ssdk_version".equals(name)) {
            result.put("version", currentVersion);
        } else if ("latest_ssdk_version".equals(name)) {
            result.put("version", latestVersion);
        } else if ("pull_fw_update_req".equals(name)) {
            result.put("result", pullFwUpdate(query));
        } else if ("check_pull_fw_update_req".equals(name)) {
            result.put("result", reservedStart == null ? 1 : 0);
            if (reservedStart != null) {
                result.put("start", reservedStart);
                result.put("end", reservedEnd);
            }
        } else if ("cancel_pull_fw_update_req".equals(name)) {
            result.put("result", reservedStart == null ? 1 : 0);
            reservedStart = null;
            reservedEnd = null;
        } else {
            return result;
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put(name, result);
        return answer;
    }

    private int pullFwUpdate(Map<String, String> query) {
        String version = query.get("ssdkver");
        try {
            if (version == null || Float.parseFloat(version) != Float.parseFloat(latestVersion)) {
                return -1;
            }
            if ("1".equals(query.get("mode"))) {
                reservedStart = Long.valueOf(query.get("start"));
                reservedEnd = Long.valueOf(query.get("end"));
                return 0;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        if ("0".equals(query.get("mode"))) {
            currentVersion = latestVersion;
            return 1;
        }
        return -1;
    }
}
