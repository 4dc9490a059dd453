package com.pritarel.airdoctor.bean;

/**
 * A user row of the older SQLite table (SQLWork), and in ResultBean the user part of the server's
 * login, registration and password replies.
 */
public class UserInfo {
    private int id;
    private String name;
    private String imgUrl;
    private String password;

    public UserInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The "result" of a login, registration or password reply: the session token, the user type
     * ("1", "2" or "3") and the user id.
     */
    public static class ResultBean {
        private String tk;
        private String userType;
        private String userId;

        public String getTk() {
            return tk;
        }

        public String getUserType() {
            return userType;
        }

        public String getUserId() {
            return userId;
        }
    }
}
