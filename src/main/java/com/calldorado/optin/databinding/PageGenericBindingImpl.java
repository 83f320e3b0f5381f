/*
 * Data-binding implementation of the generic opt-in page. A static table maps fifteen view ids to
 * slots 1 to 15 of the bindings array, and slot 0 is the root layout. The public constructor asks
 * mapBindings for a 16-slot array, and the private constructor casts each slot to its view type.
 * It passes them to the base class in that class's parameter order, which differs from the slot
 * order. The page has no bound variables, so the dirty-flag methods only request and then clear a
 * single rebind.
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
public class PageGenericBindingImpl extends PageGenericBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each entry pairs a resource id with the index its view receives in the bindings array.
        // The indices must run from 1 to 15 without gaps or duplicates, because slot 0 is reserved
        // for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.optin_generic_ccpa_section, 1);
        sViewsWithIds.put(R.id.inc_header_tv, 2);
        sViewsWithIds.put(R.id.optin_progress_bar, 3);
        sViewsWithIds.put(R.id.optin_theme_image, 4);
        sViewsWithIds.put(R.id.optin_theme_body_title, 5);
        sViewsWithIds.put(R.id.optin_theme_cta_btn, 6);
        sViewsWithIds.put(R.id.guideline, 7);
        sViewsWithIds.put(R.id.guideline2, 8);
        sViewsWithIds.put(R.id.guideline3, 9);
        sViewsWithIds.put(R.id.guideline4, 10);
        sViewsWithIds.put(R.id.guideline14, 11);
        sViewsWithIds.put(R.id.guideline15, 12);
        sViewsWithIds.put(R.id.sss, 13);
        sViewsWithIds.put(R.id.optin_theme_body_content_optional, 14);
        sViewsWithIds.put(R.id.optin_theme_body_content, 15);
    }
    // dirty flag
    private  long dirtyFlags = -1L;

    public PageGenericBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 16 covers the fifteen id-mapped views plus the root in slot 0. It has to grow
        // whenever an id is added to the table above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private PageGenericBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order. For example,
        // bindings[7], bindings[11] and bindings[12] come first as guideline, guideline14 and
        // guideline15. Likewise, bindings[15] is passed as bodyContent and bindings[14] as
        // bodyContentOptional. Swapping two slots of the same type would silently wire the wrong
        // view, while a type mismatch fails with ClassCastException.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[11]
            , (androidx.constraintlayout.widget.Guideline) bindings[12]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[10]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[1]
            , (com.calldorado.optin.progressbar.StateProgressBar) bindings[3]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[5]
            , (android.widget.Button) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ScrollView) bindings[13]
            );
        // Only the root's tag is cleared, since it is the one view located through its layout tag
        // rather than through the id table.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Construction ends with the binding dirty and a rebind requested.
        markAllDirty();
    }

    /**
     * Sets only bit 0, the single flag this binding uses, and then asks the framework to schedule
     * executeBindings.
     */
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
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
