/*
 * Holds a numeric id with a description string and a prompt string. The id is a primitive long
 * that reads as 0 until set, while the two strings read as null.
 */
package com.calrezo.service.networkservice.httpmodel;

/** A position type of a business address. */
public class PositionVO {
    private long id;
    private String description;
    private String prompt;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }
}
