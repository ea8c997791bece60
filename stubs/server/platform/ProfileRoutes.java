/*
 * Part of the platform server's stand-in (see PlatformServer): the requests of the panel's
 * personal page. The user's info and other info (USER_INFO, USER_OTHER_INFO), saving the edited
 * info (UPDATE_USER_INFO), picture upload (UPLOAD_IMAGE, into the bucket the endpoint list names
 * as OSS_BUCKET; the picture is then served at <base>/files/<bucket>/<name>.jpg), vouchers
 * (VOUCHER_LIST), trading records (TRADING_RECORDS, the user's orders), messages (MESSAGE_LIST,
 * listing marks them read), exclusive coins (EXCLUSIVE_COIN_LIST), binding and changing the phone
 * (BIND_PHONE, CHANGE_PHONE, with the codes AccountRoutes "sent"), changing the password
 * (CHANGE_PASSWORD) and account cancellation (ACCOUNT_CANCELLATION, revoked by CheckRoutes'
 * REVOKE_CANCELLATION). USER_INFO carries the state the login answer has (CheckRoutes.loginState):
 * real name, cancellation. The panel's menu gets the personal page. Each answer comes from
 * the account the access token names; what a test gives the account (vouchers, coins, messages)
 * is the data the server holds. The coins and vouchers are the ones PayRoutes spends.
 */
