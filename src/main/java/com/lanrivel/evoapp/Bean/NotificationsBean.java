/*
 * Holds one notification's id, message and date as strings. The id has a setter but no getter, so
 * only the message and date can be read back.
 */
package com.lanrivel.evoapp.Bean;

/** One customer notification. */
public class NotificationsBean {
    private String id, message, date;

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
