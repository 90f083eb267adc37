/*
 * A ListView adapter that shows one row per PnrStat, with pstatus and cstatus in two text views.
 * It uses the view-holder pattern: the holder is created with a newly inflated row, stored in the
 * row's tag, and read back when the ListView passes in a recycled view.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.telvevik.POJOS.PnrStat;
import in.telvevik.R;

import java.util.List;

public class PnrStatusAdapter extends BaseAdapter {

    Context context;
    List<PnrStat> pnrStatList;

    private final LayoutInflater layoutInflater;

    public PnrStatusAdapter(Context context, List<PnrStat> pnrStatusList) {
        this.context = context;
        this.pnrStatList = pnrStatusList;
        // The inflater is fetched once here and reused for every row.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return pnrStatList.size();
    }

    @Override
    public Object getItem(int position) {
        return pnrStatList.get (position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of 0.
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The layout is inflated only when no recycled view is given; otherwise the holder saved
        // in the tag is reused and no findViewById lookups are repeated.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.lvpnr_items, null);
            viewHolder = new ViewHolder();
            viewHolder.pstat = (TextView) convertView.findViewById(R.id.txt_name);
            viewHolder.cstat = (TextView) convertView.findViewById(R.id.txt_pstatus);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // pstatus goes into the txt_name view and cstatus into txt_pstatus, and both are reset on
        // every call so a recycled row shows the current item.
        viewHolder.pstat.setText(pnrStatList.get(position).getPstatus ());
        viewHolder.cstat.setText(pnrStatList.get(position).getCstatus ());

        return convertView;
    }

    public class ViewHolder{
        private TextView pstat,cstat;

    }
}
