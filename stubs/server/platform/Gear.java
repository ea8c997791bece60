/*
 * Part of the platform server's stand-in (see PlatformServer): one gear of a welfare (rebate)
 * activity, with what the players applied for under it and the props issued for those applications.
 */
package platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Gear {

    public final int id;
    public final Welfare welfare;
    /** The amount shown ("-1": the activity's type name instead). */
    public final String amount;
    /** Applications one role may make. */
    public final int quota;
    /** The length bounds of an applied title or server name. */
    public final int numDown, numUp;
    public boolean open = true;
    /** Title styles (type 21): name and picture address. */
    public final List<String[]> styles = new ArrayList<>();
    /** The props to choose from (other types), by day: rows with dayNumStr, then prop rows. */
    public final List<Map<String, Object>> props = new ArrayList<>();
    public final List<Application> applications = Collections.synchronizedList(new ArrayList<Application>());
    public final List<Issue> issues = Collections.synchronizedList(new ArrayList<Issue>());

    public Gear(Welfare welfare, int id, String amount, int quota, int numDown, int numUp) {
        this.welfare = welfare;
        this.id = id;
        this.amount = amount;
        this.quota = quota;
        this.numDown = numDown;
        this.numUp = numUp;
    }

    public Gear day(String day) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("dayNumStr", day);
        props.add(row);
        return this;
    }

    /** A prop of the current day: type "激活码" is issued as an activation code. */
    public Gear prop(String name, String type, double value, int num) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("propName", name);
        row.put("propType", type);
        row.put("propValue", value);
        row.put("propNum", num);
        props.add(row);
        return this;
    }

    /** One application of a role: a title (style), a server name, or a choice of props (text null). */
    public static class Application {
        public final String user, roleId, serverId, text;
        public final int style;
        public final String time;
        /** 0 awaiting review, 1 approved, 2 rejected (remark says why), 3 issued. */
        public volatile int status;
        public volatile String remark = "";

        public Application(String user, String roleId, String serverId, String text, int style, String time) {
            this.user = user;
            this.roleId = roleId;
            this.serverId = serverId;
            this.text = text;
            this.style = style;
            this.time = time;
        }
    }

    /** One prop to issue to a role. */
    public static class Issue {
        public final String user, roleId, serverId, propName, code;
        public final int num;
        /** 0 to issue (on date), 1 issued, 2 failed, 3 being issued. */
        public volatile int status;
        public volatile String date, updated;

        public Issue(String user, String roleId, String serverId, String propName, int num, String code, String date) {
            this.user = user;
            this.roleId = roleId;
            this.serverId = serverId;
            this.propName = propName;
            this.num = num;
            this.code = code;
            this.date = date;
        }
    }
}
