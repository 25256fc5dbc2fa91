/*
 * Shows the customer's notifications and tells the server they have been read. onCreate reads the
 * customer id and calls getNotification and then readNotification. Both POST a JSON body holding
 * only the customer id, with three fixed headers. getNotificationResponse turns the reply's
 * "customers_notifications" array into NotificationsBean items shown by NotificationsAdapter,
 * while readNotification's callbacks do nothing with the result. Each request goes to its own
 * queue, so the two may reach the server in either order.
 */
package com.lanrivel.evoapp.Activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.lanrivel.evoapp.Adapter.NotificationsAdapter;
import com.lanrivel.evoapp.Bean.NotificationsBean;
import com.lanrivel.evoapp.R;
import com.lanrivel.evoapp.Util.ProgressUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {
    String customerId;
    private ImageView notificationBack;
    private RecyclerView recyclerNotification;
    NotificationsAdapter notificationsAdapter;
    NotificationsBean notificationsBean;
    ArrayList<NotificationsBean> notificationArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        recyclerNotification = findViewById(R.id.recyclerNotification);
        notificationBack = findViewById(R.id.notificationBack);

        SharedPreferences log = getSharedPreferences("mysharedLog", MODE_PRIVATE);
        customerId = log.getString("ID", "");
        String tokenKey = log.getString("TOKEN", "");

        // Both requests are queued back to back; readNotification does not wait for the list to
        // arrive.
        getNotification(customerId);
        readNotification(customerId);

        notificationBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });
    }

    //get Notification
    public void getNotification(final String customerId) {
        // Only getNotification shows the loading dialog, and both of its callbacks cancel it.
        ProgressUtils.showLoadingDialog(NotificationActivity.this);
        try {
            StringRequest myRequest = new StringRequest(
                    Request.Method.POST,
                    "https://api.example/masterpanel/api/api/customer_notification",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            ProgressUtils.cancelLoading();
                            getNotificationResponse(response);
                        }
                    }
                    ,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ProgressUtils.cancelLoading();
                            String errMsg = error.getMessage();
                            String errMessage = "";

                            // No connection opens the retry dialog, a server error shows a toast,
                            // and the remaining error types just close the loading dialog.
                            if (error instanceof NoConnectionError) {
                                refereshInternet();
                            } else if (error instanceof ServerError) {
                                errMessage += "Server Error";
                                Toast.makeText(NotificationActivity.this, errMessage, Toast.LENGTH_SHORT).show();
                            } else if (error instanceof NetworkError) {
                            } else {
                            }
                        }
                    }
            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    // The body is a one-key JSON object such as {"customer_id":"42"}.
                    Map<String, String> body = new HashMap<String, String>();
                    body.put("customer_id", customerId);
                    String reqBody = new JSONObject(body).toString();
                    return reqBody.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    // Only the client, key and content-type headers are sent here; no User-ID or
                    // token header is added for this endpoint.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Client-Service", "frontend-client");
                    headers.put("Auth-Key", "YOUR_AUTH_KEY");
                    headers.put("Content-Type", "application/json");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    // Ignored for the body, since getBody is overridden.
                    return new HashMap<>();
                }
            };

            // Each attempt may take up to 30000 ms, with Volley's default retries and backoff.
            myRequest.setRetryPolicy(new DefaultRetryPolicy(

                    30000,

                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,

                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // A new queue per call, separate from the one readNotification creates.
            RequestQueue requestQueue = Volley.newRequestQueue(NotificationActivity.this);

            requestQueue.add(myRequest);
        } catch (Exception e) {
        }
    }

    public void getNotificationResponse(String response) {
        // A fresh list per reply, so re-fetching from the retry dialog replaces the rows rather
        // than adding to them.
        notificationArrayList = new ArrayList<>();
        try {
            // There is no status check: the reply must be an object holding a
            // "customers_notifications" array. For example,
            // {"customers_notifications":[{"id":"3","customer_id":"9","message":"text","date":"..."}]}
            // gives one row. A missing array or non-JSON text throws and nothing is shown.
            JSONObject jsonObject = new JSONObject(response);

            JSONArray jsonArray = jsonObject.getJSONArray("customers_notifications");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject notificationObject = jsonArray.getJSONObject(i);
                String id = notificationObject.getString("id");
                // customer_id must be present, because getString throws otherwise, but only id,
                // message and date are copied into the bean.
                String customer_id = notificationObject.getString("customer_id");
                String message = notificationObject.getString("message");
                String date = notificationObject.getString("date");

                notificationsBean = new NotificationsBean();
                notificationsBean.setId(id);
                notificationsBean.setMessage(message);
                notificationsBean.setDate(date);
                notificationArrayList.add(notificationsBean);
            }
            // Span count 1 gives a single vertical column of notifications.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(NotificationActivity.this, 1);
            layoutManager.setAutoMeasureEnabled(true);
            recyclerNotification.setLayoutManager(layoutManager);
            notificationsAdapter = new NotificationsAdapter(NotificationActivity.this, notificationArrayList);
            recyclerNotification.setAdapter(notificationsAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the no-connection dialog; its button re-runs getNotification only, not
     * readNotification.
     */
    private void refereshInternet() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.internet_dialog);
        // Not cancelable, so the button is the only way to close the dialog.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView textPayNow = dialog.findViewById(R.id.textPayNow);
        textPayNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the customerId field stored in onCreate, then dismisses the dialog.
                getNotification(customerId);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends the read request without a loading dialog. Both callbacks are empty, so neither the
     * reply nor any error changes the screen.
     */
    public void readNotification(final String customerId) {
        try {
            StringRequest myRequest = new StringRequest(
                    Request.Method.POST,
                    "https://api.example/masterpanel/api/api/customer_notification_read",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    }
                    ,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    Map<String, String> body = new HashMap<String, String>();
                    // Same one-key JSON body as getNotification, such as {"customer_id":"42"}.
                    body.put("customer_id", customerId);
                    String reqBody = new JSONObject(body).toString();
                    return reqBody.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    // Uses the same three fixed headers as getNotification.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Client-Service", "frontend-client");
                    headers.put("Auth-Key", "YOUR_AUTH_KEY");
                    headers.put("Content-Type", "application/json");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };

            // Same 30000 ms timeout and Volley default retry settings as the list request.
            myRequest.setRetryPolicy(new DefaultRetryPolicy(

                    30000,

                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,

                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            RequestQueue requestQueue = Volley.newRequestQueue(NotificationActivity.this);

            requestQueue.add(myRequest);
        } catch (Exception e) {
        }
    }
}
