package me.fzzyhmstrs.fzzy_config.validation.collection;

import java.util.ArrayList;
import java.util.List;

import me.fzzyhmstrs.fzzy_config.validation.misc.ValidatedAny;

/**
 * Stand-in for fzzy_config's ValidatedList: a list whose entries the handler builds.
 */
public class ValidatedList<T> extends ArrayList<T> {
    private final ValidatedAny<T> entryHandler;

    public ValidatedList(List<T> defaults, ValidatedAny<T> entryHandler) {
        super(defaults);
        this.entryHandler = entryHandler;
    }

    public ValidatedAny<T> getEntryHandler() {
        return entryHandler;
    }
}
