package androidx.databinding;

import android.view.View;

import com.calldorado.optin.R;
import com.calldorado.optin.databinding.ActivityOverlayGuideBindingImpl;
import com.calldorado.optin.databinding.PageGenericBindingImpl;
import com.calldorado.optin.databinding.PageWelcomeBindingImpl;

/**
 * The app's layout-to-binding map, which the data-binding build step would generate.
 */
class DataBinderMapperImpl {

    static ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.page_generic) {
            return new PageGenericBindingImpl(component, view);
        } else if (layoutId == R.layout.page_welcome) {
            return new PageWelcomeBindingImpl(component, view);
        } else if (layoutId == R.layout.activity_overlay_guide) {
            return new ActivityOverlayGuideBindingImpl(component, view);
        }
        return null;
    }
}
