/*
 * Holds one purchase record as seven strings. They are filled with empty strings, from JSON text
 * or from a parsed JSONObject, and are written back as a flat JSON object by getJSON, which uses
 * the same key names the constructors read.
 */
package com.obrania.runman.util;

import org.json.JSONObject;

public class PurchaseItem {
    public String orderId;
    public String packageName;
    public String productId;
    public String purchaseTime;
    public String purchaseState;
    public String developerPayload;
    public String purchaseToken;

    public PurchaseItem() {
        orderId = "";
        packageName = "";
        productId = "";
        purchaseTime = "";
        purchaseState = "";
        developerPayload = "";
        purchaseToken = "";
    }

    /**
     * A missing key reads as "", as in the no-arg constructor.
     */
    public PurchaseItem(String json) {
        // If parsing throws, the exception is only printed and every field stays null rather than
        // "", since no assignment runs.
        try {
            JSONObject jsonObject = new JSONObject(json);

            orderId = jsonObject.optString("orderId");
            packageName = jsonObject.optString("packageName");
            productId = jsonObject.optString("productId");
            purchaseTime = jsonObject.optString("purchaseTime");
            purchaseState = jsonObject.optString("purchaseState");
            developerPayload = jsonObject.optString("developerPayload");
            purchaseToken = jsonObject.optString("purchaseToken");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Missing keys read as in the String constructor.
     */
    public PurchaseItem(JSONObject jsonObject) {
        // A null jsonObject throws inside the try, leaving all fields null.
        try {
            orderId = jsonObject.optString("orderId");
            packageName = jsonObject.optString("packageName");
            productId = jsonObject.optString("productId");
            purchaseTime = jsonObject.optString("purchaseTime");
            purchaseState = jsonObject.optString("purchaseState");
            developerPayload = jsonObject.optString("developerPayload");
            purchaseToken = jsonObject.optString("purchaseToken");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getJSON() {
        String json = "";

        // "#0" stands for a double quote, "#1".."#7" for the field values
        json += "#0orderId#0:#0#1#0,";
        json += "#0packageName#0:#0#2#0,";
        json += "#0productId#0:#0#3#0,";
        json += "#0purchaseTime#0:#0#4#0,";
        json += "#0purchaseState#0:#0#5#0,";
        json += "#0developerPayload#0:#0#6#0,";
        json += "#0purchaseToken#0:#0#7#0";

        // Quotes are substituted before the values, so a "#0" inside a value is not turned into a
        // quote.
        json = json.replaceAll("#0", "\"");
        // replace works on literal text, so "$" or "\" in a value is not read as regex replacement
        // syntax; values are inserted without JSON escaping.
        json = json.replace("#1", orderId);
        json = json.replace("#2", packageName);
        json = json.replace("#3", productId);
        json = json.replace("#4", purchaseTime);
        json = json.replace("#5", purchaseState);
        json = json.replace("#6", developerPayload);
        json = json.replace("#7", purchaseToken);

        // For example, an item with orderId "A1" yields a string starting {"orderId":"A1",.
        String result = "{#data}";
        result = result.replace("#data", json);

        return result;
    }
}
