// Stand-in for awesome-validation's AwesomeValidation (BASIC style): each field's whole text must
// match its regex; a failing field shows its message as the EditText error.
package com.basgeekball.awesomevalidation;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AwesomeValidation {

    private final List<EditText> mFields = new ArrayList<EditText>();
    private final List<Pattern> mPatterns = new ArrayList<Pattern>();
    private final List<String> mMessages = new ArrayList<String>();

    /**
     * The style argument is ignored: every field is checked the BASIC way, whatever is passed.
     */
    public AwesomeValidation(ValidationStyle style) {
    }

    public void addValidation(EditText editText, String regex, String errMsg) {
        mFields.add(editText);
        mPatterns.add(Pattern.compile(regex));
        mMessages.add(errMsg);
    }

    /** True when every field matches; each failing field gets its message as error. */
    public boolean validate() {
        boolean valid = true;
        for (int i = 0; i < mFields.size(); i++) {
            EditText field = mFields.get(i);
            if (mPatterns.get(i).matcher(field.getText()).matches()) {
                field.setError(null);
            } else {
                field.setError(mMessages.get(i));
                valid = false;
            }
        }
        return valid;
    }

    /** Removes the errors from all fields. */
    public void clear() {
        for (EditText field : mFields) {
            field.setError(null);
        }
    }
}
