/*
 * A request body holding the id of the collection to delete.
 */
package com.quanevan.tyty.inst.ui.homework;

/**
 * The collection (合集) SocialService.deleteCollection removes.
 */
public class DeleteCollectionRequest {
    public String collectionId;

    /**
     * Builds the body for a single collection id.
     */
    public static DeleteCollectionRequest of(String collectionId) {
        DeleteCollectionRequest request = new DeleteCollectionRequest();
        request.collectionId = collectionId;
        return request;
    }
}
