package com.pritarel.airdoctor.bean;

import java.util.List;

/**
 * The "result" of queryCountryCode: {"countryCodeList":[{"code":"86","name":{"en":..,"zh":..}}]}.
 */
public class PhoneAreaEntity {
    private List<CountryCodeListBean> countryCodeList;

    public List<CountryCodeListBean> getCountryCodeList() {
        return countryCodeList;
    }

    public static class CountryCodeListBean {
        private String code;
        private NameBean name;

        public String getCode() {
            return code;
        }

        public NameBean getName() {
            return name;
        }

        public static class NameBean {
            private String en;
            private String zh;

            public String getEn() {
                return en;
            }

            public String getZh() {
                return zh;
            }
        }
    }
}
