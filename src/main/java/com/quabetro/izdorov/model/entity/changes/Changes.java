/*
 * A plain holder that pairs a ChangeE with a module id and a title, built and read through setters
 * and getters.
 */
package com.quabetro.izdorov.model.entity.changes;

/**
 * One row of the changes list: a change with the module it belongs to and the module's title.
 * Not a table.
 */
public class Changes {

    private String title;
    private ChangeE change;
    /**
     * A boxed module id, null until setModule is called.
     */
    private Long module;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ChangeE getChange() {
        return change;
    }

    public void setChange(ChangeE change) {
        this.change = change;
    }

    public Long getModule() {
        return module;
    }

    public void setModule(Long module) {
        this.module = module;
    }
}
