/*
 * Data-binding implementation of the welcome page. A static table assigns twenty-two view ids to
 * slots 1 to 22 of the bindings array, and slot 0 holds the root ConstraintLayout. The public
 * constructor gets a 23-slot array from mapBindings, and the private constructor casts the slots
 * and reorders them into the base constructor's parameter order. Like the other page bindings, it
 * carries no variables, so markAllDirty, hasPendingBindings and executeBindings just set, test and
 * clear one flag.
 */
package com.calldorado.optin.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calldorado.optin.R;

@SuppressWarnings("unchecked")
public class PageWelcomeBindingImpl extends PageWelcomeBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot numbers are arbitrary, but each one must be unique and below the array size used by
        // the public constructor. For instance, content_accept_btn takes slot 1 and guideline7
        // takes slot 22.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.content_accept_btn, 1);
        sViewsWithIds.put(R.id.content_4_tv, 2);
        sViewsWithIds.put(R.id.inc_header_tv, 3);
        sViewsWithIds.put(R.id.optin_progress_bar, 4);
        sViewsWithIds.put(R.id.optin_theme_image, 5);
        sViewsWithIds.put(R.id.content_1_tv, 6);
        sViewsWithIds.put(R.id.guideline, 7);
        sViewsWithIds.put(R.id.guideline2, 8);
        sViewsWithIds.put(R.id.guideline3, 9);
        sViewsWithIds.put(R.id.guideline4, 10);
        sViewsWithIds.put(R.id.guideline5, 11);
        sViewsWithIds.put(R.id.scrollView3, 12);
        sViewsWithIds.put(R.id.group1, 13);
        sViewsWithIds.put(R.id.content_2_2_tv, 14);
        sViewsWithIds.put(R.id.content_more_1_tv, 15);
        sViewsWithIds.put(R.id.group2, 16);
        sViewsWithIds.put(R.id.content_3_2_tv, 17);
        sViewsWithIds.put(R.id.content_more_2_tv, 18);
        sViewsWithIds.put(R.id.barrier, 19);
        sViewsWithIds.put(R.id.barrier2, 20);
        sViewsWithIds.put(R.id.guideline6, 21);
        sViewsWithIds.put(R.id.guideline7, 22);
    }
    // dirty flag
    private  long dirtyFlags = -1L;

    public PageWelcomeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 23 covers 22 id-mapped views plus the root. An id placed at slot 23 or higher
        // would fall outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private PageWelcomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order. For example,
        // bindings[19] and bindings[20] are the two barriers passed first. bindings[6] becomes
        // content1Text, bindings[1] becomes acceptButton, and bindings[12] is passed last as the
        // RelativeLayout.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Barrier) bindings[19]
            , (androidx.constraintlayout.widget.Barrier) bindings[20]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[2]
            , (android.widget.Button) bindings[1]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[18]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[16]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[10]
            , (androidx.constraintlayout.widget.Guideline) bindings[11]
            , (androidx.constraintlayout.widget.Guideline) bindings[21]
            , (androidx.constraintlayout.widget.Guideline) bindings[22]
            , (android.widget.TextView) bindings[3]
            , (com.calldorado.optin.progressbar.StateProgressBar) bindings[4]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[12]
            );
        // Clears the root view's tag once mapBindings has consumed it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Queues the first rebind right after construction.
        markAllDirty();
    }

    public void markAllDirty() {
        synchronized(this) {
            dirtyFlags = 0x1L;
        }
        // Requesting a rebind leaves the timing of executeBindings to the data-binding framework.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero value, including the initial all-bits-set value, counts as pending.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound, so clearing the flag is the whole of the rebind.
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
