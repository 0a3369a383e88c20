// Stand-in for the WeChat SDK's BaseResp: an answer handed to IWXAPIEventHandler.onResp, with
// its type (5 = payment) and error code.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;

	public abstract int getType();
}
