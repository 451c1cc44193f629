/** Stand-in for Google Play services' Scope: an OAuth scope a GoogleApiClient asks for (e.g. Games.SCOPE_GAMES). */
package com.google.android.gms.common.api;

public class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
