/*
 * Gathers static one-line forwarders, each passing its arguments straight to one method on a
 * Material view or a stream, or to the OptionalInt or OptionalLong factory, and returning that
 * call's result or nothing. Overloads of m differ only in their parameter types, so the argument
 * types a caller passes select the target. No state is kept and no call order is required.
 */
package com.google.common.base;

import android.view.ViewStructure;
import android.view.autofill.AutofillId;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.search.SearchBar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.stream.BaseStream;

public final class Internal$$ExternalSyntheticApiModelOutline0 {
    public static AutofillId m(TextInputLayout textInputLayout) {
        return textInputLayout.getAutofillId();
    }

    /**
     * OptionalInt.of always yields a present value, so m(5) gives a value holding 5 and there is
     * never an empty result; m(5L) likewise gives a present OptionalLong.
     */
    public static OptionalInt m(int i) {
        return OptionalInt.of(i);
    }

    public static OptionalLong m(long l) {
        return OptionalLong.of(l);
    }

    public static void m(ExtendedFloatingActionButton extendedFloatingActionButton, CharSequence charSequence) {
        extendedFloatingActionButton.setTooltipText(charSequence);
    }

    public static void m(FloatingActionButton floatingActionButton, CharSequence charSequence) {
        floatingActionButton.setTooltipText(charSequence);
    }

    public static void m(CheckableImageButton checkableImageButton, CharSequence charSequence) {
        checkableImageButton.setTooltipText(charSequence);
    }

    public static void m(NavigationBarItemView navigationBarItemView, boolean z) {
        navigationBarItemView.setDefaultFocusHighlightEnabled(z);
    }

    public static void m(SearchBar searchBar, float f, float f2, float f3, float f4) {
        searchBar.setHandwritingBoundsOffsets(f, f2, f3, f4);
    }

    public static void m(SearchBar searchBar, Runnable runnable) {
        searchBar.setHandwritingDelegatorCallback(runnable);
    }

    public static void m(TextInputLayout textInputLayout, int i) {
        textInputLayout.setImportantForAutofill(i);
    }

    /**
     * This overload and m$1 take the same parameter types, which is why the virtual-structure
     * forwarder needs a different name.
     */
    public static void m(TextInputLayout textInputLayout, ViewStructure viewStructure, int i) {
        textInputLayout.onProvideAutofillStructure(viewStructure, i);
    }

    /**
     * Closing the stream runs any close handlers registered on it.
     */
    public static void m(BaseStream baseStream) {
        baseStream.close();
    }

    public static void m$1(TextInputLayout textInputLayout, ViewStructure viewStructure, int i) {
        textInputLayout.onProvideAutofillVirtualStructure(viewStructure, i);
    }
}
