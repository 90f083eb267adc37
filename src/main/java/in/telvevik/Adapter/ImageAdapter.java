/*
 * Binds each path in the shared list to a row inflated from item_image and has Picasso load that
 * file into the row's thumbnail, so the count and each row follow the list as it stands when the
 * RecyclerView asks.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import in.telvevik.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Thumbnails of picked images, one per file path. It shows the caller's own list, so paths the
 * caller adds appear after notifyDataSetChanged.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private Context context;
    private ArrayList<String> paths;

    public ImageAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // fit() waits until the ImageView is measured and scales the decoded image to that size,
        // and centerCrop() fills the box and cuts off what overhangs, so large photos are not
        // shown at full size.
        Picasso.with(context).load(new File(paths.get(position))).fit().centerCrop().into(holder.image);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image_thumb);
        }
    }
}
