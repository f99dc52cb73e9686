/*
 * Pull-parses a payment XML string and keeps only the text of the merchantOrderId and respCode
 * elements for the getters. Both stay null until a parse finds them. A later parse overwrites only
 * the fields it finds.
 */
package com.ixlero.sdk.payment.uppay;

import android.util.Log;
import android.util.Xml;

import com.ixlero.sdk.platform.PPSPlatform;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * 银联（插件）订单及支付结果报文：取出商户订单号和应答码
 */
public class UPPayBean {

	private String merchantOrderId;
	private String respCode;

	/**
	 * 解析报文，字段不存在时为null；报文有误时保留已解析的内容
	 * 
	 * @param xml
	 */
	public void xmlParseObject(String xml) {
		if (xml == null) {
			return;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("merchantOrderId".equals(name)) {
						// nextText reads the element's text and leaves the parser on its end tag.
						// If a tag appears twice, the last value wins; a tag holding child
						// elements makes nextText throw, which ends the parse.
						merchantOrderId = parser.nextText();
					} else if ("respCode".equals(name)) {
						respCode = parser.nextText();
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			Log.e(PPSPlatform.TAG, "upomp xml : " + e.getMessage());
		} catch (IOException e) {
			Log.e(PPSPlatform.TAG, "upomp xml : " + e.getMessage());
		}
	}

	public String getMerchantOrderId() {
		return merchantOrderId;
	}

	public String getRespCode() {
		return respCode;
	}
}
