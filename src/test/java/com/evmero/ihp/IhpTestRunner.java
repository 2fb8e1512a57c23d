package com.evmero.ihp;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import backend.BackendServer;

/**
 * Robolectric runner that first starts the replacement backend (once per JVM, free loopback port) and
 * points the app at it through the system properties ihp.host and wechat.api.host (Youku and Qiniu
 * default to ihp.host). The backend package is shared with the sandbox, so tests can look at the
 * server's state through BackendServer.current().store. Each test class gets a sandbox of its own, so the
 * app's static state (singletons, caches) starts fresh for every class, as in a new process.
 */
public class IhpTestRunner extends RobolectricTestRunner {
    static {
        try {
            String url = BackendServer.startInProcess();
            System.setProperty("ihp.host", url);
            System.setProperty("wechat.api.host", url);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public IhpTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend")
                .doNotAcquireClass("sandbox.of." + getTestClass().getName()).build();
    }
}
