package com.ixvedex.bhdz.pdm.assets;

public final class Constants {
    /**
     * Holds host and port only, with no scheme or path. The system property spring.address sets it,
     * read once when this class loads.
     */
    public final static String SPRING_ADDRESS = System.getProperty("spring.address", "10.41.72.70:8080");
}
