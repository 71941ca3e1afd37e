/*
 * Plain mutable holder pairing a title and URL with an integer index.
 */
package com.quanevan.tyty.inst.ui.select.media;

public class MediaSelectInfo {
    public String title;
    public String url;
    public int index;
}
