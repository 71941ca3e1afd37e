/*
 * A request body holding the id of the dorredex to delete.
 */
package com.quanevan.tyty.inst.ui.homework;

/**
 * The dorredex SocialService.deleteDorredex removes.
 */
public class DeleteDorredexRequest {
    public String dorredexId;

    /**
     * Wraps a single id.
     */
    public static DeleteDorredexRequest of(String dorredexId) {
        DeleteDorredexRequest request = new DeleteDorredexRequest();
        request.dorredexId = dorredexId;
        return request;
    }
}
