/*
 * Sends one HTTP request per call through HttpURLConnection. getHttp issues a GET; postHttp first
 * encodes the map as a form body. Both read the whole reply into a UTF-8 string, and the
 * connection is released in finally on every path.
 */
package elsatra.com.autoinsurance.webservice;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP calls behind WebService. A failed request returns "" so that the caller's JSON parse fails
 * into its own error toast.
 */
public class WebBean {

    /** Posts the params as UTF-8 form fields and returns the response body. */
    public static String postHttp(Map<String, String> params, String url) {
        return request(url, params);
    }

    public static String getHttp(String url) {
        return request(url, null);
    }

    /** A GET when params is null, else a form POST. */
    private static String request(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each blocking read may take up to 10 seconds. Running out raises
            // SocketTimeoutException, an IOException, so the caller gets an empty string.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (params != null) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                    // A null value is sent as a bare key. For example, {uid=1, sex=null} gives
                    // "uid=1&sex=" or "sex=&uid=1", in whatever order the map iterates.
                    if (entry.getValue() != null) {
                        body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                }
                // The method and output mode must be set before getOutputStream, which starts the
                // request.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            // HttpURLConnection throws here for an HTTP error status, so such replies also come
            // back as an empty string.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            // Decoding once at the end keeps multi-byte characters whole, even when they straddle
            // two 4096-byte reads.
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            Log.e("WebBean", url, e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
