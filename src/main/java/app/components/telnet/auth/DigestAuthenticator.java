package app.components.telnet.auth;

import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.net.Proxy;

import org.apache.http.Header;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.AuthScheme;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpRequest;

/**
 * Fills the authentication for digest schemes, and for basic ones when the server asks for basic
 */
public class DigestAuthenticator implements Authenticator {
    /**
     * Kept as one instance so the challenge parsed in authenticate() is the one authenticate() answers.
     */
    public final DigestScheme digestScheme;
    public Credentials credentials;

    public DigestAuthenticator(Credentials c) {
        this.digestScheme = new DigestScheme();
        this.credentials = c;
    }

    /**
     * Returns null for proxy challenges, so proxy authentication is declined.
     */
    @Override public Request authenticateProxy(Proxy proxy, Response response) {
        return null; // proxy authentication is not handled
    }

    /**
     * Answers the digest challenge of the response.
     * @param proxy proxy server
     * @param response response.
     * @return a copy of the response's request with the Authorization header added.
     */
    @Override public Request authenticate(Proxy proxy, Response response) {
        try {
            String challenge = response.header("WWW-Authenticate");
            // A server asking for Basic gets Basic; every other challenge is answered as Digest.
            AuthScheme scheme = challenge != null && challenge.regionMatches(true, 0, "Basic", 0, 5) ? new BasicScheme() : digestScheme;
            scheme.processChallenge(new BasicHeader(
                "WWW-Authenticate",
                challenge
            ));

            Request rq = response.request();
            // The digest is computed over the method and full URI of the original request, so the
            // retried request must keep both.
            BasicHttpRequest request = new BasicHttpRequest(
                rq.method(),
                rq.uri().toString()
            );

            Header header = scheme.authenticate(credentials, request);

            // Builds on a copy of the original request; only the Authorization header is added.
            Request.Builder result = response.request().newBuilder();
            result.addHeader("Authorization", header.getValue());

            return result.build();
        } catch (Exception e) {
            return null;
        }
    }
}
