/*
 * Builds and enqueues WorkManager requests that run BackgroundWorker, each limited to a connected
 * network. Callers build the input with getInputData, then pass it with a tag to
 * setOneTimeWorkRequest or setRepeatedWorkRequest. The tag is what BackgroundWorker switches on. A
 * lazily created shared instance is exposed through getInstance.
 */
package com.bellera.app.top.business.workmanager;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class WorksRequest {
    private static WorksRequest worksRequest;

    public WorksRequest() {

    }

    public static WorksRequest getInstance() {
        if (worksRequest == null) {
            worksRequest = new WorksRequest();
        }
        return worksRequest;
    }

    public Constraints getConstrains() {
        return new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
    }

    public void setOneTimeWorkRequest(String tag, Data input) {

        // Waits 11 seconds before the first run. The LINEAR backoff of 10 000 ms would grow by 10
        // s per attempt (10 s, 20 s, 30 s), but only if the worker returns retry.
        OneTimeWorkRequest request =
                new OneTimeWorkRequest.Builder(BackgroundWorker.class)
                        .setInitialDelay(11, TimeUnit.SECONDS)
                        .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                        .setConstraints(getConstrains())
                        .addTag(tag)
                        .setInputData(input)
                        .build();
        enqueueOneTimeWorkRequest(request);


    }

    /**
     * Wraps one key-value pair; BackgroundWorker reads only the key "request", so any other key
     * reaches it as null.
     */
    public Data getInputData(String key, String value) {
        Data.Builder data = new Data.Builder()
                .putString(key, value);
        return data.build();
    }

    public void setRepeatedWorkRequest(String tag, Data input) {
        // 15 minutes is the shortest interval WorkManager allows for periodic work.
        PeriodicWorkRequest request =
                new PeriodicWorkRequest.Builder(BackgroundWorker.class,
                        15, TimeUnit.MINUTES)
                        .setConstraints(getConstrains())
                        .addTag(tag)
                        .setInputData(input)
                        .build();
        enqueueRepeatedWorkRequest(request);
    }

    public void enqueueOneTimeWorkRequest(OneTimeWorkRequest request) {
        WorkManager.getInstance().enqueue(request);
    }

    public void enqueueRepeatedWorkRequest(PeriodicWorkRequest request) {
        final String UNIQUE_WORK_NAME = "MyUniqueWorkName";
        // REPLACE cancels any periodic work already under this fixed name, so at most one periodic
        // request exists and the newest tag and input win.
        WorkManager.getInstance().enqueueUniquePeriodicWork(
                UNIQUE_WORK_NAME, ExistingPeriodicWorkPolicy.REPLACE, request);
    }

    public void cancelWorkRequest(OneTimeWorkRequest request) {
        WorkManager.getInstance().cancelWorkById(request.getId());
    }

    public void cancelUniqueWorkRequest(OneTimeWorkRequest request) {
    }

    public void cancelAllWorkRequest() {
        // Cancels every WorkManager request of the app, not only those built here.
        WorkManager.getInstance().cancelAllWork();

    }
}
