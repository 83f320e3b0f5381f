package androidx.databinding;

import android.util.SparseIntArray;
import android.view.View;

/**
 * Stand-in for the androidx data-binding runtime's ViewDataBinding (the runtime is not served).
 * Holds only what the project's binding classes call: the views are looked up by id once, and
 * a requested rebind runs the binding's executeBindings at once.
 */
public abstract class ViewDataBinding {

    private final View root;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    /**
     * Slot 0 holds the root; each other slot the view whose id viewsWithIds maps to it.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        for (int i = 0; viewsWithIds != null && i < viewsWithIds.size(); i++) {
            bindings[viewsWithIds.valueAt(i)] = root.findViewById(viewsWithIds.keyAt(i));
        }
        return bindings;
    }

    protected void setRootTag(View view) {
        view.setTag(this);
    }

    protected void requestRebind() {
        executeBindings();
    }

    public View getRoot() {
        return root;
    }

    public abstract boolean hasPendingBindings();

    protected abstract void executeBindings();

    protected static class IncludedLayouts {
    }
}
