// Stand-in for awesome-validation's ValidationStyle: BASIC shows each failure as the field's error.
package com.basgeekball.awesomevalidation;

public enum ValidationStyle {
    /**
     * Only BASIC exists here; the library also offers COLORATION, UNDERLABEL and
     * TEXT_INPUT_LAYOUT.
     */
    BASIC
}
