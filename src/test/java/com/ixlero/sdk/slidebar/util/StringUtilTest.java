package com.ixlero.sdk.slidebar.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The slidebar's text helpers. */
public class StringUtilTest {

	/** Half-width letters and signs turn full-width; Chinese text stays as it is. */
	@Test
	public void halfWidthToFullWidthKeepsChinese() {
		assertEquals("礼包Ａ１！", StringUtil.BQchange("礼包A1!"));
	}
}
