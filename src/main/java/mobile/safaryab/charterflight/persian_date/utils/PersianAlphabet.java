/*
 * Converts the ASCII digits in a string to Persian digits, one character at a time. Characters
 * other than 0 to 9 match no case and are dropped, so "1,250" becomes "۱۲۵۰" and a string with no
 * digits gives an empty result.
 */
package mobile.safaryab.charterflight.persian_date.utils;

public class PersianAlphabet {
    /**
     * number must not be null, since length() is called on it; the grid passes price text here,
     * and getPrice never returns null.
     */
    public static String toPersianNumber(String number) {
        StringBuilder persianNumber = new StringBuilder();

        for (int j = 0; j < number.length(); j++) {
            switch (number.charAt(j)) {
                case '0':
                    persianNumber.append('۰');
                    break;
                case '1':
                    persianNumber.append('۱');
                    break;
                case '2':
                    persianNumber.append('۲');
                    break;
                case '3':
                    persianNumber.append('۳');
                    break;
                case '4':
                    persianNumber.append('۴');
                    break;
                case '5':
                    persianNumber.append('۵');
                    break;
                case '6':
                    persianNumber.append('۶');
                    break;
                case '7':
                    persianNumber.append('۷');
                    break;
                case '8':
                    persianNumber.append('۸');
                    break;
                case '9':
                    persianNumber.append('۹');
                    break;
            }

        }

        return persianNumber.toString();
    }
}
