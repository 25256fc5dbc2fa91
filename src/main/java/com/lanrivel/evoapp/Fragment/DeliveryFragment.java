/*
 * Runs the parcel delivery booking screen: the user picks a pickup and a drop address, a package
 * type and the terms, and the fragment prices the trip and books it on the server. When both
 * locations have a latitude other than "0", onResume fetches a route from the Directions API.
 * ReadTask downloads the route and hands it to ParserTask, and PathJSONParser turns the first
 * leg's distance into a price in amount, setting amtStat to "1". A main-thread Handler polls
 * amtStat and shows that price. Booking, status checks, payment and cancellation are Volley POSTs
 * on one shared queue, and their responses open the pending, accepted or payment-success dialog.
 */
package com.lanrivel.evoapp.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanrivel.evoapp.Activity.DeliveryPaymentActivity;
import com.lanrivel.evoapp.Activity.HomeActivity;
import com.lanrivel.evoapp.Activity.PickupAddressActivity;
import com.lanrivel.evoapp.R;
import com.lanrivel.evoapp.Util.ProgressUtils;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Address and coordinate state lives in public static fields, so it outlives any one instance of
 * this fragment. Views, dialogs and the request queue are per instance and are set up in
 * onCreateView.
 */
public class DeliveryFragment extends Fragment {


    /**
     * Static address parts for both ends of the trip. They can be written from outside this class,
     * onResume reads them to fill the two address boxes, and a successful payment resets them to
     * "".
     */
    public static String source_address = "", destination_address = "", contact = "", dest_contact = "";
    /**
     * Coordinates are kept as strings, and "0" means no location has been chosen yet. onResume
     * only shows an address, and only asks for a route, when the latitude is not "0".
     */
    public static String src_latitude = "0", dest_latitude = "0", dest_longitude = "0", src_longitude = "0";
    public static String street_name = "", dest_street_name = "";
    public static String editable_address = "", dest_editable_address = "";
    public static String flat_num = "", dest_flat_num = "";
    /**
     * Volatile because PathJSONParser writes these from an AsyncTask background thread while the
     * Handler in onResume reads them on the main thread. amount holds the computed price as text,
     * such as "45.0", and amtStat becomes "1" once a price is ready.
     */
    volatile String amount = "";
    volatile String amtStat = "0";
    /**
     * Only ever read and reset to 0 within this class. In onResume, 1 triggers add_payment and 0
     * triggers a status check. Any other value skips both calls.
     */
    public static  int parcel_payment_Status;
    /**
     * Sent in the add_payment body; a successful payment sets the transaction ID back to "" and
     * the amount back to 0.
     */
    public static String parcel_transaction_id;
    public static double parcel_amount;

