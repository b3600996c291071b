package me.fzzyhmstrs.fzzy_config.validation.misc;

/**
 * Stand-in for fzzy_config's ValidatedBoolean.
 */
public class ValidatedBoolean {
    private boolean value;

    public ValidatedBoolean(boolean defaultValue) {
        this.value = defaultValue;
    }

    public Boolean get() {
        return value;
    }

    /**
     * Returns nothing here and checks nothing. fzzy_config's validateAndSet returns a
     * ValidationResult.
     */
    public void validateAndSet(Boolean input) {
        value = input;
    }
}
