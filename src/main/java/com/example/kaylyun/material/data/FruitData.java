/*
 * Holds a name and an int image id, both set once by the constructor and then only read through
 * the two getters.
 */
package com.example.kaylyun.material.data;

public class FruitData {
    private String name;
    private int imageId;

    public FruitData(String name, int imageId) {
        this.name = name;
        this.imageId = imageId;
    }

    public String getName() {
        return name;
    }

    public int getImageId() {
        return imageId;
    }
}
