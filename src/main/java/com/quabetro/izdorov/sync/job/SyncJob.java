/*
 * Base for jobs that report progress: each instance collects the locales listed in the
 * R.array.lang resource, and subclasses declare a step count and name and can notify an optional
 * JobCallback as steps start and when they complete.
 */
package com.quabetro.izdorov.sync.job;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.model.enums.LocaleType;

import java.util.ArrayList;
import java.util.List;

public abstract class SyncJob extends Job {

    protected List<LocaleType> locales = new ArrayList<LocaleType>();

    /**
     * Null until setCallback is called.
     */
    protected SyncJob.JobCallback callback;

    public SyncJob() {
        // The local array shadows the field, which is why the loop adds to this.locales; each
        // string is converted by LocaleType.getLocaleType in resource order.
        String[] locales = HPApplication.getInstance().getResources().getStringArray(R.array.lang);
        for (String currLocale : locales) {
            this.locales.add(LocaleType.getLocaleType(currLocale));
        }
    }

    public abstract int getTotalStepsCount();

    public abstract String getJobName();

    public void setCallback(JobCallback callback) {
        this.callback = callback;
    }

    public interface JobCallback {
        public void onStartedStep(JobCallbackResult jobCallbackResult);

        public void onCompleted();
    }

    /**
     * Pairs a step number with a string resource id describing that step.
     */
    public static class JobCallbackResult {

        public JobCallbackResult(int step, int descriptionResourceId) {
            this.step = step;
            this.descriptionResourceId = descriptionResourceId;
        }

        private int step;

        private int descriptionResourceId;

        public int getStep() {
            return step;
        }

        public void setStep(int step) {
            this.step = step;
        }

        public int getDescriptionResourceId() {
            return descriptionResourceId;
        }

        public void setDescriptionResourceId(int descriptionResourceId) {
            this.descriptionResourceId = descriptionResourceId;
        }
    }
}
