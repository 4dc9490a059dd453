/*
 * Holds a parsed country-code response: a return code, plus a result whose list pairs each code
 * with a Chinese and an English name. The nested classes follow the JSON nesting shown in the
 * class comment. Every level implements Serializable, so the whole tree can be written with Java
 * serialization.
 */
package com.pritarel.airdoctor.bean;

import java.io.Serializable;
import java.util.List;

/**
 *
 * 类说明：国家地区编码
 */

public class CountryCodes implements Serializable{
	/**
	 * {"retCode":"000000",
	 * "result":{
	 * 		"countryCodeList":[{"code":"235",
	 * 							"name": {
	 * 										"zh": "中国",
	 * 										"en": "China"
	 * 									}
	 * 		}]
	 * 	}
	 * }
	 */

	private String retCode;
	/**
	 * Wraps the country list; null until setResult is called.
	 */
	private ResultEntity result;

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public void setResult(ResultEntity result) {
		this.result = result;
	}

	public String getRetCode() {
		return retCode;
	}

	public ResultEntity getResult() {
		return result;
	}

	public static class ResultEntity implements Serializable {
		private List<CountryCodeListEntity> countryCodeList;

		public void setCountryCodeList(List<CountryCodeListEntity> countryCodeList) {
			this.countryCodeList = countryCodeList;
		}

		public List<CountryCodeListEntity> getCountryCodeList() {
			return countryCodeList;
		}

		public static class CountryCodeListEntity implements Serializable {
			/**
			 * Kept as a string, such as "235".
			 */
			private String code;
			private NameEntity name;

			public void setCode(String code) {
				this.code = code;
			}

			public void setName(NameEntity name) {
				this.name = name;
			}

			public String getCode() {
				return code;
			}

			public NameEntity getName() {
				return name;
			}

			/**
			 * Both language forms of a name are stored, so the caller picks one by locale.
			 */
			public static class NameEntity implements Serializable {
				private String zh;
				private String en;

				public void setZh(String zh) {
					this.zh = zh;
				}

				public void setEn(String en) {
					this.en = en;
				}

				public String getZh() {
					return zh;
				}

				public String getEn() {
					return en;
				}
			}
		}
	}
}
