/*
 * Holds a value, a label and an integer count behind plain getters and setters. The count is zero
 * and the strings are null until set.
 */
package com.calrezo.module.newuser.model;

public class UserSummary {
    private String value;
    private String label;
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
