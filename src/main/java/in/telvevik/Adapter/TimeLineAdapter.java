/*
 * Shows a mixed list of timeline items: forum posts, train entries, and any other object shown as
 * an image URI. getItemViewType picks the view type from each element's class and, for posts, from
 * the "loginid" preference. onCreateViewHolder builds a holder for that type, and onBindViewHolder
 * uses the same type number to pick one of four bind methods. For posts, the first attachment URL
 * decides whether the row shows an image, a YouTube thumbnail or a file title. Row clicks go to
 * one TimeLineListener kept in a static field, so every instance and every holder shares the most
 * recently passed listener.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeThumbnailView;

import in.telvevik.POJOS.NewsFOrum;
import in.telvevik.POJOS.Train;
import in.telvevik.R;
import in.telvevik.Utils.Common;

import java.util.ArrayList;
import java.util.List;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;

public class TimeLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so each constructor call replaces the listener for all adapters, and the static
     * nested ViewHolder can reach it without an adapter reference.
     */
    private static TimeLineListener mListener;
    Context context;
    /**
     * Default preferences of the context, read again on every getItemViewType call to compare a
     * post's owner with the "loginid" value.
     */
    SharedPreferences sharedPreferences;
    /**
     * The caller's list itself, not a copy; elements may be NewsFOrum, Train or any other object,
     * and the class of each element decides its row type.
     */
    private List<Object> enquiries;

    public TimeLineAdapter(FragmentActivity context, ArrayList<Object> enquiries, TimeLineListener listener) {
        this.enquiries = enquiries;
        this.context = context;
        mListener = listener;
        sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this.context);
    }

    /**
     * Default-type rows: the element's toString() is parsed as a URI and set on the image view;
     * for a String element that is the string itself.
     */
    private void setImageUri(final ViewHolderTitle holder, final int pos) {
        holder.image.setImageURI(Uri.parse(enquiries.get(pos).toString()));
    }

    /**
     * Casts the element to Train, so any other class here throws ClassCastException; the label
     * reads "Train Status " followed by trainName.
     */
    private void setTrain(final ViewHolderTrain holder, final int pos) {
        Train tr = (Train) enquiries.get(pos);
        holder.trdate.setText(tr.startdate);
        holder.fromStn.setText(String.format("Train Status %s", tr.trainName));
    }

    /**
     * Binds a post by another user: author, date and title, then chooses the media view from the
     * first attachment URL.
     */
    private void setOtherUserPost(final ViewHolderPNR holder, final int pos) {

        NewsFOrum orum = (NewsFOrum) enquiries.get(pos);
        holder.location.setText(orum.userName);
        // Linkify runs after setText because it scans the text already in the view, turning any
        // pattern Linkify.ALL knows into clickable links.
        Linkify.addLinks(holder.location, Linkify.ALL);
        holder.textView_tml_time.setText(orum.sdate);


        holder.name.setText(orum.stitle);
        Linkify.addLinks(holder.name, Linkify.ALL);
        if (orum.imgurls != null && orum.imgurls.length > 0) {


            // The match is a case-sensitive substring test on the first URL only, and "IMG" is
            // tested first. A URL containing both "IMG" and "VIDEO" is treated as an image. Any
            // other URL hides both views.
            if (orum.imgurls[0].contains("IMG")) {
                holder.image.setVisibility(View.VISIBLE);
                holder.frame_video.setVisibility(View.GONE);
                // Loads the first URL into the image view through the shared Common helper, using
                // the adapter's context.
                Common.downloadImageFromURL(context, orum.imgurls[0], holder.image);
            } else if (orum.imgurls[0].contains("VIDEO")) {
                holder.image.setVisibility(View.GONE);
                holder.frame_video.setVisibility(View.VISIBLE);
                // The whole thumbnail setup sits in a catch of Throwable, so any failure is only
                // printed and the row keeps the visible video frame.
                Thread backGroundThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Shows the thumbnail view once a thumbnail arrives; errors are
                            // ignored, so the view keeps its current visibility.
                            YouTubeThumbnailLoader.OnThumbnailLoadedListener onThumbnailLoadedListener = new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {

                                @Override
                                public void onThumbnailError(YouTubeThumbnailView view, YouTubeThumbnailLoader.ErrorReason reason) {

                                }

                                @Override
                                public void onThumbnailLoaded(YouTubeThumbnailView view, String videoId) {
                                    view.setVisibility(View.VISIBLE);
                                }
                            };
                            // Initialization reports back through the listener below; the loader
                            // is only available in the success callback.
                            holder.youTubeThumbnailView.initialize("YOUR_YOUTUBE_API_KEY", new YouTubeThumbnailView.OnInitializedListener() {


                                @Override
                                public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
                                    // The view keeps its one loader in its tag: the one of an
                                    // earlier bind is released.
                                    if (youTubeThumbnailView.getTag() instanceof YouTubeThumbnailLoader)
                                        ((YouTubeThumbnailLoader) youTubeThumbnailView.getTag()).release();
                                    // Storing the new loader in the tag is what lets the next bind
                                    // of this recycled view find and release it.
                                    youTubeThumbnailView.setTag(youTubeThumbnailLoader);
                                    youTubeThumbnailLoader.setOnThumbnailLoadedListener(onThumbnailLoadedListener);
                                }

                                @Override
                                public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {


                                }
                            });
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
                // run() executes on the calling thread, not a new one
                backGroundThread.run();
            } else {
                holder.image.setVisibility(View.GONE);
                holder.frame_video.setVisibility(View.GONE);
            }


        } else {
            // With no attachments the image and the video frame are hidden.
            holder.image.setVisibility(View.GONE);
            holder.frame_video.setVisibility(View.GONE);


        }


    }

    @Override
    public int getItemCount() {
        // One row per list element; the count follows the list directly, so elements added later
        // count once the adapter is notified.
        return enquiries.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with "loginid" stored as "u7", a post with userid "u7" gives 1 and one with
        // "u9" gives 2, and a Train or a String gives -1. A post with a null userid throws
        // NullPointerException here.
        if (enquiries.get(position) instanceof NewsFOrum) {
            if (((NewsFOrum) enquiries.get(position)).userid.equals(sharedPreferences
                    .getString("loginid", "")))
                return 1;
            else
                return 2;
        } else return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // holder.getItemViewType() is the type the holder was created with, so each cast matches
        // the holder class made for that number in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case 1:
                setData((ViewHolder) holder, position);
                break;
            case 2:
                setOtherUserPost((ViewHolderPNR) holder, position);
                break;

            case 3:
                setTrain((ViewHolderTrain) holder, position);
                break;
            // Covers -1 and any other value, matching the default branch that creates
            // ViewHolderTitle.
            default:
                setImageUri((ViewHolderTitle) holder, position);
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each case must pair with the same case in onBindViewHolder: 1 uses card_news_tml with
        // ViewHolder, 2 uses pnr_tmln with ViewHolderPNR, 3 uses booking_tmln with
        // ViewHolderTrain, and any other value uses pnr_tmln with ViewHolderTitle, which looks up
        // only the image.
        switch (viewType) {

            case 1:

                v = inflater.inflate(R.layout.card_news_tml, parent, false);
                viewHolder = new ViewHolder(v);
                break;
            case 2:
                v = inflater.inflate(R.layout.pnr_tmln, parent, false);
                viewHolder = new ViewHolderPNR(v);
                break;
            case 3:
                v = inflater.inflate(R.layout.booking_tmln, parent, false);
                viewHolder = new ViewHolderTrain(v);
                break;
            default:
                v = inflater.inflate(R.layout.pnr_tmln, parent, false);
                viewHolder = new ViewHolderTitle(v);
                break;
        }

        return viewHolder;
    }

    /**
     * Binds the logged-in user's own post. Every branch sets the visibility of both the image and
     * the video frame, because a recycled holder may still show the last row's media.
     */
    public void setData(final ViewHolder holder, final int pos) {
        final NewsFOrum orum = (NewsFOrum) enquiries.get(pos);
        holder.location.setText(orum.userName);

        holder.textView_tml_time.setText(orum.sdate);

        // An empty listener is attached, so a tap on the author name does nothing.
        holder.location.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

            }
        });
        // Only a file attachment's title asks for its file.
        holder.name.setOnClickListener(null);
        if (orum.imgurls != null && orum.imgurls.length > 0) {

            if (orum.imgurls[0].contains("IMG")) {
                holder.image.setVisibility(View.VISIBLE);
                holder.frame_video.setVisibility(View.GONE);

                holder.name.setText(orum.stitle);
                Linkify.addLinks(holder.name, Linkify.ALL);
                Common.downloadImageFromURL(context, orum.imgurls[0], holder.image);
                // Returning here skips the final Linkify call, which is why the title is set and
                // linkified inside this branch.
                return;
            } else if (orum.imgurls[0].contains("VIDEO")) {
                // This branch returns early too, so it also sets and linkifies the title itself.
                holder.frame_video.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
                holder.name.setText(orum.stitle);
                Linkify.addLinks(holder.name, Linkify.ALL);
                try {
                    YouTubeThumbnailLoader.OnThumbnailLoadedListener onThumbnailLoadedListener = new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {

                        @Override
                        public void onThumbnailError(YouTubeThumbnailView view, YouTubeThumbnailLoader.ErrorReason reason) {
                        }

                        @Override
                        public void onThumbnailLoaded(YouTubeThumbnailView view, String videoId) {
                            view.setVisibility(View.VISIBLE);
                        }
                    };
                    holder.youTubeThumbnailView.initialize("YOUR_YOUTUBE_API_KEY", new YouTubeThumbnailView.OnInitializedListener() {
                        @Override
                        public void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {
                            // The view keeps its one loader in its tag: the one of an earlier
                            // bind is released.
                            if (view.getTag() instanceof YouTubeThumbnailLoader)
                                ((YouTubeThumbnailLoader) view.getTag()).release();
                            view.setTag(loader);
                            loader.setOnThumbnailLoadedListener(onThumbnailLoadedListener);
                        }

                        @Override
                        public void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult loader) {
                        }
                    });
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return;
            } else {
                holder.image.setVisibility(View.GONE);
                holder.frame_video.setVisibility(View.GONE);
                holder.name.setText(String.format("%s -%s", orum.stitle, orum.imgurls[0].substring(orum.imgurls[0].lastIndexOf("/"))));
                holder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes pos as captured when the row was bound, not the holder's position
                        // at click time.
                        mListener.getFile(pos);

                    }
                });
            }
        } else {
            holder.image.setVisibility(View.GONE);
            holder.frame_video.setVisibility(View.GONE);
            holder.name.setText(orum.stitle);
        }
        // Reached only from the file-attachment branch and the no-attachment branch.
        Linkify.addLinks(holder.name, Linkify.ALL);
    }

    /**
     * onaddComment comes from train-row taps, viewTimleineImage from post rows' image, thumbnail
     * or row taps, and getFile from a file attachment's title.
     */
    public interface TimeLineListener {
        void onaddComment(int index);

        void viewTimleineImage(int index);

        void getFile(int announcementsPosition);
    }

    /**
     * Used for default-type rows; it is inflated from pnr_tmln but only the image view is looked
     * up.
     */
    class ViewHolderTitle extends RecyclerView.ViewHolder {
        ImageView image;

        public ViewHolderTitle(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);

        }
    }

    /**
     * Holder for other users' posts: taps on the row, the image or the thumbnail all report
     * viewTimleineImage.
     */
    class ViewHolderPNR extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView name;
        public TextView location;
        public TextView textView_tml_time;
        ImageView image;
        YouTubeThumbnailView youTubeThumbnailView;
        FrameLayout frame_video;

        public ViewHolderPNR(View view) {
            super(view);
            // The whole row is clickable here, unlike in ViewHolder, where only the image and the
            // thumbnail are.
            view.setOnClickListener(this);
            image = (ImageView) view.findViewById(R.id.image);
            image.setOnClickListener(this);
            name = (TextView) view.findViewById(R.id.name);
            location = (TextView) view.findViewById(R.id.location);

            textView_tml_time = (TextView) view.findViewById(R.id.textView_tml_time);
            youTubeThumbnailView = (YouTubeThumbnailView) view.findViewById(R.id.youtube_thumb);
            youTubeThumbnailView.setOnClickListener(this);
            // itemView is the view passed to super, so this is the same lookup as on view.
            frame_video = (FrameLayout) itemView.findViewById(R.id.frame_video);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at click time; RecyclerView returns NO_POSITION (-1) for
            // a holder whose item is being removed.
            mListener.viewTimleineImage(getAdapterPosition());
        }
    }

    /**
     * Reuses booking_tmln for a single-line train entry: the arrow and destination are hidden, the
     * origin text is left-aligned, and a row tap calls onaddComment.
     */
    class ViewHolderTrain extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView toStn;
        public TextView fromStn;
        ImageView imgArrow;
        private TextView trdate;

        public ViewHolderTrain(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imgArrow = (ImageView) itemView.findViewById(R.id.imgArrow);
            imgArrow.setVisibility(View.GONE);
            toStn = (TextView) itemView.findViewById(R.id.toStn);
            toStn.setVisibility(View.GONE);
            fromStn = (TextView) itemView.findViewById(R.id.fromStn);
            fromStn.setGravity(Gravity.LEFT);

            trdate = (TextView) itemView.findViewById(R.id.trdate);
        }


        @Override
        public void onClick(View v) {
            mListener.onaddComment(getAdapterPosition());
        }
    }

    /**
     * Static nested holder for the user's own posts; it reaches the listener only because
     * mListener is static.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView name;
        public TextView location;
        public TextView textView_tml_time;
        ImageView image;
        YouTubeThumbnailView youTubeThumbnailView;
        FrameLayout frame_video;

        public ViewHolder(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.image);
            image.setOnClickListener(this);
            name = (TextView) view.findViewById(R.id.name);
            location = (TextView) view.findViewById(R.id.location);

            textView_tml_time = (TextView) view.findViewById(R.id.textView_tml_time);
            youTubeThumbnailView = (YouTubeThumbnailView) view.findViewById(R.id.youtube_thumb);
            youTubeThumbnailView.setOnClickListener(this);
            frame_video = (FrameLayout) itemView.findViewById(R.id.frame_video);
        }

        @Override
        public void onClick(View v) {

            mListener.viewTimleineImage(getAdapterPosition());

        }
    }
}
