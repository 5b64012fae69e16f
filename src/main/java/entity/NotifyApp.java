package entity;

/** A row of the DisabledPackage table: an app whose notifications are not forwarded. */
public class NotifyApp {
    private int id;
    /** The package name of the app. */
    private String title;

    /**
     * The id stays 0 until setId; only the package name is set here.
     */
    public NotifyApp(String title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return title;
    }
}
