/*
 * Acts on commands sent with startService. A start command replaces any earlier FileObserver with
 * one on the given folder and clears the event log. The observer's callback formats each event,
 * appends it to the shared log and broadcasts it, and a dump broadcasts the whole log on the same
 * action. The log is a StringBuilder guarded by its own lock, because FileObserver delivers events
 * on its own thread while commands arrive on the main thread.
 */
package in.telvevik.Service;

import android.app.Service;
import android.content.Intent;
import android.os.FileObserver;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

/**
 * Watches a folder for file events. Commands arrive as the intent's action:
 * ACTION_COMMAND_START with EXTRA_FILE_PATH starts watching that folder, ACTION_COMMAND_STOP stops
 * and ends the service, ACTION_COMMAND_DUMP sends every event seen since the start. Each event is
 * sent at once as a local ACTION_EVENT broadcast whose EXTRA_EVENT_DUMP reads like
 * "CLOSE_WRITE /path/to/file"; a dump sends the events one a line.
 */
public class MyService extends Service {

    private static final String ACTION_COMMAND_START = "in.telvevik.intent.ACTION_COMMAND_START";
    private static final String ACTION_COMMAND_STOP = "in.telvevik.intent.ACTION_COMMAND_STOP";
    private static final String ACTION_COMMAND_DUMP = "in.telvevik.intent.ACTION_COMMAND_DUMP";
    private static final String ACTION_EVENT = "in.telvevik.intent.ACTION_EVENT";
    private static final String EXTRA_FILE_PATH = "in.telvevik.intent.EXTRA_FILE_PATH";
    private static final String EXTRA_EVENT_DUMP = "in.telvevik.intent.EXTRA_EVENT_DUMP";

    /**
     * At most one observer exists at a time; startWatching, the stop command and onDestroy all
     * stop it before it is dropped.
     */
    private FileObserver observer;
    private final StringBuilder events = new StringBuilder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_COMMAND_START.equals(action)) {
            startWatching(intent.getStringExtra(EXTRA_FILE_PATH));
        } else if (ACTION_COMMAND_STOP.equals(action)) {
            stopWatching();
            stopSelf();
        } else if (ACTION_COMMAND_DUMP.equals(action)) {
            // The lock keeps the observer thread from appending while the log is copied into the
            // broadcast.
            synchronized (events) {
                send(events.toString());
            }
        }
        // With START_NOT_STICKY, a killed service is not recreated, so watching resumes only when
        // a new start command arrives.
        return START_NOT_STICKY;
    }

    private void startWatching(final String path) {
        // Stopping first keeps an older observer from writing into the fresh log; clearing the log
        // makes a later dump cover only this folder.
        stopWatching();
        synchronized (events) {
            events.setLength(0);
        }
        // The folder is made first, since nothing can be watched in a folder that does not exist.
        new File(path).mkdirs();
        observer = new FileObserver(path) {
            @Override
            public void onEvent(int event, String file) {
                // Masking with ALL_EVENTS drops flag bits outside the event set; a value that
                // still holds more than one event bit matches no case and is skipped. Example:
                // CLOSE_WRITE on a.txt in /sdcard/x gives "CLOSE_WRITE /sdcard/x/a.txt", and an
                // event with no file name reports the folder path itself.
                String name = eventName(event & ALL_EVENTS);
                if (name == null) {
                    return;
                }
                String line = name + " " + (file == null ? path : path + File.separator + file);
                synchronized (events) {
                    events.append(line).append('\n');
                }
                send(line);
            }
        };
        observer.startWatching();
    }

    private void stopWatching() {
        if (observer != null) {
            observer.stopWatching();
            observer = null;
        }
    }

    private void send(String dump) {
        Intent intent = new Intent(ACTION_EVENT);
        intent.putExtra(EXTRA_EVENT_DUMP, dump);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private static String eventName(int event) {
        switch (event) {
            case FileObserver.ACCESS:
                return "ACCESS";
            case FileObserver.MODIFY:
                return "MODIFY";
            case FileObserver.ATTRIB:
                return "ATTRIB";
            case FileObserver.CLOSE_WRITE:
                return "CLOSE_WRITE";
            case FileObserver.CLOSE_NOWRITE:
                return "CLOSE_NOWRITE";
            case FileObserver.OPEN:
                return "OPEN";
            case FileObserver.MOVED_FROM:
                return "MOVED_FROM";
            case FileObserver.MOVED_TO:
                return "MOVED_TO";
            case FileObserver.CREATE:
                return "CREATE";
            case FileObserver.DELETE:
                return "DELETE";
            case FileObserver.DELETE_SELF:
                return "DELETE_SELF";
            case FileObserver.MOVE_SELF:
                return "MOVE_SELF";
            default:
                return null;
        }
    }

    @Override
    public void onDestroy() {
        stopWatching();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
