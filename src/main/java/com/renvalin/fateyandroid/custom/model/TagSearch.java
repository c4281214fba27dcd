package com.renvalin.fateyandroid.custom.model;

/**
 * A search tag: the settings key, the label shown, and the kind of setting it comes from
 * ("register_type" or "erogenous_zone"), which picks the request parameter.
 */
public class TagSearch {

    private Integer id;
    private String tagName;
    private String type;

    public TagSearch(Integer id, String tagName, String type) {
        this.id = id;
        this.tagName = tagName;
        this.type = type;
    }

    public Integer getId() {
        return id;
    }

    public String getTagName() {
        return tagName;
    }

    public String getType() {
        return type;
    }
}
