package com.raltetix.news.harb;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Custom permission name generated from the manifest.
         */
        public static final String GetuiService="getui.permission.GetuiService";
    }
}
