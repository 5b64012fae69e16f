package entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A row of the Theme table: the background colours (one or more, stored comma-separated in
 * backgroundColors) and the text colour of a message on the watch, each in a form
 * Color.parseColor accepts.
 */
public class Theme {
    private int id;
    private String backgroundColors;
    private String textColor;

    public Theme(int id, String backgroundColors, String textColor) {
        this.id = id;
        this.backgroundColors = backgroundColors;
        this.textColor = textColor;
    }

    public int getId() {
        return id;
    }

    public String getTextColor() {
        return textColor;
    }

    public List<String> getColors() {
        // An empty string would split into one empty entry, so null and empty both give an empty
        // list.
        if (backgroundColors == null || backgroundColors.isEmpty()) {
            return new ArrayList<>();
        }
        // Entries are not trimmed, so "#FF0000, #00FF00" keeps a leading space in the second.
        // Trailing empties are dropped, so "#FF0000," gives one entry. The copy makes the list
        // resizable.
        return new ArrayList<>(Arrays.asList(backgroundColors.split(",")));
    }

    /** The first background colour. */
    public String getColorHex() {
        List<String> colors = getColors();
        // With no background colour, the text colour is returned instead.
        return colors.isEmpty() ? textColor : colors.get(0);
    }
}
