/*
 * Serializable argument naming a page by its contentIndex together with the point-read item ids
 * chosen on it; the constructor keeps the given list itself rather than a copy.
 */
package com.quanevan.service.media.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一页中选中的点读条目
 */
public class PagePointReadItemArgus implements Serializable {
    public String contentIndex;
    public List<String> items;

    public PagePointReadItemArgus(String contentIndex, List<String> items) {
        this.contentIndex = contentIndex;
        this.items = items;
    }
}
