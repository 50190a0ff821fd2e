package com.lordatra.smi.session;

/**
 * Fair-use limits. The levels that SdStatusMonitor stores for a user or promotion limit carry the
 * same numbers as the daily and overall limits that FreeZoneEngine tells apart.
 */
public enum FupLimitType {
    DAILY_LIMIT(101),
    FUP_LIMIT(102),
    DAILY_PROMO_LIMIT(105),
    FUP_PROMO_LIMIT(106),
    LEVEL_A(101),
    LEVEL_B(102),
    LEVEL_C(103),
    LEVEL_D(104),
    LEVEL_E(105),
    LEVEL_F(106),
    LEVEL_G(107),
    LEVEL_H(108);

    private final int code;

    FupLimitType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getValue() {
        return code;
    }
}
