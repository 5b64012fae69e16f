package model;

import android.graphics.drawable.Drawable;

/**
 * One launcher app in the notification settings list: its label, package, icon and the vibration
 * level stored for it. Two entries are equal when they name the same package.
 */
public class AppInfo {

    private final String name;
    private final String packageName;
    private final Drawable icon;
    private int vibration;

    public AppInfo(String name, String packageName, Drawable icon, int vibration) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.vibration = vibration;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getVibration() {
        return vibration;
    }

    /**
     * Vibration is not part of equality, so changing it does not move an entry within a hash set.
     */
    public void setVibration(int vibration) {
        this.vibration = vibration;
    }

    @Override
    public boolean equals(Object o) {
        // Only the package counts, so entries with different labels or vibrations are duplicates.
        // hashCode must stay in step with this.
        return o instanceof AppInfo && packageName.equals(((AppInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
