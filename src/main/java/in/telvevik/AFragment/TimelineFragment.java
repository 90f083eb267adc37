/*
 * Shows a paged timeline in a reversed list, with a message box and an attachment button for
 * posting to it. init wires the views, builds the adapter over newsFOrumArrayList and requests
 * page 1 through ForumClient, passing the fragment as callback; userTiml appends what comes back.
 * Picked attachments return through setIMaget or addDocuments, which name destination files in the
 * app's cache folder and post them with the message text; uploadIMgs then uploads images or copies
 * documents into those files. getFile downloads an attachment with DownloadManager and opens it.
 * onCreateView starts MyService observing the cache folder, and onPause stops it.
 */
package in.telvevik.AFragment;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import in.telvevik.R;
import in.telvevik.Activity.LoginActivity;
import in.telvevik.Activity.NavigationActivity;
import in.telvevik.Adapter.TimeLineAdapter;
import in.telvevik.Adapter.TopicAdapter;
import in.telvevik.POJOS.NewsFOrum;
import in.telvevik.Service.MyService;
import in.telvevik.Service.NewTopicService;
import in.telvevik.Service.UploadService;
import in.telvevik.Utils.MediaActivity;
import in.telvevik.WebUtil.ForumClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.TimelineActions;
import unnamed.UploadCallback;

/**
 * Implements four callback interfaces and hands itself to ForumClient and to TimeLineAdapter as
 * the listener.
 */
public class TimelineFragment extends Fragment implements UploadCallback, TimelineActions,TimeLineAdapter.TimeLineListener,TopicAdapter.TopicListener {
    View view;

    SuperRecyclerView superRecyclerView;
    LinearLayoutManager llm;
    TimeLineAdapter timeLineAdapter;
    /**
     * Page counter for getTImeline. It starts at 1 and moves up once per pull-to-refresh; refresh()
     * starts over from 1.
     */
    int page=1;
    /**
     * Holds plain Objects: timeline results appended at the end by userTiml, and path Strings that
     * addDocuments inserts at the front.
     */
    ArrayList<Object> newsFOrumArrayList;
    ImageButton fab_attachment,bt_send;
    EditText et_message;
    private DownloadManager dm;
    /**
     * Set by the attachment dialog: true after "Images", false after "Documents". It picks the
     * branch in uploadIMgs.
     */
    boolean isMedia;
    List<String> uris;
    /**
     * Destination cache files built by setIMaget or addDocuments, aligned by index with uris or
     * docpaths.
     */
    ArrayList<File> files;

    /**
     * Source paths from addDocuments; index i here is copied into files.get(i) by uploadIMgs.
     */
    ArrayList<String> docpaths;


    public TimelineFragment() {
    }

