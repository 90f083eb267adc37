/*
 * Lists forum categories in R.layout.listitem rows, showing only each category's name. A click
 * passes the row view and its adapter position to an OnCategoryClickListener held in a static
 * field. That field is reassigned by each constructor call, so the latest adapter's listener
 * receives clicks from the rows of every CAtegoryAdapter.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.telvevik.POJOS.FCategory;
import in.telvevik.R;

import java.util.ArrayList;

public class CAtegoryAdapter extends RecyclerView.Adapter<CAtegoryAdapter.ViewHolder> {
    /**
     * Static but assigned through this in the constructor, so all instances share the last
     * listener passed in.
     */
    static OnCategoryClickListener listener;
    Context context;
    private ArrayList<FCategory> fCategories;

    public CAtegoryAdapter(Context context, ArrayList<FCategory> fcategories, OnCategoryClickListener listener) {
        this.context = context;
        this.fCategories = fcategories;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list, since size is read directly.
        return fCategories.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        FCategory fCategory = fCategories.get(i);
        viewHolder.setCate(context, fCategory);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem, viewGroup, false);
        return new ViewHolder(v);
    }

    public interface OnCategoryClickListener {
        void getFCate(View view, int position);

    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView listTitle;
        TextView listPubdate;
        TextView listDescription;

        public ViewHolder(View view) {
            super(view);
            listTitle = (TextView) view.findViewById(R.id.list_title);
            listPubdate = (TextView) view.findViewById(R.id.list_pub_date);
            listDescription = (TextView) view.findViewById(R.id.list_description);
            view.setOnClickListener(this);
        }

        /**
         * Returns the row's itemView, which is the same view the click handler receives.
         */
        private View getView() {
            return super.itemView;
        }

        @Override
        public void onClick(View view) {
            // Passes the row view as well as its position. The position can be
            // RecyclerView.NO_POSITION if the row is no longer bound to an adapter position.
            listener.getFCate(getView(), getAdapterPosition());
        }

        // Shows only the category name
        public void setCate(final Context context, FCategory fCategory) {
            listTitle.setText(fCategory.cname);
            // These views are never made visible again. That holds only because every row bound
            // here hides them.
            listPubdate.setVisibility(View.GONE);
            listDescription.setVisibility(View.GONE);
        }
    }

}
