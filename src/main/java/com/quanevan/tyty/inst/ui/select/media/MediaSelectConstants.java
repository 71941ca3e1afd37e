/*
 * Empty final class with no constants or other members declared.
 */
package com.quanevan.tyty.inst.ui.select.media;

public final class MediaSelectConstants {
}
