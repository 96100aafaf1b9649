/*
 * Stand-in for Google app indexing: only the API token that
 * GoogleApiClient.Builder.addApi takes. Nothing is indexed.
 */
package com.google.android.gms.appindexing;

public final class AppIndex {
    public static final Object API = new Object();

    private AppIndex() {
    }
}
