/*
 * Passes items straight to Arrays.asList, so the returned fixed-size list writes through to the
 * argument array.
 */
package com.itextpdf.licensekey.util;

import java.util.Arrays;
import java.util.List;

/**
 * Collection helpers.
 */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        return Arrays.asList(items);
    }
}
