/*
 * Part of the platform server's stand-in (see PlatformServer): the requests of the floating ball's
 * user-centre panel. The menu after a login (FLOAT_INFO, with red dots worked out from the gifts and
 * activities the player has not seen to), the gift centre (GIFT_LIST, GIFT_DETAIL, GIFT_CLAIM,
 * MY_GIFT_LIST: a claim takes one pack from the stock and gives the player a code of its own; the
 * bound phone a claim checks first is ProfileRoutes' USER_INFO), the welfare centre's list
 * (WELFARE_CENTER), and the panel's menu statistics and events (STATISTICS, EVENT_REPORT), which are
 * checked and kept in PlatformServer.received. Every request needs a signed-in player.
 * The menu (its pages served by PlatformServer.page), gifts and activities a game has configured are
 * seeded here; a test may change them.
 */
package platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PanelRoutes {

    static void register(PlatformServer server) {
        server.menu.add(item("2", "大厅", "zone", server.page("hall", "<html><title>玩家大厅</title></html>") + "?game=1"));
        server.menu.add(item("3", "礼包", null, null));
        server.menu.add(item("4", "积分", "integral", server.page("points", "<html><title>积分商城</title></html>") + "?game=1"));
        server.menu.add(item("7", "资讯", "information", server.page("news", "<html><title>游戏资讯</title></html>") + "?game=1"));
        server.menu.add(item("8", "论坛", "linkUrl", server.page("forum", "<html><title>玩家论坛</title></html>")));
        server.menu.add(item("9", "福利", "linkUrl", server.page("welfare-service", "<html><title>福利客服</title></html>")));
        server.gifts.put("1001", new Gift("1001", "新手礼包", "金币x1000，体力x50", "2099-12-31", "进入游戏后在设置-兑换码处输入", 100, 100));
        server.gifts.put("1002", new Gift("1002", "每日礼包", "钻石x20", "2099-12-31", "进入游戏后在设置-兑换码处输入", 50, 3));
        server.gifts.put("1003", new Gift("1003", "限量礼包", "稀有坐骑x1", "2099-12-31", "进入游戏后在设置-兑换码处输入", 10, 0));
        server.welfares.add(new Welfare(1, "首充返利", "长期活动", "充值返利", false));
        server.welfares.add(new Welfare(2, "冲级奖励", "2099-01-01 至 2099-12-31", "等级奖励", false));
        server.welfares.add(new Welfare(3, "开服活动", "2020-01-01 至 2020-01-07", "限时活动", true));

        server.route("FLOAT_INFO", request -> floatInfo(server, server.user(request)));
        server.route("GIFT_LIST", request -> giftPage(server, server.user(request), request, false));
        server.route("MY_GIFT_LIST", request -> giftPage(server, server.user(request), request, true));
        server.route("GIFT_DETAIL", request -> {
            Account account = server.user(request);
            return giftInfo(gift(server, request.require("gift_id")), account);
        });
        server.route("GIFT_CLAIM", request -> claim(server, server.user(request), request.require("gift_id")));
        server.route("WELFARE_CENTER", request -> {
            server.user(request);
            List<Object> list = new ArrayList<>();
            for (Welfare welfare : Request.page(server.welfares, request.require("page"), request.require("size"))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("activeId", welfare.id);
                row.put("activeName", welfare.name);
                row.put("activeTimeType", welfare.time);
                row.put("activeTypeName", welfare.typeName);
                row.put("applyFlag", welfare.finished ? 0 : 1);
                row.put("finishFlag", welfare.finished ? 1 : 0);
                list.add(row);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            data.put("count", server.welfares.size());
            return data;
        });
        server.route("STATISTICS", request -> {
            server.user(request);
            String kind = request.require("kind");
            request.require("code");
            if (!kind.equals("menu") && !kind.equals("duration")) {
                throw new Failure("未知的统计类型 " + kind);
            }
            if (kind.equals("duration") && !request.require("value").matches("\\d+")) {
                throw new Failure("停留时长应为秒数");
            }
            return null;
        });
        server.route("EVENT_REPORT", request -> {
            server.user(request);
            request.require("type");
            return null;
        });
    }

    private static Map<String, Object> item(String type, String name, String urlField, String url) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("moduleType", type);
        item.put("moduleName", name);
        if (urlField != null) {
            item.put(urlField, url);
        }
        return item;
    }

    /** The menu with this player's red dots: gifts with stock left unclaimed, open activities. */
    private static Object floatInfo(PlatformServer server, Account account) {
        boolean giftsLeft = false;
        for (Gift gift : new ArrayList<>(server.gifts.values())) {
            giftsLeft |= gift.left > 0 && !account.giftKeys.containsKey(gift.id);
        }
        boolean openActivities = false;
        for (Welfare welfare : new ArrayList<>(server.welfares)) {
            openActivities |= !welfare.finished;
        }
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> configured : new ArrayList<>(server.menu)) {
            Map<String, Object> item = new LinkedHashMap<>(configured);
            boolean dot = "3".equals(item.get("moduleType")) ? giftsLeft : "9".equals(item.get("moduleType")) ? openActivities
                    : "5".equals(item.get("moduleType")) && "1".equals(ProfileRoutes.userInfo(account).get("bannedStatus"));
            item.put("dotTag", dot ? "1" : "0");
            items.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("floatBallAnother", items);
        return data;
    }

    private static Gift gift(PlatformServer server, String id) throws Failure {
        Gift gift = server.gifts.get(id);
        if (gift == null) {
            throw new Failure("礼包不存在");
        }
        return gift;
    }

    private static Map<String, Object> giftInfo(Gift gift, Account account) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("giftId", gift.id);
        info.put("giftName", gift.name);
        info.put("giftContent", gift.content);
        info.put("giftEndTime", gift.endTime);
        info.put("receiveGift", account.giftKeys.containsKey(gift.id));
        info.put("giftNumber", String.valueOf(gift.left));
        info.put("giftTotal", String.valueOf(gift.total));
        info.put("giftKey", account.giftKeys.get(gift.id));
        return info;
    }

    /** A page of the gift centre, or of the player's own claimed gifts. */
    private static Object giftPage(PlatformServer server, Account account, Request request, boolean mine) throws Failure {
        List<Gift> gifts = new ArrayList<>();
        for (Gift gift : new ArrayList<>(server.gifts.values())) {
            if (!mine || account.giftKeys.containsKey(gift.id)) {
                gifts.add(gift);
            }
        }
        List<Object> rows = new ArrayList<>();
        for (Gift gift : Request.page(gifts, request.require("page"), request.require("size"))) {
            rows.add(giftInfo(gift, account));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("giftBeanList", rows);
        data.put("total", gifts.size());
        return data;
    }

    private static Object claim(PlatformServer server, Account account, String id) throws Failure {
        Gift gift = gift(server, id);
        String key;
        synchronized (gift) {
            if (account.giftKeys.containsKey(id)) {
                throw new Failure("您已经领取过该礼包");
            }
            if (gift.left <= 0) {
                throw new Failure("礼包已经领完了");
            }
            gift.left--;
            key = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
            account.giftKeys.put(id, key);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("giftKey", key);
        data.put("giftMethod", gift.method);
        return data;
    }
}
