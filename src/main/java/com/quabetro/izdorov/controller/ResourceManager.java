/*
 * Each static accessor takes the Resources object from HPApplication's context and returns one
 * value from it, and nothing is cached in between. The singleton only takes part in the
 * AbstractManager lifecycle, whose hooks are empty here.
 */
package com.quabetro.izdorov.controller;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.quabetro.izdorov.app.HPApplication;

/**
 * Static access to the application's resources. Every call reads the resources of the application
 * context again, so a language switch (updateConfiguration) shows at once, and the methods work at
 * class-load time, before onCreationComplete.
 */
public class ResourceManager extends AbstractManager {

    private static ResourceManager instance;

    public static ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    private static Resources getResources() {
        return HPApplication.getContext().getResources();
    }

    /**
     * An id with no matching resource throws Resources.NotFoundException, as with every accessor
     * here.
     */
    public static String getStringValue(int resId) {
        return getResources().getString(resId);
    }

    public static String[] getStringArrayValue(int resId) {
        return getResources().getStringArray(resId);
    }

    /**
     * Returns a packed ARGB colour int, not a resource id.
     */
    public static int getColorValue(int resId) {
        return getResources().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return getResources().getDrawable(resId);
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
