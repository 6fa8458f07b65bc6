package unnamed;

import java.awt.Container;
import java.lang.reflect.Field;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

import org.swixml.SwingEngine;
import org.swixml.SwingTagLibrary;

/**
 * Builds Swing components from the XML layouts under xml/ for a client object. Unlike plain
 * SwingEngine, a layout that cannot be read is a programming error and is thrown unchecked, and
 * the client's fields named in its {@link ComponentNames} are filled whatever their access.
 */
public class UiBuilder extends SwingEngine {

    // The project's own components that the layouts name as tags.
    static {
        for (final Class<?> type : new Class<?>[] { QueryEditorPanel.class, VariableTree.class, RandomButton.class,
                MainSplitPane.class, JHorizonPane.class, GanttScrollPane.class, LoadBar.class })
            SwingTagLibrary.getInstance().registerTag(type.getSimpleName(), type);
    }

    public UiBuilder(final Object client) {
        super(client);
    }

    @Override
    public void insert(final String resource, final Container container) {
        try {
            super.insert(resource, container);
        } catch (final RuntimeException e) {
            throw e;
        } catch (final Exception e) {
            throw new IllegalStateException(resource + ": " + e.getMessage(), e);
        }
    }

    @Override
    public JComponent render(final String resource) {
        try {
            return (JComponent) super.render(resource);
        } catch (final RuntimeException e) {
            throw e;
        } catch (final Exception e) {
            throw new IllegalStateException(resource + ": " + e.getMessage(), e);
        }
    }

    // Public fields are mapped by SwingEngine itself; the annotated ones are set here.
    @Override
    protected void mapMembers(final Object client) {
        super.mapMembers(client);
        final Map ids = getIdMap();
        for (Class<?> type = client.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            final ComponentNames names = type.getAnnotation(ComponentNames.class);
            if (names == null)
                continue;
            for (final String name : names.value()) {
                try {
                    final Field field = findField(type, name);
                    // The layout parser keeps no id for a button group, so a listed one is made here.
                    final Object value = field.getType() == ButtonGroup.class && ids.get(name) == null
                            ? new ButtonGroup() : ids.get(name);
                    if (value == null)
                        continue;
                    if (field.getType().isInstance(value)) {
                        field.setAccessible(true);
                        field.set(client, value);
                    }
                } catch (final NoSuchFieldException | IllegalAccessException e) {
                    throw new IllegalStateException(type.getName() + "." + name, e);
                }
            }
        }
    }

    // A listed field may be declared in a superclass of the annotated class.
    private static Field findField(final Class<?> type, final String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (final NoSuchFieldException e) {
                // try the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
