/*
 * Each method sends one named welfare request through ApiClient.post. It passes the caller's Type,
 * which decides what T in the returned ResultWrapper holds. The parameters follow as alternating
 * key and value arguments, or come from a request body through ApiClient.fields. Calls return only
 * when post returns, and any exception it throws passes straight to the caller.
 */
package com.norlatro.layout.api;

import com.norlatro.layout.bean.request.RebateGearListRequestBody;
import com.norlatro.layout.bean.request.RebateIssueListRequestBody;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.http.ApiClient;

import org.json.JSONArray;

import java.lang.reflect.Type;

/**
 * 福利中心的请求（接口名与参数见 ApiClient 的表），同步调用，由各福利任务在工作线程上执行。
 */
public class WelfareApi {

    /**
     * Arguments after type alternate key then value; adding a parameter means adding both, side by
     * side.
     */
    public static <T> ResultWrapper<T> getWelfareCenter(Type type, String roleId, int size, int page) throws Exception {
        return ApiClient.post("WELFARE_CENTER", type, "role_id", roleId, "size", size, "page", page);
    }

    /**
     * associated_id is the only value sent.
     */
    public static <T> ResultWrapper<T> getRebateDetail(Type type, int associatedId) throws Exception {
        return ApiClient.post("REBATE_DETAIL", type, "associated_id", associatedId);
    }

    /**
     * The keys here come from ApiClient.fields applied to the body rather than from pairs written
     * out in this method.
     */
    public static <T> ResultWrapper<T> getRebateGearList(Type type, RebateGearListRequestBody body) throws Exception {
        return ApiClient.post("REBATE_GEAR_LIST", type, ApiClient.fields(body));
    }

    /**
     * Same pattern as getRebateGearList, with a RebateIssueListRequestBody.
     */
    public static <T> ResultWrapper<T> getRebateIssueList(Type type, RebateIssueListRequestBody body) throws Exception {
        return ApiClient.post("REBATE_ISSUE_LIST", type, ApiClient.fields(body));
    }

    /**
     * The parameter order here is page then size, while getWelfareCenter takes size before page,
     * so positional callers must match each signature.
     */
    public static <T> ResultWrapper<T> getRebateTitleList(Type type, int page, int size, int stype) throws Exception {
        return ApiClient.post("REBATE_TITLE_LIST", type, "page", page, "size", size, "stype", stype);
    }

    /**
     * Seven values go out in the order listed, with camel-case arguments mapped to snake_case keys
     * such as appId to app_id.
     */
    public static <T> ResultWrapper<T> getCustomizeTitleList(Type type, int page, int size, String appId, String roleId,
                                                             String serverId, int listType, int status) throws Exception {
        return ApiClient.post("CUSTOMIZE_TITLE_LIST", type, "page", page, "size", size, "app_id", appId, "role_id", roleId,
                "server_id", serverId, "list_type", listType, "status", status);
    }

    /**
     * cfi and period go out as ints and title as a string, each under its own key.
     */
    public static <T> ResultWrapper<T> applyTitle(Type type, String roleId, String serverId, int cfi, String title, int period) throws Exception {
        return ApiClient.post("TITLE_APPLY", type, "role_id", roleId, "server_id", serverId, "cfi", cfi, "title", title,
                "period", period);
    }

    public static <T> ResultWrapper<T> applyServerName(Type type, String appId, String roleId, String serverId, int groupId,
                                                       String content) throws Exception {
        // groupId is sent as group_id next to the free-text content.
        return ApiClient.post("SERVER_NAME_APPLY", type, "app_id", appId, "role_id", roleId, "server_id", serverId,
                "group_id", groupId, "content", content);
    }

    public static <T> ResultWrapper<T> reissueTitle(Type type, String serverId, int cfi, String substr) throws Exception {
        // Sends server_id, cfi and substr as given.
        return ApiClient.post("TITLE_REISSUE", type, "server_id", serverId, "cfi", cfi, "substr", substr);
    }

    public static <T> ResultWrapper<T> submitPropApply(Type type, int num, JSONArray props, String roleId, String serverName) throws Exception {
        // props is passed as a JSONArray object among the pairs, not as a pre-built string.
        return ApiClient.post("PROP_APPLY", type, "num", num, "props", props, "role_id", roleId, "server_name", serverName);
    }

    public static <T> ResultWrapper<T> getServiceNameList(Type type, String serverName, String roleId, int csi, String substr,
                                                          int srvStatus, int page) throws Exception {
        // csi and srvStatus are ints, while serverName, roleId and substr are strings.
        return ApiClient.post("SERVICE_NAME_LIST", type, "server_name", serverName, "role_id", roleId, "csi", csi,
                "substr", substr, "srv_status", srvStatus, "page", page);
    }

    public static <T> ResultWrapper<T> getApplyWelfareMaxValue(Type type, int applyType) throws Exception {
        // apply_type is the only value sent.
        return ApiClient.post("WELFARE_MAX_VALUE", type, "apply_type", applyType);
    }
}
