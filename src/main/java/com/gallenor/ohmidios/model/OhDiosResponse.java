/*
 * Wraps a JSON reply holding status and message strings. parseResponse needs both keys, and any
 * parse error or missing key gives status "ko" with a null message instead of throwing.
 */
package com.gallenor.ohmidios.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OhDiosResponse {
    private String status;
    private String message;

    public OhDiosResponse(String status, String message) {
        this.status = status;
        this.message = message;
    }

    public OhDiosResponse() {
        // "ko" marks a failed or unreadable reply, and message stays null.
        this.status = "ko";
    }

    public static OhDiosResponse parseResponse(String json) {
        OhDiosResponse res;
        try {
            JSONObject object = new JSONObject(json);
            res = new OhDiosResponse(object.getString("status"), object.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
            res = new OhDiosResponse();
        }

        return res;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
