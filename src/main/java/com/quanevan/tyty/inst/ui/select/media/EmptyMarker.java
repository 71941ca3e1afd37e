/*
 * Declares an empty final class with no members.
 */
package com.quanevan.tyty.inst.ui.select.media;

public final class EmptyMarker {
}
