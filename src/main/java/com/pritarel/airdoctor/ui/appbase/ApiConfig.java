package com.pritarel.airdoctor.ui.appbase;

import com.pritarel.airdoctor.utils.PropertyUtil;

/**
 * Server settings of the Retrofit services. The address is the one setting appRemoteUrl in
 * assets/app.properties, which the older code also reads.
 */
public class ApiConfig {
    public static final String BASE_URL = PropertyUtil.getRemoteUrl(BaseApp.getInstance()) + "/";
    /** The records are saved on the same server. */
    public static final String RECORD_URL = BASE_URL;
    /** Sent in every request's "apt" header. */
    public static final String APP_TYPE = "1";
}
