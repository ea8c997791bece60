/* Part of the platform server's stand-in (see PlatformServer): one player's account as the server keeps it. */
package platform;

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
    /** Profile (nikeName, avatarPicture, birthday, email, address), real name (realName, identityCard, isIdVerified), cancellationStatus. */
    public final Map<String, String> profile = new ConcurrentHashMap<>();
    /** Platform coins (PTB). */
    public volatile double platformCoins;
    /** Vouchers (VoucherInfo's fields), exclusive coins (pidName, coinNum), messages (title, content, createTime; read), oldest first. */
    public final List<Map<String, Object>> vouchers = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> exclusiveCoins = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> messages = new CopyOnWriteArrayList<>();
    /** Feedback sent (typeName, content, createTime, reply, images, server, role, email), oldest first. */
    public final List<Map<String, Object>> feedbacks = new CopyOnWriteArrayList<>();

    Account(String userName, String password, String phone) {
        this.userName = userName;
        this.password = password;
        this.phone = phone;
    }
}
