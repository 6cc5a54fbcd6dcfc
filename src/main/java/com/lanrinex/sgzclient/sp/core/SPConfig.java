package com.lanrinex.sgzclient.sp.core;

import com.lanrinex.sgzclient.sp.MWX.MWXServiceProvider;

/**
 * SP配置文件
 */
public class SPConfig
{
    /**
     * Chooses the ServiceProvider; each call returns a new MWXServiceProvider.
     */
    public static ServiceProvider getServiceProviderInstance()
    {
        return new MWXServiceProvider();
    }
}
