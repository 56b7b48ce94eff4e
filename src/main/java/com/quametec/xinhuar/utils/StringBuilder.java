/*
 * Chainable wrapper around StringBuffer that shadows java.lang.StringBuilder for code in this
 * package. The String constructor skips null input, but append(String) passes null on to
 * StringBuffer, which appends the text "null". toString returns the buffer's contents.
 */
package com.quametec.xinhuar.utils;

public class StringBuilder {

    private StringBuffer mBuffer;

    public StringBuilder() {
        mBuffer = new StringBuffer();
    }

    public StringBuilder(String string) {
        mBuffer = new StringBuffer();
        if (string != null) {
            mBuffer.append(string);
        }
    }

    public StringBuilder append(String string) {
        mBuffer.append(string);
        return this;
    }

    public StringBuilder append(int integer) {
        mBuffer.append(integer);
        return this;
    }

    @Override
    public String toString() {
        return mBuffer.toString();
    }

    public static StringBuilder builder() {
        return new StringBuilder();
    }

    public static StringBuilder builder(String string) {
        return new StringBuilder(string);
    }
}
