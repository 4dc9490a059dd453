/*
 * Declares the Retrofit HTTP endpoints the app calls for accounts, login and registration,
 * verification codes, sensor records, weather, country codes, push tags, feedback and the
 * Bluetooth device name. Each method maps to a POST on a path relative to the Retrofit base URL,
 * and Retrofit builds the implementation at runtime. Methods that take arguments are form-encoded,
 * sending each @Field argument or each @FieldMap entry as one form field; methods with no
 * arguments send an empty body. Every call returns an Observable of DataResponse whose type
 * argument is the decoded result, or a raw DataResponse where only the status matters.
 */
package com.pritarel.airdoctor.utils;

import com.google.gson.JsonObject;
import com.pritarel.airdoctor.bean.AccountUserInfoEntivy;
import com.pritarel.airdoctor.bean.DailyForcase;
import com.pritarel.airdoctor.bean.PhoneAreaEntity;
import com.pritarel.airdoctor.bean.RespDto;
import com.pritarel.airdoctor.bean.UserInfo;
import com.pritarel.airdoctor.commons.network.DataResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AirDoctorApi {

    /**
     * Sends the current and new password as the form fields originalPwd and newPwd; a null
     * argument makes Retrofit leave that field out of the body rather than send an empty value.
     * The result is typed as UserInfo.ResultBean, the same type that login, register and
     * recoveryPassword return.
     */
    @FormUrlEncoded
    @POST("vc-mas-ws-1.0.2/api/m/updatePassword")
    Observable<DataResponse<UserInfo.ResultBean>> updatePassword(@Field("originalPwd") String originalPwd,
                                                        @Field("newPwd") String newPwd);


    /**
     * Shares its endpoint with queryRecordsByMonth; the two differ only in sending a day field
     * rather than a month field, alongside timeType. The day, time zone and type strings pass
     * through unchanged, so callers must already supply them in the format the server expects.
     */
    @FormUrlEncoded
    @POST("vc-pss-airDoctor-ws-1.0.2/api/m/queryRecords")
    Observable<DataResponse<JsonObject>> queryRecordsByDay(@Field("timeType") String timeType,
                                                  @Field("dataType") String dataType,
                                                  @Field("timeZone") String timeZone,
                                                  @Field("day") String day);

    /**
     * 登出
     *
     * @return
     */
    @POST("vc-mas-ws-1.0.2/api/m/logout")
    Observable<DataResponse> logout();

    /**
     * 保存历史数据
     *
     * @param recordsSetJson
     * @return
     */
    @FormUrlEncoded
    @POST("vc-pss-airDoctor-ws-1.0.2/api/m/saveRecords")
    Observable<DataResponse> saveRecords(@Field("recordsSetJson") String recordsSetJson);

    /**
     * 获取最新历史数据
     *
     * @param dataType
     * @param timeZone
     * @return
     */
    @FormUrlEncoded
    @POST("vc-pss-airDoctor-ws-1.0.2/api/m/queryMostRecentlyDetailRecords")
    Observable<DataResponse<JsonObject>> queryMostRecentlyDetailRecords(@Field("dataType") String dataType,
                                                               @Field("timeZone") String timeZone);

    /**
     * 查询账号状态
     *
     * @param name
     * @param accountType
     * @return
     */
    @FormUrlEncoded
    @POST("vc-mas-ws-1.0.2/api/all/queryAccountStatus")
    Observable<DataResponse<JsonObject>> queryAccountStatus(@Field("name") String name,
                                                   @Field("accountType") String accountType);

    /**
     * 登录
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("vc-mas-ws-1.0.2/api/m/login")
    Observable<DataResponse<UserInfo.ResultBean>> login(@FieldMap Map<String, Object> params);

    /**
     * 发送验证码接口
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("vc-css-ws-1.0.2/api/all/newSendVerificationCodeByMobile")
    Observable<DataResponse> sendVerificationCodeBySms(@FieldMap Map<String, Object> params);

    /**
     * 按月查询数据
     *
     * @param timeType
     * @param dataType
     * @param timeZone
     * @param month
     * @return
     */
    @FormUrlEncoded
    @POST("vc-pss-airDoctor-ws-1.0.2/api/m/queryRecords")
    Observable<DataResponse<JsonObject>> queryRecordsByMonth(@Field("timeType") String timeType,
                                                    @Field("dataType") String dataType,
                                                    @Field("timeZone") String timeZone,
                                                    @Field("month") String month);

    /**
     * 获取推送标签
     *
     * @return
     */
    @FormUrlEncoded
    @POST("vc-mcp-ws-1.0.2/api/m/queryJpushTags")
    Observable<DataResponse<RespDto.ResultBean>> queryJpushTags(@FieldMap Map<String, Object> params);

    /**
     * Unlike the SMS variant, which takes a free-form map, this one fixes exactly three fields:
     * email, scene and language.
     */
    @FormUrlEncoded
    @POST("vc-css-ws-1.0.2/api/all/sendVerificationCodeByEmail")
    Observable<DataResponse> sendVerificationCodeByEmail(@Field("email") String email,
                                                @Field("scene") String scene,
                                                @Field("language") String language);


    /**
     * 绑定或解绑社交账号
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("vc-mas-ws-1.0.2/api/m/updateOhterAccountBinding")
    Observable<DataResponse<JsonObject>> updateOtherAccountBinding(@FieldMap Map<String, Object> params);

    /**
     * 更新社交账号信息
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("vc-mas-ws-1.0.2/api/m/updateSocialInfo")
    Observable<DataResponse<JsonObject>> updateSocialInfo(@FieldMap Map<String, Object> params);

    /**
     * 查询未来天气
     *
     * @param longitude
     * @param latitude
     * @param languageCode
     * @return
     */
    @FormUrlEncoded
    @POST("vc-css-ws-1.0.2/api/all/queryWeatherInfo")
    Observable<DataResponse<DailyForcase>> queryWeatherInfo(@Field("longitude") String longitude,
                                                   @Field("latitude") String latitude,
                                                   @Field("language") String languageCode);

    /**
     * 查询所有的国家区号
     *
     * @return
     */
    @POST("vc-css-ws-1.0.2/api/all/queryCountryCode")
    Observable<DataResponse<PhoneAreaEntity>> queryCountryCode();

    /**
     * The map is sent as given: each entry becomes one form field named by its key, and Retrofit
     * rejects a null key or value rather than skipping it.
     */
    @FormUrlEncoded
    @POST("vc-mas-ws-1.0.2/api/m/recoveryPassword")
    Observable<DataResponse<UserInfo.ResultBean>> recoveryPassword(@FieldMap Map<String, Object> params);

    /**
     * Posts feedback text together with the caller's time zone and language; the raw DataResponse
     * carries no typed result, so callers can only check the status.
     */
    @FormUrlEncoded
    @POST("vc-pms-ws-1.0.2/api/all/questionFeedback")
    Observable<DataResponse> questionFeedback(@Field("timeZone") String timeZone,
                                     @Field("language") String language,
                                     @Field("content") String content);


    /**
     * Like login and recoveryPassword, it takes its fields from a map, so the field names are
     * decided at the call site and not in this interface.
     */
    @FormUrlEncoded
    @POST("vc-mas-ws-1.0.2/api/m/register")
    Observable<DataResponse<UserInfo.ResultBean>> register(@FieldMap Map<String, Object> params);


    /**
     * Single-field form post; the matching read is queryBluetoothDeviceName, which returns an
     * untyped JsonObject that the caller must take apart.
     */
    @FormUrlEncoded
    @POST("vc-pms-ws-1.0.2/api/m/updateBluetoothDeviceName")
    Observable<DataResponse> updateBluetoothDeviceName(@Field("deviceName") String deviceName);


    @POST("vc-pms-ws-1.0.2/api/m/queryBluetoothDeviceName")
    Observable<DataResponse<JsonObject>> queryBluetoothDeviceName();

    @POST("vc-mas-ws-1.0.2/api/m/queryUserAccount")
    Observable<DataResponse<AccountUserInfoEntivy>> queryUserAccount();

    /**
     * A separate endpoint from logout; both send no body and return an untyped DataResponse.
     */
    @POST("vc-mas-ws-1.0.2/api/m/perpetualLogout")
    Observable<DataResponse> perpetualLogout();
}
