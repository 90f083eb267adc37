/*
 * Shows NewsFOrum items in R.layout.listitem rows without click handling. Each row gets the title,
 * date, an HTML-parsed description, and a thumbnail from the first image URL or the app icon. The
 * adapter keeps the list it is given and reads from it at each bind, so the list must be non-null.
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

import in.telvevik.POJOS.NewsFOrum;
import in.telvevik.R;
import in.telvevik.Utils.Common;

import java.util.ArrayList;

import android.support.v4.content.ContextCompat;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {
    Context context;
    private ArrayList<NewsFOrum> newsFOrumArrayList;

    public CommentsAdapter(Context context, ArrayList<NewsFOrum> items) {
        this.context = context;
        this.newsFOrumArrayList = items;
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list given to the constructor, so a null list throws
        // here.
        return newsFOrumArrayList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        NewsFOrum newsFOrum = newsFOrumArrayList.get(i);
        viewHolder.setData(context, newsFOrum);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem, viewGroup, false);
        return new ViewHolder(v);
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView listTitle;
        TextView listPubdate;
        ImageView listThumb;
        TextView listDescription;

        /**
         * No click listener is set, so rows in this adapter are not clickable through it.
         */
        public ViewHolder(View view) {
            super(view);
            listTitle = (TextView) view.findViewById(R.id.list_title);
            listPubdate = (TextView) view.findViewById(R.id.list_pub_date);
            listDescription = (TextView) view.findViewById(R.id.list_description);
            listThumb = (ImageView) view.findViewById(R.id.list_thumb);
        }

        public void setData(Context ctx, final NewsFOrum stories) {
            // Title and date are set as given, with no null handling unlike the attachment rows.
            listTitle.setText(stories.stitle);
            listPubdate.setText(stories.sdate);
            String text = stories.sdecription;
            // API 24 and later pass the legacy mode flag. Older versions use the single-argument
            // form.
            if (Build.VERSION.SDK_INT >= 24) {
                listDescription.setText(Html.fromHtml(text,
                        Html.FROM_HTML_MODE_LEGACY));
            } else {
                listDescription.setText(Html.fromHtml(text));
            }
            // Uses only the first URL; a null or empty array gets the fallback. Both branches set
            // the thumbnail source, with the app icon as the fallback.
            if (stories.imgurls != null && stories.imgurls.length > 0) {
                Common.downloadImageFromURL(stories.imgurls[0], listThumb);
            } else {
                listThumb.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.iconapp));
            }
        }

    }
}
