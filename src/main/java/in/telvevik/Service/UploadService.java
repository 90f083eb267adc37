package in.telvevik.Service;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import in.telvevik.WebUtil.ForumClient;

import java.io.File;

import unnamed.UploadCallback;

/**
 * Job that uploads the timeline attachments waiting in cacheDir/packageName. Each file is deleted
 * once uploaded; the job ends when every file is gone, and asks to run again if it is stopped
 * before that.
 */
public class UploadService extends JobService {

    private int pending;

    @Override
    public boolean onStartJob(final JobParameters job) {
        File folder = new File(getCacheDir(), getPackageName());
        File[] files = folder.listFiles();
        if (files == null || files.length == 0) {
            return false;
        }
        pending = files.length;
        for (File file : files) {
            ForumClient.getInstance().uploadTimelineMedia(this, file, new UploadCallback() {
                @Override
                public void uploadIMgs() {
                    // Only addNewTimelineFIles calls this; a single upload reports complete.
                }

                @Override
                public void complete() {
                    pending--;
                    if (pending == 0) {
                        jobFinished(job, false);
                    }
                }
            });
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return pending > 0;
    }
}
