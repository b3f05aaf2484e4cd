/* The form POST the service tasks share: answer or error body, each line ended with '\r'. */
package com.app.faithappsrilanka.apicall;

import android.util.Pair;

import com.app.faithappsrilanka.PrefUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ServiceCall {

    public static String post(String url, List<Pair<String, String>> params) throws IOException {
        // Keeps the connection's default timeouts by passing 0.
        return post(url, params, 0);
    }

    /** params null sends no body; timeout 0 keeps the connection's own timeouts. */
    public static String post(String url, List<Pair<String, String>> params, int timeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            // The timeout is in milliseconds and applies to both connecting and reading; 0 or a
            // negative value changes neither.
            if (timeout > 0) {
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
            }
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // With params null nothing is written, but the request is still sent as a POST.
            if (params != null) {
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(PrefUtils.getQuery(params));
                wr.flush();
                wr.close();
            }
            // For status 400 or above the error stream is read, since getInputStream would throw
            // for such codes; the caller then gets the error body as text and has to judge it
            // itself.
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getResponseCode() >= 400
                    ? conn.getErrorStream() : conn.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips the line endings, so a body "a\nb" comes back as "a\rb\r", which
                // JSON parsing treats as whitespace between tokens.
                response.append(line).append('\r');
            }
            br.close();
            return response.toString();
        } finally {
            // disconnect runs in finally, so the connection is released even when reading throws.
            conn.disconnect();
        }
    }
}
