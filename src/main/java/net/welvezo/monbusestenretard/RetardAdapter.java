/*
 * Shows Retard reports in a RecyclerView, one row per entry with its line and date-time. The
 * adapter keeps the caller's list rather than a copy, so entries added to that list appear once
 * the caller calls notifyDataSetChanged.
 */
package net.welvezo.monbusestenretard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class RetardAdapter extends RecyclerView.Adapter<RetardAdapter.RetardViewHolder> {


    private List<Retard> retardsList;

    private Context context;

    public RetardAdapter(List<Retard> retardsList, Context context) {
        this.retardsList = retardsList;
        this.context = context;
    }

    @Override
    public RetardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches the row itself, while inflating
        // against parent still gives the row its layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_layout_retards, parent, false);
        return new RetardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RetardViewHolder holder, int position) {

        // Position 0 is the first element of the list, so a report inserted at index 0 shows at
        // the top.
        Retard retard = retardsList.get(position);

        holder.tv_ligne.setText(retard.getLigne());

        holder.tv_date.setText(retard.getDatetime_retard());

    }


    @Override
    public int getItemCount() {

        return retardsList.size();
    }

    public class RetardViewHolder extends RecyclerView.ViewHolder {

        TextView tv_date;
        TextView tv_ligne;

        public RetardViewHolder(View itemView) {
            super(itemView);

            tv_date = itemView.findViewById(R.id.tv_date);
            tv_ligne = itemView.findViewById(R.id.tv_ligne);

        }


    }


}
