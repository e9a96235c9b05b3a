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
     * A missing "error" key leaves status set and error null, where the no-arg constructor uses
     * "".
     */
    public Response(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            status = jsonObject.getString("status");
            error = jsonObject.getString("error");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
