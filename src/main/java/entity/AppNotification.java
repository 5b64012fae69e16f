package entity;

/** A row of the ApplicationTheme table: the theme an app's notifications show with on the watch. */
public class AppNotification {
    /**
     * Stays 0 until setId is called; the constructor does not set it.
     */
    private int id;
    private int currentTheme;
    private String appPackage;

    public AppNotification(int currentTheme, String appPackage) {
        this.currentTheme = currentTheme;
        this.appPackage = appPackage;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns currentTheme as given to the constructor.
     */
    public int getThemeId() {
        return currentTheme;
    }

    public String getPackageName() {
        return appPackage;
    }
}
