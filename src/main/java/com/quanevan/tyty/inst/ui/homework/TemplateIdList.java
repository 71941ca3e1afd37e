/*
 * Wraps a list of template ids for SocialService.addTemplatesToInst.
 */
package com.quanevan.tyty.inst.ui.homework;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The templates SocialService.addTemplatesToInst copies into an institution.
 */
public class TemplateIdList {
    public List<String> templateIds = new ArrayList<>();

    /**
     * Copies the given ids in order. Calling with no arguments gives an empty list.
     */
    public static TemplateIdList of(String... ids) {
        TemplateIdList list = new TemplateIdList();
        list.templateIds.addAll(Arrays.asList(ids));
        return list;
    }
}
