/*
 * Settings for one tab entry: the fragment it shows, its label and icon resource, and two
 * independent flags for whether it is placed in the tab bar or excluded.
 */
package com.quabetro.izdorov.model.other;

import android.app.Fragment;

public class TabModule {

    private Fragment fragment;
    private boolean includedInTabs;
    /**
     * Separate from includedInTabs; nothing here keeps the two flags consistent, so callers decide
     * how they combine.
     */
    private boolean excluded;
    private String label;
    private int icon;

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public boolean isIncludedInTabs() {
        return includedInTabs;
    }

    public void setIncludedInTabs(boolean includedInTabs) {
        this.includedInTabs = includedInTabs;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean exclude) {
        this.excluded = exclude;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

}
