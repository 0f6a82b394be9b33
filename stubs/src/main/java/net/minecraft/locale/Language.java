// Stand-in for Minecraft's Language: en_us translations, read from assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private final Map<String, String> translations = new HashMap<>();

    /** Loads the en_us files of these namespaces (all of each namespace's files on the class path). */
    public static Language load(Iterable<String> namespaces) throws IOException {
        Language language = new Language();
        for (String namespace : namespaces) {
            for (URL file : Collections.list(Language.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json"))) {
                try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                            .forEach(entry -> language.translations.put(entry.getKey(), entry.getValue().getAsString()));
                }
            }
        }
        return language;
    }

    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }
}
