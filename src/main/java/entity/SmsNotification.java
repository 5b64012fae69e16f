package entity;

/** A row of the ApplicationVibration table: the vibration an app's notifications use on the watch. */
public class SmsNotification {
    /**
     * Stays 0 until setId; the constructor leaves it unset.
     */
    private int id;
    private int currentVibration;
    private String appPackage;

    public SmsNotification(int currentVibration, String appPackage) {
        this.currentVibration = currentVibration;
        this.appPackage = appPackage;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns currentVibration exactly as passed to the constructor.
     */
    public int getVibration() {
        return currentVibration;
    }

    public String getPackageName() {
        return appPackage;
    }
}
