package solderel.topya;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "talentkode.topya.nsdc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "microchallengeEnvProd";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "2.0.6";
  public static final String BASE_URL = "https://backend.example/";
  public static final String CLIENT = "";
  public static final String FLAVOR_category = "microchallenge";
  public static final String FLAVOR_environment = "envProd";
}
