/*
 * Sends a JSON object as the body of a blocking HTTP POST through OkHttp and returns the reply,
 * either parsed into a JSONObject or as the raw string. Both senders build a new OkHttpClient for
 * each call and run execute() on the calling thread, so they must be called off the Android main
 * thread. Neither method throws: failures come back as an error JSONObject or an empty string.
 */
package com.jaldenor.safephn.major_files;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpPostClient {

    /**
     * Returns null when the server sends an empty body. On any exception it returns an object
     * whose "result" is "false" and whose "error" holds the exception message.
     */
    public static JSONObject sendHttpPost(String postURL, JSONObject jsonObject) {
        JSONObject jsonObjectResult = null;
        String responseString;
        try {
            final MediaType JSON
                    = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();

            RequestBody body = RequestBody.create(JSON, jsonObject.toString());

            Request request = new Request.Builder()
                    .url(postURL)
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            // string() reads the whole response body into memory and closes it.
            responseString = response.body().string();
            if(!responseString.isEmpty()) {
                jsonObjectResult = parseJSONStringToJSONObject(responseString);
            }
        }catch(Exception e){
            // If the message contains characters that break this JSON text, parsing falls back to
            // the "failed" wrapper below.
            responseString = String.format("{\"result\":\"false\",\"error\":\"%s\"}",e.getMessage());
            jsonObjectResult = parseJSONStringToJSONObject(responseString);
        }

        return jsonObjectResult;
    }

    /**
     * Text that is not JSON, such as an HTML error page, comes back as
     * {"result":"failed","data":<text>,"error":<parse message>} instead of throwing.
     */
    private static JSONObject parseJSONStringToJSONObject(String jsonString) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (Exception e) {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("result","failed");
                jsonObject.put("data",jsonString);
                jsonObject.put("error",e.getMessage());
            }catch(Exception ee){}
        }
        return jsonObject;
    }
    /**
     * Returns the body exactly as received, or "" after passing the exception to CatLog when the
     * request fails.
     */
    public static String sendHttpPostString(String postURL, JSONObject jsonObject) {
        String responseString = "";

        try {
            final MediaType JSON
                    = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();

            RequestBody body = RequestBody.create(JSON, jsonObject.toString());

            Request request = new Request.Builder()
                    .url(postURL)
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            responseString = response.body().string();

        }catch(Exception e){
            CatLog.e("sendHttpPostString","Exception :"+e.toString());
        }

        return responseString;
    }
}
