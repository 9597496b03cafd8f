/*
 * Answers HTTP Digest challenges for OkHttp. The WWW-Authenticate header of the failed response
 * goes into an Apache DigestScheme. The scheme builds a digest from the stored credentials and the
 * failed request's method and URI. The request is then rebuilt with that value added as an
 * Authorization header and handed back for retry. The DigestScheme is one field reused by every
 * call.
 */
package com.alsarex.adminhands.actions.components.http;

import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.Proxy;

import org.apache.http.auth.Credentials;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpRequest;

public class APIAuthenticator implements Authenticator {

    private final DigestScheme mDigestScheme = new DigestScheme();
    private Credentials mCredentials;

    public APIAuthenticator(Credentials credentials) {
        mCredentials = credentials;
    }

    @Override
    public Request authenticate(Proxy proxy, Response response) throws IOException {
        try {
            mDigestScheme.processChallenge(new BasicHeader("WWW-Authenticate", response.header("WWW-Authenticate")));
            BasicHttpRequest request = new BasicHttpRequest(response.request().method(), response.request().uri().toString());
            String authHeader = mDigestScheme.authenticate(mCredentials, request).getValue();
            return response.request().newBuilder().addHeader("Authorization", authHeader).build();
        } catch(Exception e) {
            // Any failure while parsing the challenge or building the digest becomes an
            // IOException, so the request fails.
            throw new IOException(e);
        }
    }

    @Override
    public Request authenticateProxy(Proxy proxy, Response response) throws IOException {
        // Returning null tells OkHttp not to retry, so a proxy authentication challenge ends the
        // request.
        return null;
    }
}
