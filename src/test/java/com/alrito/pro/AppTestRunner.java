package com.alrito.pro;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Robolectric's runner, with the kotlin packages loaded inside the sandbox: the app keeps some of
 * its own classes there (kotlin.io.path.TypefaceBuilderStyle, ...), and those use Android
 * classes, which exist only in the sandbox. As on Android, the manifest's content providers are
 * created before the Application's onCreate.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder builder = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        // Without the prefix here, kotlin classes load through the sandbox's loader and so see its
        // Android classes. Loaded from the parent, they would find no android classes.
        builder.packagesToNotAcquire.remove("kotlin.");
        return builder.build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        // Called by reflection on the object getTestEnvironment returns. It has to run before
        // super.beforeTest, which creates the Application.
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