    /**
     * Sent as parcel_type in the booking request; it starts at "0" until something else sets it.
     */
    public static String parcelTypeId="0";
   public static TextView tvParcelType;
   TextView tvCheckTerm,edtFrom,edtTo,tvTotalPrice,tvTotalDistance;
   CheckBox checkbox;
    InputMethodManager imm;
    Button btnAddDelivery;
    String customerId, tokenKey;
    String parcel_status="0";
    /**
     * Created once in onCreateView and reused. Each show method dismisses and re-wires its dialog
     * before showing it again.
     */
    Dialog dialogPen,dialogConfir,dialogAccept;
    /**
     * name, email and mobile start empty and are filled by getResponseDetail. parcel_booking_id
     * comes from the booking or status response, and add_payment reads it.
     */
    String name="",mobile="",email="",parcel_booking_id;
    /** One queue for the fragment's requests, stopped with it. */
    RequestQueue rQueue;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_delivery, container, false);
        // getActivity() is not null-checked here; this runs while the view is being created, with
        // the fragment attached.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        tvParcelType=view.findViewById(R.id.tvParcelType);
        checkbox=view.findViewById(R.id.checkbox);
        tvCheckTerm=view.findViewById(R.id.tvCheckTerm);
        edtFrom=view.findViewById(R.id.edtFrom);
        edtTo=view.findViewById(R.id.edtTo);
        tvTotalPrice=view.findViewById(R.id.tvTotalPrice);
        tvTotalDistance=view.findViewById(R.id.tvTotalDistance);
        btnAddDelivery=view.findViewById(R.id.btnAddDelivery);
        // The customer ID and token read here go into the User-ID and User-Agent headers and the
        // body of every request below. Both default to "" when missing.
        SharedPreferences preferences = getActivity().getSharedPreferences("mysharedLog", Activity.MODE_PRIVATE);
        customerId = preferences.getString("ID", "");
        tokenKey = preferences.getString("TOKEN", "");


        // All three dialogs are not cancelable, so they can only close through their own buttons
        // or through code that dismisses them.
        dialogPen=new Dialog(getActivity());
        dialogPen.setContentView(R.layout.delivery_pending_dialog);
        dialogPen.setCancelable(false);
        dialogPen.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialogConfir=new Dialog(getActivity());
        dialogConfir.setContentView(R.layout.delivery_pay_success_dialog);
        dialogConfir.setCancelable(false);
        dialogConfir.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialogAccept=new Dialog(getActivity());
        dialogAccept.setContentView(R.layout.delivery_accepted_dialog);
        dialogAccept.setCancelable(false);
        dialogAccept.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

         // Opens the DeliveryTypeFragment picker through the activity's fragment manager, with tag
         // "ItemListDialog".
         tvParcelType.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 DeliveryTypeFragment.newInstance().show(getActivity().getSupportFragmentManager(), "ItemListDialog");
             }
         });

        // Loads the customer's name, email and mobile early, because the Pay button in
        // acceptedDialog passes them to the payment screen. Until this returns, they are empty
        // strings.
        getCustomerDetails(customerId,tokenKey);

        tvCheckTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliveryDialog();

            }
        });

        btnAddDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order, and only the first failing one shows a toast. The last
                // check compares the static source and destination text, not their coordinates, so
                // two equal address strings are rejected even if the points differ.
                if (edtFrom.getText().toString().equals("")){
                    Toast.makeText(getActivity(), "Enter Source Address", Toast.LENGTH_SHORT).show();
                }else if (edtTo.getText().toString().equals("")){
                    Toast.makeText(getActivity(), "Enter Destination Address", Toast.LENGTH_SHORT).show();
                }
               else if (tvParcelType.getText().toString().equals("")){
                    Toast.makeText(getActivity(), "Select package content", Toast.LENGTH_SHORT).show();
                }else if (!checkbox.isChecked()){
                    Toast.makeText(getActivity(), "Select Terms & Conditions", Toast.LENGTH_SHORT).show();
                }

               else if (source_address.equals(destination_address)){
                   Toast.makeText(getActivity(), "Both location has been same, please select other location", Toast.LENGTH_SHORT).show();
                }

                else {
                    // Sends whatever amount holds at the moment of the tap. That is "" if no route
                    // has been priced yet, or the last price computed.
                    addParcel(customerId,tokenKey,name,contact,amount,parcelTypeId);
                }
            }
        });




        // The picker activity is told which end it is editing through "address_for" ("From" or
        // "To"), along with the current address text for that end.
        edtFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),PickupAddressActivity.class);
                intent.putExtra("address_for","From");
                intent.putExtra("address",source_address);
                startActivity(intent);
            }
        });
        edtTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The destination can only be picked after the pickup box has text.
                if (edtFrom.getText().toString().equals("")){
                    Toast.makeText(getActivity(), "Search pickup location", Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent=new Intent(getActivity(),PickupAddressActivity.class);
                    intent.putExtra("address_for","To");
                    intent.putExtra("address",destination_address);
                    startActivity(intent);
                }

            }
        });



        return view;
    }

    /**
     * Shows the terms text in a new dialog each time it is called. Its only button just closes it
     * and does not tick the checkbox.
     */
    public void deliveryDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.parcel_termd_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView textOk = dialog.findViewById(R.id.textOk);

        textOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The reused pending dialog offers two exits. Back hides the delivery container, shows the
     * rental one and selects the first tab. Cancel sends a cancellation for the current
     * parcel_booking_id.
     */
    public void pendingDialog() {
        // Dismissing first means a second call, for example from addParcel and then from a status
        // check, re-shows the same dialog. It does not stack a second copy.
        dialogPen.dismiss();
        Button btnCancel = dialogPen.findViewById(R.id.btnCancel);
        Button btnBack = dialogPen.findViewById(R.id.btnBack);
         // setOnClickListener replaces any earlier listener, so wiring the buttons on every call
         // leaves exactly one handler per button.
         btnBack.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
               HomeActivity.linearContDelivery.setVisibility(View.GONE);
               HomeActivity.linearContRental.setVisibility(View.VISIBLE);
                 getActivity().onBackPressed();
                 HomeActivity.tabLayout.getTabAt(0).select();
                 dialogPen.dismiss();
             }
         });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the field parcel_booking_id as it is at click time, which is the ID from
                // the latest booking or status response.
                cancel_parcel(customerId,tokenKey,parcel_booking_id);
                dialogPen.dismiss();
            }
        });
        dialogPen.show();
    }

    /**
     * Shown after add_payment succeeds. OK switches HomeActivity back to the rental container and
     * the first tab, but does not press back, unlike the other dialogs.
     */
    public void paymentSuccessDialog() {
        dialogConfir.dismiss();
        Button btnOk = dialogConfir.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.linearContDelivery.setVisibility(View.GONE);
                HomeActivity.linearContRental.setVisibility(View.VISIBLE);
                HomeActivity.tabLayout.getTabAt(0).select();
                dialogConfir.dismiss();
            }
        });
        dialogConfir.show();
    }

    // Escapes a value for use inside a quoted JSON string
    private static String jsonEscape(String value) {
        // A null value becomes the bare text null, which the caller's quotes turn into the JSON
        // string "null", not JSON null.
        if (value == null) {
            return "null";
        }
        // JSONObject.quote escapes quotes, backslashes and control characters and wraps the result
        // in quotes. Stripping the first and last character leaves only the escaped inner text.
        // For example, a"b becomes "a\"b" and then a\"b.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Books the parcel. The body is built from the static address fields plus the given arguments,
     * and name is accepted but not put in the body. On status "1" the returned booking ID is
     * stored and the pending dialog is shown. Any other status shows the server's msg as a toast.
     */
    public void addParcel(String customerId,String tokenKey,String name,String contact,String amount,String parcelId) {
        ProgressUtils.showLoadingDialog(getActivity());
        try {
            // Every request here is a POST whose JSON body comes from getBody and whose auth
            // values come from getHeaders. The empty getParams map means no form fields are added.
            StringRequest request = new StringRequest(Request.Method.POST, "https://parcel-api.example/masterpanel/api/api/add_parcel_booking",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            ProgressUtils.cancelLoading();
                            // The response can arrive after the fragment has detached, and then
                            // getActivity() is null. Returning early skips toasts and dialogs that
                            // need an activity.
                            if (getActivity() == null) return;
                            try {
                                JSONObject res = new JSONObject(response);
                                // msg is read before status is checked, so a response without msg
                                // throws JSONException. It is then only logged, and no dialog or
                                // toast appears.
                                String msg = res.getString("msg");
                                if (res.getString("status").equals("1")) {
                                    parcel_booking_id = res.getString("parcel_booking_id");
                                    pendingDialog();
                                } else {
                                    Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }



                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ProgressUtils.cancelLoading();
                    if (getActivity() == null) return;
                    String message = volleyError.getMessage();
                    // NoConnectionError is a subclass of NetworkError in Volley, so it has to be
                    // tested first to get its own message. Errors of other types keep
                    // getMessage(), which may be null and then shows as "null".
                    if (volleyError instanceof NoConnectionError) {
                        message = "No Internet Connection";
                    } else if (volleyError instanceof ServerError) {
                        message = "Server Error";
                    } else if (volleyError instanceof NetworkError) {
                        message = "Network Error";
                    }
                    Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                }
            }) {

                @Override
                public byte[] getBody() throws AuthFailureError {
                    // Free-text fields go through jsonEscape. customerId, the coordinates,
                    // parcelId and amount are pasted in as they are, so they must not contain
                    // quotes or backslashes. Every value, including the numbers, is sent as a JSON
                    // string.
                    String requestBody = "{\"customer_id\":\"" + customerId + "\",\"from\":\"" + jsonEscape(source_address) +
                            "\",\"to\":\"" + jsonEscape(destination_address) + "\",\"from_house_number\":\"" + jsonEscape(flat_num) +
                            "\",\"from_street_name\":\"" + jsonEscape(street_name) + "\",\"from_landmark\":\"" + jsonEscape(editable_address) +
                            "\",\"from_contact_number\":\"" + jsonEscape(contact) + "\",\"from_latitude\":\"" + src_latitude +
                            "\",\"from_longitude\":\"" + src_longitude + "\",\"to_latitude\":\"" + dest_latitude +
                            "\",\"to_longitude\":\"" + dest_longitude + "\",\"to_house_number\":\"" + jsonEscape(dest_flat_num) +
                            "\",\"to_street_name\":\"" + jsonEscape(dest_street_name) + "\",\"to_landmark\":\"" + jsonEscape(dest_editable_address) +
                            "\",\"to_contact_number\":\"" + jsonEscape(dest_contact) + "\",\"to_person_name\":" + "\"test\"" +
                            ",\"to_person_contact\":\"" + jsonEscape(dest_contact) + "\",\"parcel_type\":\"" + parcelId + "\",\"amount\":\"" + amount + "\",\"status\":\"1\"}";
                    // String.getBytes() with no argument encodes with the platform default
                    // charset.
                    return requestBody.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Client-Service", "frontend-client");
                    headers.put("Auth-Key", "YOUR_AUTH_KEY");
                    headers.put("Content-Type", "application/json");
                    headers.put("User-ID", customerId);
                    headers.put("User-Agent", tokenKey);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };


            // Sets a 30,000 ms (30 * 1000) first-attempt timeout, with Volley's default retry
            // count and backoff multiplier. The same policy is used for every request in this
            // class.
            request.setRetryPolicy(new DefaultRetryPolicy(30*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The queue is created by whichever request runs first and then shared by all of them.
            // onDestroy stops it.
            if (rQueue == null) rQueue = Volley.newRequestQueue(getActivity());
            rQueue.add(request);
        } catch (Exception e) {
        }
    }

    /**
     * Asks the server for the customer's current booking, which lets onResume bring back the right
     * dialog when the screen returns. A non-"1" status, or a booking status other than "5" or "6",
     * changes nothing on screen.
     */
    public void parcel_status(String customerId,String tokenKey) {
        ProgressUtils.showLoadingDialog(getActivity());
        try {
            StringRequest request = new StringRequest(Request.Method.POST, "https://parcel-api.example/masterpanel/api/api/get_parcel_booking_status",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            ProgressUtils.cancelLoading();
                            if (getActivity() == null) return;
                            try {
                                JSONObject res = new JSONObject(response);
                                String status = res.getString("status");
                               if (status.equals("1")){
                                   JSONObject object=res.getJSONObject("parcel_booking_data");
                                   String booking_status=object.getString("booking_status");
                                   parcel_status=booking_status;
                                   // Booking status "5" re-shows the pending dialog. Status "6"
                                   // shows the accepted dialog with the server's amount and
                                   // booking ID.
                                   if (parcel_status.equals("5")){
                                       parcel_booking_id=object.getString("parcel_booking_id");
                                 pendingDialog();
                                   }else if (parcel_status.equals("6")){
                                       parcel_booking_id=object.getString("parcel_booking_id");
                                       // This local amount shadows the volatile price field; the
                                       // server's value goes only to the dialog.
                                       String amount=object.getString("amount");
                                       acceptedDialog(amount,parcel_booking_id);
                                   }
                               }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }



                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ProgressUtils.cancelLoading();
                    if (getActivity() == null) return;
                    String message = volleyError.getMessage();
                    if (volleyError instanceof NoConnectionError) {
                        message = "No Internet Connection";
                    } else if (volleyError instanceof ServerError) {
                        message = "Server Error";
                    } else if (volleyError instanceof NetworkError) {
                        message = "Network Error";
                    }
                    Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                }
            }) {

                @Override
                public byte[] getBody() throws AuthFailureError {
                    String requestBody = "{\"customer_id\":\"" + customerId + "\"}";
                    return requestBody.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Client-Service", "frontend-client");
                    headers.put("Auth-Key", "YOUR_AUTH_KEY");
                    headers.put("Content-Type", "application/json");
                    headers.put("User-ID", customerId);
                    headers.put("User-Agent",tokenKey);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };


            request.setRetryPolicy(new DefaultRetryPolicy(30*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (rQueue == null) rQueue = Volley.newRequestQueue(getActivity());
            rQueue.add(request);
        } catch (Exception e) {
        }
    }


   @Override
   public void onResume() {
       super.onResume();

// The payment flag is reset before add_payment is called, so a later resume does not post the same
// payment twice.
if (parcel_payment_Status==1){ // payment Success
    parcel_payment_Status=0;
    add_payment(customerId,tokenKey);

}else if (parcel_payment_Status==0){
    parcel_status(customerId,tokenKey);
}


       // Each address line joins the flat number with whichever of street and landmark are set.
       // For example, flat "12", street "Main Rd" and landmark "Near park" give "12,Main Rd,Near
       // park". With no street this gives "12,Near park", and with neither it gives "12".
       String srcAddress = "";
       String destAddress = "";

       if (!street_name.equals("")) {
           srcAddress = flat_num + "," + street_name;
           if (!editable_address.equals("")) {
               srcAddress = flat_num + "," + street_name + "," + editable_address;
           }
       } else if (!editable_address.equals("")) {
           srcAddress = flat_num + "," + editable_address;
           if (!street_name.equals("")) {
               srcAddress = flat_num + "," + street_name + "," + editable_address;
           }
       } else {
           srcAddress = flat_num;
       }

       if (!dest_street_name.equals("")) {
           destAddress = dest_flat_num + "," + dest_street_name;
           if (!dest_editable_address.equals("")) {
               destAddress = dest_flat_num + "," + dest_street_name + "," + dest_editable_address;
           }
       } else if (!dest_editable_address.equals("")) {
           destAddress = dest_flat_num + "," + dest_editable_address;
           if (!dest_street_name.equals("")) {
               destAddress = dest_flat_num + "," + dest_street_name + "," + dest_editable_address;
           }
       } else {
           destAddress = dest_flat_num;
       }


       // Each box shows three lines: the composed flat, street and landmark text; the picked
       // address; and the contact number for that end.
       if (!src_latitude.equals("0")) {
           edtFrom.setText(srcAddress+ "\n" + source_address + "\n" + contact);

       }

       if (!dest_latitude.equals("0")) {

           edtTo.setText(destAddress + "\n" + destination_address + "\n" + dest_contact);
       }


       // Pricing starts only when both ends have a latitude other than "0". The LatLng values
       // built here are not used by the request, which takes its coordinates from the URL.
       if (!src_latitude.equals("0") && !dest_latitude.equals("0")) {

           LatLng fromPosition = new LatLng(Double.parseDouble(src_latitude), Double.parseDouble(src_longitude));
           LatLng toPosition = new LatLng(Double.parseDouble(dest_latitude), Double.parseDouble(dest_longitude));
           String url = getMapsApiDirectionsUrl(src_latitude, src_longitude, dest_latitude, dest_longitude);
           // amtStat is reset before the download starts, so the poll waits for this route's price
           // and does not show a "1" left over from an earlier resume.
           amtStat = "0";
           ReadTask downloadTask = new ReadTask();
           downloadTask.execute(url);

           // The Handler is created on the main thread, so its Runnable can touch tvTotalPrice. It
           // first runs with a delay of 0 and then checks once a second.
           final Handler handler=new Handler();
           handler.postDelayed(new Runnable() {
               @Override
               public void run(){

                   // When a price is ready it is shown as "₹" plus amount, for example "₹45.0",
                   // and all pending callbacks on this Handler are cleared.
                   if (amtStat.equals("1")) {
                       tvTotalPrice.setText("₹" + amount);
                       handler.removeCallbacksAndMessages(null);

                   } else if (isAdded()) {
                       // Polling goes on every second for as long as the fragment is added, so if
                       // no price ever arrives, it stops only when the fragment leaves.
                       handler.postDelayed(this, 1000);
                   }

               }
           },0);

           // The time shown is fixed text and does not come from the route's duration.
           tvTotalDistance.setText("Estimated Time 30 Min to 3 hrs*");

       }
   }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // rQueue exists only after at least one request has been sent. Stopping it ends the
        // queue's processing when the fragment is destroyed.
        if (rQueue != null) {
            rQueue.stop();
        }
    }

    /**
     * Shows the server's price for an accepted booking. Back returns HomeActivity to the rental
     * tab, Pay opens DeliveryPaymentActivity, and Cancel cancels the given parcel.
     */
    public void acceptedDialog(String amt, String parcel_id) {
        dialogAccept.dismiss();
        ImageView imgBack = dialogAccept.findViewById(R.id.imgBack);
        TextView tvAmount=dialogAccept.findViewById(R.id.tvAmount);
        Button btnCancel = dialogAccept.findViewById(R.id.btnCancel);
        Button btnPay = dialogAccept.findViewById(R.id.btnPay);

        tvAmount.setText("₹ "+amt);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.linearContDelivery.setVisibility(View.GONE);
                HomeActivity.linearContRental.setVisibility(View.VISIBLE);
                getActivity().onBackPressed();
                HomeActivity.tabLayout.getTabAt(0).select();
                dialogAccept.dismiss();
            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogAccept.dismiss();
                Intent intent = new Intent(getActivity(), DeliveryPaymentActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("email", email);
                // amt must be numeric text such as "45.0", which becomes 45.0 here. Text that is
                // not a number makes Double.parseDouble throw NumberFormatException inside the
                // click handler.
                intent.putExtra("amount", Double.parseDouble(amt));
                intent.putExtra("phone", mobile);
                // The name, email and phone passed on are the ones getResponseDetail loaded, or ""
                // if that request has not finished or failed.
                intent.putExtra("isFromOrder", true);
                startActivity(intent);
                dialogAccept.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancels the booking ID captured when the dialog was built, not the current field
                // value.
                cancel_parcel(customerId,tokenKey,parcel_id);
                dialogAccept.dismiss();
            }
        });
        dialogAccept.show();
    }



    /**
     * Unlike the other requests, this one shows no loading dialog, and its error listener does
     * nothing. A failure just leaves name, email and mobile empty.
     */
    public void getCustomerDetails(String customerId,String tokenKey) {

        try {
            StringRequest request = new StringRequest(Request.Method.POST, "https://parcel-api.example/masterpanel/api/api/customer_details", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    getResponseDetail(s);

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            }) {

                @Override
                public byte[] getBody() throws AuthFailureError {
                    String requestBody = "{\"customer_id\":\"" + customerId + "\"}";
                    return requestBody.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> map = new HashMap<>();
                    map.put("Client-Service", "frontend-client");
                    map.put("Auth-Key", "YOUR_AUTH_KEY");
                    map.put("Content-Type", "application/json");
                    map.put("User-ID", customerId);
                    map.put("User-Agent",tokenKey);
                    return map;
                }

                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };

            request.setRetryPolicy(new DefaultRetryPolicy(30*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Uses getContext() rather than getActivity() to build the queue. Both give the
            // hosting context while the fragment is attached.
            if (rQueue == null) rQueue = Volley.newRequestQueue(getContext());
            rQueue.add(request);
        } catch (Exception e) {


        }
    }

    /**
     * Copies username, email and mobile into the fields only when status is "1". A bad or
     * incomplete response is logged and leaves the earlier values in place.
     */
    public void getResponseDetail(String response) {

        try {
            JSONObject res = new JSONObject(response);
            String status = res.getString("status");
            if (status.equals("1")) {
                name = res.getString("username");
                email = res.getString("email");
                mobile = res.getString("mobile");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a finished payment against parcel_booking_id, using the static transaction ID and
     * amount. On status "1" it clears that payment data, closes the booking dialogs, resets every
     * static address field and shows the success dialog.
     */
    public void add_payment(String customerId,String tokenKey) {
        ProgressUtils.showLoadingDialog(getActivity());
        try {
            StringRequest request = new StringRequest(Request.Method.POST, "https://parcel-api.example/masterpanel/api/api/add_parcel_payment",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            ProgressUtils.cancelLoading();
                            if (getActivity() == null) return;
                            try {
                                JSONObject res = new JSONObject(response);
                                String status = res.getString("status");
                                if (status.equals("1")){
                                    parcel_transaction_id="";
                                    parcel_amount=0;
                                    dialogPen.dismiss();
                                    dialogAccept.dismiss();
                                    // Putting the latitudes back to "0" makes the next onResume
                                    // skip filling the address boxes and skip route pricing. The
                                    // old text stays in the boxes until something else changes it.
                                    src_latitude = "0";
                                    dest_latitude = "0";
                                    dest_longitude = "0";
                                    src_longitude = "0";
                                    source_address = "";
                                    destination_address = "";
                                    street_name = "";
                                    contact = "";
                                    editable_address = "";
                                    flat_num = "";
                                    dest_street_name = "";
                                    dest_contact = "";
                                    dest_editable_address = "";
                                    dest_flat_num = "";
                                    Toast.makeText(getActivity(), "Payment Succefully", Toast.LENGTH_SHORT).show();
                                    paymentSuccessDialog();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }



                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ProgressUtils.cancelLoading();
                    if (getActivity() == null) return;
                    String message = volleyError.getMessage();
                    if (volleyError instanceof NoConnectionError) {
                        message = "No Internet Connection";
                    } else if (volleyError instanceof ServerError) {
                        message = "Server Error";
                    } else if (volleyError instanceof NetworkError) {
                        message = "Network Error";
                    }
                    Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                }
            }) {

                @Override
                public byte[] getBody() throws AuthFailureError {
                    // parcel_amount is a double joined into a string, so 45 is sent as "45.0".
                    // payment_type and payment_purpose are always "1" here.
                    String requestBody = "{\"customer_id\":\"" + customerId + "\",\"parcel_booking_id\":\"" + parcel_booking_id + "\"" +
                            ",\"transaction_id\":\"" + parcel_transaction_id + "\"" +
                            ",\"payment_type\":\"" + "1" + "\"" +
                            ",\"payment_purpose\":\"" + "1" + "\"" +
                             ",\"amount\":\"" +parcel_amount + "\"}";
                    return requestBody.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Client-Service", "frontend-client");
                    headers.put("Auth-Key", "YOUR_AUTH_KEY");
                    headers.put("Content-Type", "application/json");
                    headers.put("User-ID", customerId);
                    headers.put("User-Agent", tokenKey);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };


            request.setRetryPolicy(new DefaultRetryPolicy(30*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (rQueue == null) rQueue = Volley.newRequestQueue(getActivity());
            rQueue.add(request);
        } catch (Exception e) {
        }
    }

    /**
     * Cancels the given booking ID. On status "1" it shows a toast, switches HomeActivity to the
     * rental container, presses back and selects the first tab. Other statuses are silent.
     */
    public void cancel_parcel(String customerId,String tokenKey,String parcel_id) {
        ProgressUtils.showLoadingDialog(getActivity());
        try {
            StringRequest request = new StringRequest(Request.Method.POST, "https://parcel-api.example/masterpanel/api/api/cancel_parcel_booking",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            ProgressUtils.cancelLoading();
                            if (getActivity() == null) return;
                            try {
                                JSONObject res = new JSONObject(response);
                                String status = res.getString("status");
                                if (status.equals("1")){
                                    Toast.makeText(getActivity(), "Parcel cancel successfully", Toast.LENGTH_SHORT).show();
                                    HomeActivity.linearContDelivery.setVisibility(View.GONE);
                                    HomeActivity.linearContRental.setVisibility(View.VISIBLE);
                                    getActivity().onBackPressed();
                                    HomeActivity.tabLayout.getTabAt(0).select();


                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }



                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ProgressUtils.cancelLoading();
                    if (getActivity() == null) return;
                    String message = volleyError.getMessage();
                    if (volleyError instanceof NoConnectionError) {
                        message = "No Internet Connection";
                    } else if (volleyError instanceof ServerError) {
                        message = "Server Error";
                    } else if (volleyError instanceof NetworkError) {
                        message = "Network Error";
                    }
                    Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                }
            }) {

                @Override
                public byte[] getBody() throws AuthFailureError {
                    // This body carries only the booking ID. The customer is identified through
                    // the headers.
                    String requestBody = "{\"parcel_booking_id\":\"" + parcel_id + "\"}";
                    return requestBody.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Client-Service", "frontend-client");
                    headers.put("Auth-Key", "YOUR_AUTH_KEY");
                    headers.put("Content-Type", "application/json");
                    headers.put("User-ID", customerId);
                    headers.put("User-Agent", tokenKey);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };


            request.setRetryPolicy(new DefaultRetryPolicy(30*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (rQueue == null) rQueue = Volley.newRequestQueue(getActivity());
            rQueue.add(request);
        } catch (Exception e) {
        }
    }



    /**
     * Builds a Directions API URL that asks for JSON, for example
     * origin=12.9,77.6&destination=13.0,77.7&sensor=true, followed by the key from the
     * google_maps_key string resource.
     */
    private String getMapsApiDirectionsUrl(String sLat, String sLong, String dlat, String dlong) {
        // Origin of route

        String origin = "origin=" + sLat + "," + sLong;

        // Destination of route

        String dest = "destination=" + dlat + "," + dlong;

        // Sensor enabled

        String sensor = "sensor=true";

        // Building the parameters to the web service

        String parameters = origin + "&" + dest + "&" + sensor;

        // Output format

        String output = "json";

        // Building the url to the web service

        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters + "&key=" + getString(R.string.google_maps_key);

        // The logged URL leaves out the key parameter.
        System.out.println("url : " + "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters);

        return url;
    }

    /**
     * Downloads the directions response in the background and then starts ParserTask with the
     * text. Any failure produces "" instead of an exception.
     */
    private class ReadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                MapHttpConnection http = new MapHttpConnection();
                data = http.readUrl(url[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, and that is where AsyncTask.execute has to be
            // called. This chains the parse step after the download.
            new ParserTask().execute(result);
        }
    }

    /**
     * Reads a whole HTTP response body into one string. On any error it logs the problem and
     * returns whatever was collected, which is "" if the failure came before reading finished.
     */
    public class MapHttpConnection {
        public String readUrl(String mapsApiDirectionsUrl) throws IOException {
            String data = "";
            InputStream istream = null;
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(mapsApiDirectionsUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                istream = urlConnection.getInputStream();

                BufferedReader br = new BufferedReader(new InputStreamReader(istream));

                StringBuffer sb = new StringBuffer();

                String line = "";
                // Lines are joined with no separator, which is harmless for JSON but drops line
                // breaks.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                data = sb.toString();

                System.out.println("data : " + data);

                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the stream and disconnects even when reading failed.
                // Only an IOException from close itself leaves this method.
                if (istream != null) {
                    istream.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return data;
        }
    }

    /**
     * Parses the downloaded JSON off the main thread. Its real result is the side effect on amount
     * and amtStat made by PathJSONParser, so onPostExecute has nothing to do.
     */
    private class ParserTask extends
            AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            // An empty or invalid download makes the JSONObject constructor throw. That is caught,
            // routes stays null, and amtStat is left as "0".
            List<List<HashMap<String, String>>> routes = null;
            try {
                JSONObject jObject = new JSONObject(jsonData[0]);
                PathJSONParser parser = new PathJSONParser();
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> routes) {
        }
    }

    /**
     * Prices each route from the distance text of its first leg and writes the price into the
     * fragment's amount and amtStat. Results reach the fragment through those fields, not through
     * the returned list, which is never filled.
     */
    public class PathJSONParser {

        public List<List<HashMap<String, String>>> parse(JSONObject jObject) {

            List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
            JSONArray jRoutes = null;
            JSONObject jDistance = null;
            JSONObject jDuration = null;

            try {

                jRoutes = jObject.getJSONArray("routes");
                // With several routes, each one overwrites amount, so the last route's price is
                // the one kept. With no routes, amtStat stays "0".
                for (int i = 0; i < jRoutes.length(); i++) {
                    // Only the first leg of each route is used
                    JSONObject jLeg = ((JSONObject) jRoutes.get(i)).getJSONArray("legs").getJSONObject(0);
                    jDistance = jLeg.getJSONObject("distance");
                    jDuration = jLeg.getJSONObject("duration");

                    // The duration value is only printed, and the price depends on distance alone.
                    String time = jDuration.getString("value");
                    System.out.println("time----------- " + time);
                    String dist = jDistance.getString("text");
                    // The distance text is expected as "<number> <unit>", such as "2.5 km". A
                    // missing unit or a number that does not parse throws, and the catch below
                    // then leaves amount and amtStat as they were.
                    String[] parts = dist.split(" ");
                    String distanceNumber = parts[0];
                    String distanceUnit = parts[1];
                    double disc = Double.parseDouble(distanceNumber);
                    // Any metre distance costs 30.0. Any unit other than "m" or "km" leaves amount
                    // unchanged, yet amtStat is still set to "1".
                    if (distanceUnit.equals("m")) {

                        amount = String.valueOf(30.0);
                    } else if (distanceUnit.equals("km")) {
                        // Up to 1 km costs 30.0. Beyond that, each extra km adds 10. For example,
                        // "2.5 km" gives (2.5 − 1) × 10 + 30 = 45.0, stored as "45.0".
                        if (disc <= 1) {
                            amount = String.valueOf(30.0);
                        } else {
                            disc = disc - 1;
                           disc = disc * 10;
                            disc = disc + 30;
                            amount = String.valueOf(disc);
                        }
                    }
                    // Set after amount is written, so the main-thread poll that sees "1" also sees
                    // the new price.
                    amtStat = "1";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }
    }


    /**
     * Converts degrees to radians, for example 180 becomes π.
     */
    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /**
     * Converts radians back to degrees, for example π becomes 180.
     */
    private double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }

}
