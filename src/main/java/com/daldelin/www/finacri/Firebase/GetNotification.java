/*
 * Holds one notification row as DatabaseHandler stores and reads it. The constructor takes every
 * field except id, which is set afterwards from the database.
 */
package com.daldelin.www.finacri.Firebase;

/**
 * A stored notification; read_not is "" while unread.
 */
public class GetNotification {
    /**
     * Stays 0 until setId is called, as for a notification built only for insertion.
     */
    private int id;
    private String title;
    private String msg;
    private String notify;
    private String read_not;

    public GetNotification(String title, String msg, String notify, String read_not) {
        this.title = title;
        this.msg = msg;
        this.notify = notify;
        this.read_not = read_not;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getmsg() {
        return msg;
    }

    public String getNotify() {
        return notify;
    }

    public String getRead_not() {
        return read_not;
    }
}
