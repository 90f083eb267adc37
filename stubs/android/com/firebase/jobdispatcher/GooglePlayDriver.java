// Stand-in for com.firebase.jobdispatcher.GooglePlayDriver (Firebase JobDispatcher, not served
// here). There is no Play services scheduler: a scheduled job's service is started at once.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public final class GooglePlayDriver implements Driver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public int schedule(Job job) {
        Intent intent = new Intent(context, job.getService());
        intent.putExtra(JobService.EXTRA_TAG, job.getTag());
        return context.startService(intent) != null ? FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS
                : FirebaseJobDispatcher.SCHEDULE_RESULT_UNSUPPORTED_TRIGGER;
    }
}
