/*
 * Keeps purchase records in a map keyed by product id, maps integer ids to SKUs via listSku, and
 * stores the map in default SharedPreferences as one JSON string shaped {"items":[...]}. saveData
 * writes getJSON's output, and getData parses it back, passing each element to add.
 */
package com.obrania.runman.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListPurchaseItem {
    static public ListPurchaseItem inst = new ListPurchaseItem();

    /**
     * Adding an item whose productId is already present replaces the earlier one.
     */
    public HashMap<String, PurchaseItem> listPurchaseItem = new HashMap<>();

    public final String KEYS = "runman_items";
    /**
     * Each index of this array is the int id that the lookup methods take; only 0 exists here.
     */
    public String[] listSku = new String[]{"spider_runman"};

    public ListPurchaseItem() {

    }

    public void add(PurchaseItem purchaseItem) {
        listPurchaseItem.put(purchaseItem.productId, purchaseItem);
    }

    /**
     * Returns null both for an out-of-range id and for a SKU that has no added item.
     */
    public PurchaseItem getPurchase(int id) {
        if (id < 0 || id >= listSku.length) return null;
        String sku = listSku[id];
        PurchaseItem item = listPurchaseItem.get(sku);
        return item;
    }

    public String getSkuName(int id) {
        if (id < 0 || id >= listSku.length) return null;
        String sku = listSku[id];
        return sku;
    }

    /**
     * An unmatched sku also returns 0, the first entry's index.
     */
    public int getIDSku(String sku) {
        int id = 0;

        for (int i=0; i<listSku.length; i++) {
            if (sku.equals(listSku[i])) {
                id = i;
                break;
            }
        }

        return id;
    }

    public String getJSON() {
        String json = "";

        for (PurchaseItem item: listPurchaseItem.values()) {
            json +=  item.getJSON() + ",";
        }

        // Drops the trailing comma, e.g. "{a},{b}," becomes "{a},{b}"; an empty map leaves the
        // result as {"items":[]}.
        if (!"".equals(json)) {
            json = json.substring(0 ,json.lastIndexOf(","));
        }

        // "#0" stands for a double quote
        String result = "{#0items#0:[#data]}";

        result = result.replaceAll("#0", "\"");
        result = result.replace("#data", json);

        return result;
    }

    public void saveData(Context ctx) {
        String json = getJSON();
        SharedPreferences prefsPrivate = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();

        prefsPrivateEditor.putString(KEYS, json);

        prefsPrivateEditor.commit();
    }

    /**
     * Merges into the existing map without clearing it; on a parse error, items added before the
     * error remain.
     */
    public void getData(Context ctx) {
        String json = "";

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        json = pref.getString(KEYS, "");

        if (!"".equals(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);

                json = jsonObject.getString("items");

                JSONArray jsonArray = new JSONArray(json);

                for (int i=0; i<jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    add(new PurchaseItem(item));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
