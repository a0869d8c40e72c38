package com.jaldenor.safephn.major_files;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a URL and parses the answer as a JSON object.
 */
public class JSONParser {

    /**
     * The requests need nothing from the context.
     */
    public JSONParser(Context context) {
    }

    /**
     * Sends a GET to the URL as given (the app passes method 1; the query is in the URL), or a POST
     * with params as a form body when params is not null (a secret goes there, not in the URL).
     * Returns the parsed body, or null when the request or the parsing fails.
     */
    public JSONObject getJSONFromUrl(String url, int method, HashMap<String, String> params) {
        try {
            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder().url(url);
            if (params != null) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : params.entrySet())
                    form.add(param.getKey(), param.getValue());
                builder.post(form.build());
            } else {
                builder.get();
            }
            Request request = builder.build();
            Response response = client.newCall(request).execute();
            String responseString = response.body().string();
            return new JSONObject(responseString);
        } catch (Exception e) {
            CatLog.e("JSONParser", "Exception :" + e.toString());
        }
        return null;
    }
}
