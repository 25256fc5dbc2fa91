/*
 * Stores one parcel booking as strings, set one field at a time. Only the booking id, from and to
 * addresses, amount, status and booking date have getters. The coordinates, recipient name and
 * contact, customer id and parcel type are set but cannot be read back through this class.
 */
package com.lanrivel.evoapp.Bean;

/** One parcel booking in the My parcels list. */
public class ParcelBean {
    /**
     * Coordinates, amount and date stay as text, so any code comparing or computing with them must
     * parse them first and handle null.
     */
    private String parcel_booking_id, customer_id, from, to, from_latitude, from_longitude, to_latitude, to_longitude, to_person_name, to_person_contact, parcel_type, amount, status, booking_date;

    public String getParcel_booking_id() {
        return parcel_booking_id;
    }

    public void setParcel_booking_id(String parcel_booking_id) {
        this.parcel_booking_id = parcel_booking_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setFrom_latitude(String from_latitude) {
        this.from_latitude = from_latitude;
    }

    public void setFrom_longitude(String from_longitude) {
        this.from_longitude = from_longitude;
    }

    public void setTo_latitude(String to_latitude) {
        this.to_latitude = to_latitude;
    }

    public void setTo_longitude(String to_longitude) {
        this.to_longitude = to_longitude;
    }

    public void setTo_person_name(String to_person_name) {
        this.to_person_name = to_person_name;
    }

    public void setTo_person_contact(String to_person_contact) {
        this.to_person_contact = to_person_contact;
    }

    public void setParcel_type(String parcel_type) {
        this.parcel_type = parcel_type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Returned exactly as stored; the class neither checks the value nor gives it any meaning.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBooking_date() {
        return booking_date;
    }

    public void setBooking_date(String booking_date) {
        this.booking_date = booking_date;
    }
}
