package com.lanrivel.evoapp.Util;

import android.content.Context;
import android.widget.Toast;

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

import java.util.HashMap;
import java.util.Map;

/** A logged-in customer's JSON POST to the back end, and the words for a request that failed. */
public class RequestUtils {

    /** The toast text for a failed request, as the screens word it. */
    public static String errorMessage(VolleyError error) {
        String message = error.getMessage();
        if (error instanceof NoConnectionError) {
            message = "No Internet Connection";
        } else if (error instanceof ServerError) {
            message = "Server Error";
        } else if (error instanceof NetworkError) {
            message = "Network Error";
        }
        return "" + message;
    }

    /**
     * Posts body as JSON with the customer's id and token in the headers. With withLoading the
     * loading dialog is shown, and a failure closes it; a failure is shown as a toast.
     */
    public static void postAsCustomer(final Context context, String url, final String body, final String customerId,
                                      final String tokenKey, final boolean withLoading, Response.Listener<String> listener) {
        if (withLoading) {
            ProgressUtils.showLoadingDialog(context);
        }
        StringRequest request = new StringRequest(Request.Method.POST, url, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (withLoading) {
                            ProgressUtils.cancelLoading();
                        }
                        Toast.makeText(context, errorMessage(error), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return body.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Key", "YOUR_AUTH_KEY");
                headers.put("Content-Type", "application/json");
                headers.put("User-ID", customerId);
                headers.put("User-Agent", tokenKey);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(request);
    }
}
