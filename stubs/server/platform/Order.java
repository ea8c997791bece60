/* Part of the platform server's stand-in (see PlatformServer): one order; unpaid until a test marks it paid. */
package platform;

public class Order {

    public final String id;
    public final String userName;
    public final double amount;
    public volatile boolean paid;
    public String productName;
    public String payName;
    /** When it was made (Unix seconds). */
    public long created = System.currentTimeMillis() / 1000;

    public Order(String id, String userName, double amount) {
        this.id = id;
        this.userName = userName;
        this.amount = amount;
    }
}
