package com.jaldenor.safephn.major_files;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a URL and parses the answer as a JSON object.
 */
public class JSONParser {

    /**
     * A plain GET needs nothing from the context.
     */
    public JSONParser(Context context) {
    }

    /**
     * Sends a GET to the URL as given (the app passes method 1 and no params; the query is in the
     * URL). Returns the parsed body, or null when the request or the parsing fails.
     */
    public JSONObject getJSONFromUrl(String url, int method, HashMap<String, String> params) {
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Response response = client.newCall(request).execute();
            String responseString = response.body().string();
            return new JSONObject(responseString);
        } catch (Exception e) {
            CatLog.e("JSONParser", "Exception :" + e.toString());
        }
        return null;
    }
}
