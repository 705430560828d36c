package com.allavo.oauthmodule.client;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.client.OkClient;

/**
 *    This class is for internal purpose ONLY. We can manipulate this file when we want access to the low level.
 **/
public class AMDBaseOKClient extends OkClient {
    public AMDBaseOKClient() {
        super(createDefaultClient());
    }

    /**
     * OkHttp treats a timeout of zero as no timeout, so connect, read and write wait as long as
     * the socket allows. The unit has no effect for zero.
     */
    private static OkHttpClient createDefaultClient() {
        OkHttpClient okHttpClient = new OkHttpClient();
        //We can add here our attributes to the client
        okHttpClient.setConnectTimeout(0, TimeUnit.MICROSECONDS);
        okHttpClient.setReadTimeout(0, TimeUnit.MICROSECONDS);
        okHttpClient.setWriteTimeout(0, TimeUnit.MICROSECONDS);

        return okHttpClient;
    }
}
