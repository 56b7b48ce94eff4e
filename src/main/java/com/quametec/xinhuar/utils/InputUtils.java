/*
 * Stops an EditText from accepting spaces or line breaks by installing an InputFilter.
 */
package com.quametec.xinhuar.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

public class InputUtils {
    /**
     * 设置edittext不能输入空格或换行
     *
     * @param editText
     */
    public static void setEditTextNoEnter(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning "" drops the inserted text and returning null keeps it. Only an
                // insertion that is exactly one space or one newline is dropped, so a pasted
                // string containing spaces is kept whole.
                if (source.equals(" ") || source.toString().contentEquals("\n"))
                    return "";
                return null;
            }
        };

        // setFilters replaces any filters already on the EditText, such as a length limit.
        editText.setFilters(new InputFilter[]{filter});
    }
}
