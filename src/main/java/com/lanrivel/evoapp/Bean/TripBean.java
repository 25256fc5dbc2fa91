/*
 * Holds one booking from the My trips list as plain strings: a caller fills it through the setters
 * and reads back the fields it needs through the getters, with no parsing or checks in between.
 */
package com.lanrivel.evoapp.Bean;

/** One booking in the My trips list. */
public class TripBean {
    /**
     * Every field is a String, including prices, distances, dates and times, so no number or date
     * is checked or converted here. Each field stays null until its setter is called. Only id,
     * booking_type, base_price, start_date, start_time and location have getters.
     */
    private String id, booking_type, per_km, per_minut, base_price, free_km, start_date, end_date, start_time, end_time, second_helmet_charge, status, first_name, last_name, location;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBooking_type() {
        return booking_type;
    }

    public void setBooking_type(String booking_type) {
        this.booking_type = booking_type;
    }

    public void setPer_km(String per_km) {
        this.per_km = per_km;
    }

    public void setPer_minut(String per_minut) {
        this.per_minut = per_minut;
    }

    public String getBase_price() {
        return base_price;
    }

    public void setBase_price(String base_price) {
        this.base_price = base_price;
    }

    public void setFree_km(String free_km) {
        this.free_km = free_km;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setSecond_helmet_charge(String second_helmet_charge) {
        this.second_helmet_charge = second_helmet_charge;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
