/*
 * Checks strings against fixed formats: exactly eleven digits, exactly four digits, or letters and
 * digits within a length range. Each pattern is compiled on its first use and kept in a static
 * field for later calls.
 */
package com.evmero.ihp.common.util;

import java.util.regex.Pattern;

public class RegexUtil {
    
    private static Pattern sMobileNumberPattern;
    private static Pattern sPasswordPattern;
    private static Pattern sVerifyCodePattern;
    private static Pattern sInviteCodePattern;
    
    /**
     * Because the pattern is anchored at both ends, find() succeeds only when the whole string is
     * eleven digits, e.g. "12345678901" passes and "1234567890" fails.
     */
    public static boolean isValidMobileNumber(String mobileNumber) {
        if (sMobileNumberPattern == null) {
            sMobileNumberPattern = Pattern.compile("^\\d{11}$");
        }
        return sMobileNumberPattern.matcher(mobileNumber).find();
    }

    public static boolean isValidPasswd(String passwd) {
        if (sPasswordPattern == null) {
            sPasswordPattern = Pattern.compile("^[\\da-zA-Z]{6,16}$");
        }
        return sPasswordPattern.matcher(passwd).find();        
    }
    
    public static boolean isValidVerifyCode(String verifyCode) {
        if (sVerifyCodePattern == null) {
            sVerifyCodePattern = Pattern.compile("^\\d{4}$");
        }
        return sVerifyCodePattern.matcher(verifyCode).find();      
    }
    
    public static boolean isValidInviteCode(String invideCode) {
        if (sInviteCodePattern == null) {
            sInviteCodePattern = Pattern.compile("^[\\da-zA-Z]{4,8}$");
        }
        
        return sInviteCodePattern.matcher(invideCode).find();      
    }

}
