/*
 * Feeds a list with one row per date of seat availability, across up to five travel-class columns.
 * Row 0 of the list is a header showing each class name. Each later row shows its date, each
 * class's availability text, and a background colour picked from that class's short status code. A
 * ViewHolder kept in each row view's tag holds the looked-up cells, so recycled rows skip
 * findViewById. The column count given to the constructor decides which class cells are made
 * visible. A caught IndexOutOfBoundsException ends filling when a row has fewer class entries than
 * the code reads.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import in.telvevik.POJOS.TrClass;
import in.telvevik.POJOS.TrainAv;
import in.telvevik.R;

import java.util.ArrayList;

public class TrainAvailabilityCalenderAdapter extends BaseAdapter {

    /**
     * Number of class columns in use. Only the values 2 to 5 make extra columns visible. With 1 or
     * any other value, only class1 gets text from the switches below.
     */
    int classes;
    /**
     * Rows to display. Entry 0 is read as the header, so its TrClass list supplies the column
     * names rather than availability.
     */
    private ArrayList<TrainAv> trainAvs;
    private final LayoutInflater layoutInflater;

    public TrainAvailabilityCalenderAdapter(Context context, ArrayList<TrainAv> trainAvs, int classes) {
        this.classes = classes;
        this.trainAvs = trainAvs;
        // The inflater is fetched once here and reused for every new row view.
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The header row is counted too, so one header plus 7 dates gives 8 rows.
        return trainAvs.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the TrainAv for the row, the header entry included.
        return trainAvs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;

        // A new row view is inflated only when the list has none to recycle. Otherwise the holder
        // saved in its tag is reused.
        if (convertView == null) {

            // With a null parent, the layout's root is inflated without the list's layout params.
            convertView = layoutInflater.inflate(R.layout.trainavavb, null);

            vh = new ViewHolder();

            vh.date = convertView.findViewById(R.id.tr_av_row_date);
            vh.tbl = convertView.findViewById(R.id.table_layout_row);
            vh.class1 = convertView.findViewById(R.id.cls1);
            vh.class2 = convertView.findViewById(R.id.cls2);
            vh.class3 = convertView.findViewById(R.id.cls3);
            vh.class4 = convertView.findViewById(R.id.cls4);
            vh.class5 = convertView.findViewById(R.id.cls5);
            // Storing the holder in the tag is what lets the else branch below find the same cells
            // again.
            convertView.setTag(vh);

        } else {
            // The cast expects every recycled view to come from this adapter's layout with a
            // ViewHolder tag.
            vh = (ViewHolder) convertView.getTag();
        }
        // Index i of this list fills column i+1; for example, trClasses.get(2) goes to class3.
        ArrayList<TrClass> trClasses = trainAvs.get(position).trClasses;
        try {
            // Position 0 is always handled as the header, whatever its TrainAv holds, and its date
            // cell gets a fixed label.
            if (position == 0) {
                // header row: class names
                vh.date.setText("Date");
                vh.class1.setText(trClasses.get(0).clsName);
                // Header cells all get the brown background, unlike the status colours used in
                // data rows.
                vh.class1.setBackgroundResource(R.drawable.rounded_corner_brown);
                // Columns are only ever switched to VISIBLE here, never hidden. With classes = 1,
                // the other cells keep the visibility they got from the layout or from the row's
                // earlier use. For example, classes = 3 fills class2 and class3 from entries 1 and
                // 2.
                switch (classes) {
                    case 2:
                        vh.class2.setText(trClasses.get(1).clsName);
                        vh.class2.setBackgroundResource(R.drawable.rounded_corner_brown);
                        vh.class2.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        vh.class2.setText(trClasses.get(1).clsName);
                        vh.class3.setText(trClasses.get(2).clsName);
                        vh.class2.setBackgroundResource(R.drawable.rounded_corner_brown);
                        vh.class3.setBackgroundResource(R.drawable.rounded_corner_brown);
                        vh.class2.setVisibility(View.VISIBLE);
                        vh.class3.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        vh.class3.setText(trClasses.get(2).clsName);
                        vh.class2.setText(trClasses.get(1).clsName);
                        vh.class4.setText(trClasses.get(3).clsName);
                        vh.class2.setBackgroundResource(R.drawable.rounded_corner_brown);
                        vh.class3.setBackgroundResource(R.drawable.rounded_corner_brown);
                        vh.class4.setBackgroundResource(R.drawable.rounded_corner_brown);
                        vh.class2.setVisibility(View.VISIBLE);
                        vh.class3.setVisibility(View.VISIBLE);
                        vh.class4.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        vh.class3.setText(trClasses.get(2).clsName);
                        vh.class2.setText(trClasses.get(1).clsName);
                        vh.class4.setText(trClasses.get(3).clsName);
                        vh.class5.setText(trClasses.get(4).clsName);
                        vh.class2.setBackgroundResource(R.drawable.rounded_corner_brown);
                        vh.class3.setBackgroundResource(R.drawable.rounded_corner_brown);
                        vh.class4.setBackgroundResource(R.drawable.rounded_corner_brown);
                        vh.class5.setBackgroundResource(R.drawable.rounded_corner_brown);
                        vh.class2.setVisibility(View.VISIBLE);
                        vh.class3.setVisibility(View.VISIBLE);
                        vh.class4.setVisibility(View.VISIBLE);
                        vh.class5.setVisibility(View.VISIBLE);
                        break;

                }
            } else {
                // Data rows show the TrClass availability text clsAv, where the header showed
                // clsName.
                vh.date.setText(trainAvs.get(position).date);
                vh.class1.setText(trClasses.get(0).clsAv);
                // Text for all columns is set before any colour is looked up. So a short class
                // list that ends the try block during the colour steps still leaves every present
                // column's text filled in.
                switch (classes) {
                    case 2:
                        vh.class2.setText(trClasses.get(1).clsAv);
                        break;
                    case 3:
                        vh.class2.setText(trClasses.get(1).clsAv);
                        vh.class3.setVisibility(View.VISIBLE);
                        vh.class2.setVisibility(View.VISIBLE);
                        vh.class3.setText(trClasses.get(2).clsAv);
                        break;
                    case 4:
                        vh.class2.setText(trClasses.get(1).clsAv);
                        vh.class3.setVisibility(View.VISIBLE);
                        vh.class4.setVisibility(View.VISIBLE);
                        vh.class2.setVisibility(View.VISIBLE);
                        vh.class3.setText(trClasses.get(2).clsAv);
                        vh.class4.setText(trClasses.get(3).clsAv);
                        break;
                    case 5:
                        vh.class2.setVisibility(View.VISIBLE);
                        vh.class3.setVisibility(View.VISIBLE);
                        vh.class4.setVisibility(View.VISIBLE);
                        vh.class5.setVisibility(View.VISIBLE);
                        vh.class2.setText(trClasses.get(1).clsAv);
                        vh.class3.setText(trClasses.get(2).clsAv);
                        vh.class4.setText(trClasses.get(3).clsAv);
                        vh.class5.setText(trClasses.get(4).clsAv);
                        break;
                }

                // valueOf needs clsAvshort to match a constant name exactly; for example, "RAC"
                // maps to RAC. A value that matches none throws IllegalArgumentException, which
                // the IndexOutOfBoundsException handler below does not catch.
                vh.avCls1 = AvCls1.valueOf(trClasses.get(0).clsAvshort);
                // Colour rule shared by all five columns: AV is green, RAC orange, CHARTINGDONE
                // blue, and WL, NOTAV, REGRET and NA red. Every other constant is brown.
                switch (vh.avCls1) {
                    case AV:
                        vh.class1.setBackgroundResource(R.drawable.rounded_corner_green);
                        break;
                    case RAC:
                        vh.class1.setBackgroundResource(R.drawable.rounded_corner_orange);
                        break;
                    case WL:
                        vh.class1.setBackgroundResource(R.drawable.rounded_corner_red);
                        break;
                    case NOTAV:
                        vh.class1.setBackgroundResource(R.drawable.rounded_corner_red);
                        break;
                    case REGRET:
                        vh.class1.setBackgroundResource(R.drawable.rounded_corner_red);
                        break;
                    case CHARTINGDONE:
                        vh.class1.setBackgroundResource(R.drawable.rounded_corner_blue);
                        break;
                    case NA:
                        vh.class1.setBackgroundResource(R.drawable.rounded_corner_red);
                        break;
                    default:
                        vh.class1.setBackgroundResource(R.drawable.rounded_corner_brown);
                        break;
                }


                // The same lookup repeats for columns 2 to 5 whatever the classes count is, so how
                // far colouring gets depends on the length of trClasses, not on classes.
                vh.avCls2 = AvCls1.valueOf(trClasses.get(1).clsAvshort);
                switch (vh.avCls2) {
                    case AV:
                        vh.class2.setBackgroundResource(R.drawable.rounded_corner_green);
                        break;
                    case RAC:
                        vh.class2.setBackgroundResource(R.drawable.rounded_corner_orange);
                        break;
                    case WL:
                        vh.class2.setBackgroundResource(R.drawable.rounded_corner_red);
                        break;
                    case NOTAV:
                        vh.class2.setBackgroundResource(R.drawable.rounded_corner_red);
                        break;
                    case REGRET:
                        vh.class2.setBackgroundResource(R.drawable.rounded_corner_red);
                        break;
                    case CHARTINGDONE:
                        vh.class2.setBackgroundResource(R.drawable.rounded_corner_blue);
                        break;
                    case NA:
                        vh.class2.setBackgroundResource(R.drawable.rounded_corner_red);
                        break;
                    default:
                        vh.class2.setBackgroundResource(R.drawable.rounded_corner_brown);
                        break;
                }
                vh.avCls3 = AvCls1.valueOf(trClasses.get(2).clsAvshort);
                switch (vh.avCls3) {
                    case AV:
                        vh.class3.setBackgroundResource(R.drawable.rounded_corner_green);
                        break;
                    case RAC:
                        vh.class3.setBackgroundResource(R.drawable.rounded_corner_orange);
                        break;
                    case WL:
                        vh.class3.setBackgroundResource(R.drawable.rounded_corner_red);
                        break;
                    case NOTAV:
                        vh.class3.setBackgroundResource(R.drawable.rounded_corner_red);
                        break;
                    case REGRET:
                        vh.class3.setBackgroundResource(R.drawable.rounded_corner_red);
                        break;
                    case CHARTINGDONE:
                        vh.class3.setBackgroundResource(R.drawable.rounded_corner_blue);
                        break;
                    case NA:
                        vh.class3.setBackgroundResource(R.drawable.rounded_corner_red);
                        break;
                    default:
                        vh.class3.setBackgroundResource(R.drawable.rounded_corner_brown);
                        break;
                }
                // With only three TrClass entries, get(3) here throws. Class4 and class5 then keep
                // the backgrounds they had before, while class1 to class3 are already coloured.
                vh.avCls4 = AvCls1.valueOf(trClasses.get(3).clsAvshort);
                switch (vh.avCls4) {
                    case AV:
                        vh.class4.setBackgroundResource(R.drawable.rounded_corner_green);
                        break;
                    case RAC:
                        vh.class4.setBackgroundResource(R.drawable.rounded_corner_orange);
                        break;
                    case WL:
                        vh.class4.setBackgroundResource(R.drawable.rounded_corner_red);
                        break;
                    case NOTAV:
                        vh.class4.setBackgroundResource(R.drawable.rounded_corner_red);
                        break;
                    case REGRET:
                        vh.class4.setBackgroundResource(R.drawable.rounded_corner_red);
                        break;
                    case CHARTINGDONE:
                        vh.class4.setBackgroundResource(R.drawable.rounded_corner_blue);
                        break;
                    case NA:
                        vh.class4.setBackgroundResource(R.drawable.rounded_corner_red);
                        break;
                    default:
                        vh.class4.setBackgroundResource(R.drawable.rounded_corner_brown);
                        break;
                }
                vh.avCls5 = AvCls1.valueOf(trClasses.get(4).clsAvshort);
                switch (vh.avCls5) {
                    case AV:
                        vh.class5.setBackgroundResource(R.drawable.rounded_corner_green);
                        break;
                    case RAC:
                        vh.class5.setBackgroundResource(R.drawable.rounded_corner_orange);
                        break;
                    case WL:
                        vh.class5.setBackgroundResource(R.drawable.rounded_corner_red);
                        break;
                    case NOTAV:
                        vh.class5.setBackgroundResource(R.drawable.rounded_corner_red);
                        break;
                    case REGRET:
                        vh.class5.setBackgroundResource(R.drawable.rounded_corner_red);
                        break;
                    case CHARTINGDONE:
                        vh.class5.setBackgroundResource(R.drawable.rounded_corner_blue);
                        break;
                    case NA:
                        vh.class5.setBackgroundResource(R.drawable.rounded_corner_red);
                        break;
                    default:
                        vh.class5.setBackgroundResource(R.drawable.rounded_corner_brown);
                        break;
                }

            }
        } catch (IndexOutOfBoundsException e) {
            // fewer classes than columns: remaining columns stay as they are
        }
        // The row view is returned even when the try block ended early.
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates to BaseAdapter, which tells attached lists to redraw from trainAvs.
        super.notifyDataSetChanged();
    }


    /**
     * Per-row cache of cell views, stored in the row view's tag. The avCls fields keep the last
     * status parsed for each column.
     */
    public class ViewHolder {
        private TextView date;
        private TextView class1;
        private TextView class2;
        private TextView class3;
        private TextView class4;
        private TextView class5;
        private AvCls1 avCls1;
        private AvCls1 avCls2;
        private AvCls1 avCls3;
        private AvCls1 avCls4;
        private AvCls1 avCls5;
        TableRow tbl;
    }

    /**
     * Constant names must match the short status codes exactly, because rows are parsed with
     * valueOf. Only AV, RAC, WL, NOTAV, REGRET, CHARTINGDONE and NA have their own colour; the
     * rest fall to the brown default.
     */
    public enum AvCls1 {
        WL, AV, CHARTINGDONE, RAC, NOTAV, REGRET, TD, NA, TRAINDEPARTED, TRAIN, RSWL, PQWL, TRAINCANCELLED, CLASSNOTEXIST
        , ISLSTNDELETED, ISLST, TQWL
    }

}
