package com.quanevan.tyty.inst.ui.course.remark;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quanevan.service.social.model.SDorredex;
import com.quanevan.tyty.inst.ui.homework.CollectionHomeworkActivity;
import com.quanevan.tyty.inst.ui.homework.adapter.CollectionHomeworkAdapter;
import com.quanevan.tyty.inst.ui.homework.dialog.CollectionHomeworkMoveDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the dorredex grid of a CollectionHomeworkActivity: every change of the grid's data (a
 * card checked or unchecked, a page loaded, cards moved away) is reported to the listener, so the
 * screen can show how many cards are checked. It also moves the checked cards into another
 * collector.
 */
public class DorreDexMoveHelper {

    /** Hears that the grid's data changed. */
    public interface Listener {
        void onDataUpdated();
    }

    private Listener listener;
    private CollectionHomeworkAdapter adapter;
    private CollectionHomeworkActivity activity;
    private RecyclerView attachedView;
    private View.OnAttachStateChangeListener attachListener;

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyUpdated();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyUpdated();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyUpdated();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyUpdated();
        }
    };

    /**
     * Starts following adapter, shown in recyclerView on activity. Following stops when the
     * recycler view leaves the window, and starts again when it comes back.
     */
    public void attach(RecyclerView recyclerView, CollectionHomeworkAdapter adapter, CollectionHomeworkActivity activity) {
        detach();
        if (attachedView != null) {
            attachedView.removeOnAttachStateChangeListener(attachListener);
            attachedView = null;
        }
        this.adapter = adapter;
        this.activity = activity;
        if (adapter == null) {
            return;
        }
        adapter.registerAdapterDataObserver(observer);
        if (recyclerView != null) {
            attachListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (DorreDexMoveHelper.this.adapter == null) {
                        DorreDexMoveHelper.this.adapter = adapter;
                        adapter.registerAdapterDataObserver(observer);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    detach();
                }
            };
            recyclerView.addOnAttachStateChangeListener(attachListener);
            attachedView = recyclerView;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Stops following the adapter. */
    public void detach() {
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(observer);
            adapter = null;
        }
    }

    /** The resource ids of the checked cards, in grid order. */
    public List<String> getCheckedIds() {
        List<String> ids = new ArrayList<>();
        if (adapter == null) {
            return ids;
        }
        for (SDorredex item : adapter.getData()) {
            if (item != null && item.checked) {
                ids.add(item.resourceId);
            }
        }
        return ids;
    }

    /**
     * Lets the user pick a collector and moves the checked cards there. Inside a collector the top
     * level is offered as a target too. Once moved, the cards leave the grid. Nothing happens when
     * no card is checked.
     */
    public void moveChecked() {
        List<String> ids = getCheckedIds();
        if (activity == null || adapter == null || ids.isEmpty()) {
            return;
        }
        CollectionHomeworkMoveDialog dialog = new CollectionHomeworkMoveDialog(activity, activity.isDorredex(), ids);
        dialog.setSuccessListener(this::removeChecked);
        dialog.show();
    }

    private void removeChecked() {
        if (adapter == null) {
            return;
        }
        boolean removed = false;
        for (int i = adapter.getData().size() - 1; i >= 0; i--) {
            SDorredex item = adapter.getData().get(i);
            if (item != null && item.checked) {
                adapter.getData().remove(i);
                removed = true;
            }
        }
        if (removed) {
            adapter.notifyDataSetChanged();
        }
    }

    private void notifyUpdated() {
        if (listener != null) {
            listener.onDataUpdated();
        }
    }
}
