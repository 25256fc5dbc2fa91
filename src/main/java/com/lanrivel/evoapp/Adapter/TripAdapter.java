/*
 * Lists trips in a RecyclerView, each card showing start time and date, location, base price in
 * rupees and a booking-type label. Data is read straight from the caller's list at bind time, with
 * positions as ids.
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

import com.lanrivel.evoapp.Bean.TripBean;
import com.lanrivel.evoapp.R;

import java.util.ArrayList;

public class TripAdapter extends RecyclerView.Adapter<TripAdapter.MyViewHolder> {
    Context mContext;
    private ArrayList<TripBean> dataList;
    private ArrayList<TripBean> arraylist;
    MyViewHolder myViewHolder;

    public TripAdapter(Context context, ArrayList<TripBean> dataListData) {
        this.mContext = context;
        this.dataList = dataListData;
        this.arraylist = new ArrayList<>();
        arraylist.addAll(dataListData);
    }

    @NonNull
    @Override
    public TripAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                       int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.my_trip_card_view, parent, false);
        myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull final TripAdapter.MyViewHolder viewHolder, final int position) {

        TripBean viewList = dataList.get(position);

        // Time comes before date, joined by one space, so a start time of 10:30 is followed by a
        // space and then the start date.
        viewHolder.textTripTime.setText(viewList.getStart_time() + " " + viewList.getStart_date());

        viewHolder.textTripAddress.setText(viewList.getLocation());

        // The base price is shown unformatted after the rupee sign.
        viewHolder.textPrice.setText("₹" + viewList.getBase_price());

        String booking_type = viewList.getBooking_type();

        // The four checks are separate ifs rather than else-ifs, but since each compares with a
        // different string, at most one matches. Codes 1 to 4 give Flexi, Daily, Weekly and
        // Monthly. Any other code leaves the label the recycled row last showed, and a null code
        // throws.
        if (booking_type.equals("1")) {
            viewHolder.textTripType.setText("Flexi");
        }
        if (booking_type.equals("2")) {
            viewHolder.textTripType.setText("Daily");
        }
        if (booking_type.equals("3")) {
            viewHolder.textTripType.setText("Weekly");
        }
        if (booking_type.equals("4")) {
            viewHolder.textTripType.setText("Monthly");
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a trip's id changes when the list order changes.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imgView;
        TextView textTripType, textTripTime, textTripAddress, textPrice;

        public MyViewHolder(View itemView) {
            super(itemView);
            textTripType = itemView.findViewById(R.id.textTripType);
            textTripTime = itemView.findViewById(R.id.textStrDateTime);
            textTripAddress = itemView.findViewById(R.id.textTripAddress);
            textPrice = itemView.findViewById(R.id.textTripPrice);
        }
    }

}
