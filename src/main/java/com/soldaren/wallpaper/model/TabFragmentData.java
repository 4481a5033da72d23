/*
 * Describes a tab by id and name, plus a Fragment that is either given ready-made or made by a
 * LazyInstantiate factory. getInstance calls the factory only when no instance exists and keeps
 * the result, so later calls return the same Fragment. hasInstantiation checks for an instance
 * without creating one, and getName turns a null name into "".
 */
package com.soldaren.wallpaper.model;

import android.support.v4.app.Fragment;

public class TabFragmentData {
    private int id;
    private String name;
    private Fragment instance;
    private LazyInstantiate lazyInstantiate;

    public TabFragmentData(int id, String name, Fragment instance) {
        this.id = id;
        this.name = name;
        this.instance = instance;
    }

    public TabFragmentData(int id, String name, LazyInstantiate lazyInstantiate) {
        this.id = id;
        this.name = name;
        this.lazyInstantiate = lazyInstantiate;
    }

    public int getId() {
        return id;
    }

    public Fragment getInstance() {
        // If the factory returns null, nothing is cached, so the next call tries the factory
        // again.
        if (instance == null && lazyInstantiate != null) {
            instance = lazyInstantiate.instantiate();
        }
        return instance;
    }

    public String getName() {
        if (name == null) {
            name = "";
        }
        return name;
    }

    public interface LazyInstantiate {
        Fragment instantiate();
    }

    public boolean hasInstantiation() {
        return this.instance != null;
    }
}
