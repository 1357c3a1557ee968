/*
 * Shows every group and child of an expandable-list adapter as plain, always-expanded child views
 * in a linear layout, with no scrolling or recycling. A DataSetObserver is registered on the
 * adapter when it is set or when the view is attached, and removed on detach; observerRegistered
 * tracks this so the observer is not registered twice. Each data change posts a full rebuild to
 * the view's message queue.
 */
package co.evmetec.sdk.ui.hoponui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;

import co.evmetec.sdk.SdkLog;

public class OpenExpandableList extends LinearLayout {

    private BaseExpandableListAdapter adapter;

    /**
     * Guards against registering the same observer twice, which the adapter's observable rejects.
     */
    private boolean observerRegistered;

    public OpenExpandableList(Context context) {
        super(context);
    }

    public OpenExpandableList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OpenExpandableList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OpenExpandableList(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers after a detach and reattach, when an adapter was set earlier.
        if (adapter != null && !observerRegistered) {
            adapter.registerDataSetObserver(adapterObserver);
            observerRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null) {
            try {
                // The adapter's observable throws IllegalStateException when the observer is not
                // registered; the exception is logged and the flag reset either way.
                adapter.unregisterDataSetObserver(adapterObserver);
            } catch (IllegalStateException e) {
                SdkLog.warn("OpenExpandableList", e);
            }
            observerRegistered = false;
        }
    }

    /**
     * Nothing is shown until the adapter calls notifyDataSetChanged. The observer is moved from
     * any previous adapter to the new one.
     */
    public void setAdapter(BaseExpandableListAdapter adapter) {
        if (this.adapter != null && observerRegistered) {
            this.adapter.unregisterDataSetObserver(adapterObserver);
        }
        this.adapter = adapter;
        // The adapter must be non-null; a null argument throws a NullPointerException here.
        this.adapter.registerDataSetObserver(adapterObserver);
        observerRegistered = true;
    }

    private DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // The rebuild runs later on the view's message queue, not inside the notification
            // call.
            post(new Runnable() {
                @Override
                public void run() {
                    // Every group is built with isExpanded true and a null convertView, so each
                    // change inflates fresh views for all groups and their children in order.
                    removeAllViewsInLayout();
                    for (int groupIndex = 0; groupIndex < adapter.getGroupCount(); groupIndex++) {
                        addView(adapter.getGroupView(groupIndex, true, null, OpenExpandableList.this));
                        for (int childIndex = 0; childIndex < adapter.getChildrenCount(groupIndex); childIndex++) {
                            addView(adapter.getChildView(groupIndex, childIndex, true, null, OpenExpandableList.this));
                        }
                    }
                }
            });

        }
    };

}
