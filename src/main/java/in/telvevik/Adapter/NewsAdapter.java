/*
 * Binds RSS news items into a RecyclerView, where a null entry becomes a native ad row and any
 * other entry becomes a news row. The title is plain text, with an optional board-name prefix and
 * the first <img> tag removed. The description is the HTML with its first <img> tag removed, and
 * the thumbnail comes from the first image URL or is hidden when there is none. A tap on a row
 * calls getFullNews on the RssFragment that was passed to the constructor, and clear() empties the
 * list in place.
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

import in.telvevik.AFragment.RssFragment;
import in.telvevik.POJOS.FCategory;
import in.telvevik.POJOS.NewsFOrum;
import in.telvevik.R;
import in.telvevik.Utils.Common;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<NewsFOrum> newsFOrumArrayList;
    private ArrayList<FCategory> fCategories;
    Context context;
    /**
     * The fragment itself is the click target, and holders call its getFullNews directly.
     */
    RssFragment listener;


    public NewsAdapter(Context context, ArrayList<NewsFOrum> newsFOrumArrayList, RssFragment listener) {
        this.context = context;
        this.newsFOrumArrayList = newsFOrumArrayList;
        this.listener = listener;
    }


    /**
     * Empties the same list object the caller passed in, since the field holds that reference. It
     * then rebinds the whole view, and a null list is ignored.
     */
    public void clear() {
        if (newsFOrumArrayList != null) {
            newsFOrumArrayList.clear();
            notifyDataSetChanged();
        }
    }


    @Override
    public int getItemCount() {
        // Requires a non-null list; after clear() this returns 0.
        return newsFOrumArrayList.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is an ad slot (type 0) and any other entry is a news row (type 1), matching
        // the switch in onCreateViewHolder.
        return (newsFOrumArrayList.get(position) == null) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class shows which type it was created for, so the cast to ViewHolder only
        // happens for non-null items.
        if (holder instanceof AdViewNativeHolder) {
            ((AdViewNativeHolder) holder).setAdView();
        } else {
            if (newsFOrumArrayList != null)
                ((ViewHolder) holder).setData(context, newsFOrumArrayList.get(position));
            else
                ((ViewHolder) holder).setCate(context, fCategories.get(position));
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.admob_unified_grid, parent, false);
                return new AdViewNativeHolder(context, view);
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item, parent, false);
                return new ViewHolder(view);
        }
        // Only reached for a type other than 0 or 1, which getItemViewType never returns.
        throw new NullPointerException("View Type " + viewType + " doesn't match with any existing order detail type");
    }


    /**
     * An inner class so it can reach the enclosing adapter's listener field.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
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
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) during removal, and that
            // value is passed on unchanged.
            listener.getFullNews(getView(), getAdapterPosition());
        }

        public void setCate(Context context, FCategory category) {
            this.listTitle.setText(category.cname);
        }

        public void setData(final Context context, NewsFOrum orum) {
            // stitle must be non-null. Only the first <img ...> tag is removed, so "<img
            // src='a.png'>Hello" with board name "World" gives "World ➲\n Hello".
            String title = ((orum.boardName == null) ? "" : (orum.boardName + " ➲\n ")) + orum.stitle.replaceFirst("<img((?:[^<>])*)>", "");
            this.listTitle.setText(title);
            this.listPubdate.setText(orum.sdate);
            String data = orum.sdecription;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The same first-<img> removal is applied before the HTML is parsed; any later
                // image tags in the description are kept.
                this.listDescription.setText(Html.fromHtml(data.replaceFirst("<img((?:[^<>])*)>", ""), Html.FROM_HTML_MODE_LEGACY));
            } else {
                this.listDescription.setText(Html.fromHtml(data.replaceFirst("<img((?:[^<>])*)>", "")));
            }

            // Visibility is set in both branches so a recycled holder never keeps the previous
            // item's thumbnail state. A null or empty imgurls hides the thumbnail.
            if (orum.imgurls != null && orum.imgurls.length > 0) {
                Common.downloadImageFromURL(orum.imgurls[0], this.listThumb);
                this.listThumb.setVisibility(View.VISIBLE);
            } else {
                this.listThumb.setVisibility(View.GONE);
            }
        }

    }
}
