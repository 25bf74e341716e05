package com.qq.ads.utils;

import com.qq.tools.ToolsUtil;

import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Uploads the show verification of an ad to the verify server, whose address is the manifest
 * meta-data ad_verify_url.
 */
public final class HttpAdShowManager {
    private static final HttpAdShowManager INSTANCE = new HttpAdShowManager();

    private final OkHttpClient mClient = new OkHttpClient();

    private HttpAdShowManager() {
    }

    public static HttpAdShowManager getSingleInstance() {
        return INSTANCE;
    }

    /** A call that posts the fields as a form to the verify server. */
    public Call getApi(Map<String, String> fields) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            form.add(field.getKey(), field.getValue());
        }
        String url = AdsUtils.readValueFromManifestString(ToolsUtil.getApplication(), "ad_verify_url");
        return mClient.newCall(new Request.Builder().url(url).post(form.build()).build());
    }
}
