/*
 * Holds one product's fields, set one at a time; only the id, price and currency can be read back,
 * and the price stays a string exactly as given.
 */
package com.misarel.gsp.android.payment;

/** A product that the channel sells, with its local price and currency. */
public class Sku {
    private String skuId;
    private String title;
    private String description;
    private String price;
    private String currency;
    private String type;
    private String orgData;

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOrgData(String orgData) {
        this.orgData = orgData;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        // Example: id gold, title Gold, description 100 coins, type inapp, currency USD and price
        // 0.99 give "gold Gold (100 coins, inapp) USD 0.99"; unset fields print as null, and
        // orgData is left out.
        return skuId + " " + title + " (" + description + ", " + type + ") " + currency + " " + price;
    }
}
