/*
 * Sends form-encoded POST requests to the aggregation server and unwraps its JSON envelope.
 * gameParams builds the shared identity fields, and callers add their own keys. post encodes the
 * form, reads the whole body, and checks state and error_code. It then converts the data element
 * to the requested class. baseUrl decides the host on every call: the system property, then the
 * config, then OUniConstants.getDeepApi().
 */
package com.dranolix.gamesdk.net;

import android.text.TextUtils;

import com.dranolix.gamesdk.api.OUniApi;
import com.dranolix.gamesdk.constants.OUniConstants;
import com.dranolix.gamesdk.manager.ConfigHelper;
import com.dranolix.gamesdk.manager.OUniSDKManager;
import com.dranolix.gamesdk.model.SDKConfigData;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 聚合服务器请求：表单 POST，应答为 {state, error_code, errcMsg, data}，data 转为结果对象
 */
public class ApiClient {

    /** Overrides the server address of the config (key ServerUrl) when set. */
    public static final String SERVER_PROPERTY = "ouni.server";
    /**
     * Key read from SDKConfigData by baseUrl when the system property is empty.
     */
    public static final String SERVER_URL_KEY = "ServerUrl";

    /**
     * One Gson is shared across the request threads; Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    /**
     * 升级检查
     */
    public static <T> T request(Class<T> type, String version, String channel) throws Exception {
        // version and channel are added after the identity fields, so they come last in the form.
        Map<String, String> params = gameParams();
        params.put("version", version);
        params.put("channel", channel);
        return post(OUniApi.isV2JHState() ? OUniConstants.ENFORCE_URL_V2 : OUniConstants.ENFORCE_URL_V1, params, type);
    }

    /**
     * The game's identity, sent with every request.
     */
    public static Map<String, String> gameParams() {
        OUniSDKManager manager = OUniSDKManager.getInstance();
        // A LinkedHashMap keeps insertion order, so the form lists these keys first. A caller's
        // put on an existing key replaces the value without moving it.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("game_id", manager.getGameId());
        params.put("pid", manager.getPid());
        params.put("package_name", OUniConstants.PACKAGE_NAME);
        params.put("deep_channel", manager.getDeepChannel());
        return params;
    }

    /**
     * Fails with the server's message when the answer is not a success.
     */
    public static <T> T post(String path, Map<String, String> params, Class<T> type) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are left out entirely rather than sent as empty, so an unset identity
            // field is simply missing from the form.
            if (entry.getValue() == null) {
                continue;
            }
            // The '&' goes only between pairs. For example, game_id=7, pid=null and package_name
            // "a b" give "game_id=7&package_name=a+b".
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        // Paths have no leading slash, so the base must end with '/'; baseUrl ensures this for the
        // property and config values.
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The output stream is closed before the answer is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // HttpURLConnection.getInputStream throws for HTTP error statuses, so such answers reach
        // the caller as exceptions.
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        } finally {
            // The connection is released even when reading fails.
            connection.disconnect();
        }
        // An empty body parses to null, which is reported as "empty answer".
        Answer answer = GSON.fromJson(body.toString("UTF-8"), Answer.class);
        // Success needs both state "0" and no error_code. For example, {"state":"1","errcMsg":"x"}
        // throws with message "x".
        if (answer == null || answer.error_code != null || !"0".equals(answer.state)) {
            throw new Exception(answer == null ? "empty answer" : answer.errcMsg);
        }
        // data is kept as a JsonElement so each call can pick its own target class; an absent data
        // field gives null.
        return GSON.fromJson(answer.data, type);
    }

    /**
     * The system property, else the config's ServerUrl, else the channel's own server.
     */
    private static String baseUrl() {
        // getConfigData may return null; then only the property or the channel default can apply.
        SDKConfigData config = ConfigHelper.getInstance().getConfigData(null);
        String url = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(url) && config != null) {
            url = config.getString(SERVER_URL_KEY);
        }
        if (TextUtils.isEmpty(url)) {
            // The channel default is returned without the trailing-slash check.
            return OUniConstants.getDeepApi();
        }
        // A value ending in "v1" becomes "v1/", so appending a path such as "api/initSdk" forms a
        // valid address.
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * The field names match the JSON keys, because Gson maps them by name.
     */
    private static class Answer {
        String state;
        String error_code;
        String errcMsg;
        JsonElement data;
    }
}
