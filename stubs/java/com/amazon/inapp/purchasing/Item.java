package com.amazon.inapp.purchasing;

/** Stand-in for Amazon in-app purchasing: one item for sale. */
public class Item {
    /**
     * Unlike Amazon's Item, this stub carries no price.
     */
    private final String sku, title, description;

    public Item(String sku, String title, String description) {
        this.sku = sku;
        this.title = title;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
