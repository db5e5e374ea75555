package com.pelnevio.bibleoffline_pt_ra;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app's Apache HttpClient calls (DefaultHttpClient, as the app declares httpclient) on the
 * class path's httpclient rather than the sandbox's copy from android-all, whose legacy
 * SSLSocketFactory doesn't fit the newer client. Its tests run in a sandbox of their own.
 */
public class ApacheClientRunner extends RobolectricTestRunner {

    public ApacheClientRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                // a class too, which sets this sandbox apart from the others (packages aren't compared)
                .doNotAcquireClass("org.apache.http.impl.client.DefaultHttpClient").build();
    }
}
