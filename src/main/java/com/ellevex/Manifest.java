package com.ellevex;

/**
 * Permission names, each under the com.ellevex package prefix.
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.ellevex.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.ellevex.permission.MIPUSH_RECEIVE";
    }
}
