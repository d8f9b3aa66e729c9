/*
 * Price formatter for older platforms. It uses a comma as the decimal separator, a space between
 * groups of three digits and at most two fraction digits. It rounds half-up itself with BigDecimal
 * before formatting.
 */
package hu.fenravo.velrolin.data.remote.entity;

import android.content.Context;

import hu.fenravo.velrolin.ui.StaticContextApplication;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class FormatterApi1 implements IFormatter {

    private DecimalFormat mDecimalFormatter;

    public FormatterApi1() {

        final Context context = StaticContextApplication.getAppContext();

        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(context.getResources().getConfiguration().locale);
        otherSymbols.setDecimalSeparator(',');
        otherSymbols.setGroupingSeparator(' ');
        mDecimalFormatter = new DecimalFormat("#.##", otherSymbols);
        mDecimalFormatter.setGroupingSize(3);
        mDecimalFormatter.setGroupingUsed(true);
    }

    @Override
    public String format(double price) {

        int numDigitsToShow = mDecimalFormatter.getMaximumFractionDigits();

        String price_str = String.valueOf(price);
        // Building from String.valueOf uses the decimal as it is printed, so 2.675 rounds to 2.68
        // and not to the binary value's 2.67.
        BigDecimal bigDecimal = new BigDecimal(price_str);
        BigDecimal roundedBigDecimal = bigDecimal.setScale(numDigitsToShow, RoundingMode.HALF_UP);

        // Example: 1234.567 is rounded to 1234.57 and printed as "1 234,57". "#.##" drops zero
        // fractions, so 5.0 prints as "5".
        return mDecimalFormatter.format(roundedBigDecimal.doubleValue());
    }
}
