/*
 * Lists forum posts as cards showing an optional bold board name and title, the date, an HTML
 * description and the first image. Every row uses card_topic_item, and a tap sends the whole card
 * view and its current position to a listener kept in a static field. When the post list is null,
 * rows come from a category list instead and show only the category name.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.telvevik.POJOS.FCategory;
import in.telvevik.POJOS.NewsFOrum;
import in.telvevik.R;
import in.telvevik.Utils.Common;
import in.telvevik.Utils.Utils;

import java.util.ArrayList;

public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.ViewHolder> {
    /**
     * Static, so constructing another adapter replaces the listener used by every existing one.
     */
    static TopicListener listener;
    Context context;
    private ArrayList<NewsFOrum> newsFOrumArrayList;
    /**
     * Category mode reads this list; it starts empty.
     */
    private ArrayList<FCategory> fCategories = new ArrayList<>();

    public TopicAdapter(Context context, ArrayList<NewsFOrum> newsFOrumArrayList, TopicListener listener) {
        this.context = context;
        this.newsFOrumArrayList = newsFOrumArrayList;
        TopicAdapter.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null post list means category mode, and the count then comes from fCategories, which
        // no constructor fills, so that mode shows no rows.
        if (newsFOrumArrayList != null)
            return newsFOrumArrayList.size();
        else
            return fCategories.size();
    }

    @Override
    public void onBindViewHolder(TopicAdapter.ViewHolder holder, int position) {
        if (newsFOrumArrayList != null) {
            holder.setData(context, newsFOrumArrayList.get(position));
        } else {
            holder.setCate(context, fCategories.get(position));
        }
    }

    @Override
    public TopicAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.card_topic_item, parent, false));
    }

    public interface TopicListener {
        void getFullNews(View view, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView listTitle;
        TextView listPubdate;
        TextView listDescription;
        ImageView listThumb;

        public ViewHolder(View view) {
            super(view);
            listTitle = (TextView) view.findViewById(R.id.listTitle);
            listPubdate = (TextView) view.findViewById(R.id.listPubdate);
            listDescription = (TextView) view.findViewById(R.id.listDescription);
            listThumb = (ImageView) view.findViewById(R.id.listThumb);


            view.setOnClickListener(this);
        }

        /**
         * Returns the whole card, so the listener receives the row view rather than the tapped
         * child.
         */
        private View getView() {
            return itemView;
        }

        @Override
        public void onClick(View v) {
            // Position at tap time; it can be NO_POSITION (-1) while the item is being removed.
            listener.getFullNews(getView(), getAdapterPosition());
        }

        public void setCate(Context context, FCategory cate) {
            // Sets only the title; the other views are not touched here.
            listTitle.setText(cate.cname);

        }

        public void setData(Context context, NewsFOrum newsFeed) {
            // Example: boardName "Rail" and stitle "Delays" give toBold("Rail") + "➲ " + "Delays";
            // a null boardName gives just "Delays". The result of toBold is joined as a String by
            // the concatenation.
            listTitle.setText(((newsFeed.boardName == null) ? "" : ("" + Utils.toBold(newsFeed.boardName) + "➲ ")) + newsFeed.stitle);

            listPubdate.setText(newsFeed.sdate);
            String desc = newsFeed.sdecription;
            // API 24 and up uses the fromHtml overload with a mode flag; older devices have only
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                listDescription.setText(Html.fromHtml(desc, Html.FROM_HTML_MODE_LEGACY));
            else listDescription.setText(Html.fromHtml(desc));
            // Only the first image URL is used. The thumbnail is hidden when there are no URLs
            // (null or an empty array), so a recycled row does not keep the previous image.
            if (newsFeed.imgurls != null && newsFeed.imgurls.length > 0) {
                Common.downloadImageFromURL(newsFeed.imgurls[0], listThumb);
                listThumb.setVisibility(View.VISIBLE);
            } else listThumb.setVisibility(View.GONE);


        }
    }
}
