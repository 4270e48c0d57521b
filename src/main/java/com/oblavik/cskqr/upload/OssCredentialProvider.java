/*
 * Fetches temporary OSS federation credentials from the app's server and turns them into an
 * OSSFederationToken. getFederationToken builds the request URL, runs a blocking OkHttp GET on the
 * calling thread, parses the JSON body with Gson into an STSTokenBean, and copies its four
 * credential fields into the token. The method returns null if the call fails, the body is empty,
 * parsing throws, or the bean reports itself invalid.
 */
package com.oblavik.cskqr.upload;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.google.gson.Gson;
import com.oblavik.cskqr.bean.STSTokenBean;
import com.oblavik.cskqr.util.RequestBuilder;
import com.oblavik.cskqr.util.RandomUtil;
import com.oblavik.util.Logger;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class OssCredentialProvider extends OSSFederationCredentialProvider
{
    private static final String TAG = "STSGetter";

    public OSSFederationToken getFederationToken()
    {
        OSSFederationToken result = null;
        // A fresh 10-character random value is sent as the rdk parameter on every request.
        String rdk = RandomUtil.randomString(10);
        RequestBuilder builder = new RequestBuilder();
        builder.path("/upload/ststoken").param("rdk", rdk, false);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(builder.buildUrl()).build();
        String body = null;
        try {
            Response response = client.newCall(request).execute();
            if(response.isSuccessful()) {
                body = response.body().string();
            } else {
                // The body of a failed response is closed here, since it is never read.
                response.body().close();
            }
        } catch (IOException e) {
            Logger.e(TAG, e.toString());
        }

        // This covers both a failed call, where body stays null, and an empty reply.
        if(!TextUtils.isEmpty(body)) {
            try {
                Gson gson = new Gson();
                STSTokenBean bean = gson.fromJson(body, STSTokenBean.class);
                // Any exception while parsing or reading the bean is caught below, so a bad reply
                // yields null rather than an error.
                if (bean.isValid()) {
                    result = new OSSFederationToken(bean.getData().AccessKeyId,
                            bean.getData().AccessKeySecret, bean.getData().SecurityToken,
                            bean.getData().Expiration);
                }
            } catch (Exception ex) {
                    Logger.e(TAG, ex.toString());
            }
        }
        return result;
    }
}
