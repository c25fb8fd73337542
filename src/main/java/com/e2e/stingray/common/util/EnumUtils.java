package com.e2e.stingray.common.util;

public final class EnumUtils {

    private EnumUtils() {
    }

    /**
     * The constant whose toString() equals the value, else null.
     */
    public static <E extends Enum<E>> E getEnumWithValue(Class<E> type, String value) {
        for (E constant : type.getEnumConstants()) {
            if (constant.toString().equals(value)) {
                return constant;
            }
        }
        return null;
    }

}
