package com.renvafen.utils;

public class ValidationUtils {
    /**
     * 11-digit mobile number starting with 1.
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
