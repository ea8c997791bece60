/*
 * Part of the platform server's stand-in (see PlatformServer): the requests of the SDK's start
 * (MixSDK.auth) after the endpoint list, which PlatformServer itself serves: the resource-patch
 * check (HOT_UPDATE) and the server time with the SDK's switches (NOW_TIME). Both need the game's
 * pid, which every SDK request carries once the game has passed it to auth. The endpoint list also
 * gives the addresses of the two agreement pages that the personal-information guide links to.
 */
package platform;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class InitRoutes {

    /** How far the server's clock is ahead of this machine's, in milliseconds. A test may set it. */
    public static volatile long clockLead;
    /** The switches NOW_TIME sends with the time (NowTimeInfo's fields). A test may change them. */
    public static final Map<String, String> switches = new ConcurrentHashMap<>();

    static void register(PlatformServer server) {
        clockLead = 0;
        switches.clear();
        switches.put("certificationSwitch", "0");
        switches.put("certificationsStatus", "0");
        switches.put("loginBeforeCertification", "0");
        switches.put("payCertification", "0");
        switches.put("verificationStatus", "0");
        switches.put("boxLoginStatus", "0");
        server.value("USER_AGREEMENT", server.page("user-agreement", CheckRoutes.page("用户协议", "本页由平台服务器的替身提供。")));
        server.value("PRIVACY_AGREEMENT", server.page("privacy-agreement", CheckRoutes.page("隐私政策", "本页由平台服务器的替身提供。")));
        server.route("HOT_UPDATE", InitRoutes::hotUpdate);
        server.route("NOW_TIME", InitRoutes::nowTime);
    }

    /** No resource patch is published here: the answer has no download address. */
    private static Object hotUpdate(Request request) throws Failure {
        request.require("pid");
        request.require("sdk_version");
        request.require("fix_version");
        try {
            Integer.parseInt(request.require("type"));
        } catch (NumberFormatException e) {
            throw new Failure("补丁类型错误 " + request.param("type"));
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("downLoadUrl", null);
        return data;
    }

    /** The server's time in Beijing time ("yyyy-MM-dd HH:mm:ss"), with the switches. */
    private static Object nowTime(Request request) throws Failure {
        request.require("pid");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        Map<String, String> data = new LinkedHashMap<>(switches);
        data.put("nowTime1", format.format(new Date(System.currentTimeMillis() + clockLead)));
        return data;
    }
}
