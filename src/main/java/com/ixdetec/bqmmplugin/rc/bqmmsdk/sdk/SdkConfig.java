/*
 * Holds the SDK's credentials, tokens, device and platform codes and the API client in static
 * fields shared across the process. initClient and initGuestClient each build a new AppConfig from
 * the current apiBaseUrl, so the address must be set before a client is built; setServiceUrl
 * rebuilds an existing client. Setting the resource version also reloads ResourceKeys.current.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceKeys;
import com.ixdetec.bqmmplugin.rc.sop.api.client.AppConfig;

/**
 * SDK配置类
 */
public class SdkConfig {

    private static String appToken;

    /**
     * Read only when an AppConfig is built, so assigning the field alone leaves an existing client
     * on the old address.
     */
    private static String apiBaseUrl = "http://api.example/api";

    /**
     * Sets the emoji service address; a client already built is rebuilt on it.
     */
    public static void setServiceUrl(String url) {
        // When a client exists it is rebuilt through initClient from the stored appKey and
        // appSecret, so a client made by initGuestClient is replaced by one made with the app
        // secret.
        apiBaseUrl = url;
        if (apiClient != null) {
            initClient(appKey, appSecret);
        }
    }

    private static String userId;

    private static String guestKey;

    private static String guestSecret;

    private static String appKey;

    private static String appSecret;

    private static String accessToken;

    private static String deviceId;

    private static String platform;

    private static String resourceVersion;

    private static AppConfig apiClient;

    /**
     * Null until initClient or initGuestClient has run.
     */
    public static AppConfig getApiClient() {
        return apiClient;
    }

    public static void initClient(String appKey, String appSecret) {
        // The client gets the arguments directly; they are stored afterwards so setServiceUrl can
        // rebuild with them.
        apiClient = new AppConfig(apiBaseUrl, appKey, appSecret);
        setAppKey(appKey);
        setAppSecret(appSecret);
    }

    public static void initGuestClient(String guestKey, String guestSecret) {
        // The client is built with an empty secret; the guest key and secret are only stored for
        // their getters.
        apiClient = new AppConfig(apiBaseUrl, appKey, "");
        setGuestKey(guestKey);
        setGuestSecret(guestSecret);
    }

    /**
     * 设置accessToken
     *
     * @param token accessToken
     */
    public static void setAccessToken(String token) {
        accessToken = token;
    }

    /**
     * 获取accessToken
     *
     * @return accessToken
     */
    public static String getAccessToken() {
        return accessToken;
    }

    /**
     * 设置设备码
     *
     * @param deviceId 设备码
     */
    public static void setDeviceId(String deviceId) {
        SdkConfig.deviceId = deviceId;
    }

    /**
     * 设置平台码
     *
     * @param platform 平台码
     */
    public static void setPlatform(String platform) {
        // Prefixes the value, e.g. setPlatform("10") stores Android10; getPlatform returns null
        // until this is called.
        SdkConfig.platform = "Android" + platform;
    }

    /**
     * 获取设备码
     *
     * @return 设备码
     */
    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * 获取平台码
     *
     * @return 平台码
     */
    public static String getPlatform() {
        return platform;
    }

    /**
     * 获取用户ID
     *
     * @return 用户ID
     */
    public static String getUserId() {
        return userId;
    }

    /**
     * 设置用户ID
     *
     * @param userId 用户id
     */
    public static void setUserId(String userId) {
        SdkConfig.userId = userId;
    }

    public static String getResourceVersion() {
        return resourceVersion;
    }

    public static void setResourceVersion(String resourceVersion) {
        SdkConfig.resourceVersion = resourceVersion;
        // Each call also replaces ResourceKeys.current with a new ResourceKeys.load() result,
        // after the new version is stored.
        ResourceKeys.current = ResourceKeys.load();
    }

    public static String getGuestKey() {
        return guestKey;
    }

    public static void setGuestKey(String guestKey) {
        SdkConfig.guestKey = guestKey;
    }

    public static String getGuestSecret() {
        return guestSecret;
    }

    public static void setGuestSecret(String guestSecret) {
        SdkConfig.guestSecret = guestSecret;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String appKey) {
        SdkConfig.appKey = appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static void setAppSecret(String appSecret) {
        SdkConfig.appSecret = appSecret;
    }

    public static String getAppToken() {
        return appToken;
    }

    public static void setAppToken(String appToken) {
        SdkConfig.appToken = appToken;
    }
}
