/*
 * Queues sync jobs with a priority in a Query that onCreationComplete creates and that onRefresh
 * or onDestroy empties, so onCreationComplete must run first. Query.pop decides the order in which
 * getNextJob returns jobs.
 */
package com.quabetro.izdorov.controller;

import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.sync.Query;
import com.quabetro.izdorov.sync.job.Job;

public class SyncManager extends AbstractManager {

    private static SyncManager instance;

    private Query<Job> jobsQuery;

    public static SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    /**
     * Synchronized so that concurrent producers add jobs one at a time.
     */
    public synchronized void addJob(Job job, Priority jobPriority){
        jobsQuery.push(job, jobPriority);
    }

    public Job getNextJob() {
        return jobsQuery.pop();
    }

    @Override
    public void onCreationComplete() {
        jobsQuery = new Query<>();
    }

    @Override
    public void onRefresh() {
        jobsQuery.clearAll();
    }

    @Override
    public void onDestroy() {
        jobsQuery.clearAll();
    }

}
