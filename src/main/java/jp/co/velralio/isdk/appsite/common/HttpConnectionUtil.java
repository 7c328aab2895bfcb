/*
 * Wraps the steps of a JSON exchange over HttpURLConnection: open an uncached connection, switch
 * it to POST, write a UTF-8 body, then read the response and decode it into a map. setPostRequest
 * has to run before setBody, because writing needs output enabled.
 */
package jp.co.velralio.isdk.appsite.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;

/**
 * HttpURLConnection helpers for the AppSite server calls; bodies are UTF-8 JSON.
 */
public class HttpConnectionUtil {

    public static HttpURLConnection getDefaultHttpURLConnection(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setUseCaches(false);
        return con;
    }

    public static void setPostRequest(HttpURLConnection con) throws ProtocolException {
        con.setRequestMethod("POST");
        con.setDoOutput(true);
    }

    public static void setBody(HttpURLConnection con, String body) throws IOException {
        OutputStream out = con.getOutputStream();
        try {
            out.write(body.getBytes("UTF-8"));
            out.flush();
        } finally {
            out.close();
        }
    }

    public static Map<String, Object> getBodyMap(HttpURLConnection con) throws IOException {
        InputStream in = con.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            // The whole body is buffered before decoding, so a multi-byte UTF-8 character split
            // across two 4096-byte reads is still decoded whole.
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return GenericJsonDecoder.decodeToMap(body.toString("UTF-8"));
    }
}
