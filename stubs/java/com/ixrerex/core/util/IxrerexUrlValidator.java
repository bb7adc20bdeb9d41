package com.ixrerex.core.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;

/** Stand-in for the identity-verification vendor SDK's IxrerexUrlValidator (not obtainable): an absolute URL with one of the allowed schemes and a host. */
public class IxrerexUrlValidator {

    private final String[] schemes;

    public IxrerexUrlValidator(String[] schemes, boolean allowLocal, boolean allowFragments, boolean allowTwoSlashes, boolean allowAllSchemes) {
        this.schemes = schemes;
    }

    public boolean isValid(String url) {
        try {
            URI uri = new URI(url);
            return uri.getScheme() != null && Arrays.asList(schemes).contains(uri.getScheme().toLowerCase())
                    && uri.getHost() != null && !uri.getHost().isEmpty();
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
