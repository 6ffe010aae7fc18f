/*
 * Keeps a shared queue of CallbackEnum values that a fragment can test through its checkCallback
 * method. The single instance from getInstance owns a Query that is created only in
 * onCreationComplete, so that hook must run before addCallback, getNextJob, onRefresh, onDestroy
 * or checkCallbacksForUpdateUI, because they all dereference it.
 */
package com.quabetro.izdorov.controller;

import com.quabetro.izdorov.fragment.tab.MBaseFragment;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.sync.Query;

import java.util.List;

public class CallbackManager extends AbstractManager {

    private static CallbackManager instance;

    private Query<CallbackEnum> cQuery;

    public void addCallback(CallbackEnum c) {
        cQuery.push(c);
    }

    public CallbackEnum getNextJob() {
        return cQuery.pop();
    }

    public static CallbackManager getInstance() {
        if (instance == null) {
            instance = new CallbackManager();
        }
        return instance;
    }

    @Override
    public void onCreationComplete() {
        cQuery = new Query<>();
    }

    @Override
    public void onRefresh() {
        cQuery.clearAll();
    }

    @Override
    public void onDestroy() {
        cQuery.clearAll();
    }

    /**
     * Returns true on the first callback the fragment accepts and stops scanning there; a null or
     * empty list gives false.
     */
    public boolean checkCallbacksForUpdateUI(MBaseFragment currentFragment) {
        boolean result = false;
        List<CallbackEnum> callbacks = cQuery.getAll();
        if (callbacks == null || callbacks.size() == 0) return result;
        for (CallbackEnum ce : callbacks) {
            if (currentFragment.checkCallback(ce)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
