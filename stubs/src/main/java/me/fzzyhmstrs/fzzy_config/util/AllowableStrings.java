package me.fzzyhmstrs.fzzy_config.util;

import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Stand-in for fzzy_config's AllowableStrings: which strings a field accepts, and the suggestions
 * its editor offers.
 */
public record AllowableStrings(Predicate<String> predicate, Supplier<List<String>> supplier) {
}
