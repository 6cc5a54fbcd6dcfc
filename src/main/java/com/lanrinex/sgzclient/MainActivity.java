/*
 * Launch activity that creates the configured service provider, initializes it with itself and
 * exposes it through a static singleton. Other code registers runnables that run on every resume
 * and stop, in the order they were registered. The provider is uninitialized before the activity
 * is destroyed.
 */
package com.lanrinex.sgzclient;

import android.app.Activity;
import android.os.Bundle;

import com.lanrinex.sgzclient.sp.core.SPConfig;
import com.lanrinex.sgzclient.sp.core.ServiceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动界面: 创建服务提供商, 并在生命周期中调用其注册的处理器
 */
public class MainActivity extends Activity {

    /**
     * Set in onCreate and never cleared here, so it refers to the most recently created instance.
     */
    public static MainActivity singleton;

    private final List<Runnable> mResumeHandlers = new ArrayList<Runnable>();
    private final List<Runnable> mStopHandlers = new ArrayList<Runnable>();
    private ServiceProvider mServiceProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        singleton = this;
        mServiceProvider = SPConfig.getServiceProviderInstance();
        mServiceProvider.initialize(null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handlers stay registered for the activity's whole life and run again on each resume; a
        // handler registered twice runs twice.
        for (Runnable handler : mResumeHandlers) {
            handler.run();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (Runnable handler : mStopHandlers) {
            handler.run();
        }
    }

    @Override
    protected void onDestroy() {
        mServiceProvider.uninitialize();
        super.onDestroy();
    }

    public void registerResumeHandler(Runnable handler) {
        mResumeHandlers.add(handler);
    }

    public void registerStopHandler(Runnable handler) {
        mStopHandlers.add(handler);
    }

    /**
     * 游戏通过它取得服务提供商
     */
    public ServiceProvider getServiceProvider() {
        return mServiceProvider;
    }
}
