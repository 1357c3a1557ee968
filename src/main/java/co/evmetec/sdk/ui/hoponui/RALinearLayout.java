/*
 * Lays out every item of a RecyclerView adapter directly as children of a linear layout, with an
 * optional divider layout inflated between items. An AdapterChangeObserver is registered when an
 * adapter is set or the view is attached, and removed on detach; the observer field being non-null
 * marks that registration. On each onChanged call all children are removed and one view holder per
 * item is created, bound and added.
 */
package co.evmetec.sdk.ui.hoponui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import co.evmetec.sdk.SdkLog;

public class RALinearLayout extends LinearLayout {

    /**
     * The adapter is stored with a raw ViewHolder type so the observer can pass its own holders
     * back to onBindViewHolder.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private int dividerLayoutRes;

    private AdapterChangeObserver observer;

    public RALinearLayout(Context context) {
        super(context);
    }

    public RALinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RALinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RALinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers only if no observer exists, so a reattach does not register twice.
        if (adapter != null && observer == null) {
            observer = new AdapterChangeObserver();
            adapter.registerAdapterDataObserver(observer);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (observer != null && adapter != null) {
            try {
                // Unregistering an observer the adapter does not hold throws
                // IllegalStateException; it is logged rather than propagated.
                adapter.unregisterAdapterDataObserver(observer);
            } catch (RuntimeException e) {
                SdkLog.warn("RALinearLayout", e);
            }
            // Allows onAttachedToWindow to register again after a reattach
            observer = null;
        }
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        if (observer != null && this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
        // Moves any existing observer to the new adapter, creating one when none exists.
        if (observer == null) {
            observer = new AdapterChangeObserver();
        }
        // The adapter must be non-null; a null argument throws a NullPointerException here.
        this.adapter.registerAdapterDataObserver(observer);
    }

    public void setDividerLayout(@LayoutRes int dividerLayoutRes) {
        this.dividerLayoutRes = dividerLayoutRes;
    }

    /**
     * Only onChanged is overridden, so range notifications such as notifyItemInserted fall through
     * to the empty base methods and do not rebuild the layout.
     */
    class AdapterChangeObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // A new holder is created for every item on each change; nothing is reused.
                RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(RALinearLayout.this, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                addView(holder.itemView);
                // Dividers go only between items, so three items get two dividers; a divider id of
                // 0 adds none.
                if (adapter.getItemCount() > i + 1 && dividerLayoutRes != 0) {
                    inflate(getContext(), dividerLayoutRes, RALinearLayout.this);
                }
            }
        }
    }

}