package platform;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ProfileRoutes {

    static final String BUCKET = "norlatro-avatar";

    static void register(PlatformServer server) {
        // the panel's personal page (type 5); its red dot tells of unread messages
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("moduleType", "5");
        item.put("moduleName", "我的");
        server.menu.add(item);
        server.value("PAY", server.page("recharge", "<html><head><meta charset=\"utf-8\"><title>平台币充值</title></head>"
                + "<body><h1>平台币充值</h1><p>本页由平台服务器的替身提供，不收取任何费用。</p></body></html>"));
        server.value("OSS_BUCKET", BUCKET);
        server.value("OSS_ENDPOINT", server.url() + "/files/");
        server.value("OSS_ACCESS_KEY", "stand-in");
        server.value("OSS_SECRET_KEY", "stand-in");
        server.route("USER_INFO", request -> userInfo(server.user(request)));
        server.route("USER_OTHER_INFO", request -> {
            Account account = server.user(request);
            Map<String, String> other = new LinkedHashMap<>();
            other.put("other_email", account.profile.get("email"));
            other.put("other_address", account.profile.get("address"));
            return other;
        });
        server.route("UPDATE_USER_INFO", request -> {
            Account account = server.user(request);
            String nickname = request.param("nickname");
            if (nickname != null && (nickname.trim().isEmpty() || nickname.length() > 15)) {
                throw new Failure("昵称须为1-15个字符");
            }
            String email = request.param("email");
            if (email != null && !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
                throw new Failure("邮箱格式错误");
            }
            String birthday = request.param("birthday");
            if (birthday != null && (day(birthday) == null || day(birthday).after(new Date()))) {
                throw new Failure("生日格式错误");
            }
            String image = request.param("image");
            if (image != null && !image.matches("https?://.+")) {
                throw new Failure("头像地址错误");
            }
            String[][] fields = {{"nikeName", nickname}, {"email", email}, {"birthday", birthday},
                    {"address", request.param("address")}, {"avatarPicture", image}};
            for (String[] field : fields) {
                if (field[1] != null) {
                    account.profile.put(field[0], field[1]);
                }
            }
            return null;
        });
        server.route("UPLOAD_IMAGE", request -> {
            server.user(request);
            if (!BUCKET.equals(request.param("bucket"))) {
                throw new Failure("bucket 不存在");
            }
            byte[] jpeg;
            try {
                jpeg = Base64.getDecoder().decode(request.require("image"));
            } catch (IllegalArgumentException e) {
                throw new Failure("图片数据错误");
            }
            if (jpeg.length < 3 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8) {
                throw new Failure("图片须为 JPEG");
            }
            String name = BUCKET + "/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
            server.files.put(name, jpeg);
            return server.url() + "/files/" + name;
        });
        server.route("VOUCHER_LIST", request -> {
            Account account = server.user(request);
            boolean usable = !"0".equals(request.param("usable"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, String> voucher : new ArrayList<>(account.vouchers.values())) {
                Map<String, Object> shown = shown(voucher);
                if (shown.get("voucherStatus").equals(1) == usable) {
                    list.add(shown);
                }
            }
            return page(list, request);
        });
        server.route("TRADING_RECORDS", request -> {
            Account account = server.user(request);
            long start = number(request, "start_time");
            long end = number(request, "end_time");
            if (start > end) {
                throw new Failure("开始时间不能大于结束时间");
            }
            List<Order> orders = new ArrayList<>();
            for (Order order : server.orders.values()) {
                if (order.userName.equals(account.userName) && order.created >= start && order.created <= end) {
                    orders.add(order);
                }
            }
            orders.sort((a, b) -> Long.compare(b.created, a.created));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Order order : orders) {
                Map<String, Object> record = new LinkedHashMap<>();
                record.put("orderId", order.id);
                record.put("productName", order.productName);
                record.put("amount", String.format("%.2f", order.amount));
                record.put("payName", order.payName);
                record.put("createTime", format.format(new Date(order.created * 1000)));
                record.put("status", order.paid ? "已支付" : "未支付");
                list.add(record);
            }
            return page(list, request);
        });
        server.route("MESSAGE_LIST", request -> {
            Account account = server.user(request);
            List<Map<String, Object>> list = new ArrayList<>(account.messages);
            java.util.Collections.reverse(list);
            Map<String, Object> page = page(list, request);
            for (Object message : (List<?>) page.get("list")) {
                ((Map<String, Object>) message).put("read", true);
            }
            return page;
        });
        server.route("EXCLUSIVE_COIN_LIST", request -> page(new ArrayList<>(server.user(request).gameCoins), request));
        server.route("BIND_PHONE", request -> {
            Account account = server.user(request);
            String phone = request.require("phone");
            if (account.phone != null) {
                throw new Failure("账号已绑定手机");
            }
            if (!phone.matches("1\\d{10}")) {
                throw new Failure("手机号格式错误");
            }
            if (!account.password.equals(request.param("password"))) {
                throw new Failure("密码错误");
            }
            AccountRoutes.checkCode(server, phone, request.param("code"));
            server.smsCodes.remove(phone);
            account.phone = phone;
            return null;
        });
        server.route("CHANGE_PHONE", request -> {
            Account account = server.user(request);
            String phone = request.require("phone");
            if (account.phone == null || !account.phone.equals(request.param("old_phone"))) {
                throw new Failure("原手机号不符");
            }
            AccountRoutes.checkCode(server, account.phone, request.param("old_code"));
            AccountRoutes.checkCode(server, phone, request.param("code"));
            server.smsCodes.remove(account.phone);
            server.smsCodes.remove(phone);
            account.phone = phone;
            return null;
        });
        server.route("CHANGE_PASSWORD", request -> {
            Account account = server.user(request);
            String password = request.require("new_password");
            if (password.length() < 6 || password.length() > 20) {
                throw new Failure("新密码须为6-20位");
            }
            if (account.phone != null) {
                AccountRoutes.checkCode(server, account.phone, request.param("code"));
                server.smsCodes.remove(account.phone);
            } else if (!account.password.equals(request.param("old_password"))) {
                throw new Failure("原密码错误");
            }
            account.password = password;
            return null;
        });
        server.route("ACCOUNT_CANCELLATION", request -> {
            server.user(request).cancelling = true;
            return null;
        });
    }

    /** What USER_INFO answers (UserInfo's fields). */
    static Map<String, Object> userInfo(Account account) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userName", account.userName);
        user.put("account", account.userName);
        user.put("bindingPhone", account.phone == null ? "" : account.phone);
        for (String key : new String[]{"nikeName", "avatarPicture", "birthday"}) {
            user.put(key, account.profile.get(key));
        }
        boolean unread = false;
        for (Map<String, Object> message : account.messages) {
            unread |= !Boolean.TRUE.equals(message.get("read"));
        }
        user.put("bannedStatus", unread ? "1" : "0");
        user.put("giftNum", String.valueOf(account.giftKeys.size()));
        int vouchers = 0;
        for (Map<String, String> voucher : new ArrayList<>(account.vouchers.values())) {
            vouchers += shown(voucher).get("voucherStatus").equals(1) ? 1 : 0;
        }
        user.put("voucherNum", String.valueOf(vouchers));
        user.put("PTB", java.util.Collections.singletonMap("PTBNum", account.coins));
        user.put("ZSB", java.util.Collections.singletonMap("ZSBNum", account.exclusiveCoins));
        CheckRoutes.loginState(account, user);
        return user;
    }

    /** A voucher as the voucher list shows it (VoucherInfo's fields): an unused one (1) past its end time is expired (4). */
    private static Map<String, Object> shown(Map<String, String> voucher) {
        Map<String, Object> shown = new LinkedHashMap<>();
        long end = Long.parseLong(voucher.getOrDefault("type_etime", "4102415999"));
        int status = Integer.parseInt(voucher.get("voucher_use_status"));
        shown.put("typeName", voucher.get("type_name"));
        shown.put("typeAmount", Double.parseDouble(voucher.get("type_amount")));
        shown.put("typeMinimum", Integer.parseInt(voucher.getOrDefault("type_minimum", "0")));
        shown.put("typeEtime", end);
        shown.put("typeSid", voucher.getOrDefault("type_sid", "全部区服"));
        shown.put("voucherStatus", status == 1 && end < System.currentTimeMillis() / 1000 ? 4 : status);
        return shown;
    }

    /** One page of the list (page from 1) and the total. */
    static Map<String, Object> page(List<Map<String, Object>> all, Request request) throws Failure {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("list", Request.page(all, request.require("page"), request.require("size")));
        answer.put("total", all.size());
        return answer;
    }

    private static long number(Request request, String key) throws Failure {
        try {
            return Long.parseLong(request.require(key));
        } catch (NumberFormatException e) {
            throw new Failure("参数错误 " + key);
        }
    }

    private static Date day(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
