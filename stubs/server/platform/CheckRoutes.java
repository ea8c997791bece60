/*
 * Part of the platform server's stand-in (see PlatformServer): the checks around a login. The real
 * name (REAL_NAME_QUERY, REAL_NAME_SUBMIT: an 18-digit ID number whose check digit is right passes;
 * USER_INFO of ProfileRoutes carries it too), the anti-addiction reports (IDENTITY_REPORT, then IDENTITY_ONLINE
 * at the rate the server gives), the login limit (a limited account is refused with inLimit "1"
 * until its time is over), the revoking of an account's cancellation (REVOKE_CANCELLATION), the
 * agreement update (AGREEMENT_REPORT), the notices (NOTICE_LIST) and the adverts (ADVERT, AD_CLICK).
 * The login answers of AccountRoutes carry the account's state through loginState and checkLimit.
 * The endpoint list's String_Auth_Center_Appid is "default" (no reporting) until a test sets one.
 */
package platform;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CheckRoutes {

    /** The anti-addiction report interval, in minutes, that IDENTITY_REPORT gives. A test may change it. */
    public static volatile String onlineRate;
    /** The notices NOTICE_LIST shows (noticeId, title, detailUrl), in order. */
    public static final List<Map<String, String>> notices = new CopyOnWriteArrayList<>();
    /** The advert of each position (carouselName, carouselImage, carouselLink). */
    public static final Map<String, Map<String, String>> adverts = new ConcurrentHashMap<>();
    /** Clicks reported for each ad id. */
    public static final Map<String, Integer> clicks = new ConcurrentHashMap<>();
    /** The agreement update in force (url, updatedAt), or null while none was published. */
    private static volatile Map<String, String> agreement;
    /** The scene NOW_TIME gives, which a limited login's retry sends back. */
    private static volatile String scene;

    static void register(PlatformServer server) {
        onlineRate = "5";
        notices.clear();
        adverts.clear();
        clicks.clear();
        agreement = null;
        scene = UUID.randomUUID().toString().substring(0, 8);
        InitRoutes.switches.put("scene", scene);
        server.value("String_Auth_Center_Appid", "default");
        server.route("REAL_NAME_QUERY", request -> identity(account(server, request.require("username")), new LinkedHashMap<>()));
        server.route("REAL_NAME_SUBMIT", request -> {
            Account account = account(server, request.require("username"));
            String name = request.require("real_name").trim();
            String idCard = request.require("id_card").trim().toUpperCase();
            if (!validIdCard(idCard)) {
                Map<String, Object> refused = new LinkedHashMap<>();
                refused.put("isIdVerified", "3");
                return refused;
            }
            account.realName = name;
            account.idCard = idCard;
            return identity(account, new LinkedHashMap<>());
        });
        server.route("IDENTITY_REPORT", request -> {
            Account account = reporting(server, request);
            account.online = true;
            Map<String, String> rate = new LinkedHashMap<>();
            rate.put("onlineRate", onlineRate);
            return rate;
        });
        server.route("IDENTITY_ONLINE", request -> {
            Account account = reporting(server, request);
            if (!account.online) {
                throw new Failure("请先上报上线");
            }
            account.onlineReports++;
            return null;
        });
        server.route("REVOKE_CANCELLATION", request -> {
            Account account = server.user(request);
            if (!account.userName.equals(request.param("username"))) {
                throw new Failure("用户名与登录用户不符");
            }
            if (!account.cancelling) {
                throw new Failure("该账号没有注销申请");
            }
            account.cancelling = false;
            return null;
        });
        server.route("AGREEMENT_REPORT", request -> {
            Account account = server.user(request);
            Map<String, String> current = agreement;
            if (current == null || !current.get("updatedAt").equals(request.param("updated_at"))) {
                throw new Failure("协议已更新，请重新阅读");
            }
            account.agreePrivacy = true;
            return null;
        });
        server.route("NOTICE_LIST", request -> {
            server.user(request);
            return new ArrayList<>(notices);
        });
        server.route("ADVERT", request -> adverts.get(request.require("position")));
        server.route("AD_CLICK", request -> {
            clicks.merge(request.require("ad_id"), 1, Integer::sum);
            return null;
        });
    }

    /** Publishes an agreement update: every account must agree to it at its next login. */
    public static void publishAgreement(PlatformServer server, String updatedAt) {
        Map<String, String> update = new LinkedHashMap<>();
        update.put("url", server.page("agreement-" + updatedAt.replaceAll("\\D", ""), page("协议更新", "本协议更新于 " + updatedAt)));
        update.put("updatedAt", updatedAt);
        agreement = update;
        for (Account account : server.accounts.values()) {
            account.agreePrivacy = false;
        }
    }

    /** Adds a notice with its page on this server; returns its id. */
    public static String addNotice(PlatformServer server, String title, String text) {
        String id = String.valueOf(notices.size() + 1);
        Map<String, String> notice = new LinkedHashMap<>();
        notice.put("noticeId", id);
        notice.put("title", title);
        notice.put("detailUrl", server.page("notice-" + id, page(title, text)));
        notices.add(notice);
        return id;
    }

    /** A plain web page with the title and a line of text. */
    static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    /** The account's state that a login answer carries to the checks after the login. */
    static void loginState(Account account, Map<String, Object> user) {
        user.put("cancellationStatus", account.cancelling ? "1" : "0");
        user.put("agreePrivacy", account.agreePrivacy ? "1" : "0");
        user.put("agreementInfo", account.agreePrivacy ? null : agreement);
        identity(account, user);
    }

    /**
     * Refuses a limited account's login (state "1", inLimit "1") while its limit lasts at the
     * login's time: now, or the time a retry sends back (extra, Beijing time) with NOW_TIME's scene.
     */
    static void checkLimit(Account account, Request request) throws Failure {
        long time = System.currentTimeMillis();
        String extra = request.param("extra");
        if (extra != null) {
            if (!scene.equals(request.param("scene"))) {
                throw new Failure("登录场景错误");
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            try {
                time = format.parse(extra).getTime();
            } catch (ParseException e) {
                throw new Failure("时间格式错误 " + extra);
            }
            if (Math.abs(time - System.currentTimeMillis() - InitRoutes.clockLead) > 5 * 60 * 1000L) {
                throw new Failure("时间与服务器不符");
            }
        }
        if (time < account.limitedUntil) {
            throw new Failure("1", "1008", "根据国家防沉迷规定，当前时段无法登录游戏").with("inLimit", "1");
        }
    }

    private static Map<String, Object> identity(Account account, Map<String, Object> user) {
        boolean verified = account.idCard != null;
        user.put("isIdVerified", verified ? "1" : "0");
        Map<String, String> data = null;
        if (verified) {
            data = new LinkedHashMap<>();
            data.put("realName", account.realName);
            data.put("identityCard", account.idCard);
        }
        user.put("verifiedData", data);
        // the real-name answers (RealNameVerifiedInfo) carry them at the top
        user.put("realName", account.realName);
        user.put("identityCard", account.idCard);
        return user;
    }

    private static Account account(PlatformServer server, String userName) throws Failure {
        Account account = server.accounts.get(userName);
        if (account == null) {
            throw new Failure("账号不存在");
        }
        return account;
    }

    /** The logged-in account whose verified identity the report carries. */
    private static Account reporting(PlatformServer server, Request request) throws Failure {
        Account account = server.user(request);
        if (account.idCard == null || !account.idCard.equals(request.param("id_card"))
                || !account.realName.equals(request.param("real_name"))) {
            throw new Failure("实名信息与账号不符");
        }
        return account;
    }

    /** 18 characters: 17 digits and the check digit (0-9 or X) that their weighted sum gives. */
    private static boolean validIdCard(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }
}