    /**
     * Must run after view is inflated, since every lookup goes through view.findViewById;
     * onCreateView calls it before startObserving.
     */
    private void init() {
        uris=new ArrayList<>();
        superRecyclerView= (SuperRecyclerView) view.findViewById(R.id.superRecyclerView);
        fab_attachment= (ImageButton) view.findViewById(R.id.fab_attachment);
        bt_send= (ImageButton) view.findViewById(R.id.bt_send);
        et_message= (EditText) view.findViewById(R.id.et_message);

        fab_attachment.setVisibility(View.VISIBLE);
        fab_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing "authenticated" flag counts as false, so the user is sent to
                // LoginActivity instead of the picker.
                if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("authenticated",false)){

                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                    builder.title("Attach Files");
                    // -1 preselects no item; index 0 is documents and 1 is images, matching the
                    // switch below.
                    builder.items(new String[]{"Documents", "Images"}).itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            switch (which) {
                                case 0:
                                    isMedia=false;
                                    ((NavigationActivity) getActivity()).startDocPicker(5);

                                    break;
                                case 1:
                                    isMedia=true;
                                    ((NavigationActivity) getActivity()).startGalleryINtent(5);
                                    break;
                            }
                            return false;
                        }
                    });
                    builder.show();



                } else {
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });


        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addNewTml();

            }
        });

        llm= new LinearLayoutManager(getActivity());
        // With reverse layout, position 0 sits at the bottom and later positions sit higher, so
        // pages appended by userTiml appear above earlier ones.
        llm.setReverseLayout(true);
        superRecyclerView.setLayoutManager(llm);
        superRecyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                superRecyclerView.setRefreshing(true);
                // init already asked for page 1, so the first pull asks for page 2, the next for
                // page 3.
                page=page+1;
                getTImeline(page);
            }
        });

        // The list and adapter exist before the first request, so userTiml always has a list to
        // append to.
        newsFOrumArrayList = new ArrayList<>();
        timeLineAdapter = new TimeLineAdapter(getActivity(),newsFOrumArrayList,TimelineFragment.this);
        superRecyclerView.setAdapter(timeLineAdapter);
        getTImeline(page);

    }

    /**
     * The empty Bundle means getArguments in onCreate returns an empty bundle rather than null.
     */
    public static TimelineFragment newInstance() {
        TimelineFragment fragment = new TimelineFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Events
            if ("in.telvevik.intent.ACTION_EVENT".equals(action)) {
                String path = intent.getStringExtra("in.telvevik.intent.EXTRA_EVENT_DUMP");
                boolean writeOk = !path.contains("CLOSE_NOWRITE");
            }

            // This action reloads the list from page 1.
            if ("in.telvevik.intent.ACTION_REFRESH".equals(action)) {
                refresh();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * The path sent is the cache directory plus the package name, the same folder in which
     * setIMaget and addDocuments create their files.
     */
    private void startObserving() {
        Intent service = new Intent(getActivity(), MyService.class);
        service.setAction("in.telvevik.intent.ACTION_COMMAND_START");
        service.putExtra("in.telvevik.intent.EXTRA_FILE_PATH",getActivity().getCacheDir()+File.separator+getActivity().getPackageName());
        getActivity().startService(service);
    }

    /**
     * Sent from onPause; it pairs with the start command issued in onCreateView.
     */
    private void stopObserving() {
        Intent service = new Intent(getActivity(), MyService.class);
        service.setAction("in.telvevik.intent.ACTION_COMMAND_STOP");
        getActivity().startService(service);
    }

    /**
     * Issued from onResume after mMessageReceiver is registered.
     */
    private void requestEventDump() {
        Intent service = new Intent(getActivity(), MyService.class);
        service.setAction("in.telvevik.intent.ACTION_COMMAND_DUMP");
        getActivity(). startService(service);
    }

    /**
     * Empty text is ignored silently. The "Success" toast appears as soon as addNewTimeline
     * returns, whatever any later callback reports; the message box is not cleared here.
     */
    private void addNewTml() {

        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("authenticated",false)){
            if (!et_message.getText().toString().equals("")){
                ForumClient.getInstance().addNewTimeline(getActivity(),et_message.getText().toString(),TimelineFragment.this);
                Toast.makeText(getActivity(), "Success", Toast.LENGTH_SHORT).show();
            }

        }else {

            getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));
        }



    }

    /**
     * Shared by images and documents; it posts the current message text together with the
     * destination file list.
     */
    private void addIMageTimel(ArrayList<File> files){

        ForumClient.getInstance().addNewTimelineFIles(getActivity(),et_message.getText().toString(),files,TimelineFragment.this);
    }


    /**
     * The parameter shadows the page field; the fragment passes itself, so results come back
     * through its callback methods.
     */
    private void getTImeline(int page) {
        ForumClient.getInstance().getTimeline(getActivity(),page,TimelineFragment.this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stored in the field before init, which finds every child view through it.
        view = inflater.inflate(R.layout.f_chat, container, false);

        init();
        startObserving();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on every resume and unregistered on pause.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("in.telvevik.intent.ACTION_EVENT"));
        // A new dispatcher and job are built on every resume, always with the same tag;
        // mustSchedule throws if the job cannot be scheduled.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getActivity()));
        Job myJob = dispatcher.newJobBuilder()
                .setService(UploadService.class) // the JobService that will be called
                .setTag("my-unique-tag")        // uniquely identifies the job
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .build();


// Enqueue the job
        dispatcher.mustSchedule(myJob);
        requestEventDump();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver that onResume registered, keeping each register paired with one
        // unregister.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        stopObserving();
    }

    @Override
    public void uploadIMgs() {
        // Follows the last choice in the attachment dialog.
        if (isMedia){
            // Hands the picked image URIs and their destination cache files to NewTopicService.
            NewTopicService.startUpload(getActivity(), (ArrayList<String>) uris, files);
            // This reloads the list from page 1, as refresh does.
            refresh();

        }else {
            // For each picked document i, creates an empty file at files.get(i) and copies
            // docpaths.get(i) into it. An IOException is only logged, and the loop goes on to the
            // next document.
            for (int i=0;i<docpaths.size();i++){
                File f=files.get(i);
                try {
                    f.createNewFile();
                    copyFileUsingStream(new File(docpaths.get(i)),files.get(i));
                } catch (IOException e) {
                    e.printStackTrace();
                }



            }

        }

    }

    /**
     * Builds one cache file per URI, named IMG_<loginid>_<yyyyMMdd_HHmmss>_<i>.jpg. The index i
     * keeps names apart when several are made in the same second, and a missing loginid leaves an
     * empty segment, as in IMG__…
     */
    public void setIMaget(List<String> uris){
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());

        files=new ArrayList<>();
        for (int i=0;i<uris.size();i++){
            File file=new File(getActivity().getCacheDir().getPath()+File.separator+getActivity().getPackageName()+File.separator,
                    "IMG_"+p.getString("loginid", "")+"_"+new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())+"_"+i+".jpg");

            files.add(file);
        }
        // Kept for uploadIMgs, which pairs each URI with the file at the same index.
        this.uris=uris;
        addIMageTimel(files);

    }
    /**
     * A null list is ignored entirely. The greedy regex keeps only the text after the last dot, so
     * "a/report.final.pdf" gives "pdf" and the file PDF_<loginid>_<time>_0.pdf. A path with no dot
     * does not match, so the whole path is used as ext.
     */
    public void addDocuments(ArrayList<String> paths){
        if (paths!=null) {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());
            docpaths = paths;
            files = new ArrayList<>();
            for (int i = 0; i < docpaths.size(); i++) {
                String ext = docpaths.get(i).replaceAll("^.*\\.(.*)$", "$1");
                File file = new File(
                        getActivity().getCacheDir().getPath() + File.separator + getActivity().getPackageName() + File.separator,
                        ext.toUpperCase() + "_" + p.getString("loginid", "") + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_" + i + "." + ext);

                files.add(file);
                // Each path String is inserted at index i, pushing earlier items up, so the picked
                // documents occupy positions 0..n-1, the bottom of the reversed list.
                newsFOrumArrayList.add(i,paths.get(i));
                timeLineAdapter.notifyItemInserted(i);

            }
            addIMageTimel(files);

        }

    }
    /**
     * FileUtils.copyFile copies the content of source into dest and overwrites dest if it exists.
     */
    private static void copyFileUsingStream(File source, File dest) throws IOException {
        FileUtils.copyFile(source,dest);


    }
    /**
     * Appends a page and notifies only the new range. Example: with 20 items and 10 arriving, the
     * list grows to 30, notifyItemRangeInserted(20, 10) runs, and 500 ms later it scrolls to 30 -
     * 10 + 1 = 21.
     */
    @Override
    public void userTiml(ArrayList<Object> object) {
        newsFOrumArrayList.addAll(object);
        timeLineAdapter.notifyItemRangeInserted(newsFOrumArrayList.size() - object.size(), object.size());
        superRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                superRecyclerView.getRecyclerView().scrollToPosition(newsFOrumArrayList.size() - object.size() + 1);

            }
        }, 500);
    }

    @Override
    public void viewTimleineImage(int position) {
        Intent i=new Intent(getActivity(),MediaActivity.class);
        if (((NewsFOrum)newsFOrumArrayList.get(position)).imgurls!=null
                &&((NewsFOrum)newsFOrumArrayList.get(position)).imgurls[0]!=null&&((NewsFOrum)newsFOrumArrayList.get(position)).imgurls[0].contains("IMG")) {
            i.putExtra(MediaActivity.TYPE, MediaActivity.TYPE_IMG);
            i.putExtra(MediaActivity.URL,((NewsFOrum)newsFOrumArrayList.get(position)).imgurls);
            startActivity(i);
        }

    }

    @Override
    public void getFullNews(View view, int position) {

    }

    @Override
    public void refresh() {
        page=1;
        newsFOrumArrayList.clear();
        timeLineAdapter.notifyDataSetChanged();
        getTImeline(page);
    }

    @Override
    public void onaddComment(int postion) {

    }

    @Override
    public void getFile(final int position) {

        // Each call registers a new receiver for its own download, kept in own[0]; the receiver
        // unregisters itself once that download is done.
        final long[] own = new long[1];
        // own[0] is filled only after enqueue returns; the one-element array lets the anonymous
        // receiver read that later value.
        BroadcastReceiver receiver=new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    // Completions of other downloads are ignored, and this receiver stays
                    // registered for its own.
                    if (downloadId != own[0]) {
                        return;
                    }
                    context.unregisterReceiver(this);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = dm.query(query);
                    // If the query finds no row, or the status is not successful, nothing is
                    // opened; the receiver is already unregistered by this point.
                    if (c.moveToFirst()) {
                        int columnIndex = c
                                .getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c
                                .getInt(columnIndex)) {

                            String uriString = c
                                    .getString(c
                                            .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            MimeTypeMap mime = MimeTypeMap.getSingleton();

                            Intent intent1 = new Intent(Intent.ACTION_VIEW);

                            // The MIME type comes from the extension of the attachment URL, taken
                            // with the same regex as addDocuments; an unknown extension gives a
                            // null type.
                            String ext = ((NewsFOrum) newsFOrumArrayList.get(position)).imgurls[0].replaceAll("^.*\\.(.*)$", "$1");
                            intent1.setDataAndType(Uri.parse(uriString), mime.getMimeTypeFromExtension(ext));
                            // NEW_TASK lets the viewer start from the receiver's context, and the
                            // read grant lets it open the downloaded file's URI.
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try
                            {
                                context.startActivity(intent1);
                            }catch (ActivityNotFoundException e){

                                // Shown when no installed app can view this file type.
                                Toast.makeText(context,"No application found for this type of file.",Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                }
            }
        };
        // Registered before enqueue, so the completion broadcast cannot arrive before the receiver
        // exists.
        getActivity().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Stored in the field because the receiver queries this same manager when the download
        // completes.
        dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse((((NewsFOrum) newsFOrumArrayList.get(position)).imgurls[0])));
        own[0]=dm.enqueue(request);

    }
}
