/*
 * Empty final class that declares no fields, methods or constructors.
 */
package com.quanevan.tyty.inst.ui.select.media;

public final class MediaSelectPlaceholder {
}
