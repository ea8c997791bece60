/* Part of the platform server's stand-in (see PlatformServer): one player's account as the server keeps it. */
package platform;

public class Account {

    public final String userName;
    public String password;
    public String phone;
    public String accessToken;
    public String refreshToken;
    /** The codes of the gifts the player claimed, by gift id, in claim order. */
    public final java.util.Map<String, String> giftKeys = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<String, String>());

    Account(String userName, String password, String phone) {
        this.userName = userName;
        this.password = password;
        this.phone = phone;
    }
}
