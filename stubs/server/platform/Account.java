/* Part of the platform server's stand-in (see PlatformServer): one player's account as the server keeps it. */
package platform;

public class Account {

    public final String userName;
    public String password;
    public String phone;
    public String accessToken;
    public String refreshToken;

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
}
