package me.fzzyhmstrs.fzzy_config.validation.misc;

import java.util.List;

import me.fzzyhmstrs.fzzy_config.validation.collection.ValidatedList;

/**
 * Stand-in for fzzy_config's ValidatedAny: an object field whose template gives the class of new
 * values.
 */
public class ValidatedAny<T> {
    private final T template;

    public ValidatedAny(T template) {
        this.template = template;
    }

    /**
     * A new value of the template's class, built by its no-argument constructor.
     */
    @SuppressWarnings("unchecked")
    public T instance() throws ReflectiveOperationException {
        return (T) template.getClass().getDeclaredConstructor().newInstance();
    }

    public ValidatedList<T> toList(List<T> defaults) {
        return new ValidatedList<>(defaults, this);
    }
}
