/*
 * Envelope that each API response is mapped to: retCode 0 means success, and result holds the
 * payload or, on failure, the text that ApiInterceptor throws as the message.
 */
package com.pritarel.airdoctor.commons.network;

import com.pritarel.airdoctor.ui.appbase.BaseVo;

public class DataResponse<T> extends BaseVo {
    private T result;
    private int retCode;

    public T getResult() {
        return result;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }
}
