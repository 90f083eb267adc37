// Stand-in for com.firebase.jobdispatcher.JobService (Firebase JobDispatcher, not served here).
// The service is started by the stand-in driver; each start runs onStartJob on the main thread,
// and the service stops once every job it started has finished. A job that asks to be
// rescheduled (jobFinished with needsReschedule, or onStopJob answering true when the service is
// destroyed before the job finished) is started again at once.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class JobService extends Service {

    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

    private final Map<String, Integer> running = new HashMap<>();

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String tag = intent != null ? intent.getStringExtra(EXTRA_TAG) : null;
        JobParameters job = new JobParameters() {
            @Override
            public String getTag() {
                return tag;
            }
        };
        synchronized (running) {
            running.put(tag, startId);
        }
        boolean moreWork = onStartJob(job);
        if (!moreWork) {
            finish(tag);
        }
        return START_NOT_STICKY;
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (job == null) {
            return;
        }
        if (needsReschedule) {
            Intent again = new Intent(this, getClass());
            again.putExtra(EXTRA_TAG, job.getTag());
            startService(again);
        }
        finish(job.getTag());
    }

    private void finish(String tag) {
        synchronized (running) {
            Integer startId = running.remove(tag);
            if (startId != null && running.isEmpty()) {
                stopSelf(startId);
            }
        }
    }

    @Override
    public void onDestroy() {
        String[] tags;
        synchronized (running) {
            tags = running.keySet().toArray(new String[0]);
            running.clear();
        }
        for (final String tag : tags) {
            boolean reschedule = onStopJob(new JobParameters() {
                @Override
                public String getTag() {
                    return tag;
                }
            });
            if (reschedule) {
                Intent again = new Intent(getApplicationContext(), getClass());
                again.putExtra(EXTRA_TAG, tag);
                getApplicationContext().startService(again);
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
