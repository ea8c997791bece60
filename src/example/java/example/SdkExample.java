package example;

import android.app.Activity;

import com.dranolix.gamesdk.core.UpgradeChecker;
import com.dranolix.gamesdk.manager.OUniSDKManager;
import com.dranolix.gamesdk.model.bean.HotFixResponse;
import com.lanritra.basicprj.bean.CsdkLoginBean;
import com.lanritra.basicprj.bean.PayOrderInfoBean;
import com.lanritra.basicprj.bean.RoleInfoBean;
import com.lanritra.basicprj.bean.response.DeepCreateResponse;
import com.lanritra.basicprj.callback.ActionCallBack;
import com.lanritra.basicprj.callback.CallBackAll;
import com.lanritra.libs_doudouxiong.DouDouXiong_SDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import platform.Host;
import platform.PlatformServer;

/**
 * The host's part: a game (or an aggregation core) calling the SDK layers' public API, run under
 * Robolectric against the platform server's stand-in, printing each result. Each part is one method.
 * Run it with: mvn -B -ntp test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /** The aggregation layer (init, update check) and the DouDouXiong channel adapter. */
    @Test
    public void aggregation() throws Exception {
        PlatformServer server = PlatformServer.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            HashMap<String, String> openParams = new HashMap<>();
            openParams.put("GameName", "Example Game");
            OUniSDKManager manager = OUniSDKManager.getInstance();
            manager.init(activity, openParams);
            System.out.println("OUni init: game " + manager.getGameName() + " (" + manager.getGameId() + "), screen type "
                    + manager.getScreenType() + ", full screen " + manager.getFullScreen() + ", deep channel "
                    + manager.getDeepChannel() + ", channel key " + manager.getChannelKey());

            Object[] update = new Object[2];
            new UpgradeChecker(activity).checkUpdate((code, data) -> {
                update[1] = data;
                update[0] = code;
            }, manager.getAppVersion(), "example");
            Host.await(() -> update[0] != null);
            System.out.println("OUni update check: " + update[0] + ", hot fix status "
                    + (update[1] instanceof HotFixResponse ? ((HotFixResponse) update[1]).getFixStatus() : update[1]));

            DouDouXiong_SDK channel = new DouDouXiong_SDK();
            ActionCallBack print = (code, data) -> System.out.println("DouDouXiong action: " + code + " " + data);
            channel.csdkInit(activity, new CallBackAll() {
                public void authSuccess() {
                    System.out.println("DouDouXiong init: authSuccess");
                }

                public void authFail(int code, String message) {
                    System.out.println("DouDouXiong init: authFail " + code + " " + message);
                }

                public void loginSuccess(CsdkLoginBean bean) {
                    System.out.println("DouDouXiong login: user " + bean.getUserId() + ", token " + bean.getToken());
                }

                public void paySuccess(String message) {
                    System.out.println("DouDouXiong pay: paySuccess " + message);
                }

                public void payFail(int code, String message) {
                    System.out.println("DouDouXiong pay: payFail " + code + " " + message);
                }
            });
            channel.csdkLogin(activity, print);
            channel.csdkUpRoleMsg(activity, new RoleInfoBean("1", "Hero", 10, "s1", "Server 1"), print);
            PayOrderInfoBean payInfo = new PayOrderInfoBean();
            payInfo.setAmount(6);
            DeepCreateResponse order = new DeepCreateResponse();
            order.setOrderid("example-order-1");
            channel.csdkPay(activity, payInfo, order, print);
            channel.csdkLogout(activity, print);
        } finally {
            server.stop();
        }
    }
}
