/*
 * Reads one cart product from JSON into immutable strings. Any missing key becomes an empty
 * string, so the getters never return null.
 */
package com.norvivo.freshap.model;

import org.json.JSONObject;

/**
 * One product of the store's cart list, from {"id","name","price","descr","image"}.
 */
public class Cart {
    private final String id;
    private final String title;
    private final String price;
    private final String descr;
    private final String image;

    public Cart(JSONObject json) {
        id = json.optString("id", "");
        // The JSON key is "name", exposed as title.
        title = json.optString("name", "");
        price = json.optString("price", "");
        descr = json.optString("descr", "");
        image = json.optString("image", "");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDescr() {
        return descr;
    }

    public String getImage() {
        return image;
    }
}
