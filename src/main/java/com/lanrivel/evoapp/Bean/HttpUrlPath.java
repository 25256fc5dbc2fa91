package com.lanrivel.evoapp.Bean;

public class HttpUrlPath {

    public static final String baseUrl = "http://api.example/masterpanel/api/api/";
    public static final String addRatingUrl = "http://api.example/masterpanel/api/api/add_rating";

    public static final String pickup_location_url = "http://api.example/masterpanel/api/api/get_location";
    public static final String costomer_register_url = "http://api.example/masterpanel/api/api/customer_register";
    public static final String costomer_login_url = "http://api.example/masterpanel/api/api/customer_login";
    public static final String costomer_update_url = "http://api.example/masterpanel/api/api/customer_update";
    public static final String addPaymentUrl = "http://api.example/masterpanel/api/api/add_payment";
    public static final String addBooking_url = "http://api.example/masterpanel/api/api/add_booking";
    public static final String getCoupon_url = "http://api.example/masterpanel/api/api/get_coupon";
    public static final String costomer_detail_url = "http://api.example/masterpanel/api/api/customer_details";
    public static final String get_refer_code_irl = "http://api.example/masterpanel/api/api/refer_count";

    public static final String getPayment_url = "http://api.example/masterpanel/api/api/get_payment";
    public static final String get_customer_checklist_irl = "http://api.example/masterpanel/api/api/get_customer_checklist";
    public static final String picku_vehicle_flexy = "http://api.example/masterpanel/api/api/pickup_vehicle_flexi";
    public static final String getBooking_url = "http://api.example/masterpanel/api/api/get_booking";

    public static final String getRate_card_url = "http://api.example/masterpanel/api/api/get_ratecard_new";

    public static final String get_parcel_booking_status = "http://api.example/masterpanel/api/api/get_parcel_booking_status";

    public static final String cancel_parcel_booking = "http://api.example/masterpanel/api/api/cancel_parcel_booking";
    public static final String booking_status = "http://api.example/masterpanel/api/api/booking_status";
    public static final String add_parcel_booking = "http://api.example/masterpanel/api/api/add_parcel_booking";
    public static final String add_parcel_payment = "http://api.example/masterpanel/api/api/add_parcel_payment";

    public static final String cancelBookingUrl= "http://api.example/masterpanel/api/api/cancel_booking";
    public static final String get_parcel_booking_list = "http://api.example/masterpanel/api/api/get_parcel_booking_list";
    public static final String getHashcodeFromServer = "http://api.example/masterpanel/getHashCode.php";

    public static final String bikeCountUrl = "http://api.example/masterpanel/api/api/vehicle_counter";
    public static final String checkCustomerBookingUrl = "http://api.example/masterpanel/api/api/check_customer_booking";
    public static final String getBookingTypeUrl = "http://api.example/masterpanel/api/api/booking_type";
    public static final String get_post_notification = "http://api.example/masterpanel/api/api/get_post_notification";
    public static final String add_post_notification_count = "http://api.example/masterpanel/api/api/add_post_notification_count";
    public static final String rideBookingDetail = "http://api.example/masterpanel/api/api/active_ride_booking_details";
    public static final String getBookingDetailUrl = "http://api.example/masterpanel/api/api/get_booking_details";
    public static final String checkCouponUrl = "http://api.example/masterpanel/api/api/check_coupon";
    public static final String getWallet = "http://api.example/masterpanel/api/api/get_wallet";
    public static final String getFlexyChargesUrl = "http://api.example/masterpanel/api/api/get_flexi_charges";
    public static final String kycStatusUrl = "http://api.example/masterpanel/api/api/kyc_status";
    public static final String updateKycUrl = "http://api.example/masterpanel/api/api/update_kyc";
    public static final String cancelStartRideRequestUrl= "http://api.example/masterpanel/api/api/cancel_start_ride_request";
    public static final String cancelEndRideRequestUrl= "http://api.example/masterpanel/api/api/cancel_end_ride_request";
    public static final String startRideUrl = "http://api.example/masterpanel/api/api/start_ride_request";
    public static final String endRideUrl = "http://api.example/masterpanel/api/api/end_ride_request";

    public static final String payThroughEvoCashUrl = "http://api.example/masterpanel/api/api/pay_through_evocash";
    public static final String getPaymentStatus = "http://api.example/masterpanel/api/api/get_payment";
    public static final String getNotificationUrl = "http://api.example/masterpanel/api/api/customer_notification";
    public static final String readNotificationUrl = "http://api.example/masterpanel/api/api/customer_notification_read";
    public static final String customerNotifCountUrl = "http://api.example/masterpanel/api/api/customer_notification_count";
    public static final String getHelmetCharge = "http://api.example/masterpanel/api/api/get_ratecard";

    public static final String saveDeviceIdUrl = "http://api.example/masterpanel/api/api/update_customer_phoneid";
    public static final String getCarbonMeterUrl = "http://api.example/masterpanel/api/api/get_carbon_meter";

    public static final String perBookingCarbonUrl = "http://api.example/masterpanel/api/api/per_booking_carbon";

    public static final String getGPSLocationUrl = "https://api.web.aquilatrack.com/";

}
