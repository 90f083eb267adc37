/*
 * Lists forum boards in R.layout.listitem rows, showing name, description and post/topic counts. A
 * click sends the row's adapter position to an OnBoardClickListener kept in a static field. Each
 * constructor call replaces that field, so the latest adapter's listener receives clicks from the
 * rows of every FBoardAdapter.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.telvevik.POJOS.FBoard;
import in.telvevik.R;

import java.util.ArrayList;

public class FBoardAdapter extends RecyclerView.Adapter<FBoardAdapter.ViewHolder> {
    /**
     * Shared by all instances and overwritten by each constructor.
     */
    static OnBoardClickListener listener;
    Context context;
    private ArrayList<FBoard> fBoards;

    public FBoardAdapter(Context context, ArrayList<FBoard> fBoards, OnBoardClickListener onBoardClickListener) {
        this.context = context;
        this.fBoards = fBoards;
        this.listener = onBoardClickListener;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since its size is read without a check.
        return fBoards.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        FBoard fBoard = fBoards.get(i);
        viewHolder.setBoard(context, fBoard);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem, viewGroup, false);
        return new ViewHolder(v);
    }

    public interface OnBoardClickListener {
        void getFBoardTopics(int position);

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

        @Override
        public void onClick(View view) {
            // The position can be RecyclerView.NO_POSITION (-1) if the row is no longer bound to
            // an adapter position.
            listener.getFBoardTopics(getAdapterPosition());
        }

        // Binds a board's name, description and post/topic counts
        public void setBoard(final Context context, FBoard fBoard) {
            listTitle.setText(fBoard.bname);
            listDescription.setText(fBoard.bdesc);
            // For example, noposts 12 and notopics 3 give "Posts 12", a tab, then " | Topics 3".
            listPubdate.setText("Posts " + (fBoard.noposts) + "\t | Topics " + (fBoard.notopics));
        }
    }

}
