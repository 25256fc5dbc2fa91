/*
 * Backs a list of checkboxes, one per CheckListBean, and records the user's choices in the static
 * checkIdList and checkNameList of BookingBotton. Each bound row reads its ticked state from
 * checkIdList, and each tick or untick adds or removes the item's id and name in those shared
 * lists. The selection therefore lives in those lists rather than in the adapter or its views.
 */
package com.lanrivel.evoapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lanrivel.evoapp.Bean.CheckListBean;
import com.lanrivel.evoapp.Fragment.BookingBotton;
import com.lanrivel.evoapp.R;

import java.util.ArrayList;

public class CheckListAdapter extends ArrayAdapter<CheckListBean> {

    Context mContext;
    ArrayList<CheckListBean> dataList;
    ArrayList<CheckListBean> arrayList;


    public CheckListAdapter(Context context, ArrayList<CheckListBean> datalist) {
        super(context, R.layout.check_card_layout, datalist);
        this.dataList = datalist;
        arrayList = new ArrayList<>();
        arrayList.addAll(datalist);
        this.mContext = context;


    }


    @Override
    public int getCount() {
        return dataList.size();
    }

    private class ViewHolder {
        View viewLine;
        CheckBox checkBox;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final CheckListAdapter.ViewHolder holder;
        // Rows are reused: only a new row is inflated and given a ViewHolder in its tag, while a
        // recycled row gets its holder back from the tag.
        if (convertView == null) {
            holder = new CheckListAdapter.ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.check_card_layout, null);

            holder.checkBox = convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);

        } else {
            holder = (CheckListAdapter.ViewHolder) convertView.getTag();
        }

        holder.checkBox.setText(dataList.get(position).getName());
        // A recycled checkbox still shows the tick of the item it held before: show this item's
        // own state, with the old listener off so that setting it changes no list.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(BookingBotton.checkIdList.contains(dataList.get(position).getCheck_list_id()));

        // The listener captures this call's position and is replaced on every bind, so a recycled
        // checkbox never writes to the lists for the item it showed earlier.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Adding on tick and removing on untick keeps checkIdList in step with the ticked
                // rows, which the contains check above relies on to restore ticks after scrolling.
                if (isChecked) {
                    BookingBotton.checkIdList.add(dataList.get(position).getCheck_list_id());
                    BookingBotton.checkNameList.add(dataList.get(position).getName());
                } else {
                    BookingBotton.checkIdList.remove(dataList.get(position).getCheck_list_id());
                    BookingBotton.checkNameList.remove(dataList.get(position).getName());
                }
            }
        });

        return convertView;

    }


}
