package app.components.telnet.auth;

import b.k.a.b_2;
import b.k.a.s;
import b.k.a.u;

import java.net.Proxy;

import org.apache.http.Header;
import org.apache.http.auth.Credentials;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpRequest;

/**
 * Fills the authentication for digest schemes
 */
public class DigestAuthenticator implements b_2 {
    /**
     * Kept as one instance so the challenge parsed in a() is the one authenticate() answers.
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
    @Override public s b(Proxy proxy, u response) {
        return null; // proxy authentication is not handled
    }

    /**
     * Answers the digest challenge of the response.
     * @param proxy proxy server
     * @param response response.
     * @return a copy of the response's request with the Authorization header added.
     */
    @Override public s a(Proxy proxy, u response) {
        try {
            String challenge = response.f.a("WWW-Authenticate");
            digestScheme.processChallenge(new BasicHeader(
                "WWW-Authenticate",
                challenge
            ));

            s rq = response.a_4;
            // The digest is computed over the method and full URI of the original request, so the
            // retried request must keep both.
            BasicHttpRequest request = new BasicHttpRequest(
                rq.b_4,
                rq.d().toString()
            );

            Header header = digestScheme.authenticate(credentials, request);

            // Builds on a copy of the original request; only the Authorization header is added.
            s.b_2 result = response.a_4.c();
            result.c.a("Authorization", header.getValue());

            return result.a();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
