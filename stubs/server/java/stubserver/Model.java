/*
 * Replacement for the app's back end and Google's Directions/Geocoding web services, for runs and
 * tests; not the real server.
 *
 * The records the server keeps. Field names are the JSON keys of data.json and, where a record
 * is sent out whole (coupons, checklist items, notifications, parcels), of the answer.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Model {
    private Model() {}

    /** The shape of data.json. */
    static final class Seed {
        double cgst, sgst, referral_reward;
        String pickup_location = "";
        String second_helmet_check_list_id = "";
        Map<String, RateCard> rate_cards = new LinkedHashMap<>();
        List<BookingType> booking_types = new ArrayList<>();
        List<CheckItem> check_list = new ArrayList<>();
        List<Coupon> coupons = new ArrayList<>();
        List<Place> places = new ArrayList<>();
        List<Customer> customers = new ArrayList<>();
        List<Booking> bookings = new ArrayList<>();
        List<Notification> notifications = new ArrayList<>();
    }

    static final class RateCard {
        double base_price, per_km, per_minute, free_km, second_helmet_charge;
    }

    static final class BookingType {
        String id, name, image;
    }

    static final class CheckItem {
        String check_list_id, name;
    }

    static final class Coupon {
        String id, user_id, coupon_name, coupon_code, discount_type, flat_price, discount, booking_type,
                status, terms_and_condition, created_at, updated_at;
    }

    static final class Place {
        String name, formatted_address;
        double lat, lng;
    }

    static final class Customer {
        String id, mobile, first_name = "", last_name = "", email = "", referral_code = "",
                driving_licence_no = "", phone_id = "", token = "";
        int referrals;
        boolean kyc_approved;
        /** Document name (image, aadhar_card_front, ...) to the stored file's name. */
        Map<String, String> documents = new LinkedHashMap<>();
    }

    /** A scooter booking; start and end are "yyyy-MM-dd HH:mm:ss", end empty until the ride ends. */
    static final class Booking {
        String id, customer_id, booking_type, status, check_list = "", location = "", drop_location = "",
                start = "", end = "", coupon_id = "";
        double km, minutes;
    }

    static final class Notification {
        String id, customer_id, message, date, read_status;
    }

    static final class Parcel {
        String parcel_booking_id, customer_id, from, to, from_latitude, from_longitude, to_latitude,
                to_longitude, to_person_name, to_person_contact, parcel_type, amount, status, booking_date;
    }

    /** Money in: purpose "booking", "topup" (wallet) or "parcel"; via "gateway" or "wallet". */
    static final class Payment {
        String customer_id, target_id, purpose, via, transaction_id, date;
        double amount;
    }
}
