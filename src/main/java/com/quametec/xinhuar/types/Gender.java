/*
 * Gender constants, each carrying the integer code that getValue returns; MALE is 1.
 */
package com.quametec.xinhuar.types;

public enum  Gender {
    MALE(1);

    private int mValue;

    Gender(int value) {
        this.mValue = value;
    }

    public int getValue() { return mValue;}
}
