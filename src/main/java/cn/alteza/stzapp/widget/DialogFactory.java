package cn.alteza.stzapp.widget;

import android.content.Context;

/**
 * Creates the profile pickers. Lives in this package because the dialogs' constructors are
 * protected.
 */
public class DialogFactory {

    /**
     * The address picker sets itself up in create() (layout, wheels, first data load), which
     * show() alone would not run, so it is created here.
     */
    public static AddressPickerDialog createAddressDialog(Context context, int themeResId) {
        AddressPickerDialog dialog = new AddressPickerDialog(context, themeResId);
        dialog.create();
        return dialog;
    }

    public static GenderPickerDialog createGenderDialog(Context context, int themeResId) {
        return new GenderPickerDialog(context, themeResId);
    }
}
