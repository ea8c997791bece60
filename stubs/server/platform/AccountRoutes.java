/*
 * Part of the platform server's stand-in (see PlatformServer): the account requests. Login by
 * password (LOGIN), by the saved game token (TOKEN_LOGIN) and by the other app's token (BOX_LOGIN),
 * SMS codes (SEND_SMS, VERIFY_SMS), registration (REGISTER), password reset (RESET_PASSWORD),
 * token refresh (REFRESH_TOKEN) and the game's roles (CREATE_ROLE, ROLE_REPORT), each answered
 * from the accounts the server holds. A login answers the platform user as data and the
 * aggregate user (name "jh_" + user name) as juheData; its failures use the plain state "1".
 * No SMS leaves the machine: the code "sent" to a phone is kept in PlatformServer.smsCodes, where
 * a test reads it as the player reads the phone. The other app's token is the access token of
 * its own session of the account (it signs in to this platform too).
 */
package platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AccountRoutes {

    private static final Random RANDOM = new Random();

    static void register(PlatformServer server) {
        server.route("LOGIN", request -> {
            String name = request.require("account");
            String password = request.require("password");
            Account account = find(server, name, password);
            if (account == null) {
                throw new Failure("1", "1002", "账号不存在");
            }
            if (!account.password.equals(password)) {
                throw new Failure("1", "1003", "账号或密码错误");
            }
            CheckRoutes.checkLimit(account, request);
            return login(server, account);
        });
        server.route("TOKEN_LOGIN", request -> {
            Account account = find(server, request.require("account"), null);
            if (account == null || account.token == null || !account.token.equals(request.param("token"))) {
                throw new Failure("1", "1005", "登录已过期，请重新登录");
            }
            CheckRoutes.checkLimit(account, request);
            return login(server, account);
        });
        server.route("BOX_LOGIN", request -> {
            Account account = server.accounts.get(request.require("account"));
            if (account == null || account.accessToken == null || !account.accessToken.equals(request.param("box_token"))) {
                throw new Failure("1", "1006", "授权已失效，请重新授权");
            }
            CheckRoutes.checkLimit(account, request);
            return login(server, account);
        });
        server.route("REGISTER", request -> {
            String name = request.require("account");
            String password = request.require("password");
            boolean phone = name.matches("\\d{11}");
            if (server.accounts.containsKey(name)) {
                throw new Failure("1", "1007", "该账号已被注册");
            }
            if (phone) {
                checkCode(server, name, request.param("code"));
                server.smsCodes.remove(name);
            }
            return login(server, server.addAccount(name, password, phone ? name : null));
        });
        server.route("SEND_SMS", request -> {
            String phone = request.require("phone");
            if (!phone.matches("\\d{11}")) {
                throw new Failure("手机号格式错误");
            }
            server.smsCodes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
            return null;
        });
        server.route("VERIFY_SMS", request -> {
            String phone = request.require("phone");
            checkCode(server, phone, request.param("code"));
            List<String> names = new ArrayList<>();
            for (Account account : server.accounts.values()) {
                if (phone.equals(account.phone)) {
                    names.add(account.userName);
                }
            }
            if (names.isEmpty()) {
                throw new Failure("该手机号未绑定账号");
            }
            return names;
        });
        server.route("RESET_PASSWORD", request -> {
            Account account = server.accounts.get(request.require("account"));
            if (account == null || account.phone == null) {
                throw new Failure("该账号未绑定手机");
            }
            checkCode(server, account.phone, request.param("code"));
            account.password = request.require("password");
            server.smsCodes.remove(account.phone);
            return null;
        });
        server.route("REFRESH_TOKEN", request -> {
            String refreshToken = request.require("refresh_token");
            for (Account account : server.accounts.values()) {
                if (refreshToken.equals(account.refreshToken)) {
                    server.login(account);
                    Map<String, String> tokens = new LinkedHashMap<>();
                    tokens.put("accessToken", account.accessToken);
                    tokens.put("refreshToken", account.refreshToken);
                    return tokens;
                }
            }
            throw new Failure("4", "1004", "登录已失效，请重新登录");
        });
        server.route("CREATE_ROLE", request -> {
            Account account = server.user(request);
            if (!("jh_" + account.userName).equals(request.param("username"))) {
                throw new Failure("用户名与登录用户不符");
            }
            return keepRole(account, request);
        });
        server.route("ROLE_REPORT", request -> keepRole(server.user(request), request));
    }

    /** The code last sent to the phone must be the one given. */
    static void checkCode(PlatformServer server, String phone, String code) throws Failure {
        String sent = server.smsCodes.get(phone);
        if (sent == null) {
            throw new Failure("请先获取验证码");
        }
        if (!sent.equals(code)) {
            throw new Failure("验证码错误");
        }
    }

    /** By user name, else by bound phone (the one with this password when a password is given). */
    private static Account find(PlatformServer server, String name, String password) {
        Account account = server.accounts.get(name);
        if (account != null) {
            return account;
        }
        for (Account bound : server.accounts.values()) {
            if (name.equals(bound.phone) && (password == null || password.equals(bound.password))) {
                return bound;
            }
        }
        return null;
    }

    /** New tokens for the account and the login answer: the platform user and the aggregate user. */
    private static Reply login(PlatformServer server, Account account) {
        server.login(account);
        account.token = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userName", account.userName);
        user.put("token", account.token);
        user.put("accessToken", account.accessToken);
        user.put("refreshToken", account.refreshToken);
        user.put("bindingPhone", account.phone == null ? "" : account.phone);
        for (String key : new String[]{"nikeName", "avatarPicture", "birthday"}) {
            user.put(key, account.profile.get(key));
        }
        CheckRoutes.loginState(account, user);
        Map<String, Object> juhe = new LinkedHashMap<>();
        juhe.put("userName", "jh_" + account.userName);
        juhe.put("token", account.token);
        return new Reply(user).with("juheData", juhe);
    }

    private static Object keepRole(Account account, Request request) throws Failure {
        Map<String, String> role = new LinkedHashMap<>();
        for (String key : new String[]{"role_id", "role_name", "level", "server_id", "server_name"}) {
            role.put(key, request.param(key));
        }
        account.roles.put(request.require("role_id"), role);
        return null;
    }
}
