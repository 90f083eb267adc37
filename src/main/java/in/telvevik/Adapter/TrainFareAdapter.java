/*
 * Fills a fare table in which each row has a label from strings and one to five fare cells from
 * the matching String[] in farelist. The first row and the row at farelist's last index get a blue
 * background on every cell. The number of cells per row follows the array's length, and unused
 * cells are set to GONE. Row views are recycled through a ViewHolder in each view's tag.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.telvevik.R;

import java.util.List;

public class TrainFareAdapter extends BaseAdapter {

    /**
     * Row labels. getCount uses their size, so farelist needs at least as many entries or
     * farelist.get throws.
     */
    List<String> strings;
    private Context mContext;
    /**
     * One array of fare cells per row, in the same order as strings.
     */
    List<String[]> farelist;
    private LayoutInflater layoutInflater;

    public TrainFareAdapter(Context aContext, List<String> strings, List<String[]> farelist) {
        this.mContext = aContext;
        this.strings = strings;
        this.farelist = farelist;
        this.layoutInflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return strings.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the constant 1 for every row, not the row's label or fares.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.fare_layout, null);

            vh = new ViewHolder();
            vh.fare_class = convertView.findViewById(R.id.cls_name);
            vh.cls0 = convertView.findViewById(R.id.cls0);
            vh.cls1 = convertView.findViewById(R.id.txt_fare_cls1);
            vh.cls2 = convertView.findViewById(R.id.txt_fare_cls2);
            vh.cls3 = convertView.findViewById(R.id.txt_fare_cls3);
            vh.cls4 = convertView.findViewById(R.id.txt_fare_cls4);
            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // first and last rows are highlighted
        if (position == 0) {
            // Row 0 gets blue on the label and all five cells, including cells hidden later.
            vh.fare_class.setBackgroundResource(R.drawable.rounded_corner_blue);
            vh.cls0.setBackgroundResource(R.drawable.rounded_corner_blue);
            vh.cls1.setBackgroundResource(R.drawable.rounded_corner_blue);
            vh.cls2.setBackgroundResource(R.drawable.rounded_corner_blue);
            vh.cls3.setBackgroundResource(R.drawable.rounded_corner_blue);
            vh.cls4.setBackgroundResource(R.drawable.rounded_corner_blue);
        }
        // The last row is found from farelist's size; for example, with 6 arrays, row 5 is blue.
        if (position == farelist.size() - 1) {
            vh.fare_class.setBackgroundResource(R.drawable.rounded_corner_blue);
            vh.cls0.setBackgroundResource(R.drawable.rounded_corner_blue);
            vh.cls1.setBackgroundResource(R.drawable.rounded_corner_blue);
            vh.cls2.setBackgroundResource(R.drawable.rounded_corner_blue);
            vh.cls3.setBackgroundResource(R.drawable.rounded_corner_blue);
            vh.cls4.setBackgroundResource(R.drawable.rounded_corner_blue);
        }
        vh.fare_class.setText(strings.get(position));
        String[] eachclass = farelist.get(position);

        // The array length sets how many cells are filled, from 1 to 5. Cells past the length are
        // hidden. For example, length 3 fills cls0 to cls2 and sets cls3 and cls4 to GONE. A
        // length of 0 or more than 5 sets no cell text at all. Every cell is shown first, as a
        // recycled row may have hidden some.
        vh.cls1.setVisibility(View.VISIBLE);
        vh.cls2.setVisibility(View.VISIBLE);
        vh.cls3.setVisibility(View.VISIBLE);
        vh.cls4.setVisibility(View.VISIBLE);
        if (eachclass.length == 1) {

            // With one entry, only cls0 shows text. cls0 itself is never hidden.
            vh.cls0.setText(eachclass[0]);
            vh.cls1.setVisibility(View.GONE);
            vh.cls3.setVisibility(View.GONE);
            vh.cls2.setVisibility(View.GONE);
            vh.cls4.setVisibility(View.GONE);
        }
        if (eachclass.length == 2) {

            // Lengths 1 and 2 pass elements to setText directly, without the "" append used for
            // longer arrays.
            vh.cls0.setText(eachclass[0]);
            vh.cls1.setText(eachclass[1]);
            vh.cls3.setVisibility(View.GONE);
            vh.cls2.setVisibility(View.GONE);
            vh.cls4.setVisibility(View.GONE);
        }
        if (eachclass.length == 3) {

            // Appending "" turns a null element into the text "null" instead of passing null to
            // setText.
            vh.cls0.setText(eachclass[0] + "");
            vh.cls1.setText(eachclass[1] + "");
            vh.cls2.setText(eachclass[2] + "");
            vh.cls3.setVisibility(View.GONE);
            vh.cls4.setVisibility(View.GONE);
        }
        if (eachclass.length == 4) {

            vh.cls0.setText(eachclass[0] + "");
            vh.cls1.setText(eachclass[1] + "");
            vh.cls2.setText(eachclass[2] + "");
            vh.cls3.setText(eachclass[3] + "");
            vh.cls4.setVisibility(View.GONE);
        }
        // Five entries fill every cell, all shown above.
        if (eachclass.length == 5) {

            vh.cls0.setText(eachclass[0] + "");
            vh.cls1.setText(eachclass[1] + "");
            vh.cls2.setText(eachclass[2] + "");
            vh.cls3.setText(eachclass[3] + "");
            vh.cls4.setText(eachclass[4] + "");
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Cached cells of one row; cls0 to cls4 take array entries 0 to 4.
     */
    public class ViewHolder {
        private TextView fare_class;
        private TextView cls0;
        private TextView cls1;
        private TextView cls2;
        private TextView cls3;
        private TextView cls4;
    }
}
