package com.ixvedex.bhdz.pdm.assets;

public final class Constants {
    /**
     * Holds host and port only, with no scheme or path.
     */
    public final static String SPRING_ADDRESS = "10.41.72.70:8080";
}
