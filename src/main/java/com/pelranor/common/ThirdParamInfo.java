package com.pelranor.common;

/**
 * The six strings of an sdkPay request, carried as the object of a TIIRD_SDK_PAY_MSG message.
 */
public class ThirdParamInfo {
	public String strCommJson;
	public String strExtJson;
	public String strApi;
	public String strChannel;
	public String strFormat;
	public String payMethodSign;

	public ThirdParamInfo(String strCommJson, String strExtJson, String strApi, String strChannel, String strFormat,
			String payMethodSign) {
		this.strCommJson = strCommJson;
		this.strExtJson = strExtJson;
		this.strApi = strApi;
		this.strChannel = strChannel;
		this.strFormat = strFormat;
		this.payMethodSign = payMethodSign;
	}
}
