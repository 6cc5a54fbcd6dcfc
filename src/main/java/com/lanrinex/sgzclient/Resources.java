package com.lanrinex.sgzclient;

/**
 *
 * 资源整合
 *
 *
 */
public class Resources {

	// 默认图标
	public static int DefaultIcon = R.drawable.applogo;
	
}
