package com.pritarel.airdoctor.bean;

/**
 * The "result" of queryUserAccount: the mobile number and e-mail address bound to the account.
 */
public class AccountUserInfoEntivy {
    private String mobile;
    private String email;

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }
}
