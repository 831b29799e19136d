/*
 * Declares the endpoints that HttpRequest's Retrofit client implements. Each method returns a
 * Call<String> that has not run yet; callers enqueue it, decrypt the body and parse it with Gson
 * into a bean. Most calls carry a sign field, which the caller computes as MD5 over some of the
 * other fields joined in a fixed order. That order differs per endpoint: AccLoginActivity uses
 * account, password, package, and FeedBackActivity uses token, package, content.
 */
package com.beltatia.cloudproxy.net.request;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The API server's calls. Every reply is the AES-encrypted, Base64-encoded JSON that
 * Aes256EcbDecryptor.decrypt reads.
 */
public interface ApiService {

    /**
     * Sends no token; version, platform and sign go as form fields.
     */
    @FormUrlEncoded
    @POST("api/config")
    Call<String> getConfig(@Field("version") String version, @Field("platform") String platform, @Field("sign") String sign);

    /**
     * Besides getUseHelp, this is the only GET; version goes in the query string and no sign is
     * sent.
     */
    @GET("api/lines")
    Call<String> getVPNLoadInfo(@Query("version") String version);

    /**
     * Carries the stored token and the chosen node_id, along with package, version and platform.
     */
    @FormUrlEncoded
    @POST("api/proxy/verify")
    Call<String> postVerifyProxy(@Field("token") String token, @Field("package") String packageName, @Field("node_id") String nodeId,
                                 @Field("version") String version, @Field("platform") String platform, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("api/user/info")
    Call<String> getMessInfo(@Field("token") String token, @Field("package") String packageName, @Field("sign") String sign);

    /**
     * Sends device details (model, os_version, platform, version) with the code and
     * client_user_id, so the caller must collect them before calling.
     */
    @FormUrlEncoded
    @POST("api/user/wechat_login")
    Call<String> wechatLogin(@Field("code") String code, @Field("client_user_id") String clientUserId, @Field("package") String packageName,
                             @Field("model") String model, @Field("os_version") String osVersion, @Field("platform") String platform,
                             @Field("version") String version, @Field("sign") String sign);

    /**
     * AccLoginActivity hashes account + password + package name in that order; for account abc1,
     * password secret1 and package p, the hashed text is abc1secret1p.
     */
    @FormUrlEncoded
    @POST("api/user/login")
    Call<String> login(@Field("account") String account, @Field("password") String password, @Field("package") String packageName,
                       @Field("sign") String sign);

    /**
     * password_again goes as its own field; nothing in this interface compares it with password.
     */
    @FormUrlEncoded
    @POST("api/user/signup")
    Call<String> signup(@Field("account") String account, @Field("password") String password, @Field("password_again") String passwordAgain,
                        @Field("package") String packageName, @Field("model") String model, @Field("os_version") String osVersion,
                        @Field("platform") String platform, @Field("version") String version, @Field("device_id") String deviceId,
                        @Field("sign") String sign);

    /**
     * Sends the entered real_name and id_number together with the token.
     */
    @FormUrlEncoded
    @POST("api/user/verify_check")
    Call<String> postVerifyCheck(@Field("token") String token, @Field("package") String packageName, @Field("real_name") String realName,
                                 @Field("id_number") String idNumber, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("api/user/update")
    Call<String> updateMessInfo(@Field("package") String packageName, @Field("token") String token, @Field("name") String name,
                                @Field("sign") String sign);

    @GET("api/help")
    Call<String> getUseHelp();

    /**
     * type is an int, which Retrofit writes into the form as its decimal text.
     */
    @FormUrlEncoded
    @POST("api/user/logout")
    Call<String> postLogout(@Field("token") String token, @Field("package") String packageName, @Field("type") int type,
                            @Field("sign") String sign);

    /**
     * FeedBackActivity signs this call with MD5 of token + package + trimmed content; with an
     * empty token, the hash covers only package and content.
     */
    @FormUrlEncoded
    @POST("api/feedback")
    Call<String> feedback(@Field("token") String token, @Field("package") String packageName, @Field("content") String content,
                          @Field("sign") String sign);

    /**
     * Needs only package and sign, with no token.
     */
    @FormUrlEncoded
    @POST("api/price_list")
    Call<String> getPriceList(@Field("package") String packageName, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("api/order/create")
    Call<String> createOrder(@Field("token") String token, @Field("package") String packageName, @Field("apple_key") String appleKey,
                             @Field("model") String model, @Field("os_version") String osVersion, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("api/track")
    Call<String> trackEvent(@Field("package") String packageName, @Field("token") String token, @Field("client_user_id") String clientUserId,
                            @Field("version") String version, @Field("model") String model, @Field("event") String event,
                            @Field("language") String language, @Field("sign") String sign);

    /**
     * Posts to the same path as trackEvent but leaves the token field out entirely, for callers
     * with no stored token.
     */
    @FormUrlEncoded
    @POST("api/track")
    Call<String> trackEventWithoutToken(@Field("package") String packageName, @Field("client_user_id") String clientUserId,
                                        @Field("version") String version, @Field("model") String model, @Field("event") String event,
                                        @Field("language") String language, @Field("sign") String sign);
}
