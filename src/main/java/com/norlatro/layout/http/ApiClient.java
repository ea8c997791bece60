/*
 * Builds form POST requests to the platform server and parses each JSON answer into ResultWrapper.
 * Most calls go post, then commonParams, then send: shared parameters are filled first, the
 * request's own pairs overwrite them, the address is looked up by interface name in
 * InterfacePrefs, and send does the HTTP work. requestInterfaceList is the exception: it posts to
 * a fixed path under getServerUrl with an empty form, and its result must be stored before any
 * post can find an address. Every call blocks on the network, so callers run it off the main
 * thread.
 */
package com.norlatro.layout.http;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pudding.net28.http.BasicNameValuePair;
import com.pudding.net28.http.NameValuePair;
import com.norlatro.layout.bean.PayInfoWrapper;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.bean.pay.MiniProgramParams;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.core.ContextInitializer;
import com.norlatro.layout.storage.InterfacePrefs;
import com.norlatro.layout.storage.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 平台服务器的请求入口：每个请求以表单 POST 到接口列表中该接口名对应的地址，应答解析为 ResultWrapper。
 *
 * 服务器地址：系统属性 norlatro.server，没有时取 assets/NorlaTroConfig.ini 的 ServerUrl。
 * 接口列表在 &lt;服务器&gt;/api/INTERFACE_LIST（名称 -> 地址，另有 USER_AGREEMENT、PRIVACY_AGREEMENT、
 * PAY、String_Auth_Center_Appid、OSS_BUCKET（UPLOAD_IMAGE 的 bucket）等取值），由 InterfaceListHandler
 * 取回存入 InterfacePrefs。
 *
 * 每个请求都带的公共参数（有值时）：username、access_token（当前登录用户），pid、pkey（BaseConfig
 * PID / PKEY），plat_id（CHANNEL_CODE），source_id（SOURCE_ID），imei、android_id、
 * model、language、package_name（设备与应用），time（MixSDK.getNewTime，毫秒）。请求自己的同名参数优先。
 *
 * 应答：state（"0" 成功，"10" access token 过期，"4" 已登出/被踢），error_code（非空即失败），errcMsg，
 * data，account，accessToken，inLimit（"1" 防沉迷限制登录）；localHostURL 由这里填为请求的地址。
 * 登录类接口（LOGIN、TOKEN_LOGIN、BOX_LOGIN、REGISTER）的失败用普通的失败 state（如 "1"）：state "4" 会使
 * SDK 登出而不回调登录流程。
 *
 * | 接口名 | 参数 | data |
 * |---|---|---|
 * | NOW_TIME | - | NowTimeInfo（nowTime1 "yyyy-MM-dd HH:mm:ss" GMT+8 及各开关） |
 * | HOT_UPDATE | sdk_version, fix_version, type | BundleInfo（有新补丁时 downLoadUrl，否则 null） |
 * | LOGIN | account, password, extra, scene | 渠道用户 UserInfo；聚合用户在顶层 juheData |
 * | TOKEN_LOGIN | account, token（保存的用户 token）, refresh_token, extra, scene | 同 LOGIN |
 * | BOX_LOGIN | account, box_token, extra, scene | 同 LOGIN |
 * | REGISTER | account, password, code | 同 LOGIN |
 * | REFRESH_TOKEN | account, refresh_token | UserInfo（accessToken, refreshToken） |
 * | SEND_SMS | phone, login（"1" 发给已登录用户） | - |
 * | VERIFY_SMS | phone, code | 该手机绑定的账号列表 |
 * | RESET_PASSWORD | account, code, password | - |
 * | REVOKE_CANCELLATION | username, access_token | - |
 * | USER_INFO | - | UserInfo |
 * | USER_OTHER_INFO | - | UserOtherInfo |
 * | UPDATE_USER_INFO | nickname, birthday, email, address, image（UserMsgEditInfo，未填的不发） | - |
 * | CHANGE_PASSWORD | old_password, new_password, code | - |
 * | BIND_PHONE | phone, code, password | - |
 * | CHANGE_PHONE | old_phone, old_code, phone, code | - |
 * | ACCOUNT_CANCELLATION | - | -（注销申请，之后登录的 cancellationStatus 为 "1"） |
 * | REAL_NAME_QUERY | username | RealNameVerifiedInfo |
 * | REAL_NAME_SUBMIT | real_name, id_card, username | RealNameVerifiedInfo |
 * | IDENTITY_REPORT | real_name, id_card | OnlineRateInfo（上报间隔分钟 onlineRate） |
 * | IDENTITY_ONLINE | real_name, id_card | - |
 * | FLOAT_INFO | - | FloatInfoResponse |
 * | SERVICE_CENTER | - | ServiceCenterBean |
 * | NOTICE_LIST | - | NoticeInfo 列表（登录后弹出） |
 * | ADVERT | position（3 登录页，4 充值页） | AdvertInfo |
 * | AD_CLICK | ad_id | - |
 * | AGREEMENT_REPORT | type, updated_at, username, access_token | - |
 * | EVENT_REPORT | type, extra | - |
 * | STATISTICS | kind（menu 菜单点击，duration 页面停留）, code（菜单或页面）, value（停留秒数） | - |
 * | CREATE_ROLE | username, level, role_id, role_name, server_id, server_name | - |
 * | ROLE_REPORT | role_id, role_name, level, server_id, server_name | - |
 * | ROLE_LIST | - | WelfareRoleItemBean 列表 |
 * | CHANNEL_ORDER | userName, amount, order, playerName, playerId, productName, serverNum, serverName, extra（PayOrderInfo） | DeepCreateResponse（orderid） |
 * | PRE_ORDER | 同 CHANNEL_ORDER | PreOrderInfo |
 * | PAY_PARAMS | payName, amount, order, serverNum, serverName, playerName, playerId, extra, productName, orderSign, useVoucher, deduction, vouKey, vouType, payMethod, bank（PayInfoWrapper） | PayParamsResponse |
 * | MINI_PROGRAM | 同 PAY_PARAMS | 小程序参数（名称 -> 值，含 result_code=0、path） |
 * | ORDER_QUERY | order | {"paid": true 或 false} |
 * | GIFT_LIST | page, size | GiftCenterBean |
 * | GIFT_CLAIM | gift_id | GetGiftBean |
 * | TRADING_RECORDS | start_time, end_time（秒）, page, size | TradingCenterResponse |
 * | VOUCHER_LIST | server_id, usable（"1" 可用，"0" 不可用：已使用、已过期等）, page, size | VoucherListResponse |
 * | EXCLUSIVE_COIN_LIST | page, size | PageListResponse&lt;ExclusiveCoinInfo&gt; |
 * | MESSAGE_LIST | page, size | PageListResponse&lt;MessageInfo&gt;（列出即为已读） |
 * | FEEDBACK | type, content, images（逗号分隔）, server, role, email | - |
 * | UPLOAD_IMAGE | bucket, image（JPEG 的 Base64） | 图片地址 |
 * | WELFARE_CENTER | role_id, size, page | WelfareCenterBean |
 * | REBATE_DETAIL | associated_id | WelfareRebateDetailInfo |
 * | REBATE_GEAR_LIST | platId, originalGamePid, playerAccount, activeId, roleId, serverId, currentPage, pageSize | RebateGearListInfo |
 * | REBATE_ISSUE_LIST | platId, originalGamePid, playerAccount, issueStatus, gearId, roleId, serverId, currentPage, pageSize | RebateIssueListInfo |
 * | REBATE_TITLE_LIST | page, size, stype | RebateTitleListInfo |
 * | CUSTOMIZE_TITLE_LIST | page, size, app_id, role_id, server_id, list_type, status | CustomizeTitleListInfo |
 * | TITLE_APPLY | role_id, server_id, cfi, title, period | ResultWrapper&lt;FailPublicBean&gt; |
 * | SERVER_NAME_APPLY | app_id, role_id, server_id, group_id, content | ResultWrapper&lt;FailPublicBean&gt; |
 * | TITLE_REISSUE | server_id, cfi, substr | - |
 * | PROP_APPLY | num, props（JSON 数组）, role_id, server_name | ResultWrapper&lt;FailPublicBean&gt; |
 * | SERVICE_NAME_LIST | server_name, role_id, csi, substr, srv_status, page | ServiceNameListInfo |
 * | WELFARE_MAX_VALUE | apply_type | ApplyWelfareMaxValueInfo |
 */
