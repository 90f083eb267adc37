/*
 * Lists a user's forum attachments page by page and downloads one through the system
 * DownloadManager when it is clicked. getAttachments asks ForumClient for the page held in
 * getPage, and attachments() appends each page it receives. Pull-to-refresh starts again from page
 * one. A click registers the download receivers and queues the full-size file into the public
 * Downloads folder.
 */
package in.telvevik.AFragment;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import in.telvevik.Adapter.AttachmentAdapter;
import in.telvevik.POJOS.Attachment;
import in.telvevik.R;
import in.telvevik.WebUtil.ForumClient;

import java.io.File;
import java.util.ArrayList;

import com.malinskiy.superrecyclerview.OnMoreListener;

public class AttachmentFragment extends Fragment implements AttachmentAdapter.OnAttachmentClickListener {

    SuperRecyclerView superRecyclerView;
    AttachmentAdapter adapter;
    ArrayList<Attachment> attachments;
    View view;
    /**
     * Used only as the argument when asking for more items. It starts at 2 and only grows, so it
     * never equals 1 and never clears the list; the page actually requested comes from getPage.
     */
    int nextPage = 2;
    /**
     * The next page to request. getAttachments sends this value and then increments it, so the
     * first load sends 1 and leaves 2 here.
     */
    int getPage = 1;
    private Activity mAct;

    public static AttachmentFragment newInstance(String uid) {
        Bundle args = new Bundle();
        AttachmentFragment fragment = new AttachmentFragment();
        args.putString("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    private DownloadManager mgr = null;

    /**
     * Holds the id that DownloadManager returns for the most recently queued request.
     */
    private long lastDownload = -1L;


    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {

        }
    };

    /**
     * Shows a toast when the user taps a download's system notification. It is registered in
     * getAttch.
     */
    BroadcastReceiver onNotificationClick = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            Toast.makeText(ctxt, "downloading files!", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Only page == 1 matters: it clears the list and resets the page. Any other value just asks for
     * the next getPage.
     */
    private void getAttachments(int page) {
        superRecyclerView.setRefreshing(true);
        if (page == 1) {
            attachments.clear();
            getPage = 1;
        }
        ForumClient forumClient = ForumClient.getInstance();
        // The "uid" comes from the factory arguments. The spinner turned on above is turned off by
        // attachments() when results arrive.
        forumClient.getUserAttachments(getActivity(), getArguments().getString("uid"), getPage++, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.attachmentlayout, container, false);
        superRecyclerView = (SuperRecyclerView) view.findViewById(R.id.recia);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        superRecyclerView.setLayoutManager(layoutManager);
        superRecyclerView.showProgress();
        attachments = new ArrayList<>();
        adapter = new AttachmentAdapter(getActivity(), attachments, this);
        superRecyclerView.setAdapter(adapter);
        getAttachments(1);
        // The 10 is the threshold passed to the library for asking for more items as the list
        // nears its end.
        superRecyclerView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                getAttachments(nextPage++);
            }
        }, 10);
        superRecyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAttachments(1);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAct = getActivity();
        Log.v("INFO", "onAttach() called");
    }

    /**
     * Receives one page and appends it. A fresh load therefore depends on getAttachments having
     * cleared the list first.
     */
    public void attachments(ArrayList<Attachment> attachments) {
        superRecyclerView.setRefreshing(false);
        this.attachments.addAll(attachments);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void getAttch(int position) {
        // Both receivers are registered on every click, before the download is queued, so the
        // notification-click toast can fire for this download.
        mgr = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        getActivity().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        getActivity().registerReceiver(onNotificationClick, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        startDownload(position);
    }


    public void startDownload(int positon) {
        // Takes the first image URL and removes "thumb/" to reach the full file; for example,
        // ".../files/thumb/a.jpg" becomes ".../files/a.jpg".
        String url = attachments.get(positon).imgUrls[0].replace("thumb/", "");
        Uri uri = Uri.parse(url);
        // Creates the public Downloads folder if it is missing, so the destination set below can
        // be written.
        Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .mkdirs();
        // Downloads over Wi-Fi or mobile data but not while roaming. Progress shows in a
        // notification that stays after completion, and the file is saved under the attachment's
        // own name.
        lastDownload = mgr.enqueue(new DownloadManager.Request(uri)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle(getString(R.string.app_name))
                .setDescription(attachments.get(positon).fsubject)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                        fileNameOnly(attachments.get(positon).fname)));
    }

    /**
     * Keeps only the last path segment; for example, "docs/x/report.pdf" gives "report.pdf". A
     * name of "." or ".." becomes empty, and null is returned unchanged.
     */
    private static String fileNameOnly(String name) {
        if (name == null) {
            return null;
        }
        String base = new File(name).getName();
        if (".".equals(base) || "..".equals(base)) {
            return "";
        }
        return base;
    }
}
