/*
 * Validates card numbers by format and Luhn checksum.
 */
package cn.com.valmevo.qcxtaxisj.numCheck;

/**
 * 银行卡号校验：13~19 位数字，末位为 Luhn 校验码。
 */
public class BankCardCheck {

	public static boolean checkBankCard(String card) {
		if (card == null || !card.matches("\\d{13,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = card.length() - 1, n = 0; i >= 0; i--, n++) {
			int d = card.charAt(i) - '0';
			// Every second digit from the right is doubled, and reduced by 9 when above 9: 8 gives
			// 16, then 7.
			if (n % 2 == 1) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
		}
		return sum % 10 == 0;
	}
}
