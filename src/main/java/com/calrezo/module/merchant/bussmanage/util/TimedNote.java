/*
 * Mutable pair of a long and a string with plain accessors; the long starts at 0 and the string at
 * null until set.
 */
package com.calrezo.module.merchant.bussmanage.util;

public class TimedNote {
    private long numericValue;
    private String textValue;
    public long getNumericValue() {
        return numericValue;
    }
    public void setNumericValue(long numericValue) {
        this.numericValue = numericValue;
    }
    public String getTextValue() {
        return textValue;
    }
    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }
}
