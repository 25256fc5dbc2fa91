/*
 * Shows parcel bookings in a RecyclerView as cards with amount, route, date, a P-prefixed booking
 * id and a status. The status code picks both a label and which one of three coloured marker
 * images is visible. Rows are bound straight from the caller's list, and ids are positions.
 */
package com.lanrivel.evoapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrivel.evoapp.Bean.ParcelBean;
import com.lanrivel.evoapp.R;

import java.util.ArrayList;

public class ParcelAdapter extends RecyclerView.Adapter<ParcelAdapter.MyViewHolder> {
    Context mContext;
    private ArrayList<ParcelBean> dataList;
    private ArrayList<ParcelBean> arraylist;
    MyViewHolder myViewHolder;

    public ParcelAdapter(Context context, ArrayList<ParcelBean> dataListData) {
        this.mContext = context;
        this.dataList = dataListData;
        this.arraylist = new ArrayList<>();
        arraylist.addAll(dataListData);
    }

    @NonNull
    @Override
    public ParcelAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.parcel_card_layout, parent, false);
        myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull final ParcelAdapter.MyViewHolder viewHolder, final int position) {

        // Runs for each row as it scrolls into view on a possibly recycled holder, so every view
        // the row shows has to be set here.
        final ParcelBean viewList = dataList.get(position);

        // The rupee sign is prefixed to the raw value with no formatting, so 250 becomes ₹250.
        viewHolder.tvAmount.setText("₹"+viewList.getAmount());
        viewHolder.tvSource.setText(viewList.getFrom());
        viewHolder.tvDestination.setText(viewList.getTo());
        viewHolder.tvDate.setText(viewList.getBooking_date());

        // Codes 1 Booked, 2 On the way, 5 Pending and 6 Accepted show the blue image, 3 Delivered
        // shows the green one and 4 Cancelled the red. Each branch sets all three images because a
        // recycled row may still show another status's image. A code outside 1 to 6 changes
        // neither the label nor the images, and a null status throws.
        if(viewList.getStatus().equals("1")){
            viewHolder.tvStatus.setText("Booked");
            viewHolder.imgGreen.setVisibility(View.GONE);
            viewHolder.imgRed.setVisibility(View.GONE);
            viewHolder.imgBlue.setVisibility(View.VISIBLE);
        }
        else if(viewList.getStatus().equals("2")){
            viewHolder.tvStatus.setText("On the way");
            viewHolder.imgGreen.setVisibility(View.GONE);
            viewHolder.imgRed.setVisibility(View.GONE);
            viewHolder.imgBlue.setVisibility(View.VISIBLE);
        }
        else if(viewList.getStatus().equals("3")){
            viewHolder.tvStatus.setText("Delivered");
            viewHolder.imgGreen.setVisibility(View.VISIBLE);
            viewHolder.imgRed.setVisibility(View.GONE);
            viewHolder.imgBlue.setVisibility(View.GONE);
        }
        else if(viewList.getStatus().equals("4")){
            viewHolder.tvStatus.setText("Cancelled");
            viewHolder.imgGreen.setVisibility(View.GONE);
            viewHolder.imgRed.setVisibility(View.VISIBLE);
            viewHolder.imgBlue.setVisibility(View.GONE);
        }
        else if(viewList.getStatus().equals("5")){
            viewHolder.tvStatus.setText("Pending");
            viewHolder.imgGreen.setVisibility(View.GONE);
            viewHolder.imgRed.setVisibility(View.GONE);
            viewHolder.imgBlue.setVisibility(View.VISIBLE);
        }
        else if(viewList.getStatus().equals("6")){
            viewHolder.tvStatus.setText("Accepted");
            viewHolder.imgGreen.setVisibility(View.GONE);
            viewHolder.imgRed.setVisibility(View.GONE);
            viewHolder.imgBlue.setVisibility(View.VISIBLE);
        }
        // The id text is the booking id with a leading P, so 17 becomes P17.
        viewHolder.tvId.setText("P"+viewList.getParcel_booking_id());

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when parcels are inserted or removed before a row.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvAmount, tvSource, tvDestination, tvDate, tvStatus, tvId;
        /**
         * For each recognised status code, exactly one of these is made visible.
         */
        ImageView imgGreen, imgRed, imgBlue;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvSource = itemView.findViewById(R.id.tvSource);
            tvDestination = itemView.findViewById(R.id.tvDestination);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvId = itemView.findViewById(R.id.tvId);
            imgGreen = itemView.findViewById(R.id.imgGreen);
            imgRed = itemView.findViewById(R.id.imgRed);
            imgBlue = itemView.findViewById(R.id.imgBlue);

        }
    }

}
