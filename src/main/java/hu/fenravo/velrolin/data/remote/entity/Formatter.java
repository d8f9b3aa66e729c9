/*
 * Chooses the price formatter by platform level. Above FROYO (API 8) it returns FormatterApi9,
 * otherwise FormatterApi1, and it builds a new instance on every call.
 */
package hu.fenravo.velrolin.data.remote.entity;

import android.os.Build;

public class Formatter {
    
    private static IFormatter INSTANCE;
    
    public static IFormatter getInstance(){
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
            INSTANCE = new FormatterApi9();

		} else {
            INSTANCE = new FormatterApi1();
		}
		return INSTANCE;
    }
}
