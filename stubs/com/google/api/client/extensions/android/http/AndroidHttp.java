package com.google.api.client.extensions.android.http;

import com.google.api.client.http.HttpTransport;

/**
 * Stand-in for google-http-client-android's AndroidHttp (outside code). It is the YouTube client's
 * only way to the network; the transport it gives answers from InMemoryYouTube, in process.
 */
public class AndroidHttp {
    public static HttpTransport newCompatibleTransport() {
        return InMemoryYouTube.TRANSPORT;
    }
}
