package electric.ruocco;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
