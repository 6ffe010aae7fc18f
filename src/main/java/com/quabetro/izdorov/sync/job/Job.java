/*
 * Defines the shared base for sync jobs: subclasses implement execute, which returns one of the
 * integer result codes below, and notifyUI, which callers invoke separately. startLog and
 * finishLog write info log entries tagged with the concrete class's simple name. Codes are grouped
 * by range: 0 success, 100s connectivity, 200s backend, 400 database, 500 file system, 10s, 20s
 * and 30s metadata states, and 1000 and above for exceptions and timeouts.
 */
package com.quabetro.izdorov.sync.job;

import android.util.Log;

import com.quabetro.izdorov.controller.ServerServiceManager;

public abstract class Job {

    /**
     * Resolved once when Job is first loaded and shared by every subclass; the jobs shown call
     * ServerServiceManager.getInstance() directly instead.
     */
    public static ServerServiceManager serverManager = ServerServiceManager.getInstance();

    /*
    Успешное выполнение
     */
    public static final int RESULT_OK = 0;

    public static final int RESULT_OFFLINE_MODE = 100;

    public static final int RESULT_NO_CONNECTION = 101;

    /*
    Ошибки доступа к серверу
     */
    public static final int RESULT_BACKEND_FAULT = 200;

    public static final int RESULT_BACKEND_NO_RESPONSE = 201;

    public static final int RESULT_BACKEND_BAD_RESPONSE = 202;


    /*
    Ошибки с доступом к БД
     */
    public static final int RESULT_DATABASE_FAULT = 400;

    /*
    Ошибки с доступом к файловой системе
     */
    public static final int RESULT_FILE_SYSTEM_FAULT = 500;

    /*
    Требуется обновление META данных
     */
    public static final int RESULT_NEED_ACTION_META_UPDATE = 10;

    public static final int RESULT_NEED_MED_META_UPDATE = 11;

    public static final int RESULT_NEED_NUT_META_UPDATE = 12;

    public static final int RESULT_NEED_SM_META_UPDATE = 13;

    public static final int RESULT_NEED_OE_META_UPDATE = 14;

    public static final int RESULT_NEED_LA_META_UPDATE = 15;

    public static final int RESULT_NEED_SM_PARAMS_META_UPDATE = 16;

    public static final int RESULT_NEED_MED_META_UPDATE_BY_IDS = 17;

    /*
    Требуется обновление META данных, но Job выполняет не обновление META данных
     */
    public static final int RESULT_NEED_ACTION_META_UPDATE_BUT_NOT_EXECUTE = 30;

    public static final int RESULT_NEED_MED_META_UPDATE_BUT_NOT_EXECUTE = 31;

    public static final int RESULT_NEED_NUT_META_UPDATE_BUT_NOT_EXECUTE = 32;

    public static final int RESULT_NEED_SM_META_UPDATE_BUT_NOT_EXECUTE = 33;

    public static final int RESULT_NEED_OE_META_UPDATE_BUT_NOT_EXECUTE = 34;

    public static final int RESULT_NEED_LA_META_UPDATE_BUT_NOT_EXECUTE = 35;

    /*
    Требуется отсинхронизация META данных
     */
    public static final int RESULT_META_UNSYNC_ACTION = 20;

    public static final int RESULT_META_UNSYNC_MED = 21;

    public static final int RESULT_META_UNSYNC_NUT = 22;

    /*
    Код ошибки: Таймаут
     */
    public static final int RESULT_TIMEOUT = 1000 + 1;

    /**
     * RESULT_TIMEOUT above is written as 1000 + 1, so it equals 1001, one more than this code.
     */
    public static final int RESULT_EXCEPTION = 1000;

    public void startLog() {
        Log.i(getClass().getSimpleName(), "started");
    }

    public void finishLog() {
        Log.i(getClass().getSimpleName(), "finished");
    }

    /**
     * Returns a result code; the jobs shown catch their checked exceptions and map them to codes
     * instead of throwing.
     */
    public abstract int execute();

    public abstract void notifyUI();
}
