/*
 * Declares the creation, refresh and destroy hooks each manager subclass implements.
 */
package com.quabetro.izdorov.controller;

public abstract class AbstractManager {

    public abstract void onCreationComplete();

    public abstract void onRefresh();

    public abstract void onDestroy();

}
