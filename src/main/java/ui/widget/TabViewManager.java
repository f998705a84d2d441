package ui.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pools;

import com.qmuiteam.qmui.R;
import com.qmuiteam.qmui.widget.tab.QMUIBasicTabSegment;
import com.qmuiteam.qmui.widget.tab.QMUITabView;

import java.util.ArrayList;

/**
 * Keeps a list of tab items and a parallel list of tab views inside a container, so views.get(i)
 * shows items.get(i). syncViews shrinks or grows the view list to the item count, reusing pooled
 * views before creating new QMUITabView instances, and then rebinds every view. recycleViews
 * removes views from the end and pools those not tagged as uncacheable. The casts in syncViews
 * require the subclass to be a_2, and V and the items to match the types cast to.
 */
public abstract class TabViewManager<T, V extends View> {

    public final ArrayList<T> items = new ArrayList<>();
    public final ArrayList<V> views = new ArrayList<>();
    public final ViewGroup container;
    public Pools.SimplePool<V> viewPool;

    public TabViewManager(QMUIBasicTabSegment.c_2 container) {
        this.container = container;
    }

    /**
     * Removes views from the highest index down and stops early if views run out. With 5 views and
     * count 2, indices 4 and 3 go.
     */
    public final void recycleViews(int count) {
        var size = views.size();
        while (size > 0 && count > 0) {
            var view = views.remove(--size);
            if (viewPool == null) {
                // The pool is created on first use and holds at most 12 views. release returns
                // false when the pool is full, and any exception it throws is ignored, so removal
                // still goes ahead.
                viewPool = new Pools.SimplePool<>(12);
            }
            V viewToPool = view;
            var cantCache = view.getTag(R.id.qmui_view_can_not_cache_tag);
            // A view tagged true under qmui_view_can_not_cache_tag is dropped instead of pooled.
            if (cantCache == null || !(boolean) cantCache) {
                try {
                    viewPool.release(viewToPool);
                } catch (Exception ignored) {
                }
            }
            container.removeView(view);
            count--;
        }
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public final T getItem(int index) {
        if (items == null) {
            return null;
        }
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    public final int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public final void syncViews() {
        final var itemCount = getItemCount();
        final var viewCount = views.size();
        // With 5 views and 3 items, the last 2 views are recycled. With 3 views and 5 items, 2 are
        // added.
        if (viewCount > itemCount) {
            recycleViews(viewCount - itemCount);
        } else if (viewCount < itemCount) {
            for (var i = 0; i < itemCount - viewCount; i++) {
                var view = viewPool != null ? viewPool.acquire() : null;
                if (view == null) {
                    view = (V) new QMUITabView(container.getContext());
                }
                container.addView(view);
                views.add((V) view);
            }
        }
        // Every index is rebound, including reused views, so values left over from a pooled view
        // are overwritten.
        for (var i = 0; i < itemCount; i++) {
            var adapter = (com.qmuiteam.qmui.widget.tab.a_2) this;
            var tab = (w.a_2) items.get(i);
            var tabView = (QMUITabView) views.get(i);
            final float textSize = tab.b;
            final float selectedTextSize = tab.c;
            var textHelper = tabView.c;
            // Each helper field is written only when it differs from the item's values.
            if (textHelper.i != selectedTextSize || textHelper.j != textSize) {
                textHelper.i = selectedTextSize;
                textHelper.j = textSize;
            }
            if (textHelper.w != null || textHelper.x != null) {
                textHelper.w = null;
                textHelper.x = null;
            }
            // 51 == Gravity.TOP | Gravity.LEFT
            if (textHelper.h != 51 || textHelper.g != 51) {
                textHelper.h = 51;
                textHelper.g = 51;
            }
            textHelper.k(tab.n);
            tabView.b_3 = tab;
            tabView.c(tab);
            tabView.requestLayout();
            tabView.setCallback(adapter);
        }
        // The container is redrawn and laid out once, after all views are bound.
        container.invalidate();
        container.requestLayout();
    }
}
