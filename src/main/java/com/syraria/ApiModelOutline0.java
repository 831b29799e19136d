/*
 * Each static method wraps exactly one platform call: it constructs a framework object, reads a
 * view property, sets a view property or writes a field of BitmapFactory.Options. The methods
 * share no state and need no call order; each acts only on its arguments and returns whatever the
 * wrapped call returns. Callers pass Material Components views or a FrameLayout, so all behavior,
 * including what happens on a null view, comes from the wrapped framework method.
 */
package com.syraria;

import android.content.res.loader.ResourcesLoader;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.drawable.Drawable;
import android.view.ViewStructure;
import android.view.WindowInsets;
import android.view.autofill.AutofillId;
import android.view.inspector.InspectionCompanion;
import android.widget.FrameLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.textfield.TextInputLayout;

public final /* synthetic */ class ApiModelOutline0 {
    public static /* synthetic */ ResourcesLoader createResourcesLoader() {
        return new ResourcesLoader();
    }

    public static /* synthetic */ Drawable getForeground(AppBarLayout appBarLayout) {
        return appBarLayout.getForeground();
    }

    /**
     * The body is empty, so a call has no effect and returns nothing.
     */
    public static /* synthetic */ void doNothing() {
    }

    public static /* synthetic */ WindowInsets getRootWindowInsets(FrameLayout snackbarBaseLayout) {
        return snackbarBaseLayout.getRootWindowInsets();
    }

    /**
     * Mutates the caller's Options instance in place rather than returning a new one, so the same
     * object must be the one later handed to the decoder.
     */
    public static /* synthetic */ void setOutConfig(BitmapFactory.Options options, Bitmap.Config config) {
        options.outConfig = config;
    }

    /**
     * The same in-place write as setOutConfig, applied to the outColorSpace field.
     */
    public static /* synthetic */ void setOutColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.outColorSpace = colorSpace;
    }

    public static /* synthetic */ AutofillId getAutofillId(TextInputLayout textInputLayout) {
        return textInputLayout.getAutofillId();
    }

    public static /* synthetic */ void setKeyboardNavigationCluster(AppBarLayout appBarLayout, boolean isCluster) {
        appBarLayout.setKeyboardNavigationCluster(isCluster);
    }

    /**
     * Only constructs the exception; throwing it is left to the caller.
     */
    public static /* synthetic */ InspectionCompanion.UninitializedPropertyMapException createUninitializedPropertyMapException() {
        return new InspectionCompanion.UninitializedPropertyMapException();
    }

    public static /* synthetic */ void setOutlineAmbientShadowColor(BottomAppBar bottomAppBar, int color) {
        bottomAppBar.setOutlineAmbientShadowColor(color);
    }

    public static /* synthetic */ void setDefaultFocusHighlightEnabled(NavigationBarItemView navigationBarItemView, boolean enabled) {
        navigationBarItemView.setDefaultFocusHighlightEnabled(enabled);
    }

    /**
     * Forwards the structure and flags unchanged to the layout's own autofill callback.
     */
    public static /* synthetic */ void onProvideAutofillStructure(TextInputLayout textInputLayout, ViewStructure viewStructure, int flags) {
        textInputLayout.onProvideAutofillStructure(viewStructure, flags);
    }

    public static /* synthetic */ void setOutlineSpotShadowColor(BottomAppBar bottomAppBar, int color) {
        bottomAppBar.setOutlineSpotShadowColor(color);
    }

    /**
     * Like onProvideAutofillStructure, but for the virtual-structure callback.
     */
    public static /* synthetic */ void onProvideAutofillVirtualStructure(TextInputLayout textInputLayout, ViewStructure viewStructure, int flags) {
        textInputLayout.onProvideAutofillVirtualStructure(viewStructure, flags);
    }
}
