/*
 * Lists the kinds of form element, each paired with a lowercase type string, and maps such a
 * string back to its constant.
 */
package com.norvivo.freshap;

public enum ElementType {
    TEXT("text"),
    DATE("date"),
    NUMBER("number"),
    DROPDOWN("dropdown"),
    DOUBLEDROPDOWN("ddropdown"),
    CHECKBOX("checkbox"),
    RADIOBUTTON("radiobutton"),
    LABEL("label"),
    CHECKBOX_STATE_FOR_TEXTBOX("checkboxtextbox"),
    BUTTON("button"),
    DOUBLEBUTTON("doublebutton"),
    DATA("data"),
    ACTION("action"),
    COLUMN("column"),
    ROW("row"),
    PHONE("phone");


    private final String type;

    ElementType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Scans values() in order and compares with the type string, ignoring case, not with the
     * constant name: "DDropdown" gives DOUBLEDROPDOWN and "checkboxtextbox" gives
     * CHECKBOX_STATE_FOR_TEXTBOX. Null or unknown text reaches the exception.
     */
    public static ElementType fromString(String text) {
        if (text != null) {
            for (ElementType e : ElementType.values()) {
                if (text.equalsIgnoreCase(e.getType())) {
                    return e;
                }
            }
        }
        throw new IllegalArgumentException("No such type: " + text);
    }
}
