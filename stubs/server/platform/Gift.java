/* Part of the platform server's stand-in (see PlatformServer): one gift pack of the game, with its stock. */
package platform;

public class Gift {

    public final String id;
    public final String name;
    public final String content;
    public final String endTime;
    public final String method;
    public final int total;
    /** Packs not yet claimed. */
    public int left;

    public Gift(String id, String name, String content, String endTime, String method, int total, int left) {
        this.id = id;
        this.name = name;
        this.content = content;
        this.endTime = endTime;
        this.method = method;
        this.total = total;
        this.left = left;
    }
}
