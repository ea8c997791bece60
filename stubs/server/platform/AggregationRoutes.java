/*
 * Part of the platform server's stand-in (see PlatformServer): the aggregation layer's requests
 * (com.dranolix.gamesdk): the update check, the SDK init report and the hot-fix check, each under
 * its V1 path (api/..., served as NAME) and its V2 path (Api/..., served as "/Api/NAME"). The
 * layer finds the server through the system property ouni.server, which register sets.
 */
package platform;

import java.util.LinkedHashMap;
import java.util.Map;

public class AggregationRoutes {

    public static final String URL_PROPERTY = "ouni.server";

    /** The game's current version: an older one in an update check must update. A test may raise it. */
    public static volatile String latestVersion;

    static void register(PlatformServer server) {
        latestVersion = "1.0";
        System.setProperty(URL_PROPERTY, server.url() + "/");
        for (String prefix : new String[]{"", "/Api/"}) {
            server.route(prefix + "checkUpdata", request -> checkUpdate(server, request));
            server.route(prefix + "initSdk", AggregationRoutes::initSdk);
            server.route(prefix + "hotUpdata", AggregationRoutes::hotFix);
        }
    }

    private static Object checkUpdate(PlatformServer server, Request request) throws Failure {
        String version = request.require("version");
        boolean older = compare(version, latestVersion) < 0;
        Map<String, String> data = new LinkedHashMap<>();
        data.put("updataStatus", older ? "1" : "0");
        data.put("updataUrl", older ? server.url() + "/download/" + request.param("game_id") + "-" + latestVersion + ".apk" : "");
        data.put("updataContent", older ? "新版本 " + latestVersion + " 已发布，请更新后进入游戏" : "");
        return data;
    }

    private static Object initSdk(Request request) throws Failure {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("game_id", request.require("game_id"));
        data.put("package_name", request.require("package_name"));
        return data;
    }

    /** No patch is published here: the answer says so for the versions asked about. */
    private static Object hotFix(Request request) throws Failure {
        request.require("sdk_version");
        Map<String, String> data = new LinkedHashMap<>();
        data.put("fixStatus", "0");
        data.put("fixVersion", request.require("fix_version"));
        return data;
    }

    /** Compares dotted versions number by number ("1.10" is newer than "1.9"). */
    private static int compare(String a, String b) throws Failure {
        String[] x = a.split("\\."), y = b.split("\\.");
        try {
            for (int i = 0; i < Math.max(x.length, y.length); i++) {
                int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
                if (d != 0) {
                    return d;
                }
            }
        } catch (NumberFormatException e) {
            throw new Failure("版本号错误 " + a);
        }
        return 0;
    }
}
