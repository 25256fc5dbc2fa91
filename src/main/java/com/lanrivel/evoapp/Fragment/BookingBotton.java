/*
 * Bottom sheet that books one booking type for the logged-in customer. On creation it reads the
 * customer id and token from the "mysharedLog" preferences and loads the customer's checklist into
 * a list whose adapter records ticked items in the static id and name lists. Confirm posts the
 * booking type with the joined ticked ids. A status of "1" opens My trips and closes the sheet.
 * Both requests go through RequestUtils with the loading dialog, and each response listener closes
 * that dialog itself.
 */
package com.lanrivel.evoapp.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lanrivel.evoapp.Activity.MyTripActivity;
import com.lanrivel.evoapp.Adapter.CheckListAdapter;
import com.lanrivel.evoapp.Bean.CheckListBean;
import com.lanrivel.evoapp.Bean.HttpUrlPath;
import com.lanrivel.evoapp.R;
import com.lanrivel.evoapp.Util.ProgressUtils;
import com.lanrivel.evoapp.Util.RequestUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Books a scooter of one booking type: the customer's checklist, ticked, then confirm. */
public class BookingBotton extends BottomSheetDialogFragment {

    /**
     * Tag string for callers that show this sheet through a fragment manager.
     */
    public static final String TAG = "BookingBotton";
    /** The ticked checklist items, filled by CheckListAdapter. */
    public static ArrayList<String> checkIdList = new ArrayList<>();
    /**
     * The names of the ticked items, kept alongside checkIdList and cleared with it each time the
     * view is created.
     */
    public static ArrayList<String> checkNameList = new ArrayList<>();
    ListView listCheckList;
    Button btnConfirmBooking;
    /**
     * bookingType comes from the fragment arguments; customerId and tokenKey come from preferences
     * and are empty strings when no one is logged in.
     */
    String bookingType, customerId, tokenKey;

    /**
     * Puts the booking type in the arguments bundle, which the framework restores when it
     * recreates the fragment. The sheet must be created here: onCreateView reads "booking_type"
     * from getArguments() and fails when no arguments were set.
     */
    public static BookingBotton newInstance(String bookingType) {
        BookingBotton fragment = new BookingBotton();
        Bundle args = new Bundle();
        args.putString("booking_type", bookingType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_botton, container, false);
        listCheckList = view.findViewById(R.id.listCheckList);
        btnConfirmBooking = view.findViewById(R.id.btnConfirmBooking);
        bookingType = getArguments().getString("booking_type");
        // The same preferences file and keys that a login fills; the id and token are sent in both
        // the body and the headers of each request.
        SharedPreferences preferences = getActivity().getSharedPreferences("mysharedLog", Activity.MODE_PRIVATE);
        customerId = preferences.getString("ID", "");
        tokenKey = preferences.getString("TOKEN", "");
        // The lists are static, so they outlive any one sheet. Clearing them here stops items
        // ticked on an earlier sheet from being sent with this booking.
        checkIdList.clear();
        checkNameList.clear();

        btnConfirmBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBooking();
            }
        });
        // Started after the confirm listener is set. The loading dialog covers the screen until
        // the checklist answer arrives.
        getCheckList();
        return view;
    }

    public void getCheckList() {
        // The body is a JSON object with the quoted customer id, for example {"customer_id":"1"}.
        RequestUtils.postAsCustomer(getActivity(), HttpUrlPath.get_customer_checklist_irl,
                "{\"customer_id\":" + JSONObject.quote(customerId) + "}", customerId, tokenKey, true,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Closed on success here; on a failed request RequestUtils closes it and
                        // shows the error toast.
                        ProgressUtils.cancelLoading();
                        try {
                            // A missing "check_list" array, or a missing id or name in any entry,
                            // throws JSONException. The catch below then leaves the list without
                            // an adapter, so nothing is shown and nothing can be ticked.
                            JSONArray jsonArray = new JSONObject(response).getJSONArray("check_list");
                            ArrayList<CheckListBean> checkList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                CheckListBean checkListBean = new CheckListBean();
                                checkListBean.setCheck_list_id(jsonObject.getString("check_list_id"));
                                checkListBean.setName(jsonObject.getString("name"));
                                checkList.add(checkListBean);
                            }
                            // The adapter fills checkIdList and checkNameList as the user ticks
                            // items.
                            listCheckList.setAdapter(new CheckListAdapter(getActivity(), checkList));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void addBooking() {
        // check_list is a single JSON string, not an array: ticked ids 3 and 7 give
        // "check_list":"3,7", and no ticks give "". JSONObject.quote escapes each value so quotes
        // in it cannot break the body.
        String body = "{\"customer_id\":" + JSONObject.quote(customerId)
                + ",\"booking_type\":" + JSONObject.quote(bookingType)
                + ",\"check_list\":" + JSONObject.quote(TextUtils.join(",", checkIdList)) + "}";
        RequestUtils.postAsCustomer(getActivity(), HttpUrlPath.addBooking_url, body, customerId, tokenKey, true, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ProgressUtils.cancelLoading();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server's msg is shown whatever the status. A missing msg or status
                    // throws and lands in the catch with no toast.
                    Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    // Only status "1" leaves the sheet. Any other status keeps it open with the
                    // same ticks, so the user can confirm again.
                    if (jsonObject.getString("status").equals("1")) {
                        startActivity(new Intent(getActivity(), MyTripActivity.class));
                        dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
