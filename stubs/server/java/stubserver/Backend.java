/*
 * Replacement for the app's back end and Google's Directions/Geocoding web services, for runs and
 * tests; not the real server.
 *
 * The state (seeded from data.json, then kept in memory) and every answer, computed from that
 * state and the request: the app's API under /masterpanel/api/api/<name> (any host), the images
 * it loads, Google's directions and geocoding, and the admin calls under /admin/<name>.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import stubserver.Model.Booking;
import stubserver.Model.BookingType;
import stubserver.Model.Coupon;
import stubserver.Model.Customer;
import stubserver.Model.Notification;
import stubserver.Model.Parcel;
import stubserver.Model.Payment;
import stubserver.Model.Place;
import stubserver.Model.RateCard;

final class Backend {
    static final String API = "/masterpanel/api/api/";
    private static final String TYPE_IMAGES = "/masterpanel/uploads/booking_type/";
    private static final String DOCS_PATH = "/~account/app/";
    /** Where uploaded documents are served; this base alone means "not uploaded" (KYCActivity). */
    private static final String DOC_BASE = "http://203.0.113.10" + DOCS_PATH;
    /** The profile image of a customer who has none (ProfileActivity compares with it). */
    private static final String NO_PROFILE_IMAGE = "http://rentals.example/masterpanel/";
    private static final String TYPE_IMAGE_BASE = "http://api.example" + TYPE_IMAGES;
    private static final List<String> DOCUMENTS =
            List.of("image", "aadhar_card_front", "aadhar_card_back", "driving_licence", "driving_licence_back");
    /** A larger update_kyc body is refused with 413, as a web server's upload limit does. */
    private static final int MAX_UPLOAD = 5 * 1024 * 1024;
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Path imageDir;
    private final Model.Seed seed;
    private final Map<String, Customer> customers = new LinkedHashMap<>();
    private final Map<String, Booking> bookings = new LinkedHashMap<>();
    private final Map<String, Notification> notifications = new LinkedHashMap<>();
    private final Map<String, Parcel> parcels = new LinkedHashMap<>();
    private final List<Payment> payments = new ArrayList<>();
    /** Uploaded documents by file name. */
    private final Map<String, byte[]> files = new HashMap<>();

    Backend(Path dataFile) throws IOException {
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            seed = gson.fromJson(r, Model.Seed.class);
        }
        imageDir = dataFile.toAbsolutePath().getParent().resolve("images");
        seed.customers.forEach(c -> customers.put(c.id, c));
        seed.bookings.forEach(b -> bookings.put(b.id, b));
        seed.notifications.forEach(n -> notifications.put(n.id, n));
    }

    synchronized Http.Reply handle(Http.Request r) throws IOException {
        String path = r.path;
        if (path.startsWith(API)) {
            if (path.equals(API + "update_kyc") && r.body.length > MAX_UPLOAD) {
                return json(413, obj("status", 2, "msg", "File too large"));
            }
            Object answer = api(path.substring(API.length()), r);
            return answer == null ? notFound(path) : json(200, answer);
        }
        if (path.startsWith("/admin/")) {
            Map<String, Object> answer = admin(path.substring(7), body(r));
            if (answer == null) return notFound(path);
            return json("0".equals(answer.get("status")) ? 400 : 200, answer);
        }
        if (path.equals("/maps/api/directions/json")) return json(200, directions(r.params()));
        if (path.equals("/maps/api/geocode/json")) return json(200, geocode(r.params()));
        if (path.startsWith(TYPE_IMAGES)) {
            String name = path.substring(TYPE_IMAGES.length());
            boolean known = seed.booking_types.stream().anyMatch(t -> t.image.equals(name));
            if (known && Files.isRegularFile(imageDir.resolve(name))) {
                return new Http.Reply(200, "image/png", Files.readAllBytes(imageDir.resolve(name)));
            }
        }
        if (path.startsWith(DOCS_PATH) && files.containsKey(path.substring(DOCS_PATH.length()))) {
            String name = path.substring(DOCS_PATH.length());
            return new Http.Reply(200, contentType(name), files.get(name));
        }
        return notFound(path);
    }

    private Object api(String name, Http.Request r) {
        JsonObject b = body(r);
        switch (name) {
            case "customer_login": return login(b);
            case "customer_register": return register(b);
            case "update_customer_phoneid": return savePhoneId(b, r);
            case "customer_details": return details(b, r);
            case "customer_update": return updateProfile(b);
            case "refer_count": return referCount(b, r);
            case "kyc_status": return kycStatus(b, r);
            case "update_kyc": return uploadDocument(r);
            case "booking_type": return bookingTypes();
            case "get_customer_checklist": return obj("status", "1", "check_list", seed.check_list);
            case "get_flexi_charges": return obj("status", "1", "flexi_detail", rateCard("1"));
            case "add_booking": return addBooking(b, r);
            case "get_booking": return bookingsOf(customerId(b, r));
            case "get_booking_details": return bookingDetails(bookings.get(s(b, "booking_id")));
            case "cancel_booking": return moveBooking(b, "4", "Booking cancelled", "1", "5");
            case "start_ride_request": return moveBooking(b, "5", "Start ride requested", "1");
            case "cancel_start_ride_request": return moveBooking(b, "1", "Start ride request cancelled", "5");
            case "get_payment": return obj("Payment_Status", paymentsFor(s(b, "booking_id")).isEmpty() ? "0" : "1");
            case "add_payment": return addPayment(b, r);
            case "pay_through_evocash": return payFromWallet(b, r);
            case "get_wallet": return wallet(customers.get(customerId(b, r)));
            case "get_coupon": return activeCoupons();
            case "check_coupon": return checkCoupon(b);
            case "customer_notification": return notificationsOf(customerId(b, r));
            case "customer_notification_read": return readNotifications(customerId(b, r));
            case "get_parcel_booking_list": return parcelsOf(customerId(b, r));
            case "add_parcel_booking": return addParcel(b, r);
            case "get_parcel_booking_status": return parcelStatus(customerId(b, r));
            case "add_parcel_payment": return payParcel(b, r);
            case "cancel_parcel_booking": return cancelParcel(b);
            default: return null;
        }
    }

    // ---- customers ----

    private Object login(JsonObject b) {
        Customer c = byMobile(s(b, "contact_number"));
        if (c == null) return obj("status", 204);
        c.token = UUID.randomUUID().toString().replace("-", "");
        return obj("status", 200, "id", c.id, "token", c.token);
    }

    private Object register(JsonObject b) {
        String mobile = mobile(s(b, "mobile"));
        if (mobile.isEmpty() || s(b, "first_name").isEmpty()) return obj("status", 400, "msg", "First name and mobile number are required");
        if (byMobile(mobile) != null) return obj("status", 409, "msg", "Mobile number already registered");
        Customer referrer = null;
        if (!s(b, "referral_code").isEmpty()) {
            referrer = customers.values().stream().filter(c -> c.referral_code.equalsIgnoreCase(s(b, "referral_code")))
                    .findFirst().orElse(null);
            if (referrer == null) return obj("status", 400, "msg", "Invalid referral code");
        }
        Customer c = new Customer();
        c.id = nextId(customers.keySet());
        c.mobile = mobile;
        c.first_name = s(b, "first_name");
        c.last_name = s(b, "last_name");
        c.email = s(b, "email");
        c.phone_id = s(b, "phone_id");
        c.referral_code = newReferralCode(c);
        c.token = UUID.randomUUID().toString().replace("-", "");
        customers.put(c.id, c);
        if (referrer != null) referrer.referrals++;
        return obj("status", 200, "id", c.id, "token", c.token, "msg", "Registered successfully");
    }

    /** Up to five letters of the first name and 1000 + id, e.g. PRIYA1002; unique. */
    private String newReferralCode(Customer c) {
        String letters = c.first_name.toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "");
        String code = (letters.isEmpty() ? "RIDER" : letters.substring(0, Math.min(5, letters.length())))
                + (1000 + Integer.parseInt(c.id));
        while (true) {
            String candidate = code;
            if (customers.values().stream().noneMatch(o -> o.referral_code.equalsIgnoreCase(candidate))) return code;
            code += "X";
        }
    }

    private Object savePhoneId(JsonObject b, Http.Request r) {
        Customer c = customers.get(customerId(b, r));
        if (c == null) return obj("status", "0", "msg", "Customer not found");
        c.phone_id = s(b, "phone_id");
        return obj("status", "1", "msg", "Phone id updated");
    }

    private Object details(JsonObject b, Http.Request r) {
        Customer c = customers.get(customerId(b, r));
        if (c == null) return obj("status", "0", "msg", "Customer not found");
        Map<String, Object> m = obj("status", "1", "username", (c.first_name + " " + c.last_name).trim(),
                "email", c.email, "mobile", c.mobile,
                "image", c.documents.containsKey("image") ? DOC_BASE + c.documents.get("image") : NO_PROFILE_IMAGE);
        for (String doc : DOCUMENTS.subList(1, DOCUMENTS.size())) m.put(doc, DOC_BASE + c.documents.getOrDefault(doc, ""));
        m.put("driving_licence_no", c.driving_licence_no);
        return m;
    }

    /** Profile edits; the document fields ProfileActivity sends (always empty) are ignored. */
    private Object updateProfile(JsonObject b) {
        Customer c = customers.get(s(b, "id").isEmpty() ? s(b, "customer_id") : s(b, "id"));
        if (c == null) return obj("status", "0", "msg", "Customer not found");
        String mobile = mobile(s(b, "mobile"));
        Customer holder = byMobile(mobile);
        if (holder != null && holder != c) return obj("status", "0", "msg", "Mobile number already registered");
        if (!mobile.isEmpty()) c.mobile = mobile;
        if (b.has("first_name")) c.first_name = s(b, "first_name");
        if (b.has("last_name")) c.last_name = s(b, "last_name");
        if (b.has("email")) c.email = s(b, "email");
        if (b.has("driving_licence_no")) c.driving_licence_no = s(b, "driving_licence_no");
        return obj("status", "1", "msg", "Profile updated successfully");
    }

    private Object referCount(JsonObject b, Http.Request r) {
        Customer c = customers.get(customerId(b, r));
        if (c == null) return obj("status", "0", "referral_code", "", "msg", "Customer not found");
        if (c.referrals == 0) return obj("status", "0", "referral_code", c.referral_code);
        return obj("status", "1", "refer_count", obj("total_no_refer", String.valueOf(c.referrals),
                "total_amount", fmt(c.referrals * seed.referral_reward), "referral_code", c.referral_code));
    }

    private Object kycStatus(JsonObject b, Http.Request r) {
        Customer c = customers.get(customerId(b, r));
        String status = c == null ? "0" : c.kyc_approved ? "1" : c.documents.keySet().containsAll(DOCUMENTS) ? "2" : "0";
        return obj("status", status);
    }

    /** update_kyc: multipart with customer_id and one file part named after the document. */
    private Object uploadDocument(Http.Request r) {
        List<Http.Part> parts = Http.multipart(r.header("content-type"), r.body);
        String id = parts.stream().filter(p -> p.name.equals("customer_id") && p.filename == null)
                .map(p -> new String(p.data, StandardCharsets.UTF_8).trim()).findFirst().orElse(r.header("user-id"));
        Customer c = customers.get(id);
        if (c == null) return obj("status", 2, "msg", "Customer not found");
        int stored = 0;
        for (Http.Part p : parts) {
            if (p.filename == null || !DOCUMENTS.contains(p.name) || p.data.length == 0) continue;
            String ext = p.filename.contains(".") ? p.filename.substring(p.filename.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
            String file = "c" + c.id + "_" + p.name + "_" + (files.size() + 1) + (ext.length() > 1 ? ext : ".jpg");
            files.put(file, p.data);
            c.documents.put(p.name, file);
            stored++;
        }
        return stored == 0 ? obj("status", 2, "msg", "No image received") : obj("status", 1, "msg", "Image uploaded");
    }

    // ---- bookings ----

    private Object bookingTypes() {
        List<Object> out = new ArrayList<>();
        for (BookingType t : seed.booking_types) out.add(obj("id", t.id, "name", t.name, "image", TYPE_IMAGE_BASE + t.image));
        return out;
    }

    private Map<String, Object> rateCard(String type) {
        RateCard rc = seed.rate_cards.get(type);
        return obj("booking_type", type, "base_price", fmt(rc.base_price), "per_km", fmt(rc.per_km),
                "per_minute", fmt(rc.per_minute), "free_km", fmt(rc.free_km), "second_helmet_charge", fmt(rc.second_helmet_charge));
    }

    private Object addBooking(JsonObject b, Http.Request r) {
        Customer c = customers.get(customerId(b, r));
        String type = s(b, "booking_type");
        if (c == null) return obj("status", "0", "msg", "Customer not found");
        if (!seed.rate_cards.containsKey(type)) return obj("status", "0", "msg", "Unknown booking type");
        List<String> known = seed.check_list.stream().map(i -> i.check_list_id).collect(Collectors.toList());
        Booking k = new Booking();
        k.id = nextId(bookings.keySet());
        k.customer_id = c.id;
        k.booking_type = type;
        k.status = "1";
        k.check_list = Arrays.stream(s(b, "check_list").split(",")).map(String::trim).filter(known::contains)
                .distinct().collect(Collectors.joining(","));
        k.start = LocalDateTime.now().format(STAMP);
        k.location = seed.pickup_location;
        bookings.put(k.id, k);
        return obj("status", "1", "msg", "Booking added successfully", "booking_id", k.id);
    }

    private Object bookingsOf(String customerId) {
        List<Object> out = new ArrayList<>();
        for (Booking k : newestFirst(bookings.values(), x -> x.customer_id.equals(customerId), x -> x.id)) {
            RateCard rc = seed.rate_cards.get(k.booking_type);
            Customer c = customers.get(k.customer_id);
            Map<String, Object> bill = bill(k);
            out.add(obj("id", k.id, "booking_type", k.booking_type, "per_km", fmt(rc.per_km),
                    "per_minute", fmt(rc.per_minute), "base_price", fmt(rc.base_price), "net_amount", bill.get("net_amount"),
                    "free_km", fmt(rc.free_km), "start_date", date(k.start), "end_date", date(k.end),
                    "start_time", time(k.start), "end_time", time(k.end), "second_helmet_charge", bill.get("second_helmet_charge"),
                    "status", k.status, "firstname", c.first_name, "lastname", c.last_name, "location", k.location));
        }
        return out;
    }

    private Map<String, Object> bookingDetails(Booking k) {
        if (k == null) return obj("status", "0", "msg", "Booking not found");
        Customer c = customers.get(k.customer_id);
        Map<String, Object> m = obj("booking_id", k.id, "booking_type", k.booking_type, "status", k.status,
                "start_date", date(k.start), "end_date", date(k.end), "start_time", time(k.start), "end_time", time(k.end),
                "firstname", c.first_name, "lastname", c.last_name,
                "pickup_location", k.location, "drop_location", k.drop_location);
        m.putAll(bill(k));
        m.put("no_of_bookings", String.valueOf(bookings.values().stream().filter(x -> x.customer_id.equals(c.id)).count()));
        m.put("default_coupon_id", "");
        return m;
    }

    /** The bill: rate card, ticked second helmet, applied coupon, taxes, and what is paid. */
    private Map<String, Object> bill(Booking k) {
        RateCard rc = seed.rate_cards.get(k.booking_type);
        double kmAmount = round2(Math.max(0, k.km - rc.free_km) * rc.per_km);
        double minuteAmount = round2(k.minutes * rc.per_minute);
        boolean helmet = Arrays.asList(k.check_list.split(",")).contains(seed.second_helmet_check_list_id);
        double helmetCharge = helmet ? rc.second_helmet_charge : 0;
        double gross = rc.base_price + kmAmount + minuteAmount + helmetCharge;
        double discount = discount(coupon(k.coupon_id), gross);
        double subTotal = round2(gross - discount);
        // Taxes are summed unrounded, as the app does when it recomputes the bill after a coupon.
        double cgst = subTotal * seed.cgst / 100, sgst = subTotal * seed.sgst / 100;
        double net = round2(subTotal + cgst + sgst);
        List<Payment> paid = paymentsFor(k.id);
        double amountPaid = paid.stream().mapToDouble(p -> p.amount).sum();
        return obj("base_price", fmt(rc.base_price), "second_helmet_charge", fmt(helmetCharge),
                "total_km", fmt(k.km), "total_minute", fmt(k.minutes),
                "total_km_amount", fmt(kmAmount), "total_minute_amount", fmt(minuteAmount),
                "discount", fmt(discount), "sub_total", fmt(subTotal), "cgst", fmt(seed.cgst), "sgst", fmt(seed.sgst),
                "total_cgst", fmt(cgst), "total_sgst", fmt(sgst), "net_amount", fmt(net), "amount_paid", fmt(amountPaid),
                "remaining_amount", paid.isEmpty() ? "0" : fmt(Math.max(0, net - amountPaid)));
    }

    private static double discount(Coupon c, double gross) {
        if (c == null) return 0;
        if ("1".equals(c.discount_type)) return Math.min(gross, number(c.flat_price, 0));
        return round2(gross * number(c.discount, 0) / 100);
    }

    private Object moveBooking(JsonObject b, String to, String msg, String... from) {
        Booking k = bookings.get(s(b, "booking_id"));
        if (k == null) return obj("status", "0", "msg", "Booking not found");
        if (!Arrays.asList(from).contains(k.status)) return obj("status", "0", "msg", "Not possible in this booking's state");
        k.status = to;
        return obj("status", "1", "msg", msg);
    }

    // ---- payments, wallet, coupons ----

    private Object addPayment(JsonObject b, Http.Request r) {
        Customer c = customers.get(customerId(b, r));
        double amount = number(s(b, "amount"), Double.NaN);
        if (c == null) return obj("status", "0", "msg", "Customer not found");
        if (!(amount > 0)) return obj("status", "0", "msg", "Invalid amount");
        switch (s(b, "payment_purpose")) {
            case "2":
                record(c.id, "0", "topup", "gateway", amount, s(b, "transaction_id"));
                return obj("status", "1", "msg", "Money added to wallet");
            case "1":
                Booking k = bookings.get(s(b, "booking_id"));
                if (k == null || !k.customer_id.equals(c.id)) return obj("status", "0", "msg", "Booking not found");
                applyCoupon(k, s(b, "coupon_id"));
                record(c.id, k.id, "booking", "gateway", amount, s(b, "transaction_id"));
                return obj("status", "1", "msg", "Payment added successfully");
            default:
                return obj("status", "0", "msg", "Unknown payment purpose");
        }
    }

    private Object payFromWallet(JsonObject b, Http.Request r) {
        Customer c = customers.get(customerId(b, r));
        Booking k = bookings.get(s(b, "booking_id"));
        double amount = number(s(b, "amount"), Double.NaN);
        if (c == null) return obj("status", "0", "msg", "Customer not found");
        if (k == null || !k.customer_id.equals(c.id)) return obj("status", "0", "msg", "Booking not found");
        if (!(amount > 0)) return obj("status", "0", "msg", "Invalid amount");
        if (round2(balance(c.id)) < round2(amount)) return obj("status", "0", "msg", "Insufficient balance");
        applyCoupon(k, s(b, "coupon_id"));
        record(c.id, k.id, "booking", "wallet", amount, "");
        return obj("status", "1", "msg", "Payment successful");
    }

    private Object wallet(Customer c) {
        List<Payment> mine = c == null ? List.of() : payments.stream()
                .filter(p -> p.customer_id.equals(c.id) && (p.purpose.equals("topup") || p.via.equals("wallet")))
                .collect(Collectors.toList());
        if (mine.stream().noneMatch(p -> p.purpose.equals("topup"))) return obj("status", "0");
        return obj("status", "1", "wallet_data", List.of(obj("id", c.id, "customer_id", c.id,
                "amount", fmt(balance(c.id)), "created_at", mine.get(0).date, "updated_at", mine.get(mine.size() - 1).date)));
    }

    private double balance(String customerId) {
        return payments.stream().filter(p -> p.customer_id.equals(customerId))
                .mapToDouble(p -> p.purpose.equals("topup") ? p.amount : p.via.equals("wallet") ? -p.amount : 0).sum();
    }

    private void record(String customerId, String targetId, String purpose, String via, double amount, String transactionId) {
        Payment p = new Payment();
        p.customer_id = customerId;
        p.target_id = targetId;
        p.purpose = purpose;
        p.via = via;
        p.amount = amount;
        p.transaction_id = transactionId;
        p.date = LocalDateTime.now().format(STAMP);
        payments.add(p);
    }

    private List<Payment> paymentsFor(String bookingId) {
        return payments.stream().filter(p -> p.purpose.equals("booking") && p.target_id.equals(bookingId))
                .collect(Collectors.toList());
    }

    /** A coupon that exists, is active and fits the booking's type becomes the booking's coupon. */
    private void applyCoupon(Booking k, String couponId) {
        Coupon c = coupon(couponId);
        if (c != null && "1".equals(c.status) && c.booking_type.equals(k.booking_type)) k.coupon_id = c.id;
    }

    private Coupon coupon(String id) {
        return seed.coupons.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
    }

    private Object activeCoupons() {
        return seed.coupons.stream().filter(c -> "1".equals(c.status)).collect(Collectors.toList());
    }

    private Object checkCoupon(JsonObject b) {
        Booking k = bookings.get(s(b, "booking_id"));
        Coupon c = seed.coupons.stream().filter(x -> x.coupon_code.equalsIgnoreCase(s(b, "coupon_code"))).findFirst().orElse(null);
        if (k == null || c == null || !"1".equals(c.status) || !c.booking_type.equals(k.booking_type)) {
            return obj("status", "0", "message", "Invalid coupon code");
        }
        return obj("status", "1", "coupon_data", obj("discount_type", c.discount_type, "terms_and_condition", c.terms_and_condition,
                "coupon_id", c.id, "flat_price", c.flat_price, "discount", c.discount));
    }

    // ---- notifications ----

    private Object notificationsOf(String customerId) {
        return obj("status", "1", "customers_notifications",
                newestFirst(notifications.values(), n -> n.customer_id.equals(customerId), n -> n.id));
    }

    private Object readNotifications(String customerId) {
        notifications.values().stream().filter(n -> n.customer_id.equals(customerId)).forEach(n -> n.read_status = "1");
        return obj("status", "1", "msg", "Notifications marked as read");
    }

    // ---- parcels ----

    private Object parcelsOf(String customerId) {
        List<Parcel> mine = newestFirst(parcels.values(), p -> p.customer_id.equals(customerId), p -> p.parcel_booking_id);
        return mine.isEmpty() ? obj("status", "0") : obj("status", "1", "parcel_booking", mine);
    }

    private Object addParcel(JsonObject b, Http.Request r) {
        Customer c = customers.get(customerId(b, r));
        if (c == null) return obj("status", "0", "msg", "Customer not found");
        Parcel p = new Parcel();
        p.parcel_booking_id = nextId(parcels.keySet());
        p.customer_id = c.id;
        p.from = s(b, "from");
        p.to = s(b, "to");
        p.from_latitude = s(b, "from_latitude");
        p.from_longitude = s(b, "from_longitude");
        p.to_latitude = s(b, "to_latitude");
        p.to_longitude = s(b, "to_longitude");
        p.to_person_name = s(b, "to_person_name");
        p.to_person_contact = s(b, "to_person_contact");
        p.parcel_type = s(b, "parcel_type");
        p.amount = fmt(number(s(b, "amount"), 0));
        p.status = "5";
        p.booking_date = LocalDateTime.now().format(DATE);
        parcels.put(p.parcel_booking_id, p);
        return obj("status", "1", "msg", "Parcel booking request sent", "parcel_booking_id", p.parcel_booking_id);
    }

    private Object parcelStatus(String customerId) {
        List<Parcel> open = newestFirst(parcels.values(),
                p -> p.customer_id.equals(customerId) && (p.status.equals("5") || p.status.equals("6")), p -> p.parcel_booking_id);
        if (open.isEmpty()) return obj("status", "0");
        Parcel p = open.get(0);
        return obj("status", "1", "parcel_booking_data",
                obj("parcel_booking_id", p.parcel_booking_id, "booking_status", p.status, "amount", p.amount));
    }

    private Object payParcel(JsonObject b, Http.Request r) {
        Parcel p = parcels.get(s(b, "parcel_booking_id"));
        if (p == null) return obj("status", "0", "msg", "Parcel booking not found");
        if (!p.status.equals("6")) return obj("status", "0", "msg", "Parcel booking is not awaiting payment");
        record(p.customer_id, p.parcel_booking_id, "parcel", "gateway", number(s(b, "amount"), number(p.amount, 0)), s(b, "transaction_id"));
        p.status = "1";
        return obj("status", "1", "msg", "Payment successful");
    }

    private Object cancelParcel(JsonObject b) {
        Parcel p = parcels.get(s(b, "parcel_booking_id"));
        if (p == null || !(p.status.equals("5") || p.status.equals("6"))) return obj("status", "0", "msg", "Parcel booking cannot be cancelled");
        p.status = "4";
        return obj("status", "1", "msg", "Parcel booking cancelled");
    }

    // ---- admin: what staff would do in the real back office ----

    private Map<String, Object> admin(String name, JsonObject b) {
        switch (name) {
            case "accept_parcel": {
                Parcel p = parcels.get(s(b, "parcel_booking_id"));
                double amount = number(s(b, "amount"), Double.NaN);
                if (p == null || !p.status.equals("5")) return obj("status", "0", "msg", "No pending parcel booking with that id");
                if (!(amount >= 0)) return obj("status", "0", "msg", "Invalid amount");
                p.status = "6";
                p.amount = fmt(amount);
                return obj("status", "1", "parcel_booking_id", p.parcel_booking_id, "booking_status", p.status, "amount", p.amount);
            }
            case "start_ride": {
                Booking k = bookings.get(s(b, "booking_id"));
                if (k == null || !(k.status.equals("1") || k.status.equals("5"))) return obj("status", "0", "msg", "No booked ride with that id");
                k.status = "2";
                return obj("status", "1", "booking_id", k.id, "booking_status", k.status);
            }
            case "end_ride": {
                Booking k = bookings.get(s(b, "booking_id"));
                double km = number(s(b, "km"), Double.NaN), minutes = number(s(b, "minutes"), Double.NaN);
                if (k == null || !Arrays.asList("1", "2", "5").contains(k.status)) return obj("status", "0", "msg", "No open ride with that id");
                if (!(km >= 0 && minutes >= 0)) return obj("status", "0", "msg", "km and minutes must be numbers >= 0");
                k.km = km;
                k.minutes = minutes;
                k.end = LocalDateTime.now().format(STAMP);
                k.drop_location = k.location;
                k.status = "3";
                Map<String, Object> bill = bookingDetails(k);
                bill.put("booking_status", k.status);
                bill.put("status", "1");
                return bill;
            }
            case "approve_kyc": {
                Customer c = customers.get(s(b, "customer_id"));
                if (c == null) return obj("status", "0", "msg", "Customer not found");
                c.kyc_approved = true;
                return obj("status", "1", "customer_id", c.id);
            }
            case "notify": {
                Customer c = customers.get(s(b, "customer_id"));
                if (c == null) return obj("status", "0", "msg", "Customer not found");
                if (s(b, "message").isEmpty()) return obj("status", "0", "msg", "message is required");
                Notification n = new Notification();
                n.id = nextId(notifications.keySet());
                n.customer_id = c.id;
                n.message = s(b, "message");
                n.date = LocalDateTime.now().format(STAMP);
                n.read_status = "0";
                notifications.put(n.id, n);
                return obj("status", "1", "id", n.id);
            }
            default:
                return null;
        }
    }

    // ---- Google web services ----

    /** Great-circle distance; duration at 20 km/h. */
    private Object directions(Map<String, String> q) {
        // Google's Directions service routes along roads and gives durations for the chosen travel
        // mode. This stub instead returns the straight great-circle distance between the two
        // points, with a duration at a flat 20 km/h. It returns one route with one leg that holds
        // only distance and duration, and it ignores the API key and any mode or waypoint
        // parameters. For example, points 5,000 m apart give 5000 / (20000 / 3600) = 900 s, shown
        // as "5.0 km" and "15 mins".
        double[] from = latLng(q.get("origin")), to = latLng(q.get("destination"));
        // Google also accepts addresses and place ids for origin and destination. Here both must
        // be two comma-separated numbers, and anything else is answered with INVALID_REQUEST.
        if (from == null || to == null) return obj("status", "INVALID_REQUEST", "routes", List.of());
        long metres = Math.round(haversine(from, to));
        long seconds = Math.round(metres / (20_000.0 / 3600));
        String distance = metres < 1000 ? metres + " m" : String.format(Locale.ROOT, "%.1f km", metres / 1000.0);
        Map<String, Object> leg = obj("distance", obj("text", distance, "value", metres),
                "duration", obj("text", durationText(seconds), "value", seconds));
        return obj("status", "OK", "routes", List.of(obj("legs", List.of(leg))));
    }

    private Object geocode(Map<String, String> q) {
        // Google's Geocoding service resolves addresses from its own worldwide data. This stub
        // searches only the seed's places, in seed order, and takes the first place whose name
        // appears in the lower-cased query or whose formatted address contains the query. It
        // returns that place as the only result, with just formatted_address and
        // geometry.location. An empty or unmatched address gives ZERO_RESULTS, and the API key and
        // any other parameters are ignored.
        String query = q.getOrDefault("address", "").trim().toLowerCase(Locale.ROOT);
        for (Place p : seed.places) {
            if (!query.isEmpty() && (query.contains(p.name.toLowerCase(Locale.ROOT))
                    || p.formatted_address.toLowerCase(Locale.ROOT).contains(query))) {
                return obj("status", "OK", "results", List.of(obj("formatted_address", p.formatted_address,
                        "geometry", obj("location", obj("lat", p.lat, "lng", p.lng)))));
            }
        }
        return obj("status", "ZERO_RESULTS", "results", List.of());
    }

    private static double[] latLng(String s) {
        try {
            String[] p = s.split(",");
            return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
    }

    private static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        if (minutes < 60) return minutes + (minutes == 1 ? " min" : " mins");
        long h = minutes / 60, m = minutes % 60;
        return h + (h == 1 ? " hour" : " hours") + (m == 0 ? "" : " " + m + (m == 1 ? " min" : " mins"));
    }

    // ---- helpers ----

    private Customer byMobile(String raw) {
        String m = mobile(raw);
        return m.isEmpty() ? null : customers.values().stream().filter(c -> c.mobile.equals(m)).findFirst().orElse(null);
    }

    /** Mobile numbers are kept as +91 and ten digits; ProfileActivity sends them without +91. */
    private static String mobile(String raw) {
        String m = raw.replaceAll("[\\s-]", "");
        if (m.matches("\\d{10}")) return "+91" + m;
        if (m.matches("91\\d{10}")) return "+" + m;
        return m;
    }

    /** customer_id from the body, else the User-ID header. */
    private static String customerId(JsonObject b, Http.Request r) {
        return s(b, "customer_id").isEmpty() ? r.header("user-id") : s(b, "customer_id");
    }

    private static JsonObject body(Http.Request r) {
        try {
            JsonElement e = new JsonParser().parse(new String(r.body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** A body value as trimmed text ("" when absent or null). */
    private static String s(JsonObject b, String key) {
        JsonElement e = b.get(key);
        if (e == null || e.isJsonNull()) return "";
        return (e.isJsonPrimitive() ? e.getAsString() : e.toString()).trim();
    }

    private static double number(String s, double fallback) {
        try {
            return Double.parseDouble(s.replace(",", "").replace("₹", "").trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double round2(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** "120" for whole numbers, else at most two decimals: "120.5", "12.34". */
    static String fmt(double v) {
        BigDecimal d = BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return d.signum() == 0 ? "0" : d.toPlainString();
    }

    private static String date(String stamp) {
        return stamp.isEmpty() ? "" : LocalDateTime.parse(stamp, STAMP).format(DATE);
    }

    private static String time(String stamp) {
        return stamp.isEmpty() ? "" : LocalDateTime.parse(stamp, STAMP).format(TIME);
    }

    private static String nextId(Set<String> ids) {
        return String.valueOf(ids.stream().mapToLong(id -> number(id, 0) > 0 ? (long) number(id, 0) : 0).max().orElse(0) + 1);
    }

    private static <T> List<T> newestFirst(Collection<T> all, Predicate<T> keep, Function<T, String> id) {
        return all.stream().filter(keep).sorted(Comparator.comparingDouble((T t) -> number(id.apply(t), 0)).reversed())
                .collect(Collectors.toList());
    }

    private static String contentType(String file) {
        String f = file.toLowerCase(Locale.ROOT);
        return f.endsWith(".png") ? "image/png" : f.endsWith(".gif") ? "image/gif"
                : f.endsWith(".webp") ? "image/webp" : f.endsWith(".pdf") ? "application/pdf" : "image/jpeg";
    }

    private Http.Reply json(int code, Object answer) {
        return Http.Reply.json(code, gson.toJson(answer));
    }

    private Http.Reply notFound(String path) {
        return json(404, obj("status", "0", "msg", "Not found: " + path));
    }

    /** An ordered JSON object from key, value pairs. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
