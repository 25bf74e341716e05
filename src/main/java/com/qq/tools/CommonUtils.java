package com.qq.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class CommonUtils {
    private CommonUtils() {
    }

    /**
     * Rounds an amount of money to two decimals, half up: 12.5 stays 12.5, 0.125 gives 0.13.
     */
    public static double div(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
