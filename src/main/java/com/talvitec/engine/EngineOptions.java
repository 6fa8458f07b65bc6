/*
 * Turns the server's list of option descriptions into typed Option objects, kept in server order,
 * and answers lookups by name. The constructor fills the list; getDefaultSettings then lazily
 * builds one settings object from the declared defaults, validate checks a settings object against
 * the options, and accept hands each option to a visitor by its kind.
 */
package com.talvitec.engine;

import com.talvitec.model.core2.EngineSettings;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The set of options the connected engine supports, read from the server's option list. */
public final class EngineOptions {
    /**
     * Filled once by the constructor in the order the server listed the options; getOptions
     * returns this list itself, not a copy.
     */
    private final List<Option> options = new ArrayList<>();
    private EngineSettings defaults;

    /** Builds the options from the "options" list of the server's hello answer. */
    public EngineOptions(List<Map<String, Object>> list) {
        for (Map<String, Object> o : list) {
            String name = (String) o.get("name");
            // A missing display text falls back to the option name; a missing default stays null,
            // so getDefaultSettings skips that option.
            String display = o.get("display") == null ? name : o.get("display").toString();
            String def = o.get("default") == null ? null : o.get("default").toString();
            // String.valueOf turns a missing type into "null", which reaches the default branch
            // and fails with an EngineException.
            switch (String.valueOf(o.get("type"))) {
                case "choice": {
                    List<Choice> choices = new ArrayList<>();
                    for (Map c : (List<Map>) o.get("choices"))
                        choices.add(new Choice(c.get("value").toString(), String.valueOf(c.get("display"))));
                    options.add(new ChoiceOption(name, display, def, choices));
                    break;
                }
                case "integer":
                    options.add(new IntegerOption(name, display, def, o.get("min") == null ? null : ((Number) o.get("min")).intValue(),
                            o.get("max") == null ? null : ((Number) o.get("max")).intValue()));
                    break;
                case "decimal":
                    // Absent fraction bounds become 0 and 6; an absent min or max stays null,
                    // meaning no bound on that side.
                    options.add(new DecimalOption(name, display, def, o.get("min") == null ? null : ((Number) o.get("min")).doubleValue(),
                            o.get("max") == null ? null : ((Number) o.get("max")).doubleValue(),
                            o.get("fracMin") == null ? 0 : ((Number) o.get("fracMin")).intValue(),
                            o.get("fracMax") == null ? 6 : ((Number) o.get("fracMax")).intValue()));
                    break;
                default:
                    throw new EngineException("Unknown option type: " + o.get("type"));
            }
        }
    }

    public List<Option> getOptions() {
        return options;
    }

    public Option getOption(String name) {
        // Linear search: the first option with an equal name wins, and null means the engine has
        // no such option.
        for (Option o : options)
            if (o.getName().equals(name))
                return o;
        return null;
    }

    /** One shared set holding every option's default value. */
    public synchronized EngineSettings getDefaultSettings() {
        // Lazy creation under the lock, so concurrent first callers get one shared instance, and
        // later changes to it are seen by every caller.
        if (defaults == null) {
            defaults = new EngineSettings(null);
            for (Option o : options)
                if (o.getDefaultValue() != null)
                    defaults.setValue(o.getName(), o.getDefaultValue());
        }
        return defaults;
    }

    /** Adds a message to messages for each setting the engine does not support. */
    public void validate(EngineSettings settings, List messages) {
        if (settings == null)
            return;
        for (String name : new ArrayList<>(settings.getPropertyNames())) {
            // Names starting with # are skipped, as are inherited or null values; for example a
            // local value "abc" for an integer option adds "name: abc is no integer".
            if (name.startsWith("#") || !settings.isPropertyLocal(name) || settings.getValue(name) == null)
                continue;
            Option o = getOption(name);
            String problem = o == null ? "unknown option" : o.check(settings.getValue(name));
            if (problem != null)
                messages.add(name + ": " + problem);
        }
    }

    public void accept(OptionVisitor visitor) {
        for (Option o : options)
            o.accept(visitor);
    }
}
