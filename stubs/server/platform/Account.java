/* Part of the platform server's stand-in (see PlatformServer): one player's account as the server keeps it. */
package platform;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Account {

    public final String userName;
    public String password;
    public String phone;
    public String accessToken;
    public String refreshToken;
    /** When the access token expires (milliseconds; a login sets it): a request with it after that answers state "10". */
    public long accessExpires = Long.MAX_VALUE;
    /** The login token the game gets, new at each login. */
    public String token;
    /** The roles the game reported, by role id (role_id, role_name, level, server_id, server_name). */
    public final Map<String, Map<String, String>> roles = new ConcurrentHashMap<>();
    /** The codes of the gifts the player claimed, by gift id, in claim order. */
    public final Map<String, String> giftKeys = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<String, String>());
    /** Profile: nikeName, avatarPicture, birthday, email, address. */
    public final Map<String, String> profile = new ConcurrentHashMap<>();
    /** The exclusive coins the player holds in each game (pidName, coinNum); messages (title, content, createTime; read), oldest first. */
    public final List<Map<String, Object>> gameCoins = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> messages = new CopyOnWriteArrayList<>();
    /** Feedback sent (typeName, content, createTime, reply, images, server, role, email), oldest first. */
    public final List<Map<String, Object>> feedbacks = new CopyOnWriteArrayList<>();

    Account(String userName, String password, String phone) {
        this.userName = userName;
        this.password = password;
        this.phone = phone;
    }

    /** The verified real name and ID number, or null while the account is not verified. */
    public String realName;
    public String idCard;
    /** The account asked to be deleted (cancellation status "1") until it revokes that. */
    public boolean cancelling;
    /** It agreed to the agreement in force; an update clears it (CheckRoutes.publishAgreement). */
    public boolean agreePrivacy = true;
    /** Anti-addiction: no login before this time (milliseconds). */
    public long limitedUntil;
    /** It reported going online (IDENTITY_REPORT), and how many reports followed while online. */
    public boolean online;
    public int onlineReports;

    /** Platform coins (PTB) and this game's exclusive coins (ZSB). */
    public double coins;
    public double exclusiveCoins;
    /**
     * Vouchers by voucher_key (voucher_key, type_id, type_name, type_amount, voucher_use_status "1" usable, "3" used;
     * the voucher list also reads type_minimum, type_etime in seconds and type_sid where a voucher has them).
     */
    public final Map<String, Map<String, String>> vouchers = new LinkedHashMap<>();

    /** Gives the account a usable voucher worth amount. */
    public void addVoucher(String key, String name, String amount) {
        Map<String, String> voucher = new LinkedHashMap<>();
        voucher.put("voucher_key", key);
        voucher.put("type_id", "T" + key);
        voucher.put("type_name", name);
        voucher.put("type_amount", amount);
        voucher.put("voucher_use_status", "1");
        vouchers.put(key, voucher);
    }
}
