/*
 * Lists Attachment objects in R.layout.listitem rows. Each row shows the subject as title, ftime
 * as date, fname parsed as HTML as description, and a thumbnail from the first image URL. Row
 * clicks go to a static OnAttachmentClickListener set by the constructor, which receives the row's
 * adapter position. Because the listener is static, the most recently constructed
 * AttachmentAdapter receives clicks from the rows of every AttachmentAdapter.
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

import in.telvevik.POJOS.Attachment;
import in.telvevik.R;
import in.telvevik.Utils.Common;

import java.util.ArrayList;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.ViewHolder> {
    /**
     * Static, so each new adapter replaces the listener for all existing instances' rows.
     */
    static OnAttachmentClickListener onAttClick;
    Context context;
    private ArrayList<Attachment> attachments;

    public AttachmentAdapter(Context context, ArrayList<Attachment> attachments,
                             OnAttachmentClickListener onClickListener) {
        this.context = context;
        this.attachments = attachments;
        onAttClick = onClickListener;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since its size is read without a check.
        return attachments.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // A null list binds nothing and leaves the recycled row's old contents.
        if (attachments != null) {
            Attachment attch = attachments.get(i);
            viewHolder.setData(context, attch);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem, viewGroup, false);
        return new ViewHolder(v);
    }

    public interface OnAttachmentClickListener {
        /**
         * Receives the clicked row's adapter position. This can be RecyclerView.NO_POSITION (-1)
         * if the row is no longer bound to an adapter position.
         */
        void getAttch(int id);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView listTitle;
        TextView listPubdate;
        ImageView listThumb;
        TextView listDescription;

        public ViewHolder(View view) {
            super(view);
            listTitle = (TextView) view.findViewById(R.id.list_title);
            listPubdate = (TextView) view.findViewById(R.id.list_pub_date);
            listDescription = (TextView) view.findViewById(R.id.list_description);
            listThumb = (ImageView) view.findViewById(R.id.list_thumb);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            onAttClick.getAttch(getAdapterPosition());
        }

        public void setData(Context context, Attachment attch) {
            // A null subject becomes an empty title, so a recycled row does not keep the previous
            // subject.
            listTitle.setText(attch.fsubject == null ? "" : attch.fsubject);
            listPubdate.setText(attch.ftime);
            String text = attch.fname;
            // API 24 and later take an explicit legacy parsing mode. Older versions use the
            // single-argument form, which is deprecated from API 24.
            if (Build.VERSION.SDK_INT >= 24) {
                listDescription.setText(Html.fromHtml(text,
                        Html.FROM_HTML_MODE_LEGACY));
            } else {
                listDescription.setText(Html.fromHtml(text));
            }
            // Only the first URL is shown. Without one the thumbnail is hidden, so a recycled row
            // does not keep another attachment's image.
            if (attch.imgUrls != null && attch.imgUrls.length > 0) {
                Common.downloadImageFromURL(attch.imgUrls[0], listThumb);
                listThumb.setVisibility(View.VISIBLE);
            } else listThumb.setVisibility(View.GONE);
        }

    }
}
