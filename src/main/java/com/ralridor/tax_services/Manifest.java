/*
 * Holds the name of a custom permission as a string constant.
 */
package com.ralridor.tax_services;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.ralridor.tax_services.permission.JPUSH_MESSAGE";
    }
}
