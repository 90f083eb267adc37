// Stand-in for com.firebase.jobdispatcher.Driver (Firebase JobDispatcher, not served here): what
// FirebaseJobDispatcher hands its jobs to.
package com.firebase.jobdispatcher;

public interface Driver {

    /** Returns 0 when the job was handed on. */
    int schedule(Job job);
}
