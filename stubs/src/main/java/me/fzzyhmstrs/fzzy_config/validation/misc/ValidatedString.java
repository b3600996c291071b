package me.fzzyhmstrs.fzzy_config.validation.misc;

import me.fzzyhmstrs.fzzy_config.util.AllowableStrings;

/**
 * Stand-in for fzzy_config's ValidatedString: a string that takes only values its
 * AllowableStrings accepts.
 */
public class ValidatedString {
    private final AllowableStrings allowable;
    private String value;

    public ValidatedString(String defaultValue, AllowableStrings allowable) {
        this.value = defaultValue;
        this.allowable = allowable;
    }

    public String get() {
        return value;
    }

    /**
     * Keeps the current value when the input is not allowed.
     */
    public void validateAndSet(String input) {
        if (allowable.predicate().test(input)) {
            value = input;
        }
    }
}
