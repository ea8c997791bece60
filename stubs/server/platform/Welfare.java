/* Part of the platform server's stand-in (see PlatformServer): one welfare (rebate) activity of the game. */
package platform;

public class Welfare {

    public final int id;
    public final String name;
    /** The activity's time, as the list shows it. */
    public final String time;
    public final String typeName;
    public boolean finished;
    /** The rebate type (21 custom title, 22 server name, others props), the rule page and the gears (WelfareRoutes). */
    public int type;
    public String ruleUrl;
    public final java.util.List<Gear> gears = new java.util.concurrent.CopyOnWriteArrayList<>();

    public Welfare(int id, String name, String time, String typeName, boolean finished) {
        this.id = id;
        this.name = name;
        this.time = time;
        this.typeName = typeName;
        this.finished = finished;
    }
}
