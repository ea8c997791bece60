/*
 * Part of the platform server's stand-in (see PlatformServer): the requests of customer service.
 * The game's service configuration after a login (SERVICE_CENTER: the service type, "0" the service
 * centre with its FAQ, "1" an online service page, "2" a service e-mail, "3" a QR code picture, with
 * the page, address or picture address in serviceTypeDesc; none configured answers no data), feedback
 * (FEEDBACK: problem type 1..6, a description of more than 10 characters, a valid e-mail, and
 * pictures that must be files uploaded by UPLOAD_IMAGE) and the player's feedback records
 * (FEEDBACK_RECORDS, newest first, with the service's reply once one is written). The service the
 * game has configured is seeded here (PlatformServer.service); a test may change it, and may write
 * a reply into a record of Account.feedbacks as the service staff would.
 */
package platform;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceRoutes {

    static final List<String> TYPES = Arrays.asList("登录问题", "游戏问题", "充值问题", "账号找回", "投诉受理", "其 他");

    static void register(PlatformServer server) {
        // the panel's service page (type 6)
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("moduleType", "6");
        item.put("moduleName", "客服");
        server.menu.add(item);
        server.service.put("serviceType", "0");
        server.service.put("serviceTypeDesc", server.page("online-service", "<html><title>在线客服</title></html>"));
        server.service.put("faqInfoList", Arrays.asList(
                faq("账号问题", "忘记密码怎么办？", "在登录页点“忘记密码”，用绑定的手机收验证码后重设。",
                        "怎样绑定手机？", "在个人中心的账号设置里绑定。"),
                faq("充值问题", "充值后没有到账？", "请稍等几分钟；仍未到账时提交意见反馈并附上订单截图。")));

        server.route("SERVICE_CENTER", request -> {
            server.user(request);
            return server.service.isEmpty() ? null : new LinkedHashMap<>(server.service);
        });
        server.route("FEEDBACK", request -> {
            Account account = server.user(request);
            int type;
            try {
                type = Integer.parseInt(request.require("type"));
            } catch (NumberFormatException e) {
                type = 0;
            }
            if (type < 1 || type > TYPES.size()) {
                throw new Failure("请选择问题类型");
            }
            String content = request.require("content").trim();
            if (content.length() <= 10) {
                throw new Failure("请填写10字以上的问题描述");
            }
            if (!request.require("email").matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
                throw new Failure("邮箱格式错误");
            }
            List<String> images = new ArrayList<>();
            String prefix = server.url() + "/files/";
            String sent = request.param("images");
            for (String image : (sent == null ? "" : sent).split(",")) {
                if (image.isEmpty()) {
                    continue;
                }
                if (!image.startsWith(prefix) || !server.files.containsKey(image.substring(prefix.length()))) {
                    throw new Failure("图片未上传：" + image);
                }
                images.add(image);
            }
            if (images.size() > 5) {
                throw new Failure("最多上传5张图片");
            }
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("typeName", TYPES.get(type - 1));
            record.put("content", content);
            record.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            record.put("reply", null);
            record.put("images", images);
            record.put("server", request.param("server"));
            record.put("role", request.param("role"));
            record.put("email", request.param("email"));
            account.feedbacks.add(record);
            return null;
        });
        server.route("FEEDBACK_RECORDS", request -> {
            List<Map<String, Object>> newestFirst = new ArrayList<>(server.user(request).feedbacks);
            Collections.reverse(newestFirst);
            return ProfileRoutes.page(newestFirst, request);
        });
    }

    private static Map<String, Object> faq(String typeName, String... questionsAndAnswers) {
        List<Object> problems = new ArrayList<>();
        for (int i = 0; i < questionsAndAnswers.length; i += 2) {
            Map<String, Object> problem = new LinkedHashMap<>();
            problem.put("question", questionsAndAnswers[i]);
            problem.put("answer", questionsAndAnswers[i + 1]);
            problems.add(problem);
        }
        Map<String, Object> faq = new LinkedHashMap<>();
        faq.put("typeName", typeName);
        faq.put("problemList", problems);
        return faq;
    }
}
