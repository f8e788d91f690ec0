/*
 * Holds a TextView together with three string ids, stored as given by the package-private
 * constructor.
 */
package com.norvivo.freshap.util;

import android.widget.TextView;

public class MyElement {

    TextView tv;
    String id;
    String idError;
    String idHTML;

    MyElement (TextView tv, String id, String idError, String idHTML) {
        this.tv = tv;
        this.id = id;
        this.idError = idError;
        this.idHTML = idHTML;
    }

}
