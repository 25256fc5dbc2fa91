/*
 * Holds one booking type's id, name and image as strings, filled from the booking type response in
 * HomeActivity. The id is the value passed to BookingBotton when a row is tapped.
 */
package com.lanrivel.evoapp.Bean;

/** One booking type (Flexi, Daily, ...) offered on Home. */
public class BookingTypeBean {
    private String id, name, image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
