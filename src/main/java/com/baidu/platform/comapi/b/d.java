package com.baidu.platform.comapi.b;

/**
 * The source c reads results from: b(type) gives the result text of that message type.
 */
interface d {

	String b(int type);
}
