/*
 * Feeds a RecyclerView grid from a list of HomeGridItem entries, where a null entry marks a slot
 * for a native ad. getItemViewType turns each entry into type 0 (ad) or 1 (grid cell).
 * onCreateViewHolder uses that type to choose the layout and holder, and onBindViewHolder then
 * dispatches on the holder's class. A tap on a grid cell is passed to the OnBoardTopicListener
 * with the cell's adapter position.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.telvevik.POJOS.HomeGridItem;
import in.telvevik.R;

import java.util.ArrayList;

import android.support.v4.content.ContextCompat;

public class HomeBoardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    private int lastPosition = -1;

    ArrayList<HomeGridItem> homeGridItems;
    /**
     * Static, so every instance shares it: building a second adapter replaces the listener that
     * the first adapter's holders call.
     */
    static OnBoardTopicListener listener;

    public HomeBoardAdapter(Context context, ArrayList<HomeGridItem> homeGridItems, OnBoardTopicListener listener) {
        this.context = context;
        this.listener = listener;
        this.homeGridItems = homeGridItems;
    }


    @Override
    public int getItemCount() {
        return homeGridItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry gives type 0, which becomes an ad; any other entry gives type 1. For
        // example, the list [item, null, item] gives the types 1, 0, 1.
        return (homeGridItems.get(position) == null) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast in the else branch depends on onCreateViewHolder pairing type 0 with the ad
        // holder, so only non-null items reach setBoard.
        if (holder instanceof AdViewNativeHolderGrid) {
            ((AdViewNativeHolderGrid) holder).setAdView();
        } else {
            ((ViewHolder) holder).setBoard(context,position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.admob_unified_grid, parent, false);
                return new AdViewNativeHolderGrid(context, view);
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.newgriditem, parent, false);
                return new ViewHolder(view);
        }
        // Reached only for a type other than 0 or 1, which getItemViewType never returns.
        throw new NullPointerException("View Type " + viewType + " doesn't match with any existing order detail type");
    }


    public interface OnBoardTopicListener {
        /**
         * ViewHolder.onClick always passes an empty string as the name.
         */
        void getFBoardTopics(int position, String MainName);
    }

    /**
     * An inner class rather than a static one, so setBoard can read the enclosing adapter's
     * homeGridItems.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView textView;
        TextView txt_main_subtitle;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv);
            textView = itemView.findViewById(R.id.txt_main);
            txt_main_subtitle = itemView.findViewById(R.id.txt_main_subtitle);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the item is being
            // removed or the layout is pending, and the listener receives that value unchanged.
            listener.getFBoardTopics(getAdapterPosition(),"");
        }

        public void setBoard(Context context,int pos) {
            // sDrawable is used as a drawable resource id. sName fills the first argument of the
            // home_endpoint_name string resource, and the second argument is always empty.
            imageView.setImageDrawable(ContextCompat.getDrawable(context,homeGridItems.get(pos).sDrawable));
            textView.setText(context.getString(R.string.home_endpoint_name,homeGridItems.get(pos).sName,""));

            // Every icon gets the same colorLight tint, whatever the item.
            imageView.setColorFilter(ContextCompat.getColor(context,R.color.colorLight));
        }
    }
}
