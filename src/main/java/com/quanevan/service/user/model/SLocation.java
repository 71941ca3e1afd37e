/*
 * Serializable province and city strings from a location lookup.
 */
package com.quanevan.service.user.model;

import java.io.Serializable;

/**
 * 定位得到的位置。
 */
public class SLocation implements Serializable {
    public String province;
    public String city;
}
