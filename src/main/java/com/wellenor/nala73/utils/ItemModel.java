/*
 * Immutable holder of four strings fixed by the constructor, with getters that return the title,
 * description and image URL as given.
 */
package com.wellenor.nala73.utils;

public class ItemModel {
    private final String title, description, imageUrl, exhar;

    public ItemModel(String title, String description, String imageUrl, String exhar) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.exhar = exhar;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
