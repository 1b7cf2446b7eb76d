package com.itextpdf.licensekey;

import java.util.Collection;
import java.util.Collections;

/**
 * Tag values shared by the validators.
 */
public final class LicenseKeyTags {
    /** License types that are counted by volume. */
    public static final Collection<String> VOLUME_TYPES = Collections.singletonList("volume");

    private LicenseKeyTags() {
    }
}
