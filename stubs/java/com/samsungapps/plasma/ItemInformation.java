package com.samsungapps.plasma;

/** Stand-in for Samsung in-app purchase: one item for sale. */
public class ItemInformation {
    private final String id, name, description;

    public ItemInformation(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public String getItemId() {
        return id;
    }

    public String getItemName() {
        return name;
    }

    public String getItemDescription() {
        return description;
    }
}
