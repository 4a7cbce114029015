package com.zenrarex.privacy.xkmanagerfree.sentry;

import android.content.Context;

import io.sentry.DefaultSentryClientFactory;

/**
 * Creates the app's Sentry client, with the application context it was made for.
 */
public class SentryContextFactory extends DefaultSentryClientFactory {
    private final Context context;

    public SentryContextFactory(Context context) {
        this.context = context;
    }
}
