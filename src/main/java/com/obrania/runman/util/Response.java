/*
 * Holds the status and error strings of a JSON reply; absent keys read as "", while text that
 * fails to parse leaves both fields null.
 */
package com.obrania.runman.util;

import org.json.JSONObject;

public class Response {
    public String error;
    public String status;

    public Response() {
        error = "";
        status = "";
    }

    /**
     * A missing key reads as "", as in the no-arg constructor.
     */
    public Response(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            status = jsonObject.optString("status");
            error = jsonObject.optString("error");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
