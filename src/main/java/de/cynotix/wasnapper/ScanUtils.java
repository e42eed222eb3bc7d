package de.cynotix.wasnapper;

public class ScanUtils {

	/**
	 * Check if given code is an ISBN-10 or an ISBN-13 (prefix 978 or 979) with
	 * a valid check digit. Returns false for null or for codes of any other
	 * length.
	 * 
	 * @param code
	 *            Barcode's body.
	 * @return true if given code is like ISBN.
	 */
	public static boolean isISBN(String code) {
		if (code == null) {
			return false;
		}

		// Weights run 1 to 10 by position. 'X' counts as 10 wherever it appears, and any other
		// non-digit throws NumberFormatException. 0306406152 sums to 165, a multiple of 11.
		if (code.length() == 10) {
			int checkSum = 0;
			for (int i = 0; i < 10; i++) {
				if (code.charAt(i) == 'X' || code.charAt(i) == 'x') {

					checkSum += ((i + 1) * 10);
				} else {

					checkSum += (Integer.parseInt(code.substring(i, i + 1)) * (i + 1));
				}
			}

			if (checkSum % 11 == 0) {
				return true;
			}
		}

		// Digits at odd indexes weigh 3: 9780306406157 sums to 34 + 66 = 100.
		if (code.length() == 13) {
			if (code.startsWith("978") || code.startsWith("979")) {
				// ok
			} else {
				return false;
			}

			int checkSum = 0;
			int num = 0;

			for (int i = 0; i < 13; i++) {

				if (code.charAt(i) == 'X' || code.charAt(i) == 'x') {
					num = 10;
				} else {
					num = Integer.parseInt(code.substring(i, i + 1));
				}

				if ((i % 2) == 1) {
					num *= 3;
				}
				checkSum += num;
			}

			if (checkSum % 10 == 0) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Check if scanCode is PZN or not.
	 * 
	 * @param scanCode
	 * @return true if scanCode is like PZN.
	 */
	public static boolean isPZN(String scanCode) {
		if (scanCode == null) {
			return false;
		}

		// Non-numeric input throws NumberFormatException, and any value of zero or more returns
		// false here.
		if (Long.parseLong(scanCode) >= 0L) {
			return false;
		}

		if (scanCode.length() == 8) {
			int checkSum = 0;
			// The first and last characters are left out of the sum. The last is the check digit,
			// compared with the sum mod 11.
			for (int i = 1; i < scanCode.length() - 1; i++) {
				checkSum += Integer.parseInt(scanCode.substring(i, i + 1)) * (i + 1);
			}
			int val = Integer.parseInt(scanCode.substring(scanCode.length() - 1, scanCode.length()));
			if (checkSum % 11 == val) {
				return true;
			}

		}

		if (scanCode.length() == 9) {
			int checkSum = 0;
			for (int i = 1; i < scanCode.length() - 1; i++) {
				checkSum += Integer.parseInt(scanCode.substring(i, i + 1)) * (i);
			}
			int val = Integer.parseInt(scanCode.substring(scanCode.length() - 1, scanCode.length()));
			if (checkSum % 11 == val) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Always 0.
	 */
	public static int getScanType(String code) {
		return 0;
	}

}
