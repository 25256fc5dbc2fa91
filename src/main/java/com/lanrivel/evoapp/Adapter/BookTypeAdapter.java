/*
 * Shows a list of booking types in a RecyclerView, one row per BookingTypeBean with its name and
 * an image fetched by Picasso. The adapter reads the caller's list directly, so each bind sees
 * that list's current contents, and item ids are just row positions.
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

import com.lanrivel.evoapp.Bean.BookingTypeBean;
import com.lanrivel.evoapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BookTypeAdapter extends RecyclerView.Adapter<BookTypeAdapter.MyViewHolder> {
    Context mContext;
    private ArrayList<BookingTypeBean> dataList;
    /**
     * Separate copy of the items taken at construction, so changes the caller makes to its own
     * list later do not reach this one.
     */
    private ArrayList<BookingTypeBean> arraylist;
    MyViewHolder myViewHolder;

    public BookTypeAdapter(Context context, ArrayList<BookingTypeBean> dataListData) {
        this.mContext = context;
        this.dataList = dataListData;
        this.arraylist = new ArrayList<>();
        arraylist.addAll(dataListData);
    }

    @NonNull
    @Override
    public BookTypeAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                           int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.book_type_layout, parent, false);
        myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull final BookTypeAdapter.MyViewHolder viewHolder, final int position) {

        BookingTypeBean viewList = dataList.get(position);

        viewHolder.methodName.setText(viewList.getName());

        // fit() makes Picasso wait until the ImageView has been measured and then scale the image
        // to its size, so the row layout must give this view a bounded size.
        Picasso.with(mContext).load(viewList.getImage()).fit().into(viewHolder.imageView);

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView methodName;
        ImageView imageView;

        public MyViewHolder(View itemView) {
            super(itemView);

            methodName = itemView.findViewById(R.id.textMethodName);
            imageView = itemView.findViewById(R.id.imgBookType);

        }
    }

}
