// Stand-in for the placeholder API (not served by any reachable registry): the members the mod and the stand-in console use.
package eu.pb4.placeholders.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

public final class Placeholders {
    /** %namespace:path% or %namespace:path argument%. */
    private static final Pattern TOKEN = Pattern.compile("%([a-z0-9_.-]+):([a-z0-9/._-]+)(?: ([^%]*))?%");

    private static final Map<Identifier, Placeholder.Handler<PlaceholderContext, String>> HANDLERS = new ConcurrentHashMap<>();

    private Placeholders() {}

    public static void registerCommon(Identifier id, Placeholder.Handler<PlaceholderContext, String> handler) {
        HANDLERS.put(id, handler);
    }

    /** Replaces each registered placeholder in the text by its result; unknown ones stay as typed. */
    public static Component parseText(String text, PlaceholderContext context) {
        MutableComponent out = Component.empty();
        Matcher m = TOKEN.matcher(text);
        int last = 0;
        while (m.find()) {
            var handler = HANDLERS.get(Identifier.fromNamespaceAndPath(m.group(1), m.group(2)));
            if (handler == null) continue;
            out.append(Component.literal(text.substring(last, m.start())));
            out.append(handler.resolve(context, m.group(3)).text());
            last = m.end();
        }
        return out.append(Component.literal(text.substring(last)));
    }
}
