package themes;

import android.content.Context;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.zenvatix.bluetooth.sync.notifications.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The notification themes. Their colours ship in res/raw/themes.csv (id; background colours;
 * text colour) and are put into the Theme table when the database is created; ids equal their
 * positions in that table.
 */
public class ThemeRegistry {

    /** The theme ids anyone may use; the others need premium. */
    public static final Collection<Integer> premiumThemeIds = Arrays.asList(0, 1, 2);

    /** The theme suggested in the preview panel, per app package or "DEFAULT". */
    public static final Map<String, Integer> packageThemeIndex = new HashMap<>();

    static {
        // Each id here must exist in themes.csv. "DEFAULT" is the entry for packages without their
        // own.
        packageThemeIndex.put("DEFAULT", 5);
        packageThemeIndex.put("com.whatsapp", 8);
        packageThemeIndex.put("org.telegram.messenger", 6);
        packageThemeIndex.put("com.instagram.android", 10);
        packageThemeIndex.put("com.google.android.gm", 4);
    }

    /** Seeds the Theme table when the database is first created. */
    public static class Seed extends RoomDatabase.Callback {
        private final Context context;

        public Seed(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate(SupportSQLiteDatabase db) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.themes), StandardCharsets.UTF_8))) {
                // The first line is the header, and it is skipped.
                reader.readLine();
                String line;
                while ((line = reader.readLine()) != null) {
                    // trim drops a trailing carriage return. Lines that do not split into exactly
                    // three fields, blank ones included, are skipped.
                    String[] fields = line.trim().split(";");
                    if (fields.length == 3) {
                        // A non-numeric id throws NumberFormatException, which is not caught, so
                        // database creation fails.
                        db.execSQL("INSERT INTO Theme (id, backgroundColors, textColor) VALUES (?, ?, ?)",
                                new Object[]{Integer.parseInt(fields[0]), fields[1], fields[2]});
                    }
                }
            } catch (IOException e) {
                // onCreate cannot throw a checked exception, so a read failure is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        }
    }
}
