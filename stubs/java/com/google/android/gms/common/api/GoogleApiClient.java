/*
 * Stand-in for Google Play services' API client, used only for app indexing
 * (see AppIndex in stubs/). It keeps the APIs it is built with and talks to
 * no service.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final Context context;
    private final List<Object> apis;

    private GoogleApiClient(Context context, List<Object> apis) {
        this.context = context;
        this.apis = apis;
    }

    public static class Builder {
        private final Context context;
        private final List<Object> apis = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Object api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, apis);
        }
    }
}
