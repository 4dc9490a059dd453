package com.pritarel.airdoctor.bean;

import java.util.List;

/**
 * The weather forecast. Retrofit reads the "result" of queryWeatherInfo into it (Gson,
 * getDailyForecastList()); the older code reads the whole reply into it with fastjson and takes
 * getResult().getDailyForecastList(). fastjson fills through the setters.
 */
public class DailyForcase {
    private List<DailyForecastListEntity> dailyForecastList;
    private ResultEntity result;

    public List<DailyForecastListEntity> getDailyForecastList() {
        return dailyForecastList;
    }

    public void setDailyForecastList(List<DailyForecastListEntity> dailyForecastList) {
        this.dailyForecastList = dailyForecastList;
    }

    public ResultEntity getResult() {
        return result;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    public static class ResultEntity {
        private List<DailyForecastListEntity> dailyForecastList;

        public List<DailyForecastListEntity> getDailyForecastList() {
            return dailyForecastList;
        }

        public void setDailyForecastList(List<DailyForecastListEntity> dailyForecastList) {
            this.dailyForecastList = dailyForecastList;
        }

        /**
         * The same day entry under the name the older code uses.
         */
        public static class DailyForecastListEntity extends DailyForcase.DailyForecastListEntity {
        }
    }

    /**
     * One day: date "yyyy-MM-dd", weather code, weather text, humidity in percent ("0" when
     * unknown) and the highest and lowest temperature.
     */
    public static class DailyForecastListEntity {
        private String time;
        private String code;
        private TxtEntity txt;
        private String hum;
        private String tmpMax;
        private String tmpMin;

        public DailyForecastListEntity() {
        }

        public DailyForecastListEntity(String time, String code, TxtEntity txt, String hum, String tmpMax, String tmpMin) {
            this.time = time;
            this.code = code;
            this.txt = txt;
            this.hum = hum;
            this.tmpMax = tmpMax;
            this.tmpMin = tmpMin;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public TxtEntity getTxt() {
            return txt;
        }

        public void setTxt(TxtEntity txt) {
            this.txt = txt;
        }

        public String getHum() {
            return hum;
        }

        public void setHum(String hum) {
            this.hum = hum;
        }

        public String getTmpMax() {
            return tmpMax;
        }

        public void setTmpMax(String tmpMax) {
            this.tmpMax = tmpMax;
        }

        public String getTmpMin() {
            return tmpMin;
        }

        public void setTmpMin(String tmpMin) {
            this.tmpMin = tmpMin;
        }

        /**
         * The weather text in simplified Chinese, traditional Chinese, English and French.
         */
        public static class TxtEntity {
            private String zh;
            private String zhTw;
            private String en;
            private String fr;

            public TxtEntity() {
            }

            public TxtEntity(String zh, String zhTw, String en, String fr) {
                this.zh = zh;
                this.zhTw = zhTw;
                this.en = en;
                this.fr = fr;
            }

            public String getZh() {
                return zh;
            }

            public void setZh(String zh) {
                this.zh = zh;
            }

            public String getZhTw() {
                return zhTw;
            }

            public void setZhTw(String zhTw) {
                this.zhTw = zhTw;
            }

            public String getEn() {
                return en;
            }

            public void setEn(String en) {
                this.en = en;
            }

            public String getFr() {
                return fr;
            }

            public void setFr(String fr) {
                this.fr = fr;
            }
        }
    }
}
