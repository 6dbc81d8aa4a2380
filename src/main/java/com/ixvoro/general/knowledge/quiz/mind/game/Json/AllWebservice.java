/*
 * Fetches a URL with a blocking HTTP GET, reads the response body as UTF-8 text and parses it as a
 * JSON array. Each of the three stages catches and logs its own failure, so a failure at any stage
 * ends with a null result.
 */
package com.ixvoro.general.knowledge.quiz.mind.game.Json;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

public class AllWebservice {

    /**
     * Returns null instead of throwing, so callers must check the result before using it.
     */
    public static JSONArray getJSONfromURL(String url) {

        //initialize
        InputStream is = null;
        // Stays empty when the connection or read fails; parsing an empty string throws
        // JSONException, which leaves jArray null.
        String result = "";
        JSONArray jArray = null;

        //http get
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(url);
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();

        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
        }

        //convert response to string
        try {
            // The server sends UTF-8. readLine drops line breaks, so one newline is added back per
            // line.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            result = sb.toString();
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
        }

        //try parse the string to a JSON array
        try {
            // A body that is a JSON object rather than an array also fails here and gives null.
            jArray = new JSONArray(result);
        } catch (JSONException e) {
            Log.e("log_tag", "Error parsing data " + e.toString());
        }

        return jArray;
    }



}
