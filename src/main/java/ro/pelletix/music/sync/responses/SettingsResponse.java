/*
 * Maps the reply's top-level search object into nested classes. services.algolia holds index, key,
 * app, cover_url and an android media URL, and service holds one android string. The class
 * declares no accessors, and a missing level stays null.
 */
package ro.pelletix.music.sync.responses;

import com.google.gson.annotations.SerializedName;

public class SettingsResponse extends BaseResponse {
    @SerializedName("search")
    Result search;

    class Result {
        @SerializedName("services")
        ServicesResult services;

        @SerializedName("service")
        ServiceResult service;
    }

    class ServicesResult {
        @SerializedName("algolia")
        AlgoliaResult algolia;
    }

    class ServiceResult {
        @SerializedName("android")
        String android;
    }

    class AlgoliaResult {
        @SerializedName("index")
        String index;

        @SerializedName("key")
        String key;

        @SerializedName("app")
        String app;

        @SerializedName("cover_url")
        String coverUrl;

        @SerializedName("media_url")
        MediaUrlResult mediaUrlResult;
    }

    class MediaUrlResult {
        @SerializedName("android")
        String android;
    }

}
