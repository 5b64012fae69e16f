package com.zenvatix.bluetooth.sync.notifications.model;

/**
 * A row of the Alarm table: the days it rings on (Calendar day-of-week numbers, comma-separated),
 * its time of day and whether it is on.
 */
public class Alarm {
    /**
     * 0 until the row is inserted; LaunchAlarmFragment then stores the id that the insert returns.
     */
    private int id;
    private String days;
    /**
     * Milliseconds after local midnight, for example 07:30 is 27,000,000.
     */
    private long time;
    private boolean enabled;

    public Alarm(String days, long time, boolean enabled) {
        this.days = days;
        this.time = time;
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
