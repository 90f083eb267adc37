/*
 * Binds forum posts into news_list_item rows that all use one view type. Each row gets an HTML
 * title with an optional underlined board-name prefix, an HTML description, a date and a thumbnail
 * taken from the post's first image URL. A row has two click targets: a tap on the row calls
 * getFullNews with the row's view, and a tap on the title calls getTOpics. Both calls go to one
 * static OnMessageListener that all instances share.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.telvevik.POJOS.FCategory;
import in.telvevik.POJOS.NewsFOrum;
import in.telvevik.R;
import in.telvevik.Utils.Common;

import java.util.ArrayList;

import android.support.v4.content.ContextCompat;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

    private ArrayList<NewsFOrum> newsFOrumArrayList;
    /**
     * Starts as an empty list, so the category fallback reads a real list rather than null.
     */
    private ArrayList<FCategory> fCategories = new ArrayList<>();
    Context context;
    /**
     * Static so the static ViewHolder can reach it, and the last adapter constructed sets it for
     * all holders.
     */
    static OnMessageListener listener;


    public MessagesAdapter(Context context, ArrayList<NewsFOrum> newsFOrumArrayList, OnMessageListener listener) {
        this.context = context;
        this.newsFOrumArrayList = newsFOrumArrayList;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        // The posts list takes precedence; the category list is only consulted when the posts list
        // is null. No constructor fills it, so that mode shows no rows.
        return (newsFOrumArrayList != null) ? newsFOrumArrayList.size() : fCategories.size();
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Follows the same rule as getItemCount: a non-null posts list always wins over the
        // categories.
        if (newsFOrumArrayList != null)
            holder.setData(context, newsFOrumArrayList.get(position));
        else
            holder.setCate(context, fCategories.get(position));
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both the post mode and the category mode use this one layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item, parent, false);
        return new ViewHolder(view);
    }

    public interface OnMessageListener {
        void getTOpics(int position);

        /**
         * Receives the tapped row's itemView together with its adapter position.
         */
        void getFullNews(View v, int position);
    }


    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView listTitle;
        TextView listPubdate;
        TextView listDescription;
        ImageView listThumb;

        public ViewHolder(View itemView) {
            super(itemView);
            listTitle = (TextView) itemView.findViewById(R.id.txt_title);
            listPubdate = (TextView) itemView.findViewById(R.id.txt_datetime);
            listDescription = (TextView) itemView.findViewById(R.id.txt_stitle);
            listThumb = (ImageView) itemView.findViewById(R.id.thumb);
            itemView.setOnClickListener(this);
        }

        private View getView() {
            return itemView;
        }

        @Override
        public void onClick(View v) {
            // Reached through the class name because a static holder has no enclosing adapter.
            MessagesAdapter.listener.getFullNews(getView(), getAdapterPosition());
        }

        /**
         * Sets only the title; the date, description and thumbnail views are left as they are.
         */
        public void setCate(Context context, FCategory fCategory) {
            this.listTitle.setText(fCategory.cname);
        }

        public void setData(final Context context, NewsFOrum orum) {
            // With a null boardName the title is just stitle. Otherwise a blue, underlined board
            // name and an arrow go in front of it, so "General" and "Hi" give "<font
            // color=blue><u> General</u></font> ➲ Hi" before the closing tags are added.
            String titleHtml = "<html>\n<body>\n" + ((orum.boardName == null) ? "" : "<font color=blue><u> " + orum.boardName + "</u></font> ➲ ") + orum.stitle;

            Spanned spanned;
            // On API 24 and above the flag overload is used, and FROM_HTML_MODE_LEGACY keeps the
            // output the same as the older single-argument call below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spanned = Html.fromHtml(titleHtml + "</html>\n</body>\n", Html.FROM_HTML_MODE_LEGACY);
            } else {
                spanned = Html.fromHtml(titleHtml + "</html>\n</body>\n");
            }

            this.listTitle.setText(spanned);
            // A new listener replaces the old one on every bind. Because the title has its own
            // click handler, a tap on it goes to getTOpics instead of the row's getFullNews.
            listTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.getTOpics(getAdapterPosition());
                }
            });
            this.listPubdate.setText(orum.sdate);
            // The description is parsed as HTML the same way the title is, choosing the call by
            // API level.
            String data = orum.sdecription;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.listDescription.setText(Html.fromHtml(data, Html.FROM_HTML_MODE_LEGACY));
            } else {
                this.listDescription.setText(Html.fromHtml(data));
            }

            // Only the first URL is used; a null or empty imgurls gets the placeholder.
            if (orum.imgurls != null && orum.imgurls.length > 0) {
                Common.downloadImageFromURL(orum.imgurls[0], this.listThumb);
            } else {
                this.listThumb.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_profile_rail));

            }
        }

    }
}
