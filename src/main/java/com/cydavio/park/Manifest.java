/*
 * Exposes the app's custom permission name as a string constant for code references.
 */
package com.cydavio.park;

public final class Manifest {
    public static final class permission {
        public static final String park = "getui.permission.GetuiService.com.cydavio.park";
    }
}
