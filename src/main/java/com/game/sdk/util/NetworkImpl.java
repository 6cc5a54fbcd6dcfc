/*
 * Builds an HTTP client for the SDK, routed through the system default proxy when one is set.
 */
package com.game.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetworkImpl {

    /**
     * @return 无网络时为null, 否则按系统代理设置的HttpClient
     */
    public static HttpClient getHttpClient(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this returns null instead of a client, so callers must check
        // before making a request.
        if (cm.getActiveNetworkInfo() == null) {
            return null;
        }
        DefaultHttpClient client = new DefaultHttpClient();
        String host = Proxy.getDefaultHost();
        // A null host means there is no system proxy, and the client connects directly.
        if (host != null) {
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, Proxy.getDefaultPort()));
        }
        return client;
    }
}
