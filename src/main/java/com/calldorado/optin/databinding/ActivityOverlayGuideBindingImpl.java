/*
 * Data-binding class for an overlay guide layout whose only mapped view is the root
 * ConstraintLayout, and which holds no bound variables. The public constructor has mapBindings
 * fill a one-slot array, where slot 0 is the root. It passes that array to the private
 * constructor, which hands the root to the base class, tags the root view and marks the binding
 * dirty. Because no expressions exist, a rebind only clears the dirty flag.
 */
package com.calldorado.optin.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

@SuppressWarnings("unchecked")
public class ActivityOverlayGuideBindingImpl extends ActivityOverlayGuideBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // dirty flag
    private  long dirtyFlags = -1L;

    public ActivityOverlayGuideBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private ActivityOverlayGuideBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // Clears the tag on the root view after mapBindings has used it to find the view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Schedules the first rebind so that hasPendingBindings and executeBindings follow the
        // normal data-binding cycle.
        markAllDirty();
    }

    public void markAllDirty() {
        synchronized(this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // With no variables or expressions to evaluate, a rebind only resets the flag, after which
        // hasPendingBindings returns false until markAllDirty is called again.
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
