/*
 * Lazily created singleton with no state; the three AbstractManager lifecycle hooks are left
 * empty, so calling them has no effect.
 */
package com.quabetro.izdorov.controller;

public class MapperManager extends AbstractManager {

    private static MapperManager instance;

    public static MapperManager getInstance() {
        if (instance == null) {
            instance = new MapperManager();
        }
        return instance;
    }

    @Override
    public void onCreationComplete() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onDestroy() {

    }

}
