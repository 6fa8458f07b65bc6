package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lists the fields of a class that its XML layout fills: each entry is both a field name and the
 * id of a component (or button group) in the layout. UiBuilder reads it when it maps the layout
 * onto its client, so the fields need not be public.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ComponentNames {
    String[] value();
}
