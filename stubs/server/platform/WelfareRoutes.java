/*
 * Part of the platform server's stand-in (see PlatformServer): the rebate activities past the welfare
 * centre's list (WELFARE_CENTER, in PanelRoutes). An activity's detail (REBATE_DETAIL), its gears as
 * one role sees them (REBATE_GEAR_LIST: buttons by what the role may still apply for, counts of its
 * reviews and issued props), the player's roles (ROLE_LIST, the roles the game reported), and the
 * applications: a custom title in one of the gear's styles (REBATE_TITLE_LIST, TITLE_APPLY,
 * CUSTOMIZE_TITLE_LIST), a server name (SERVER_NAME_APPLY, SERVICE_NAME_LIST), or props chosen up to
 * the gear's value (WELFARE_MAX_VALUE, PROP_APPLY), whose props wait to be issued
 * (REBATE_ISSUE_LIST; TITLE_REISSUE queues the failed ones again). Every request needs a signed-in
 * player and a role of that player. A refusal's data carries FailPublicBean's code: "1" the activity
 * has ended, "2" the gear allows no more applications, "3" the application itself is wrong.
 * Reviews and issuing are the game operator's part: a test sets an application's or an issue's status.
 */
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class WelfareRoutes {

    static void register(PlatformServer server) {
        seed(server);
        server.route("ROLE_LIST", request -> {
            List<Map<String, String>> roles = new ArrayList<>(server.user(request).roles.values());
            roles.sort((a, b) -> (a.get("server_id") + "/" + a.get("role_id")).compareTo(b.get("server_id") + "/" + b.get("role_id")));
            List<Object> list = new ArrayList<>();
            for (Map<String, String> role : roles) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("role_id", role.get("role_id"));
                row.put("role_name", role.get("role_name"));
                row.put("server_num", role.get("server_id"));
                row.put("server_name", role.get("server_name"));
                list.add(row);
            }
            return list;
        });
        server.route("REBATE_DETAIL", request -> {
            server.user(request);
            Welfare welfare = welfare(server, request.require("associated_id"));
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("activeName", welfare.name);
            detail.put("activeTimeType", welfare.time);
            detail.put("activeTypeName", welfare.typeName);
            detail.put("finishFlag", welfare.finished ? 1 : 0);
            detail.put("activeRuleUrl", welfare.ruleUrl);
            return detail;
        });
        server.route("REBATE_GEAR_LIST", request -> {
            Account account = server.user(request);
            player(request, "playerAccount");
            String roleId = request.require("roleId"), serverId = request.require("serverId");
            role(account, roleId, serverId);
            List<Object> rows = new ArrayList<>();
            Welfare welfare = welfare(server, request.require("activeId"));
            for (Gear gear : Request.page(welfare.gears, request.require("currentPage"), request.require("pageSize"))) {
                rows.add(gearRow(gear, account.userName, roleId, serverId));
            }
            return list(rows, welfare.gears.size());
        });
        server.route("REBATE_TITLE_LIST", request -> {
            server.user(request);
            Gear gear = gear(server, request.require("stype"), true, 21);
            List<Object> rows = new ArrayList<>();
            for (String[] style : Request.page(gear.styles, request.require("page"), request.require("size"))) {
                rows.add(Collections.singletonMap("titlePicture", style[1]));
            }
            return list(rows, gear.styles.size());
        });
        server.route("TITLE_APPLY", request -> {
            Account account = server.user(request);
            String roleId = request.require("role_id"), serverId = request.require("server_id");
            role(account, roleId, serverId);
            Gear gear = gear(server, request.require("cfi"), true, 21);
            String title = named(gear, account, roleId, request.require("title"), serverId);
            int style = number(request.require("period"));
            if (style < 0 || style >= gear.styles.size()) {
                throw refuse("3", "请选择称号样式");
            }
            gear.applications.add(new Gear.Application(account.userName, roleId, serverId, title, style, now("yyyy-MM-dd HH:mm")));
            return null;
        });
        server.route("CUSTOMIZE_TITLE_LIST", request -> {
            Account account = server.user(request);
            player(request, "app_id");
            int status = number(request.require("status"));
            return records(gear(server, request.require("list_type"), true, 21), account.userName,
                    request.require("role_id"), request.require("server_id"), status,
                    request.require("page"), request.require("size"));
        });
        server.route("SERVER_NAME_APPLY", request -> {
            Account account = server.user(request);
            player(request, "app_id");
            String roleId = request.require("role_id"), serverId = request.require("server_id");
            role(account, roleId, serverId);
            Gear gear = gear(server, request.require("group_id"), true, 22);
            String name = named(gear, account, roleId, request.require("content"), null);
            gear.applications.add(new Gear.Application(account.userName, roleId, serverId, name, 0, now("yyyy-MM-dd HH:mm")));
            return null;
        });
        server.route("SERVICE_NAME_LIST", request -> {
            Account account = server.user(request);
            String roleId = request.require("role_id");
            if (!roleId.equals(request.require("substr"))) {
                throw new Failure("角色参数不符");
            }
            return records(gear(server, request.require("csi"), true, 22), account.userName, roleId,
                    request.require("server_name"), number(request.require("srv_status")), request.require("page"), "20");
        });
        server.route("WELFARE_MAX_VALUE", request -> {
            server.user(request);
            Gear gear = gear(server, request.require("apply_type"), false, 21, 22);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("maxValue", limit(gear));
            data.put("list", gear.props);
            return data;
        });
        server.route("PROP_APPLY", request -> propApply(server, server.user(request), request));
        server.route("REBATE_ISSUE_LIST", request -> {
            Account account = server.user(request);
            player(request, "playerAccount");
            Gear gear = gear(server, request.require("gearId"), false, 21, 22);
            int status = number(request.require("issueStatus"));
            List<Object> rows = new ArrayList<>();
            for (Gear.Issue issue : issues(gear, account.userName, request.require("roleId"), request.require("serverId"), status)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("propName", issue.propName);
                row.put("propNum", issue.num);
                row.put("issueDate", issue.date);
                row.put("issueType", issue.code != null ? 3 : 1);
                row.put("activationCodes", status == 1 ? issue.code : null);
                row.put("updateTime", issue.updated);
                rows.add(row);
            }
            return list(Request.page(rows, request.require("currentPage"), request.require("pageSize")), rows.size());
        });
        server.route("TITLE_REISSUE", request -> {
            Account account = server.user(request);
            List<Gear.Issue> failed = issues(gear(server, request.require("cfi"), false, 21, 22), account.userName,
                    request.require("substr"), request.require("server_id"), 2);
            if (failed.isEmpty()) {
                throw new Failure("没有发放失败的道具");
            }
            for (Gear.Issue issue : failed) {
                issue.date = now("yyyy-MM-dd");
                issue.status = 0;
            }
            return null;
        });
    }

    /** The types, rule pages and gears of the activities the list shows, and two more of the game's. */
    private static void seed(PlatformServer server) {
        server.welfares.add(new Welfare(4, "自定义称号", "长期活动", "称号福利", false));
        server.welfares.add(new Welfare(5, "区服冠名", "2099-01-01 至 2099-12-31", "冠名福利", false));
        for (Welfare welfare : new ArrayList<>(server.welfares)) {
            welfare.ruleUrl = server.page("welfare-rule-" + welfare.id, "<html><title>" + welfare.name + "规则</title></html>");
            welfare.type = 1;
            if (welfare.id == 1) {
                welfare.gears.add(new Gear(welfare, 101, "100", 2, 0, 0).day("1").prop("金币礼包", "道具", 10, 5)
                        .prop("钻石", "道具", 20, 3).day("2").prop("坐骑兑换码", "激活码", 50, 1));
                Gear later = new Gear(welfare, 102, "500", 1, 0, 0).day("1").prop("钻石", "道具", 20, 25);
                later.open = false;
                welfare.gears.add(later);
            } else if (welfare.id == 2) {
                welfare.type = 12;
                welfare.gears.add(new Gear(welfare, 201, "-1", 1, 0, 0).day("1").prop("经验药水", "道具", 5, 4));
            } else if (welfare.id == 3) {
                welfare.gears.add(new Gear(welfare, 301, "50", 1, 0, 0).day("1").prop("金币礼包", "道具", 10, 5));
            } else if (welfare.id == 4) {
                welfare.type = 21;
                Gear title = new Gear(welfare, 401, "648", 1, 2, 6);
                for (int i = 1; i <= 4; i++) {
                    title.styles.add(new String[]{"样式" + i, server.page("title-style-" + i, "<html><title>称号样式" + i + "</title></html>")});
                }
                welfare.gears.add(title);
            } else if (welfare.id == 5) {
                welfare.type = 22;
                welfare.gears.add(new Gear(welfare, 501, "5000", 1, 2, 8));
            }
        }
    }

    /** A gear's row for the role: its buttons (optType) and the role's counts. */
    private static Map<String, Object> gearRow(Gear gear, String user, String roleId, String serverId) {
        int applied = 0, approved = 0, rejected = 0;
        for (Gear.Application application : new ArrayList<>(gear.applications)) {
            if (mine(application.user, application.roleId, application.serverId, user, roleId, serverId)) {
                applied++;
                approved += application.status == 1 || application.status == 3 ? 1 : 0;
                rejected += application.status == 2 ? 1 : 0;
            }
        }
        int left = Math.max(0, gear.quota - applied);
        int type = gear.welfare.type;
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("gearId", gear.id);
        row.put("gearAmount", gear.amount);
        row.put("activeType", type);
        row.put("activeTypeName", gear.welfare.typeName);
        row.put("optType", !gear.open ? 0 : gear.welfare.finished || left == 0 ? (applied > 0 ? 2 : 5) : applied > 0 ? 3 : 1);
        row.put("numUp", gear.numUp);
        row.put("numDown", gear.numDown);
        row.put("unApplyCount", left);
        String[] counts = {"unIssueCount", "successIssueCount", "failIssueCount", "ingIssueCount"};
        for (int status = 0; status < 4; status++) {
            row.put(counts[status], issues(gear, user, roleId, serverId, status).size());
        }
        row.put("checkSuccessCount", approved);
        row.put("checkFailCount", rejected);
        row.put("adapterItemType", !gear.open ? 0 : type == 21 || type == 22 ? 2 : 1);
        return row;
    }

    /**
     * The checks of a title or server name: the activity open, the role's quota, the length bounds,
     * and the name free (titles on their server, server names anywhere) unless rejected.
     */
    private static String named(Gear gear, Account account, String roleId, String text, String serverId) throws Failure {
        open(gear, account.userName, roleId);
        String name = text.trim();
        if (name.length() < gear.numDown || name.length() > gear.numUp) {
            throw refuse("3", "名称长度应为" + gear.numDown + "-" + gear.numUp + "个字");
        }
        for (Gear other : gear.welfare.gears) {
            for (Gear.Application application : new ArrayList<>(other.applications)) {
                if (name.equals(application.text) && application.status != 2
                        && (serverId == null || serverId.equals(application.serverId))) {
                    throw refuse("3", "“" + name + "”已被申请，请换一个");
                }
            }
        }
        return name;
    }

    /** The activity has not ended and the role may apply once more under the gear. */
    private static void open(Gear gear, String user, String roleId) throws Failure {
        if (gear.welfare.finished || !gear.open) {
            throw refuse("1", "活动已结束");
        }
        int applied = 0;
        for (Gear.Application application : new ArrayList<>(gear.applications)) {
            applied += application.user.equals(user) && application.roleId.equals(roleId) ? 1 : 0;
        }
        if (applied >= gear.quota) {
            throw refuse("2", "该档位的申请次数已用完");
        }
    }

    /** Props chosen for a gear: each one of its props and within its number, worth at most the gear's amount. */
    private static Object propApply(PlatformServer server, Account account, Request request) throws Failure {
        String roleId = request.require("role_id");
        Map<String, String> role = account.roles.get(roleId);
        if (role == null || !request.require("server_name").equals(role.get("server_name"))) {
            throw new Failure("区服角色不存在");
        }
        Gear gear = gear(server, request.require("num"), false, 21, 22);
        open(gear, account.userName, roleId);
        JsonArray chosen;
        try {
            chosen = JsonParser.parseString(request.require("props")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw refuse("3", "道具参数错误");
        }
        BigDecimal total = BigDecimal.ZERO;
        List<Gear.Issue> issues = new ArrayList<>();
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        for (JsonElement element : chosen) {
            JsonObject prop = element.getAsJsonObject();
            Map<String, Object> offered = null;
            for (Map<String, Object> row : gear.props) {
                if (prop.get("propName").getAsString().equals(row.get("propName")) && prop.get("propType").getAsString().equals(row.get("propType"))) {
                    offered = row;
                }
            }
            int num = prop.get("selectNum").getAsInt();
            if (offered == null || num <= 0 || num > (Integer) offered.get("propNum")) {
                throw refuse("3", "道具“" + prop.get("propName").getAsString() + "”不可选或数量不对");
            }
            total = total.add(new BigDecimal(offered.get("propValue").toString()).multiply(new BigDecimal(num)));
            String code = "激活码".equals(offered.get("propType")) ? UUID.randomUUID().toString().substring(0, 8).toUpperCase() : null;
            issues.add(new Gear.Issue(account.userName, roleId, role.get("server_id"), (String) offered.get("propName"), num, code, date));
        }
        if (issues.isEmpty() || total.compareTo(BigDecimal.valueOf(limit(gear))) > 0) {
            throw refuse("3", "所选道具的价值应在0到" + limit(gear) + "之间");
        }
        gear.applications.add(new Gear.Application(account.userName, roleId, role.get("server_id"), null, 0, now("yyyy-MM-dd HH:mm")));
        gear.issues.addAll(issues);
        return null;
    }

    /** The value the props chosen may reach: the gear's amount, or all its props when it shows none ("-1"). */
    private static double limit(Gear gear) {
        if (!"-1".equals(gear.amount)) {
            return Double.parseDouble(gear.amount);
        }
        double all = 0;
        for (Map<String, Object> row : gear.props) {
            all += row.containsKey("propName") ? (Double) row.get("propValue") * (Integer) row.get("propNum") : 0;
        }
        return all;
    }

    /** A page of the role's titles or server names with the status (1 also lists the rejected; -1 all). */
    private static Object records(Gear gear, String user, String roleId, String serverId, int status, String page,
                                  String size) throws Failure {
        List<Object> rows = new ArrayList<>();
        for (Gear.Application application : new ArrayList<>(gear.applications)) {
            if (mine(application.user, application.roleId, application.serverId, user, roleId, serverId)
                    && (status == -1 || application.status == status || (status == 1 && application.status == 2))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("titleName", application.text);
                row.put("titleTempName", gear.styles.isEmpty() ? gear.welfare.typeName : gear.styles.get(application.style)[0]);
                row.put("applyTime", application.time);
                row.put("remark", application.remark);
                row.put("status", application.status);
                row.put("titlePicture", gear.styles.isEmpty() ? null : gear.styles.get(application.style)[1]);
                rows.add(row);
            }
        }
        return list(Request.page(rows, page, size), rows.size());
    }

    private static List<Gear.Issue> issues(Gear gear, String user, String roleId, String serverId, int status) {
        List<Gear.Issue> found = new ArrayList<>();
        for (Gear.Issue issue : new ArrayList<>(gear.issues)) {
            if (issue.status == status && mine(issue.user, issue.roleId, issue.serverId, user, roleId, serverId)) {
                found.add(issue);
            }
        }
        return found;
    }

    private static boolean mine(String user, String roleId, String serverId, String player, String role, String server) {
        return user.equals(player) && roleId.equals(role) && serverId.equals(server);
    }

    /** The parameter names the signed-in player (the user name every request carries). */
    private static void player(Request request, String key) throws Failure {
        if (!request.require(key).equals(request.param("username"))) {
            throw new Failure("玩家账号不符");
        }
    }

    private static void role(Account account, String roleId, String serverId) throws Failure {
        Map<String, String> role = account.roles.get(roleId);
        if (role == null || !serverId.equals(role.get("server_id"))) {
            throw new Failure("区服角色不存在");
        }
    }

    private static Welfare welfare(PlatformServer server, String id) throws Failure {
        for (Welfare welfare : new ArrayList<>(server.welfares)) {
            if (String.valueOf(welfare.id).equals(id)) {
                return welfare;
            }
        }
        throw new Failure("活动不存在");
    }

    /** The gear by id, of an activity whose type is (or, with of false, is not) one of types. */
    private static Gear gear(PlatformServer server, String id, boolean of, int... types) throws Failure {
        for (Welfare welfare : new ArrayList<>(server.welfares)) {
            for (Gear gear : welfare.gears) {
                boolean listed = false;
                for (int type : types) {
                    listed |= welfare.type == type;
                }
                if (String.valueOf(gear.id).equals(id) && listed == of) {
                    return gear;
                }
            }
        }
        throw new Failure("档位不存在");
    }

    private static Failure refuse(String code, String message) {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("code", code);
        bean.put("msg", message);
        return new Failure(message).with("data", Collections.singletonMap("data", bean));
    }

    private static Map<String, Object> list(List<?> rows, int count) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", rows);
        data.put("count", count);
        return data;
    }

    private static int number(String value) throws Failure {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Failure("参数错误：" + value);
        }
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
