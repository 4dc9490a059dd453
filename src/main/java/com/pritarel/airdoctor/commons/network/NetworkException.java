/*
 * IOException carrying a code and a message, so it can be thrown inside OkHttp's interceptor chain
 * and still reach BaseObserver.onError.
 */
package com.pritarel.airdoctor.commons.network;

import java.io.IOException;

public class NetworkException extends IOException {

    public String errorMessage;
    public int retCode;

    public NetworkException(int retCode, String errorMessage) {
        super(errorMessage);
        this.errorMessage = errorMessage;
        this.retCode = retCode;

    }

    /**
     * Leaves retCode at 0 and errorMessage null.
     */
    public NetworkException(String detailMessage) {
        super(detailMessage);
    }

}
