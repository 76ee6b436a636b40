/*
 * Validates ID numbers in three steps: format, birth date, then the weighted check character.
 */
package cn.com.valmevo.qcxtaxisj.numCheck;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 居民身份证号码校验（GB 11643-1999）：18 位，前 17 位为数字，第 7~14 位为有效的出生日期，
 * 末位为 ISO 7064 MOD 11-2 校验码（0~9 或 X）。
 */
public class CheckIDFormat {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CODES = "10X98765432";

	public static boolean IDCardValidate(String id) {
		if (id == null || !id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects impossible dates such as 19990230 instead of rolling them over;
		// future dates fail as well.
		format.setLenient(false);
		try {
			if (format.parse(id.substring(6, 14)).after(new Date())) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		// The weighted sum mod 11 indexes CODES; a lowercase x matches X.
		return CODES.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}
}
