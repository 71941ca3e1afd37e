// Stand-in for SmartSwipe (com.billy.android.swipe, minified d_2): only the members this app calls.
package com.billy.android.swipe;

/**
 * Keeps at most one member of a list (e.g. one row's swipe menu) open: marking a member as the
 * open one closes the one that was open before.
 */
public class d_2 {

    /** A swipe item that can be told to close. */
    public interface Member {
        void close();
    }

    private Member current;

    /** This member is now the open one; the previously open one is closed. */
    public void markAsCurrent(Member member) {
        if (current != null && current != member) current.close();
        current = member;
    }

    /** Nothing is open any more (if member was the open one). */
    public void markNoCurrent(Member member) {
        if (current == member) current = null;
    }

    public Member getCurrent() {
        return current;
    }
}
