package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * A named set of options: the public fields of a subclass (String, boolean, int, double, File)
 * are kept in the user Preferences node "/com/talvitec/gui/<name>". Subclasses call load() at the
 * end of their constructor, after their field defaults are set.
 */
public class Options {
    private final String name;

    public Options(String name) {
        this.name = name;
    }

    private Preferences node() {
        return Preferences.userRoot().node("/com/talvitec/gui/" + name);
    }

    private Field[] fields() {
        return getClass().getFields();
    }

    private static boolean stored(Field f) {
        final int m = f.getModifiers();
        return !Modifier.isStatic(m) && !Modifier.isFinal(m);
    }

    // Stored values replace the current ones; a missing or unreadable value keeps the default.
    public void load() {
        final Preferences node = node();
        for (Field f : fields()) {
            final String value = stored(f) ? node.get(f.getName(), null) : null;
            if (value == null)
                continue;
            try {
                final Class<?> t = f.getType();
                if (t == String.class)
                    f.set(this, value);
                else if (t == boolean.class)
                    f.setBoolean(this, Boolean.parseBoolean(value));
                else if (t == int.class)
                    f.setInt(this, Integer.parseInt(value));
                else if (t == double.class)
                    f.setDouble(this, Double.parseDouble(value));
                else if (t == File.class)
                    f.set(this, new File(value));
            } catch (IllegalAccessException | NumberFormatException e) {
                System.err.println("Options " + name + "." + f.getName() + ": " + e);
            }
        }
    }

    // A null value removes the stored one.
    public void save() {
        final Preferences node = node();
        for (Field f : fields()) {
            if (!stored(f))
                continue;
            try {
                final Object value = f.get(this);
                if (value == null)
                    node.remove(f.getName());
                else if (value instanceof File)
                    node.put(f.getName(), ((File) value).getPath());
                else
                    node.put(f.getName(), value.toString());
            } catch (IllegalAccessException e) {
                System.err.println("Options " + name + "." + f.getName() + ": " + e);
            }
        }
        try {
            node.flush();
        } catch (BackingStoreException e) {
            System.err.println("Options " + name + ": " + e);
        }
    }
}
