package com.quanevan.tyty.inst.ui.opw.ui;

import page.Finishable;
import page.PageEvents;
import page.PageListener;
import player.TraceStatusPopup;
import skin.SkinManager;

/**
 * A screen that hosts the teaching-flow pages: it hands the pages the listeners and settings they
 * work with.
 */
public interface TeachFlowView {
    SpeedDialog.Callback getCallback();

    PageListener getPageListener();

    PageEvents getPageEvents();

    TraceStatusPopup getPlayerStatusCallback();

    Finishable getFinishable();

    SkinManager createSkinManager();

    /** Pages shown in a live class rather than when preparing one. */
    boolean isLiveMode();

    /** Text shown with the pages; may be empty. */
    String getExtraText();

    /** The step shown (index 1-based) and its title; a screen that shows no step title keeps it to itself. */
    default void showStep(int index, String title) {
    }

    /** Where the pages stand: page (1-based) out of count; a screen with its own page index keeps it to itself. */
    default void showPages(int page, int count) {
    }
}
