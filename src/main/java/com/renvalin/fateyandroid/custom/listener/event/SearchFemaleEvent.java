package com.renvalin.fateyandroid.custom.listener.event;

/**
 * Asks the female list to search by one profile item: key is the item's label (e.g. 血液型),
 * value the value to match.
 */
public class SearchFemaleEvent {

    private final String key;
    private final String value;

    public SearchFemaleEvent(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
