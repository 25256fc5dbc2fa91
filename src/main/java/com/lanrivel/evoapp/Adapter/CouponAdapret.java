/*
 * Renders coupon cards in a RecyclerView, where each CouponBean gives a name, a code, a discount
 * line and a booking-type label. Tapping the copy text puts the shown code on the system
 * clipboard, and tapping the card opens OfferDetailsActivity with the coupon's fields as intent
 * extras. The adapter reads the caller's list directly and uses positions as item ids.
 */
package com.lanrivel.evoapp.Adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrivel.evoapp.Activity.OfferDetailsActivity;
import com.lanrivel.evoapp.Bean.CouponBean;
import com.lanrivel.evoapp.R;

import java.util.ArrayList;

public class CouponAdapret extends RecyclerView.Adapter<CouponAdapret.MyViewHolder> {
    Context mContext;
    private ArrayList<CouponBean> dataList;
    private ArrayList<CouponBean> arraylist;
    MyViewHolder myViewHolder;

    public CouponAdapret(Context context, ArrayList<CouponBean> dataListData) {
        this.mContext = context;
        this.dataList = dataListData;
        this.arraylist = new ArrayList<>();
        arraylist.addAll(dataListData);
    }

    @NonNull
    @Override
    public CouponAdapret.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.coupon_card, parent, false);
        myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull final CouponAdapret.MyViewHolder viewHolder, final int position) {

        // Final so the click listeners below can capture this item; they are replaced on each
        // bind, so a recycled row always acts on the item it currently shows.
        final CouponBean viewList = dataList.get(position);

        viewHolder.textName.setText(viewList.getCouponName());
        viewHolder.textCode.setText(viewList.getCouponCode());
        // Discount type "1" is a fixed amount and "2" a percentage: for example, flat price 50
        // shows "FLAT Rs.50 OFF", and discount 10 with code X shows "Use code 'X'& get 10% OFF".
        // Any other type leaves whatever text the row last showed, and a null type throws.
        if (viewList.getDiscountType().equals("1")) {
            viewHolder.textPrice.setText("FLAT Rs." + viewList.getFlatPrice() + " OFF");
        } else if (viewList.getDiscountType().equals("2")) {
            viewHolder.textPrice.setText("Use code '" + viewList.getCouponCode() + "'& get " + viewList.getDiscount() + "% OFF");
        }

        // Booking type codes 1 to 4 map to FLEXI, DAILY, WEEKLY and MONTHLY; as with the price
        // line, other values leave the label unchanged.
        if (viewList.getBookingType().equals("1")) {
            viewHolder.tvBookingType.setText("FLEXI");
        } else if (viewList.getBookingType().equals("2")) {
            viewHolder.tvBookingType.setText("DAILY");
        } else if (viewList.getBookingType().equals("3")) {
            viewHolder.tvBookingType.setText("WEEKLY");
        } else if (viewList.getBookingType().equals("4")) {
            viewHolder.tvBookingType.setText("MONTHLY");
        }

        viewHolder.textCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text currently in the view, which this bind set to this coupon's
                // code.
                clipboard.setText(viewHolder.textCode.getText());
                Toast.makeText(mContext, "Copied coupon code!", Toast.LENGTH_SHORT).show();
            }
        });

        viewHolder.linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extra keys must match the ones OfferDetailsActivity reads. FlatPrice and
                // DiscountPrice are both sent whatever the discount type, alongside DiscountType.
                Intent intent = new Intent(mContext, OfferDetailsActivity.class);
                intent.putExtra("CouponName", viewList.getCouponName());
                intent.putExtra("FlatPrice", viewList.getFlatPrice());
                intent.putExtra("DiscountPrice", viewList.getDiscount());
                intent.putExtra("DiscountType", viewList.getDiscountType());
                intent.putExtra("CouponCode", viewList.getCouponCode());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView textName, textPrice, textCode, textCopy,tvBookingType;
        RelativeLayout linear;

        public MyViewHolder(View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.text_coupon_name);
            textPrice = itemView.findViewById(R.id.text_flat_price);
            textCode = itemView.findViewById(R.id.text_coupon_code);
            textCopy = itemView.findViewById(R.id.text_copy_code);
            tvBookingType = itemView.findViewById(R.id.tvBookingType);
            linear = itemView.findViewById(R.id.linear);

        }
    }

}
