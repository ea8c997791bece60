/*
 * Does decimal arithmetic on doubles by converting each one through String.valueOf into BigDecimal
 * and back. For example, subtract(0.3, 0.1) gives 0.2 instead of 0.19999999999999998.
 */
package com.norlatro.layout.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额的十进制精确运算（避免 0.1 + 0.2 这类二进制误差）。
 */
public class MathUtils {

    public static double subtract(double a, double b) {
        return new BigDecimal(String.valueOf(a)).subtract(new BigDecimal(String.valueOf(b))).doubleValue();
    }

    public static double multiply(double a, double b) {
        return new BigDecimal(String.valueOf(a)).multiply(new BigDecimal(String.valueOf(b))).doubleValue();
    }

    /** 除法保留 10 位小数。 */
    public static double divide(double a, double b) {
        // Dividing by 0 throws an ArithmeticException from BigDecimal.
        return new BigDecimal(String.valueOf(a)).divide(new BigDecimal(String.valueOf(b)), 10, RoundingMode.HALF_UP).doubleValue();
    }
}
