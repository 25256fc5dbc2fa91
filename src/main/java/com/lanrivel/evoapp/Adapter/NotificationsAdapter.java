/*
 * Lists notification messages in a RecyclerView, showing each message with a date and a time cut
 * from the same stored date string. Rows are bound straight from the caller's list, with positions
 * as item ids.
 */
package com.lanrivel.evoapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrivel.evoapp.Bean.NotificationsBean;
import com.lanrivel.evoapp.R;

import java.util.ArrayList;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.MyViewHolder> {
    Context mContext;
    private ArrayList<NotificationsBean> dataList;
    private ArrayList<NotificationsBean> arraylist;
    MyViewHolder myViewHolder;

    public NotificationsAdapter(Context context, ArrayList<NotificationsBean> dataListData) {
        this.mContext = context;
        this.dataList = dataListData;
        this.arraylist = new ArrayList<>();
        arraylist.addAll(dataListData);
    }

    @NonNull
    @Override
    public NotificationsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.notification_card_layout, parent, false);
        myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull final NotificationsAdapter.MyViewHolder viewHolder, final int position) {

        final NotificationsBean viewList = dataList.get(position);

        viewHolder.textMessage.setText(viewList.getMessage());

        // The first ten characters are taken as the date and indices 11 to 18 as the time,
        // skipping the character at index 10, so a 19-character value splits into 10 and 8
        // characters. A value shorter than 19 characters throws StringIndexOutOfBoundsException
        // and a null one throws NullPointerException, failing the bind.
        String date = viewList.getDate().substring(0,10);
        viewHolder.textDate.setText(date);
        String time = viewList.getDate().substring(11,19);
        viewHolder.textTime.setText(time);

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the slot, not the notification.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView textMessage,textTime,textDate;

        public MyViewHolder(View itemView) {
            super(itemView);
            textMessage = itemView.findViewById(R.id.txtMessage);
            textTime = itemView.findViewById(R.id.txtTime);
            textDate = itemView.findViewById(R.id.txtDate);

        }
    }

}
