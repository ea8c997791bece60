/*
 * Holds the name-value pairs for a mini-program payment. The list is stored and returned by
 * reference, and nothing here checks it for result_code.
 */
package com.norlatro.layout.bean.pay;

import com.pudding.net28.http.NameValuePair;
import java.io.Serializable;
import java.util.List;

/**
 * 小程序支付参数，须含 result_code=0
 */
public class MiniProgramParams implements Serializable {
    private List<NameValuePair> params;

    public List<NameValuePair> getParams() {
        return params;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }
}
