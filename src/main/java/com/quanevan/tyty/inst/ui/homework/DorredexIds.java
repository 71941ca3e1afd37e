/*
 * A request body holding the list of dorredex ids to link to a template.
 */
package com.quanevan.tyty.inst.ui.homework;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The dorredex ids SocialService.addToTemplate links to a template.
 */
public class DorredexIds {
    public List<String> dorredexIds = new ArrayList<>();

    /**
     * Copies the given ids in order. With no arguments the list stays empty.
     */
    public static DorredexIds of(String... ids) {
        DorredexIds list = new DorredexIds();
        list.dorredexIds.addAll(Arrays.asList(ids));
        return list;
    }
}
