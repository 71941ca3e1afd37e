package livecore;

import livebase.ApiRequests;

/**
 * Listens to the live class's whiteboard for one room controller; the live screen registers it
 * with the app while the room is open.
 */
public class BoardCallback {
    private final ApiRequests controller;

    public BoardCallback(ApiRequests controller) {
        this.controller = controller;
    }
}
