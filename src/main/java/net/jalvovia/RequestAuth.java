/*
 * Builds authentication values: HTTP Basic header strings, random nonces hashed through HashUtil,
 * and repeatedly extended hash chains.
 */
package net.jalvovia;

import android.util.Base64;

import util.HashUtil;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class RequestAuth {

    public final String key;

    public RequestAuth(String key) {
        this.key = key;
    }

    public final String basicAuthHeader(String user, String pass) {
        // Bytes come from the platform default charset; user "a" and pass "b" give "a:b", encoded
        // as "YTpi", so the result is "Basic YTpi".
        String login = user + ":" + pass;
        // NO_WRAP keeps the encoded login on one line, as a header value must be.
        String base64login = Base64.encodeToString(login.getBytes(), Base64.NO_WRAP).trim();
        return "Basic " + base64login;
    }

    public final String generateNonce() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/mm/dd hh:mm:ss");
        // The formatted current time is combined with a random number, so two calls differ even
        // within one second.
        String now = formatter.format(Calendar.getInstance().getTime());
        Random rand = new SecureRandom();
        // The SecureRandom value lies in 0 to Integer.MAX_VALUE - 1.
        String randomInt = ((Integer) rand.nextInt(Integer.MAX_VALUE)).toString();
        return HashUtil.hash(now + randomInt);
    }

    public final String hashRepeatedly(String nonce) {
        int hashCount = 5;

        for (int i = 0; i < hashCount; i++) {
            // Each round appends the hash of the whole string so far, so after two rounds nonce n
            // becomes n + H(n) + H(n + H(n)).
            nonce += HashUtil.hash(nonce);
        }

        return nonce;
    }

}
