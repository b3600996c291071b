package me.fzzyhmstrs.fzzy_config.api;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Supplier;

import me.fzzyhmstrs.fzzy_config.annotations.Comment;
import me.fzzyhmstrs.fzzy_config.annotations.Version;
import me.fzzyhmstrs.fzzy_config.config.Config;
import me.fzzyhmstrs.fzzy_config.config.ConfigSection;
import me.fzzyhmstrs.fzzy_config.validation.collection.ValidatedList;
import me.fzzyhmstrs.fzzy_config.validation.misc.ValidatedBoolean;
import me.fzzyhmstrs.fzzy_config.validation.misc.ValidatedString;

/**
 * Stand-in for fzzy_config's ConfigApi. A config's public fields are kept in
 * "{config folder}/{namespace}/{path}.toml": sections as tables, lists of sections as arrays of
 * tables, enums by name.
 */
public final class ConfigApi {

    private ConfigApi() {
    }

    /**
     * Builds the config, reads its file when there is one and then calls update(version in the
     * file), and writes the file back.
     */
    public static <T extends Config> T registerAndLoadConfig(Supplier<T> configSupplier, RegisterType registerType) {
        // The registerType argument is ignored, and nothing is registered for syncing or for a
        // config screen. fzzy_config uses registerType to choose the sides it registers the config
        // on; this stub only loads and rewrites the file.
        T config = configSupplier.get();
        Path file = Platform.getConfigFolder().resolve(config.getId().getNamespace())
                .resolve(config.getId().getPath() + ".toml");
        try {
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    CommentedConfig data = new TomlParser().parse(reader);
                    read(config, data);
                    config.update(data.getIntOrElse("version", 0));
                }
            }
            CommentedConfig data = TomlFormat.newConfig(LinkedHashMap::new);
            data.set("version", config.getClass().getAnnotation(Version.class).version());
            write(config, data);
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                new TomlWriter().write(data, writer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load config " + config.getId(), e);
        }
        return config;
    }

    private static List<Field> fields(Object object) {
        List<Field> fields = new ArrayList<>();
        for (Field field : object.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static void read(Object object, UnmodifiableConfig data) throws ReflectiveOperationException {
        for (Field field : fields(object)) {
            if (data.contains(field.getName())) {
                field.set(object, fromToml(field.getType(), field.get(object), data.get(field.getName())));
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object fromToml(Class<?> type, Object current, Object value) throws ReflectiveOperationException {
        if (current instanceof ValidatedString string) {
            string.validateAndSet((String) value);
        } else if (current instanceof ValidatedBoolean bool) {
            bool.validateAndSet((Boolean) value);
        } else if (current instanceof ValidatedList list) {
            list.clear();
            for (Object table : (List<?>) value) {
                Object entry = list.getEntryHandler().instance();
                read(entry, (UnmodifiableConfig) table);
                list.add(entry);
            }
        } else if (current instanceof ConfigSection) {
            read(current, (UnmodifiableConfig) value);
        } else if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, (String) value);
        } else if (type == double.class) {
            return ((Number) value).doubleValue();
        } else {
            return value;
        }
        return current;
    }

    private static void write(Object object, CommentedConfig data) throws ReflectiveOperationException {
        for (Field field : fields(object)) {
            data.set(field.getName(), toToml(field.get(object)));
            Comment comment = field.getAnnotation(Comment.class);
            if (comment != null) {
                data.setComment(field.getName(), comment.value().strip());
            }
        }
    }

    private static Object toToml(Object value) throws ReflectiveOperationException {
        if (value instanceof ValidatedString string) {
            return string.get();
        } else if (value instanceof ValidatedBoolean bool) {
            return bool.get();
        } else if (value instanceof List<?> list) {
            List<Object> values = new ArrayList<>();
            for (Object entry : list) {
                values.add(toToml(entry));
            }
            return values;
        } else if (value instanceof ConfigSection section) {
            CommentedConfig table = TomlFormat.newConfig(LinkedHashMap::new);
            write(section, table);
            return table;
        } else if (value instanceof Enum<?> constant) {
            return constant.name();
        }
        return value;
    }
}
