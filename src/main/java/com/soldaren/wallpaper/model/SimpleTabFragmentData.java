package com.soldaren.wallpaper.model;

/**
 * Plain tab node as the server config "hp_new" describes it: an id and a name. Parsed by Gson, so it
 * keeps a no-argument constructor.
 */
public class SimpleTabFragmentData {
    private int id;
    private String name;

    public SimpleTabFragmentData() {
    }

    public SimpleTabFragmentData(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    /**
     * Never returns null; a missing name reads as "".
     */
    public String getName() {
        // Stores "" back into the field, so a name missing from the parsed JSON reads as "" on
        // every later call.
        if (name == null) {
            name = "";
        }
        return name;
    }
}
