/*
 * Pages through an array of image URLs, one zoomable image per page, titled 'Image 1', 'Image 2'
 * and so on. instantiateItem inflates a page, records its image view in pages under its position
 * and starts the download. destroyItem removes both the page and that entry, so getImageAt returns
 * a view only while its page exists.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import in.telvevik.R;
import in.telvevik.Utils.Common;
import in.telvevik.View.TouchImageVIew;

import android.support.v4.view.PagerAdapter;

public class ViewPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    String[] imgs;
    /**
     * This holds only the page instantiated most recently. getImageAt reads pages instead, which
     * holds the image of each page from instantiateItem until destroyItem.
     */
    TouchImageVIew imageView;
    SparseArray<TouchImageVIew> pages = new SparseArray<>();

    public ViewPagerAdapter(String[] imgs, Context context) {
        mContext = context;
        this.imgs = imgs;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return imgs.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as the key, so an identity check
        // is enough.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return  generateCenterSpannableText(position);
    }

    private SpannableString generateCenterSpannableText(int pos) {

        // Positions start at 0, so page 0 is titled 'Image 1'.
        SpannableString s = new SpannableString("Image "+(pos+1));
        // The range 0 to 6 covers 'Image ' with its trailing space. The 0.8 span over the whole
        // text applies as well, so the word ends up 1.7 times 0.8, that is 1.36 times the base
        // size, and the number 0.8 times.
        s.setSpan(new RelativeSizeSpan(1.7f), 0, 6, 0);
        s.setSpan(new StyleSpan(Typeface.NORMAL), 0, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.GRAY), 0, s.length(), 0);
        s.setSpan(new RelativeSizeSpan(.8f), 0, s.length(), 0);
        return s;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.images_view, container, false);

        imageView = (TouchImageVIew) itemView.findViewById(R.id.image);
        pages.put(position, imageView);
        // Every 'thumb/' in the URL is removed before loading, so 'a/thumb/b.jpg' loads as
        // 'a/b.jpg'.
        Common.downloadImageFromURL(mContext, (imgs[position]).replace("thumb/",""), imageView);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root view of images_view to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
        pages.remove(position);
    }

    public ImageView getImageAt(int pos) {
        // Returns null for a position whose page is not currently instantiated.
        return pages.get(pos);
    }
}
