/*
 * Builds the logged-in home screen. Two tabs switch between a rental panel and a delivery panel
 * that hosts DeliveryFragment, text views open the other screens, and a two-column grid of booking
 * types loaded from the server opens BookingBotton for the tapped type. The customer id and token
 * read from the login preferences in onCreate go with every server call through post. Static
 * fields expose this instance, its handler, the two panels and the tab bar to other classes, and
 * they always hold the most recently created instance.
 */
package com.lanrivel.evoapp.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.google.android.material.tabs.TabLayout;
import com.lanrivel.evoapp.Adapter.BookTypeAdapter;
import com.lanrivel.evoapp.Bean.BookingTypeBean;
import com.lanrivel.evoapp.Bean.HttpUrlPath;
import com.lanrivel.evoapp.Bean.RecyclerTouchListener;
import com.lanrivel.evoapp.Fragment.BookingBotton;
import com.lanrivel.evoapp.Fragment.DeliveryFragment;
import com.lanrivel.evoapp.R;
import com.lanrivel.evoapp.Util.RequestUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Home of a logged-in user: the Rental tab (booking types, every screen) and the Delivery tab. */
public class HomeActivity extends AppCompatActivity {
    /**
     * Set in onCreate to the newest instance, so any code holding it reaches whichever
     * HomeActivity was created last.
     */
    public static HomeActivity home;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the main thread.
     */
    public static Handler refreshHandler;
    public static LinearLayout linearContRental, linearContDelivery;
    public static TabLayout tabLayout;
    private RecyclerView recyclerBookType;
    /**
     * Replaced by a new list on each successful load. The row click reads from this field, so its
     * positions match the adapter built from the same list.
     */
    ArrayList<BookingTypeBean> bookingTypeList = new ArrayList<>();
    /**
     * Both are empty strings when the login preferences have no entry, and they are sent that way.
     */
    String customerId, tokenKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        home = this;
        refreshHandler = new Handler();
        tabLayout = findViewById(R.id.tabLayout);
        linearContRental = findViewById(R.id.linearContRental);
        linearContDelivery = findViewById(R.id.linearContDelivery);
        recyclerBookType = findViewById(R.id.recyclerBookType);

        // "ID" and "TOKEN" are the keys that RegisterActivity writes after a successful
        // registration.
        SharedPreferences log = getSharedPreferences(MobileActivity.sharedLog, MODE_PRIVATE);
        customerId = log.getString("ID", "");
        tokenKey = log.getString("TOKEN", "");

        tabLayout.addTab(tabLayout.newTab().setText("Rental"));
        tabLayout.addTab(tabLayout.newTab().setText("Delivery"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 is Delivery, the second tab added above; any other position is
                // treated as Rental.
                if (tab.getPosition() == 1) {
                    linearContRental.setVisibility(View.GONE);
                    linearContDelivery.setVisibility(View.VISIBLE);
                    // Each switch to Delivery puts a fresh DeliveryFragment on the back stack, and
                    // the popBackStack in the Rental branch takes it off again.
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.linearContDelivery, new DeliveryFragment())
                            .addToBackStack(null)
                            .commit();
                } else {
                    linearContDelivery.setVisibility(View.GONE);
                    linearContRental.setVisibility(View.VISIBLE);
                    // Pops the transaction that added the delivery fragment when the Delivery tab
                    // was chosen.
                    getSupportFragmentManager().popBackStack();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Each call wires a text view to start the given screen with no extras.
        openOnClick(R.id.textMyTrips, MyTripActivity.class);
        openOnClick(R.id.textMyParcels, MyParcelActivity.class);
        openOnClick(R.id.textWallet, WalletActivity.class);
        openOnClick(R.id.textOffers, couponActivity.class);
        openOnClick(R.id.textNotifications, NotificationActivity.class);
        openOnClick(R.id.textReferral, ReferralActivitty.class);
        openOnClick(R.id.textKyc, KYCActivity.class);
        openOnClick(R.id.textFareCalculator, FareCalculatorActivity.class);
        openOnClick(R.id.textWhyEvo, WhyEvoActivity.class);
        // Profile is not wired through openOnClick because ProfileActivity gets the customer
        // details as extras, which openProfile fetches first.
        findViewById(R.id.textProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });

        // The listener fires only for a tap on an existing row, so taps before the booking types
        // arrive do nothing.
        recyclerBookType.addOnItemTouchListener(new RecyclerTouchListener(HomeActivity.this, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                BookingBotton.newInstance(bookingTypeList.get(position).getId())
                        .show(getSupportFragmentManager(), BookingBotton.TAG);
            }
        }));
        // Runs once per onCreate; the grid stays empty until the response has been parsed.
        getBookingType();
    }

    /**
     * Sets a click listener that launches the given screen from this activity. viewId must name a
     * view in activity_home, otherwise findViewById yields null and the call throws.
     */
    private void openOnClick(int viewId, final Class<?> screen) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, screen));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back on the Delivery tab selects Rental instead of leaving. Through the tab listener,
        // that hides the delivery panel and pops its fragment; only on Rental does back close the
        // screen.
        if (tabLayout.getSelectedTabPosition() == 1) {
            tabLayout.getTabAt(0).select();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends the customer id as a JSON body, e.g. id 42 gives {"customer_id":"42"}.
     * JSONObject.quote escapes quotes and backslashes, so any id keeps the body valid JSON.
     */
    private void post(String url, Response.Listener<String> listener) {
        RequestUtils.postAsCustomer(this, url, "{\"customer_id\":" + JSONObject.quote(customerId) + "}",
                customerId, tokenKey, false, listener);
    }

    /**
     * Expects a JSON array of objects, each with id, name and image strings.
     */
    public void getBookingType() {
        post(HttpUrlPath.getBookingTypeUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // Builds a fresh list rather than clearing the old one, so the old adapter
                    // keeps its own list until the new adapter replaces it.
                    bookingTypeList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        BookingTypeBean bookingTypeBean = new BookingTypeBean();
                        bookingTypeBean.setId(jsonObject.getString("id"));
                        bookingTypeBean.setName(jsonObject.getString("name"));
                        bookingTypeBean.setImage(jsonObject.getString("image"));
                        bookingTypeList.add(bookingTypeBean);
                    }
                    // The layout manager and adapter are set anew on each successful load.
                    recyclerBookType.setLayoutManager(new GridLayoutManager(HomeActivity.this, 2));
                    recyclerBookType.setAdapter(new BookTypeAdapter(HomeActivity.this, bookingTypeList));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Profile shows what it gets in its extras, so the details are read fresh for it. */
    public void openProfile() {
        // Opens ProfileActivity only when status reads "1". Any other status opens nothing and
        // shows no message.
        post(HttpUrlPath.costomer_detail_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString turns a numeric status into text, so both 1 and "1" match.
                    if (jsonObject.getString("status").equals("1")) {
                        Intent intent = new Intent(HomeActivity.this, ProfileActivity.class);
                        // The extra keys differ from the JSON keys, e.g. username goes out as name
                        // and driving_licence as drivig_lice. The receiving screen depends on
                        // these exact keys, so they must stay as they are.
                        intent.putExtra("name", jsonObject.getString("username"));
                        intent.putExtra("email", jsonObject.getString("email"));
                        intent.putExtra("mobile", jsonObject.getString("mobile"));
                        intent.putExtra("image", jsonObject.getString("image"));
                        intent.putExtra("aadhar_card", jsonObject.getString("aadhar_card_front"));
                        intent.putExtra("drivig_lice", jsonObject.getString("driving_licence"));
                        intent.putExtra("driverlicenceno", jsonObject.getString("driving_licence_no"));
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
