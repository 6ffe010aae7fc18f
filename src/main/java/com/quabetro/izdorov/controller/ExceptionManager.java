/*
 * Central place where exceptions are printed and, for the typed helpers, rethrown wrapped in an
 * app exception that carries the original as its cause. The lifecycle hooks do nothing and every
 * other method is static, so callers never need the instance.
 */
package com.quabetro.izdorov.controller;

import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.ServerConnectionException;

public class ExceptionManager extends AbstractManager {

    private static ExceptionManager instance;

    public static ExceptionManager getInstance() {
        if (instance == null) {
            instance = new ExceptionManager();
        }
        return instance;
    }

    /**
     * With a null class the exception is only printed. Otherwise the class needs a no-argument
     * constructor, reflection failures from newInstance propagate, and the new exception gets e as
     * its cause.
     */
    public static void processException(Exception e, Class<? extends Exception> rethrownExceptionClass) throws Exception {
        processException(e);
        if (rethrownExceptionClass != null) {
            Exception ex = rethrownExceptionClass.newInstance();
            ex.initCause(e);
            throw ex;
        }
    }

    public static void processHttpResponceException(Exception e) throws HttpResponceException {
        processException(e);
        throw new HttpResponceException(e);
    }

    public static void processServerException(Exception e) throws ServerConnectionException {
        processException(e);
        throw new ServerConnectionException(e);
    }

    public static void processDBException(Exception e) throws DatabaseException {
        processException(e);
        throw new DatabaseException(e);
    }

    public static void processException(Exception e) {
        e.printStackTrace();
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
