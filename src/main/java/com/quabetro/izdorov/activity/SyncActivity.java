/*
 * Runs one or more sync jobs, chosen by the long "ModuleId" intent extra, on a worker thread while
 * a total bar and a per-job bar are animated through a handler. onCreate checks online mode on an
 * HPAsyncTask and calls executeJob, which fills jobs and jobsCount, starts the self-reposting
 * updateProgressBar loop and then the ExecuteJob thread. Jobs report through onStartedStep and
 * onCompleted, which set the targets the bars chase, and after each job the worker waits until the
 * UI loop sets finished. When the last job completes, isReady lets the loop fill both bars and
 * finish with RESULT_OK. Cancel, back or an error sets isCancelled, which stops both loops.
 */
package com.quabetro.izdorov.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.SyncJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncActionsDataJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncLabAnalysisDataJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncMedicamentDataJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncNutritionsDataJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncOtherExaminationsDataJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncRecommendationJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncSelfMeasurementDataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncActionMetaDataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncLabAnalysisMetadataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncMedicamentMetaDataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncNutritionMetaDataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncOtherExaminationsMetadataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncSelfMeasurementMeatadataJob;
import com.quabetro.izdorov.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SyncActivity extends BaseMenuActivity implements SyncJob.JobCallback {

	private ProgressBar pBarTotal, pBarJob;
	private TextView progressText;

	private Long moduleId;

	private SyncJob syncJob;
	private SyncJob[] jobs;
	
	private boolean isReady;
	/**
	 * Target for the total bar, 0 to 100, set by onStartedStep and onCompleted; the UI loop only
	 * raises the bar toward it and never lowers it.
	 */
	private int progress;
	private int subprogress;
	private int stepsCount;
	private int currJob = 0;
	/**
	 * syncVal is the ratio of remaining total progress to remaining job progress during the final
	 * fill, and syncCount carries the fractional part of the total increments between ticks.
	 */
	private double syncVal;
	private double syncCount = 0;

	private String jobName;
	private int jobsCount;
	private Button pButtonCancel;
	/**
	 * Volatile because the worker thread polls these flags while other threads write them; the UI
	 * loop sets finished once the job bar reaches 100, and cancel, back or an error dialog sets
	 * isCancelled.
	 */
	private volatile boolean finished;
	private volatile boolean isCancelled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sync);
		super.onCreate(savedInstanceState);
		if (!HPApplication.getInstance().isHasBeenTerminated()) {
			moduleId = getIntent().getExtras().getLong("ModuleId");
			new HPAsyncTask(this) {

				@Override
				protected void onPreExecute() {
				}

				@Override
				protected Object doInBackground(Object... params) {

					// Offline mode becomes an OfflineModeException, so it takes the same path as
					// any other failure: the exception message is shown, and the dialog's action
					// cancels and closes the screen.
					try {
						if (HPModel.getInstance().getIsOnlineMode())
							executeJob();
						else
							throw new OfflineModeException();
					} catch (Exception e) {
						showExceptionToUI(e);
					}

					return null;
				}
			}.execute();

		}

	}

	/**
	 * Posts to handler, so the dialog is built from that handler's thread even when this is called
	 * from the background task.
	 */
	public void showExceptionToUI(final Exception e) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				DialogUtils.createOkDialog(SyncActivity.this, ResourceManager.getStringValue(R.string.dialog_title_message),
						e.getMessage(), new Runnable() {

							@Override
							public void run() {
								isCancelled = true;
								setResult(RESULT_CANCELED);
								finish();
							}
						});
			}
		});

	}

	/**
	 * Names are listed only when more than one job ran; the TreeSet drops repeated names and sorts
	 * them, so failures naming "B", "A", "B" give ": A, B", and the counter keeps a comma off the
	 * last name.
	 */
	private void syncFailedMessage(final List<Integer> failedJobList, final SyncJob[] jobList) {
		handler.post(new Runnable() {

			@Override
			public void run() {

				String message = ResourceManager.getStringValue(R.string.sync_failed_message);

				if (jobList.length > 1 && failedJobList.size() > 0) {
					message += ": ";
					Set<String> failJobNames = new TreeSet<String>();
					for (Integer i : failedJobList) {
						failJobNames.add(jobList[i].getJobName());
					}

					int count = 0;
					for (String name : failJobNames) {
						count++;
						message += name;
						if (count < failJobNames.size())
							message += ", ";
					}
				}

				DialogUtils.createOkDialog(SyncActivity.this, ResourceManager.getStringValue(R.string.dialog_title_message),
						message, new Runnable() {

							@Override
							public void run() {
								finish();
							}
						});
			}
		});
	}

	/**
	 * Runs the jobs strictly one after another, since each execute returns its result code before
	 * the next step; 0 means success.
	 */
	class ExecuteJob extends Thread {

		public void run() {
			List<Integer> failedJobList = new ArrayList<Integer>();
			for (int i = 0; i < jobs.length; i++) {
				
				if (!isCancelled) {
					syncJob = jobs[i];
					Log.i(SyncActivity.this.getClass().getSimpleName(), "Executing job for " + syncJob.getJobName());
					int result = startJob();
					if (result != 0) {

						// result codes 10..15 mean the metadata of the module has to be loaded again first
						SyncJob metaJob = null;
						switch (result) {
						case 10:
							metaJob = new SyncActionMetaDataJob();
							break;
						case 11:
							metaJob = new SyncMedicamentMetaDataJob();
							break;
						case 12:
							metaJob = new SyncNutritionMetaDataJob();
							break;
						case 13:
							metaJob = new SyncSelfMeasurementMeatadataJob();
							break;
						case 14:
							metaJob = new SyncOtherExaminationsMetadataJob();
							break;
						case 15:
							metaJob = new SyncLabAnalysisMetadataJob();
							break;
						}

						// 1001 is a timeout, which is worth retrying
						if (result == 1001 || metaJob != null) {
							// Each of up to SYNC_REPEAT_FAILED_JOBS_COUNT attempts first reloads
							// metadata when a metaJob exists; a metadata timeout (1001) skips the
							// data retry for that attempt, while any other metadata error records
							// the job as failed and stops retrying.
							for (int count = 1; count <= Constants.SYNC_REPEAT_FAILED_JOBS_COUNT; count++) {
								int metaResult = 0;
								if (metaJob != null) {
									Log.i(SyncActivity.this.getClass().getSimpleName(), "Try download metadata #" + count + " for " + syncJob.getJobName());
									metaResult = metaJob.execute();
									if (metaResult == 0)
										Log.i(SyncActivity.this.getClass().getSimpleName(), "Try download metadata #" + count + " for " + syncJob.getJobName() + "... result: successful");
									else
										Log.i(SyncActivity.this.getClass().getSimpleName(), "Try download metadata #" + count + " for " + syncJob.getJobName() + "... result: failed");
									if (metaResult != 0 && metaResult != 1001) {
										Log.i(SyncActivity.this.getClass().getSimpleName(), "Try download metadata for " + syncJob.getJobName() + "... result: failed. not timeout exception");
										failedJobList.add(i);
										break;
									}
								}

								// The data job is re-run directly rather than through startJob, so
								// it keeps the callback and stepsCount from its first run; success
								// resets result to 0 and ends the attempts.
								if ((metaJob != null && metaResult == 0) || result == 1001) {
									Log.i(SyncActivity.this.getClass().getSimpleName(), "Retry download data #" + count + " for " + syncJob.getJobName());
									if (syncJob.execute() == 0) {
										Log.i(SyncActivity.this.getClass().getSimpleName(), "Retry download data #" + count + " for " + syncJob.getJobName() + "... result: successful");
										result = 0;
										break;
									} else {
										if (count == Constants.SYNC_REPEAT_FAILED_JOBS_COUNT)
											failedJobList.add(i);
										Log.i(SyncActivity.this.getClass().getSimpleName(), "Retry download data #" + count + " for " + syncJob.getJobName() + "... result: failed");
									}
								}
							}
							// Records the failure once when every attempt ran out, for example
							// when the last attempt ended in a metadata timeout and never retried
							// the data; the contains check avoids a second entry after an earlier
							// add.
							if (result != 0 && !failedJobList.contains(i))
								failedJobList.add(i);
						} else {
							Log.i(SyncActivity.this.getClass().getSimpleName(), "Try download data for " + syncJob.getJobName() + "... result: failed. not timeout exception");
							failedJobList.add(i);
						}
						// a job that succeeded on a retry has counted itself complete
						if (result != 0 && (i != jobs.length - 1 || failedJobList.size() == 0))
							onCompleted();
					} else {
						Log.i(SyncActivity.this.getClass().getSimpleName(), "Executing job for " + syncJob.getJobName() + "... result: successful");
					}

					// After the last job, any failure shows the summary dialog and sets
					// isCancelled, which ends the wait below and stops the UI loop with
					// RESULT_CANCELED as the result.
					if (i == jobs.length - 1 && failedJobList.size() > 0) {
						Log.i(SyncActivity.this.getClass().getSimpleName(), "Failed message should be shown");
						syncFailedMessage(failedJobList, jobs);
						isCancelled = true;
						setResult(RESULT_CANCELED);
					}

					// Paces the jobs with the animation: the next job starts only when the UI loop
					// sets finished, or on cancel or ready, checked every 100 ms.
					finished = false;
					while (!finished && !isCancelled && !isReady()) {
						try {
							sleep(100);
						} catch (Exception e) {
							Log.e("HP", "SyncJob dalay failed");
						}
					}
					progress = 0;

				}
			}

		}
	}

	/**
	 * Each branch sets jobsCount before starting the UI loop and the worker, because onStartedStep
	 * and onCompleted divide by it; a moduleId that matches no branch starts neither.
	 */
	private void executeJob() throws InternetMissingConnectionException, OfflineModeException,
			ServerConnectionException, HttpResponceException, DatabaseException {

		if (moduleId == Constants.MODULE_ACTIONS) {
			jobsCount = 1;
			updateProgressBar();
			jobs = new SyncJob[jobsCount];
			jobs[0] = new SyncActionsDataJob();
			new ExecuteJob().start();
		} else if (moduleId == Constants.MODULE_MEDICATIONS) {

			jobsCount = 1;
			updateProgressBar();
			jobs = new SyncJob[jobsCount];
			jobs[0] = new SyncMedicamentDataJob();
			new ExecuteJob().start();
		} else if (moduleId == Constants.MODULE_NUTRITIONS) {

			jobsCount = 1;
			updateProgressBar();
			jobs = new SyncJob[jobsCount];
			jobs[0] = new SyncNutritionsDataJob();
			new ExecuteJob().start();
		} else if (moduleId == Constants.MODULE_SELF_MEASUREMENT) {

			jobsCount = 1;
			updateProgressBar();
			jobs = new SyncJob[jobsCount];
			jobs[0] = new SyncSelfMeasurementDataJob();
			new ExecuteJob().start();
		} else if (moduleId == Constants.MODULE_LAB_TESTS) {

			jobsCount = 1;
			updateProgressBar();
			jobs = new SyncJob[jobsCount];
			jobs[0] = new SyncLabAnalysisDataJob();
			new ExecuteJob().start();
		} else if (moduleId == Constants.MODULE_OTHER_TESTS) {

			jobsCount = 1;
			updateProgressBar();
			jobs = new SyncJob[jobsCount];
			jobs[0] = new SyncOtherExaminationsDataJob();
			new ExecuteJob().start();
		} else if (moduleId == Constants.MODULE_RECOMMENDATION) {

			jobsCount = 1;
			updateProgressBar();
			jobs = new SyncJob[jobsCount];
			jobs[0] = new SyncRecommendationJob();
			new ExecuteJob().start();
		} else if (moduleId.equals(Constants.SYNC_ALL_DATA_ID)) {

			jobsCount = 7;
			updateProgressBar();
			jobs = new SyncJob[jobsCount];
			jobs[0] = new SyncActionsDataJob(true);
			jobs[1] = new SyncMedicamentDataJob(true);
			jobs[2] = new SyncNutritionsDataJob(true);
			jobs[3] = new SyncRecommendationJob();
			jobs[4] = new SyncOtherExaminationsDataJob(true);
			jobs[5] = new SyncSelfMeasurementDataJob(true);
			jobs[6] = new SyncLabAnalysisDataJob(true);
			new ExecuteJob().start();
		} else if (moduleId.equals(Constants.SYNC_ALL_METADATA_ID)) {
			jobsCount = 6;
			updateProgressBar();
			jobs = new SyncJob[jobsCount];
			jobs[0] = new SyncActionMetaDataJob();
			jobs[1] = new SyncMedicamentMetaDataJob();
			jobs[2] = new SyncNutritionMetaDataJob();
			jobs[3] = new SyncSelfMeasurementMeatadataJob();
			jobs[4] = new SyncOtherExaminationsMetadataJob();
			jobs[5] = new SyncLabAnalysisMetadataJob();
			new ExecuteJob().start();
		}

	}

	/**
	 * Stores the step count for onStartedStep and registers this activity as the callback before
	 * execute, so the run's step and completion events reach it; returns the job's result code.
	 */
	private int startJob() {

		stepsCount = syncJob.getTotalStepsCount();
		syncJob.setCallback(this);
		return syncJob.execute();

	}

	@Override
	public void onBackPressed() {
		this.setResult(RESULT_CANCELED);
		isCancelled = true;
		finish();

	}

	/**
	 * Each run posts itself again to the application handler, forming a loop that ends only when
	 * isCancelled is set or, once ready, when the job bar reaches 100 and the activity finishes.
	 */
	void updateProgressBar() {

		HPApplication.getInstance().getHandler().post(new Runnable() {

			@Override
			public void run() {
				if (isReady() && !isCancelled) {

					if (pBarJob.getProgress() < 100) {
						// The total bar moves syncVal times as fast as the job bar, so both reach
						// 100 together: with total 86 and job 30, syncVal is 14 / 70 = 0.2, so
						// each tick adds 0.4 to syncCount and the total gains 14 over the 35 ticks
						// the job bar needs for its remaining 70.
						syncVal = ((100.0 - pBarTotal.getProgress()) / (100.0 - pBarJob.getProgress()));
						syncCount += (syncVal * 2);
						pBarTotal.incrementProgressBy((int) syncCount);
						syncCount %= 1;
						pBarJob.incrementProgressBy(2);
						updateProgressBar();

					} else {
						SyncActivity.this.setResult(RESULT_OK);
						SyncActivity.this.finish();
					}

				} else if (!isCancelled) {

					if (jobName != null)
						progressText.setText(jobName);
					// finished is set only once subprogress is 100 and the job bar has reached it,
					// which releases the worker's wait before the next job.
					if (subprogress == 100 && subprogress <= pBarJob.getProgress())
						finished = true;
					// A lower subprogress from a new job's first step pulls the job bar back
					// before it climbs again in steps of 2.
					if (pBarJob.getProgress() > subprogress)
						pBarJob.setProgress(subprogress);
					if (pBarTotal.getProgress() < progress)
						pBarTotal.incrementProgressBy(2);

					if (pBarJob.getProgress() < subprogress) {
						pBarJob.incrementProgressBy(2);
					}

					updateProgressBar();
				}
			}
		});
	}

	public synchronized boolean isReady() {
		return isReady;
	}

	public synchronized void setReady(boolean isReady) {
		this.isReady = isReady;
	}

	@Override
	public void onStartedStep(SyncJob.JobCallbackResult step) {
		// The cast applies to 100.00 / stepsCount alone: with stepsCount 3 and step 2, 33 * 2 + 1
		// gives 67; for job index 2 of 7 with 4 steps at step 1, progress is 100 / 7 * 2.25,
		// truncated to 32.
		subprogress = (int) (100.00 / stepsCount) * step.getStep() + 1;
		progress = (int) (100.00 / jobsCount * (currJob + (1.00 / stepsCount) * step.getStep()));
		jobName = syncJob.getJobName() + ": " + SyncActivity.this.getResources().getString(step.getDescriptionResourceId());

	}

	@Override
	public void onCompleted() {
		// Moves the total target to the end of this job, for example 42 after the third of 7 jobs;
		// the last job sets isReady for the final fill, and any other job sets subprogress to 100
		// so the UI loop can mark it finished.
		currJob++;
		progress = (int) (100.00 / jobsCount * currJob);
		if (currJob == jobsCount)
			setReady(true);
		else
			subprogress = 100;

	}

	@Override
	public void initListeners() {

		// Cancels the same way as the back key: isCancelled stops the UI loop and the worker's
		// wait, and the remaining jobs are skipped.
		pButtonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				isCancelled = true;
				finish();
			}
		});
	
	}

	@Override
	public void initComponents() {
		pBarTotal = (ProgressBar) findViewById(R.id.progressBarTotal);
		pBarJob = (ProgressBar) findViewById(R.id.progressBarProcess);
		progressText = (TextView) findViewById(R.id.progress_text);
		pButtonCancel = (Button) findViewById(R.id.cancel_button);
	}

}
