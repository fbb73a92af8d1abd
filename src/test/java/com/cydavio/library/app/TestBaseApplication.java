package com.cydavio.library.app;

/**
 * The application a library caller writes (the app's own App comes with another issue).
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    protected void init() {
    }

    @Override
    protected void onDestory() {
    }

    @Override
    protected boolean isDebugModel() {
        return true;
    }

    @Override
    protected String getCrashLogDir() {
        return getCacheDir() + "/crash";
    }
}
