/*
 * Static text helpers: halfwidth and fullwidth conversion, symbol cleanup, digit-span spacing,
 * phone-number and password checks, text measurement, and parsing or formatting that falls back to
 * an empty string, zero or the current time instead of throwing. formatDate and str2data share one
 * static yyyy-MM-dd formatter, and formatDouble uses one static 0.## formatter.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * Keeps at most two fraction digits and drops trailing zeros: 3.14159 gives 3.14, and 2.0
	 * gives 2.
	 */
	private static DecimalFormat decimalFormat = new DecimalFormat("0.##");

	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	/**
	 * 半角转全角
	 */
	public static final String BQchange(String str) {
		String outStr = "";
		String Tstr = "";
		byte[] b = null;
		for (int i = 0; i < str.length(); i++) {
			try {
				Tstr = str.substring(i, i + 1);
				b = Tstr.getBytes("UTF-16LE");
			} catch (java.io.UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// UTF-16LE stores the low byte first, so this test selects ASCII 33..126. Lowering the
			// low byte by 32 and setting the high byte to 0xFF gives the fullwidth form, e.g. 'A'
			// 0x0041 becomes 0xFF21.
			if (b[1] == 0 && b[0] > 32 && b[0] < 127) { // 半角字符 '!'..'~'
				b[0] = (byte) (b[0] - 32);
				b[1] = -1;

				try {
					outStr = outStr + new String(b, "UTF-16LE");
				} catch (java.io.UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else
				outStr = outStr + Tstr;
		}

		return outStr;
	}

	/**
	 * 半角数字转全角
	 */
	public static String DBC2SBC(String input) {
		if (input == null)
			return null;
		// 这里我们可以将所有的字符串全部转换为相应的半角字符串，由于项目只是以数字为例，因此英文就不转换啦。
		StringBuffer sbuffer = new StringBuffer("");
		String slice = "";
		try {
			for (int i = 0; i < input.length(); i++) {
				slice = input.substring(i, i + 1);
				if (Pattern.matches("[0-9]", slice)) {
					// The 'unicode' charset writes a two-byte byte order mark first, so the
					// character's own bytes sit at indexes 2 and 3.
					byte[] b = slice.getBytes("unicode");
					if (b[3] == 0) {
						b[2] = (byte) (b[2] - 32);
						b[3] = -1;
					}
					sbuffer.append(new String(b, "unicode"));
				} else {
					sbuffer.append(slice);
				}
			}
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return sbuffer.toString();
	}

	/**
	 * 全角转半角
	 */
	public static final String QBchange(String str) {
		String Tstr = "";
		String outStr = "";
		byte[] b = null;
		for (int i = 0; i < str.length(); i++) {
			try {
				Tstr = str.substring(i, i + 1);
				b = Tstr.getBytes("unicode");
			} catch (java.io.UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Same byte layout as DBC2SBC; characters failing this test are copied unchanged.
			if (b[3] == -1) {
				b[2] = (byte) (b[2] + 32);
				b[3] = 0;
				try {
					outStr = outStr + new String(b, "unicode");
				} catch (java.io.UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				continue;
			}
			outStr = outStr + Tstr;
		}
		return outStr;
	}

	/**
	 * 过滤特殊字符
	 */
	public static String StringFilter(String str) {
		// None of these literals is special in a regex, so each is replaced verbatim: '【a】'
		// becomes ' [ a ] ', and after trim it becomes '[ a ]'.
		str = str.replaceAll("【", " [ ").replaceAll("】", " ] ")
				.replaceAll("！", " ! ").replaceAll("（", " ( ")
				.replaceAll("）", " ) ").replaceAll("-", " - ");
		String regEx = "[『』]"; // 清除掉特殊字符
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	/**
	 * 全角变半角
	 */
	public static String ToDBC(String input) {
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '　') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				// Fullwidth ASCII forms lie between U+FF00 and U+FF5F, 65248 above ASCII: 'Ａ'
				// U+FF21 = 65313 becomes 65, which is 'A'.
				c[i] = (char) (c[i] - 65248);

			}
		}
		return new String(c);
	}

	/**
	 * 在数字段的前后各加一个空格
	 */
	public static final String addEmpty(String str) {

		String pattern = "\\d";
		String str_b = "";
		String str_c = "";
		String str_d = "";
		// 创建 Pattern 对象
		Pattern r = Pattern.compile(pattern);

		// 现在创建 matcher 对象
		Matcher m = r.matcher(str);
		int lengthOne = -2;
		int lengthTwo = 0;
		while (m.find()) {
			if (lengthOne == -2) {
				lengthOne = m.start();
			}
			lengthTwo = m.end();
		}
		// One space goes before the first digit and one after the last, so 'ab12c3d' (first start
		// 2, last end 6) becomes 'ab 12c3 d'. A string with no digit is returned unchanged.
		if (lengthOne != -2) {
			str_b = str.substring(0, lengthOne);
			str_c = str.substring(lengthOne, lengthTwo);
			str_d = str.substring(lengthTwo, str.length());
			str = str_b + " " + str_c + " " + str_d;
		}
		return str;
	}

	public static String formatDate(Date date) {
		String str = "";
		try {
			str = dateFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public static String formatDouble(Double d) {
		String str = "";
		try {
			str = decimalFormat.format(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * The color has no effect on the measured width, which uses Paint's default text size.
	 */
	public static float getstrwidth(String str) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);
		return p.measureText(str);
	}

	/**
	 * 
	 * @param s
	 * @return 如果为null或空白 true
	 */
	public static boolean isEmpty(String s) {
		if (s == null || "".equals(s.trim()))
			return true;
		return false;

	}

	/**
	 * The three tests are ORed, and matches() needs the whole string. A 1 followed by ten digits,
	 * exactly ten digits, or exactly eight digits each pass, so '123456789' fails.
	 */
	public static boolean isMobileNO(String mobiles) { // 验证手机号正则
		boolean flag = false;
		Pattern p = Pattern.compile("^(1[0-9][0-9])\\d{8}$");
		Matcher m = p.matcher(mobiles);
		flag = m.matches();
		Pattern l = Pattern.compile("\\d{10}$");
		Matcher n = l.matcher(mobiles);
		if (n.matches()) {
			flag = true;
		}
		Pattern k = Pattern.compile("\\d{8}$");
		Matcher j = k.matcher(mobiles);
		if (j.matches()) {
			flag = true;
		}
		return flag;
	}

	public static boolean isPwdSame(String s1, String s2, Context context) {
		if (!s1.equals(s2)) {
			Toast.makeText(
					context,
					context.getResources().getString(
							PPSResourcesUtil.getStringId(context,
									"pwd_not_same")), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	public static String setMoneyChar(String s) {

		// No fraction digits are kept, so '1234567.5' becomes '1,234,568' under half-even
		// rounding. Non-numeric input throws from Double.valueOf.
		DecimalFormat df2 = new DecimalFormat();
		String pattern2 = "###,###";
		df2.applyPattern(pattern2);
		return df2.format(Double.valueOf(s));
	}

	public static boolean str2Boolean(String str) {
		if ((str != null) && ("true".equals(str.trim().toLowerCase()))) {
			return true;
		}
		return false;
	}

	public static Double str2Double(String str) {
		Double result = 0.0;
		try {
			if ((str != null) && (!"".equals(str.trim()))) {
				result = Double.parseDouble(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int str2Int(String str) {
		int result = 0;
		try {
			// Only the emptiness test trims, so ' 5' makes parseInt throw and the result stays 0.
			if ((str != null) && (!"".equals(str.trim()))) {
				result = Integer.parseInt(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static Date str2data(String str) {
		// The current time is returned for null, blank or unparseable input.
		Date date = new Date();
		try {
			if ((str != null) && (!"".equals(str.trim()))) {
				date = dateFormat.parse(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

}
