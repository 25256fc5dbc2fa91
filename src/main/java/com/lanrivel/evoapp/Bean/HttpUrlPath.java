/*
 * Holds the server addresses the app calls, as public static String constants with no methods and
 * no state. Most constants are the full address of one action under the shared api/api path. Each
 * one is written out in full rather than built from baseUrl, so moving the server means editing
 * every literal by hand. These are compile-time constant literals, so Java copies their values
 * into the classes that read them, and those classes must be recompiled after any change here.
 */
package com.lanrivel.evoapp.Bean;

/**
 * Nothing here needs an instance. Callers read the fields statically, and only the implicit public
 * constructor exists.
 */
public class HttpUrlPath {

    /**
     * Common prefix of the action endpoints, ending in a slash. Appending an action name
     * reproduces the matching constant: baseUrl plus add_rating equals addRatingUrl exactly. No
     * other constant in this class refers to it.
     */
    public static final String baseUrl = "https://api.example/masterpanel/api/api/";
    public static final String addRatingUrl = "https://api.example/masterpanel/api/api/add_rating";

    public static final String pickup_location_url = "https://api.example/masterpanel/api/api/get_location";
    public static final String costomer_register_url = "https://api.example/masterpanel/api/api/customer_register";
    public static final String costomer_login_url = "https://api.example/masterpanel/api/api/customer_login";
    public static final String costomer_update_url = "https://api.example/masterpanel/api/api/customer_update";
    public static final String addPaymentUrl = "https://api.example/masterpanel/api/api/add_payment";
    public static final String addBooking_url = "https://api.example/masterpanel/api/api/add_booking";
    public static final String getCoupon_url = "https://api.example/masterpanel/api/api/get_coupon";
    public static final String costomer_detail_url = "https://api.example/masterpanel/api/api/customer_details";
    public static final String get_refer_code_irl = "https://api.example/masterpanel/api/api/refer_count";

    /**
     * Holds the same string as getPaymentStatus further down. Editing one of the two leaves the
     * other pointing at the old address.
     */
    public static final String getPayment_url = "https://api.example/masterpanel/api/api/get_payment";
    public static final String get_customer_checklist_irl = "https://api.example/masterpanel/api/api/get_customer_checklist";
    public static final String picku_vehicle_flexy = "https://api.example/masterpanel/api/api/pickup_vehicle_flexi";
    public static final String getBooking_url = "https://api.example/masterpanel/api/api/get_booking";

    /**
     * Targets the get_ratecard_new action, while getHelmetCharge below targets get_ratecard, so
     * the two are separate endpoints.
     */
    public static final String getRate_card_url = "https://api.example/masterpanel/api/api/get_ratecard_new";

    public static final String get_parcel_booking_status = "https://api.example/masterpanel/api/api/get_parcel_booking_status";

    public static final String cancel_parcel_booking = "https://api.example/masterpanel/api/api/cancel_parcel_booking";
    public static final String booking_status = "https://api.example/masterpanel/api/api/booking_status";
    public static final String add_parcel_booking = "https://api.example/masterpanel/api/api/add_parcel_booking";
    public static final String add_parcel_payment = "https://api.example/masterpanel/api/api/add_parcel_payment";

    public static final String cancelBookingUrl= "https://api.example/masterpanel/api/api/cancel_booking";
    public static final String get_parcel_booking_list = "https://api.example/masterpanel/api/api/get_parcel_booking_list";
    /**
     * Sits one level above the api/api path and names a PHP script directly, so it does not share
     * baseUrl's prefix.
     */
    public static final String getHashcodeFromServer = "https://api.example/masterpanel/getHashCode.php";

    public static final String bikeCountUrl = "https://api.example/masterpanel/api/api/vehicle_counter";
    public static final String checkCustomerBookingUrl = "https://api.example/masterpanel/api/api/check_customer_booking";
    public static final String getBookingTypeUrl = "https://api.example/masterpanel/api/api/booking_type";
    public static final String get_post_notification = "https://api.example/masterpanel/api/api/get_post_notification";
    public static final String add_post_notification_count = "https://api.example/masterpanel/api/api/add_post_notification_count";
    public static final String rideBookingDetail = "https://api.example/masterpanel/api/api/active_ride_booking_details";
    public static final String getBookingDetailUrl = "https://api.example/masterpanel/api/api/get_booking_details";
    public static final String checkCouponUrl = "https://api.example/masterpanel/api/api/check_coupon";
    public static final String getWallet = "https://api.example/masterpanel/api/api/get_wallet";
    public static final String getFlexyChargesUrl = "https://api.example/masterpanel/api/api/get_flexi_charges";
    public static final String kycStatusUrl = "https://api.example/masterpanel/api/api/kyc_status";
    public static final String updateKycUrl = "https://api.example/masterpanel/api/api/update_kyc";
    public static final String cancelStartRideRequestUrl= "https://api.example/masterpanel/api/api/cancel_start_ride_request";
    public static final String cancelEndRideRequestUrl= "https://api.example/masterpanel/api/api/cancel_end_ride_request";
    public static final String startRideUrl = "https://api.example/masterpanel/api/api/start_ride_request";
    public static final String endRideUrl = "https://api.example/masterpanel/api/api/end_ride_request";

    public static final String payThroughEvoCashUrl = "https://api.example/masterpanel/api/api/pay_through_evocash";
    public static final String getPaymentStatus = "https://api.example/masterpanel/api/api/get_payment";
    public static final String getNotificationUrl = "https://api.example/masterpanel/api/api/customer_notification";
    public static final String readNotificationUrl = "https://api.example/masterpanel/api/api/customer_notification_read";
    public static final String customerNotifCountUrl = "https://api.example/masterpanel/api/api/customer_notification_count";
    /**
     * Despite the name, this is the get_ratecard action address, not a helmet-specific path.
     */
    public static final String getHelmetCharge = "https://api.example/masterpanel/api/api/get_ratecard";

    public static final String saveDeviceIdUrl = "https://api.example/masterpanel/api/api/update_customer_phoneid";
    public static final String getCarbonMeterUrl = "https://api.example/masterpanel/api/api/get_carbon_meter";

    public static final String perBookingCarbonUrl = "https://api.example/masterpanel/api/api/per_booking_carbon";

    /**
     * Root of a different host used for GPS locations. Callers must append their own path, and
     * changes to baseUrl do not affect it.
     */
    public static final String getGPSLocationUrl = "https://api.web.aquilatrack.com/";

}
