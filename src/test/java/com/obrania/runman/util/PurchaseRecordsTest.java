/*
 * Checks ListPurchaseItem's saving, loading and lookups on the application context, without an
 * activity. Items are written with saveData and read into a fresh list with getData. The item
 * helper builds PurchaseItem JSON with every field filled.
 */
package com.obrania.runman.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRecordsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static PurchaseItem item(String orderId, String productId) {
        return new PurchaseItem("{\"orderId\":\"" + orderId + "\",\"packageName\":\"p\","
                + "\"productId\":\"" + productId + "\",\"purchaseTime\":\"1\","
                + "\"purchaseState\":\"0\",\"developerPayload\":\"d\",\"purchaseToken\":\"t\"}");
    }

    @Test
    public void itemsAreSavedAndReadBack() {
        ListPurchaseItem saved = new ListPurchaseItem();
        // An empty list serialises as an object with an empty items array.
        assertEquals("{\"items\":[]}", saved.getJSON());

        saved.add(item("o1", "spider_runman"));
        saved.add(item("o2", "other"));
        saved.saveData(context);

        ListPurchaseItem read = new ListPurchaseItem();
        read.getData(context);
        assertEquals(2, read.listPurchaseItem.size());
        assertEquals(item("o1", "spider_runman").getJSON(), read.getPurchase(0).getJSON());
        // listPurchaseItem is keyed by productId, so each sku holds one record.
        assertEquals("o2", read.listPurchaseItem.get("other").orderId);
    }

    @Test
    public void skuLookups() {
        ListPurchaseItem list = new ListPurchaseItem();
        list.add(item("o1", "spider_runman"));
        assertEquals(0, list.getIDSku("spider_runman"));
        // An unknown sku also maps to 0. Out-of-range indexes, -1 included, give null from
        // getPurchase and getSkuName.
        assertEquals(0, list.getIDSku("unknown"));
        assertEquals("o1", list.getPurchase(0).orderId);
        assertNull(list.getPurchase(1));
        assertNull(list.getPurchase(-1));
        assertEquals("spider_runman", list.getSkuName(0));
        assertNull(list.getSkuName(1));
    }

    @Test
    public void missingKeysReadAsEmpty() {
        ListPurchaseItem list = new ListPurchaseItem();
        // purchaseState is a JSON number here but reads back as the string 0, and absent keys read
        // as empty strings.
        list.add(new PurchaseItem("{\"productId\":\"spider_runman\",\"purchaseState\":0}"));
        list.saveData(context);

        ListPurchaseItem read = new ListPurchaseItem();
        read.getData(context);
        PurchaseItem item = read.getPurchase(0);
        assertEquals("0", item.purchaseState);
        assertEquals("", item.developerPayload);
        assertEquals("", item.orderId);

        // Response follows the same rule: a missing error key reads as empty.
        Response response = new Response("{\"status\":\"ok\"}");
        assertEquals("ok", response.status);
        assertEquals("", response.error);
    }
}
