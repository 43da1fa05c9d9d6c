/*
 * Sends a raw POST through HttpURLConnection and returns the body text, or null on any non-200
 * status or exception; the connection is disconnected in every case.
 */
package com.jalvatro.net;

import com.jalvatro.utils.user.log.VLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helper for HTTPS request.
 */
public class HttpRequestHelper {

    /**
     * Execute HTTPS POST for particular URL with set of parameters.
     *
     * @param urlString target URL which response will be collected.
     * @param parameters set of parameters application/content-type.
     * @return response from URL, will be in XML or JSON format or null if error occurred.
     */
    public String executePost(String urlString, String parameters) {
        // Declared before the try so the finally block can disconnect it.
        HttpURLConnection connection = null;
        String result = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            VLog.i(this.getClass(), "Execute POST to " + url);

            DataOutputStream printout = new DataOutputStream(connection.getOutputStream());
            // writeBytes sends only the low byte of each char, so parameters are expected to be
            // ASCII.
            printout.writeBytes(parameters);
            printout.flush();
            printout.close();

            // The first getResponseCode call sends the request and reads the status; later calls
            // reuse that value.
            VLog.i(this.getClass(), "Response code:" + connection.getResponseCode() + " message: " + connection.getResponseMessage());

            // Any status other than 200, including 201 or 204, is treated as failure; this return
            // still passes through finally.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                VLog.e(this.getClass(), "Response code != HTTP OK. Error code is : " + connection.getResponseCode());
                VLog.e(this.getClass(), "Error response : " + readHttpResponse(connection.getErrorStream()));
                return null;
            }

            result = readHttpResponse(connection.getInputStream());
        } catch (Exception e) {
            VLog.w(this.getClass(), "HTTPS POST error", e);
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * Puts a carriage return after each line, so a body of a, newline, b comes back as a, CR, b,
     * CR; the reader decodes with the platform default charset.
     */
    private String readHttpResponse(InputStream inputStream) throws IOException {
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();

        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
            sb.append('\r');
        }

        rd.close();
        String result = sb.toString();

        VLog.d(this.getClass(), "Response string successfully received");
        return result;
    }
}
