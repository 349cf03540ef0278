package com.renmeto.nfc.flocktagmobile;

public final class Manifest {
    public static final class permission {
        /**
         * Package-prefixed permission name with the C2D_MESSAGE suffix that GCM expects.
         */
        public static final String C2D_MESSAGE = "com.renmeto.nfc.flocktagmobile.permission.C2D_MESSAGE";
    }
}
