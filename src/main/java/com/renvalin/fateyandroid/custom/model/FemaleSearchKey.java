package com.renvalin.fateyandroid.custom.model;

/**
 * One row of a search-key picker: a value with its settings key. Region rows also name the area
 * (parent) they belong to and a view type (group header, "all of the area", item); a null view
 * type means a plain row.
 */
public class FemaleSearchKey {

    private String parent;
    private String value;
    private int key;
    private Integer viewType;
    private int position;
    private boolean selected;

    public FemaleSearchKey(String value, int key, int position) {
        this.value = value;
        this.key = key;
        this.position = position;
    }

    public FemaleSearchKey(String parent, String value, int key, int viewType) {
        this.parent = parent;
        this.value = value;
        this.key = key;
        this.viewType = viewType;
    }

    public FemaleSearchKey(String parent, String value, int key, int viewType, int position) {
        this(parent, value, key, viewType);
        this.position = position;
    }

    public String getParent() {
        return parent;
    }

    public String getValue() {
        return value;
    }

    public int getKey() {
        return key;
    }

    public Integer getViewType() {
        return viewType;
    }

    public int getPosition() {
        return position;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