public class ApiClient {

    /**
     * Read on every getServerUrl call, so setting it at run time affects the next interface-list
     * request.
     */
    public static final String SERVER_PROPERTY = "norlatro.server";

    /**
     * One Gson for parsing answers and flattening beans; Gson instances are thread-safe, so
     * concurrent requests can share it.
     */
    private static final Gson GSON = new Gson();

    /** 服务器地址：系统属性优先，其次配置文件的 ServerUrl。 */
    public static String getServerUrl() {
        String url = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(url)) {
            // Without a context nothing is read and the method returns an empty string.
            Context context = ContextInitializer.getInstance().getContext();
            if (context != null) {
                try (InputStream in = context.getAssets().open("NorlaTroConfig.ini")) {
                    Properties properties = new Properties();
                    properties.load(in);
                    url = properties.getProperty("ServerUrl");
                } catch (IOException e) {
                    // A missing or unreadable NorlaTroConfig.ini is only printed; url stays null.
                    e.printStackTrace();
                }
            }
        }
        // Never returns null. With an empty result requestInterfaceList asks for
        // "/api/INTERFACE_LIST" alone, which new URL rejects with MalformedURLException, an
        // IOException.
        return url == null ? "" : url.trim();
    }

    /** 取接口列表：接口名 -> 地址，以及协议、认证中心等取值。 */
    public static Map<String, String> requestInterfaceList() throws IOException {
        // A fresh empty form: this request carries no common parameters and needs no
        // InterfacePrefs lookup.
        ResultWrapper<Map<String, String>> result = send(getServerUrl() + "/api/INTERFACE_LIST",
                new TypeToken<ResultWrapper<Map<String, String>>>() {
                }.getType(), new LinkedHashMap<String, String>());
        // State "0" with null data still fails; errcMsg becomes the exception message and may
        // itself be null.
        if (!"0".equals(result.getState()) || result.getData() == null) {
            throw new IOException(result.getErrcMsg());
        }
        return result.getData();
    }

    /** 以表单 POST 接口 name，参数按 键, 值, 键, 值 ... 给出，值为 null 的不发。 */
    public static <T> ResultWrapper<T> post(String name, Type type, Object... params) throws IOException {
        // Common parameters go in first; in a LinkedHashMap an overwritten key keeps its first
        // position and new keys are appended after them.
        Map<String, String> form = commonParams();
        // Pairs are read two at a time and an odd trailing key is dropped, e.g. ("a", 1, "b")
        // sends only a=1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            // A null value is skipped, not sent, so it also leaves a common parameter of that name
            // in place: "username", null still sends the session user's name. Other values go
            // through String.valueOf, so int 3 becomes "3".
            if (params[i + 1] != null) {
                form.put(String.valueOf(params[i]), String.valueOf(params[i + 1]));
            }
        }
        // Looked up after the form is built; an empty address means the interface list was not
        // loaded or lacks this name, and no connection is opened.
        String url = InterfacePrefs.getInstance().getString(name);
        if (TextUtils.isEmpty(url)) {
            throw new IOException("no address for " + name);
        }
        return send(url, type, form);
    }

    /** 把请求体对象的字段摊开成 键, 值 ... 参数。 */
    public static Object[] fields(Object body) {
        List<Object> list = new ArrayList<>();
        // Only JSON primitives become pairs, via getAsString: a boolean becomes "true" or "false",
        // a double 6 becomes "6.0". Nested objects and arrays are left out, and since Gson omits
        // null fields by default, null members never appear. A body that does not serialize to a
        // JSON object makes getAsJsonObject throw IllegalStateException.
        for (Map.Entry<String, JsonElement> entry : GSON.toJsonTree(body).getAsJsonObject().entrySet()) {
            if (entry.getValue().isJsonPrimitive()) {
                list.add(entry.getKey());
                list.add(entry.getValue().getAsString());
            }
        }
        return list.toArray();
    }

    /** access token 过期时用 refresh token 换新的一对。 */
    public static <T> ResultWrapper<T> refreshToken(Type type) throws IOException {
        UserInfo user = UserSession.getUserInfo();
        // With no session user the stored refresh token is used and account is null, so account is
        // not sent, and the common username and access_token are absent too.
        String refreshToken = user != null ? user.getRefreshToken() : UserSession.getRefreshToken();
        return post("REFRESH_TOKEN", type, "account", user != null ? user.getAccount() : null,
                "refresh_token", refreshToken);
    }

    /** 修改密码：原密码、新密码、已绑手机收到的验证码（两者其一可为空）。 */
    public static <T> ResultWrapper<T> changePassword(Type type, String oldPassword, String newPassword, String code) throws IOException {
        // post leaves any null argument out of the form, which is how either the old password or
        // the code can be omitted.
        return post("CHANGE_PASSWORD", type, "old_password", oldPassword, "new_password", newPassword, "code", code);
    }

    public static <T> ResultWrapper<T> reportAdClick(Type type, String adId) throws IOException {
        return post("AD_CLICK", type, "ad_id", adId);
    }

    public static <T> ResultWrapper<T> getRoleList(Type type) throws IOException {
        // Only the common parameters are sent.
        return post("ROLE_LIST", type);
    }

    /** 微信小程序支付参数：应答的 data 是 名称 -> 值，转为 NameValuePair 列表。 */
    public static ResultWrapper<MiniProgramParams> requestMiniProgramParams(PayInfoWrapper payInfo) throws IOException {
        // data is first read as a loose JsonObject because its keys vary; the pay bean is
        // flattened with fields, so only its primitive members are sent.
        ResultWrapper<JsonObject> answer = post("MINI_PROGRAM", new TypeToken<ResultWrapper<JsonObject>>() {
        }.getType(), fields(payInfo));
        // The answer is turned back into a JSON tree without data so the remaining top-level
        // fields can be read into the typed wrapper, whose data starts out null.
        JsonObject top = GSON.toJsonTree(answer).getAsJsonObject();
        top.remove("data");
        ResultWrapper<MiniProgramParams> result = GSON.fromJson(top, new TypeToken<ResultWrapper<MiniProgramParams>>() {
        }.getType());
        // Set explicitly so the result carries the request address regardless of what the tree
        // copy kept.
        result.setLocalHostURL(answer.getLocalHostURL());
        // When the server sends no data, the result's data stays null.
        if (answer.getData() != null) {
            List<NameValuePair> params = new ArrayList<>();
            // JsonObject keeps the server's key order, so the pairs follow it; each value is taken
            // as a string, e.g. result_code 0 becomes "0".
            for (Map.Entry<String, JsonElement> entry : answer.getData().entrySet()) {
                params.add(new BasicNameValuePair(entry.getKey(), entry.getValue().getAsString()));
            }
            MiniProgramParams data = new MiniProgramParams();
            data.setParams(params);
            result.setData(data);
        }
        return result;
    }

    private static Map<String, String> commonParams() {
        Map<String, String> form = new LinkedHashMap<>();
        UserInfo user = UserSession.getUserInfo();
        // Identity is added only while someone is logged in; before login a request goes without
        // username and access_token.
        if (user != null) {
            put(form, "username", user.getUserName());
            put(form, "access_token", user.getAccessToken());
        }
        put(form, "pid", BaseConfig.PID);
        put(form, "pkey", BaseConfig.PKEY);
        put(form, "plat_id", BaseConfig.CHANNEL_CODE);
        put(form, "source_id", BaseConfig.SOURCE_ID);
        put(form, "imei", BaseConfig.DEVICE_IMEI);
        put(form, "android_id", BaseConfig.ANDROID_ID);
        put(form, "model", BaseConfig.MODEL);
        put(form, "language", BaseConfig.LANGUAGE);
        put(form, "package_name", BaseConfig.PACKAGE_NAME);
        put(form, "time", String.valueOf(com.norlatro.layout.main.MixSDK.getNewTime()));
        return form;
    }

    private static void put(Map<String, String> form, String key, String value) {
        // Skipping nulls keeps every form value non-null, which send relies on because
        // URLEncoder.encode does not accept null.
        if (value != null) {
            form.put(key, value);
        }
    }

    private static <T> ResultWrapper<T> send(String url, Type type, Map<String, String> form) throws IOException {
        // The body is application/x-www-form-urlencoded: pairs joined with '&', each key and value
        // encoded as UTF-8, e.g. "a b" becomes "a+b".
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 15 seconds to connect and 15 seconds for each read; a timeout surfaces as
            // SocketTimeoutException, an IOException.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Closing the output stream before asking for the response code completes the request
            // body.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // Only 200 is accepted; any other status, other 2xx codes included, fails with an
            // IOException naming the address.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Reads until read returns -1 at the end of the stream; the whole answer is held
                // in memory before parsing.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            // Gson returns null for an empty body, which is handled below; malformed JSON instead
            // throws Gson's JsonSyntaxException, which is not an IOException.
            ResultWrapper<T> result = GSON.fromJson(answer.toString("UTF-8"), type);
            if (result == null) {
                throw new IOException("empty answer from " + url);
            }
            // Replaces whatever the answer had under localHostURL with the address actually used.
            result.setLocalHostURL(url);
            return result;
        } finally {
            // Runs on success and after every exception above.
            conn.disconnect();
        }
    }
}
