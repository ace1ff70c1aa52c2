/*
 * Holds one device record as a plain mutable bean with no logic or validation: its identity and
 * connection state, a URL, an alarm value kept as text, and where and when it was lost. It is
 * built either through the all-arguments constructor or through the no-argument constructor
 * followed by setters. Every getter returns exactly what was last stored.
 */
package com.xx.blelibrary.model;

/**
 * 设备类
 */
public class MyDevice {
    private Long id;
    private String name;
    private String address;
    /**
     * A boxed Long, so it stays null unless set, and unboxing it in that state throws a
     * NullPointerException.
     */
    private Long connectState;
    private String url;
    /**
     * Kept as a String rather than a boolean, so the allowed values are whatever callers agree on.
     */
    private String isAralm;
    /**
     * Stored as text, and its format is set entirely by whoever writes it.
     */
    private String lost_time;
    /**
     * As primitive doubles, latitude and longitude default to 0.0 when never set, so an unset
     * position cannot be told apart from the coordinate 0.0.
     */
    private double lost_latitude;
    private double lost_longitude;
    private boolean isPositionFailed;
    private boolean isFirst;
    private String lostAddress;
    private boolean isDisConnectedBySystem;

    public String getIsAralm() {
        return isAralm;
    }

    public void setIsAralm(String isAralm) {
        this.isAralm = isAralm;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public double getLost_longitude() {
        return lost_longitude;
    }

    public void setLost_longitude(double lost_longitude) {
        this.lost_longitude = lost_longitude;
    }

    public double getLost_latitude() {
        return lost_latitude;
    }

    public void setLost_latitude(double lost_latitude) {
        this.lost_latitude = lost_latitude;
    }

    public String getLost_time() {
        return lost_time;
    }

    public void setLost_time(String lost_time) {
        this.lost_time = lost_time;
    }

    public boolean getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public String getLostAddress() {
        return lostAddress;
    }

    public void setLostAddress(String lostAddress) {
        this.lostAddress = lostAddress;
    }

    public boolean getIsDisConnectedBySystem() {
        return isDisConnectedBySystem;
    }

    public void setIsDisConnectedBySystem(boolean isDisConnectedBySystem) {
        this.isDisConnectedBySystem = isDisConnectedBySystem;
    }

    public boolean getIsPositionFailed() {
        return isPositionFailed;
    }

    public void setIsPositionFailed(boolean isPositionFailed) {
        this.isPositionFailed = isPositionFailed;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getConnectState() {
        return connectState;
    }

    public void setConnectState(Long connectState) {
        this.connectState = connectState;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The parameters follow the field order. Swapping lost_latitude and lost_longitude, or any two
     * of the three booleans, still compiles and silently stores wrong values.
     */
    public MyDevice(Long id, String name, String address, Long connectState, String url, String isAralm, String lost_time, double lost_latitude, double lost_longitude, boolean isPositionFailed, boolean isFirst, String lostAddress, boolean isDisConnectedBySystem) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.connectState = connectState;
        this.url = url;
        this.isAralm = isAralm;
        this.lost_time = lost_time;
        this.lost_latitude = lost_latitude;
        this.lost_longitude = lost_longitude;
        this.isPositionFailed = isPositionFailed;
        this.isFirst = isFirst;
        this.lostAddress = lostAddress;
        this.isDisConnectedBySystem = isDisConnectedBySystem;
    }

    /**
     * Leaves every object field null, the doubles at 0.0 and the booleans false, until the setters
     * fill them in.
     */
    public MyDevice() {

    }
}
