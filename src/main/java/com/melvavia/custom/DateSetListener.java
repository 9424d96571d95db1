package com.melvavia.custom;

import android.app.DatePickerDialog;

/**
 * Called by Utils.setDateTimeField after it has written the picked date into its field.
 */
public interface DateSetListener extends DatePickerDialog.OnDateSetListener {
}
