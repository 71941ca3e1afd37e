// Stand-in for the Easemob chat UI kit (com.easemob.chatui): only the members this app calls.
package com.easemob.chatui.model;

/** A chat event posted on the LiveDataBus: what happened and to which kind of thing. */
public class EaseEvent {
    public String event;
    public TYPE type;

    public enum TYPE {
        GROUP
    }

    public static EaseEvent create(String event, TYPE type) {
        EaseEvent easeEvent = new EaseEvent();
        easeEvent.event = event;
        easeEvent.type = type;
        return easeEvent;
    }
}
