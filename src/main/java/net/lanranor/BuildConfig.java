package net.lanranor;

public final class BuildConfig {
    public static final String ABRA_ENDPOINT = "https://auth.example";
    public static final String ANALYTICS = "UA-XXXXXXXXX-X";
    public static final String APPLICATION_ID = "net.lanranor.fcem";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "";
    public static final String GIT_SHA_COMMIT = "e73be7a";
    public static final String PASSPORT_ENDPOINT = "https://passport.example/";
    public static final int PASSPORT_RPP_REQUEST = 500;
    public static final String RALF_API_VERSION = "v2";
    public static final String RALF_ENDPOINT = "https://ralf.example/api/v2/event/";
    public static final int RALF_RPP_REQUEST = 1000;
    public static final boolean RESTFULL_LOG = false;
    public static final int VERSION_CODE = 2021020212;
    public static final String VERSION_NAME = "6.02.02.12";
}
