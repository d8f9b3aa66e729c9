/*
 * Produces the same format as FormatterApi1, but does the half-up rounding through
 * DecimalFormat.setRoundingMode, which exists from API 9 onwards.
 */
package hu.fenravo.velrolin.data.remote.entity;

import android.content.Context;

import hu.fenravo.velrolin.ui.StaticContextApplication;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class FormatterApi9 implements IFormatter {

    private DecimalFormat mDecimalFormatter;
    
    public FormatterApi9(){
        
        final Context context = StaticContextApplication.getAppContext();
        
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(context.getResources().getConfiguration().locale);
        otherSymbols.setDecimalSeparator(',');
        otherSymbols.setGroupingSeparator(' ');
        mDecimalFormatter = new DecimalFormat("#.##", otherSymbols);
        mDecimalFormatter.setGroupingSize(3);
        mDecimalFormatter.setGroupingUsed(true);
        // With "#.##", 1234.5 prints as "1 234,5" and 1000000 prints as "1 000 000".
        mDecimalFormatter.setRoundingMode(RoundingMode.HALF_UP);
    }
    
    @Override
    public String format(double price){
        // The double is formatted directly, without FormatterApi1's BigDecimal step, so rounding
        // follows the double's binary value.
        return mDecimalFormatter.format(price);
    }
}
