package me.andy.chatformatmod.event;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.andy.chatformatmod.config.MainConfigManager;
import me.andy.chatformatmod.util.ChatBridge;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.PlainTextContents;

/**
 * Detects raw URLs in chat messages and converts them into formatted,
 * clickable links using the built-in Minecraft ClickEvent system.
 *
 * Uses
 *   net.minecraft.network.chat.ClickEvent.OpenUrl
 *   net.minecraft.network.chat.HoverEvent.ShowText
 * and ChatBridge.format() for color-code parsing.
 */
public final class LinkHandler {

    private LinkHandler() {}

    /**
     * Group 1 is the URL. The lookbehind skips tokens that directly follow '[', '{' or '<'.
     * Alternative A runs until whitespace or a listed delimiter. Alternative B needs a host that
     * ends in one of the listed lowercase TLDs.
     */
    private static final Pattern URL_TOKEN = Pattern.compile(
        "(?<![\\[{<])" +
        "\\b(" +
        // Group 1 alt A: has protocol or www prefix
        "(?:https?://|ftp://|www\\.)[^\\s<>\"{}|\\\\^`\\[\\]]+" +
        "|" +
        // Group 1 alt B: bare domain with a known TLD
        "[a-zA-Z0-9][a-zA-Z0-9.-]*" +
        "\\.(?:com|org|net|gov|edu|io|gl|gg|me|dev|app|xyz|co|uk|de|ca|us|info|biz|ly|tv|eu|asia|mobi|name|pro|tel|ws)" +
        // optional path/query
        "(?:/[^\\s<>\"{}|\\\\^`\\[\\]]*)?" +
        ")"
    );

    /**
     * Post-processes a fully-styled {@link Component} tree.
     * Literal-text nodes whose style has no click event are scanned for
     * bare URLs; each detected URL is replaced with a clickable sub-component
     * and the surrounding text parts retain the node's original style.
     *
     * @param component the Component to process
     * @param mainConfig the main config manager (linkDetectionEnabled, linkFormat, linkShorten)
     * @return the Component tree with URLs hyperlinked
     */
    public static Component processComponent(Component component, MainConfigManager mainConfig) {
        // When detection is off, the same instance is returned untouched.
        if (!mainConfig.linkDetectionEnabled) return component;
        return processNode(component, mainConfig);
    }

    // -----------------------------------------------------------------------

    private static Component processNode(Component node, MainConfigManager cfg) {
        // Recursively process siblings
        List<Component> processedSiblings = new ArrayList<>();
        // Tracks whether any child came back as a new instance, so untouched subtrees keep their
        // identity.
        boolean siblingsChanged = false;
        for (Component sibling : node.getSiblings()) {
            Component processed = processNode(sibling, cfg);
            processedSiblings.add(processed);
            if (processed != sibling) siblingsChanged = true;
        }

        String text = tryGetLiteralText(node);
        // Text without a '.' is never scanned, so dotless URLs are left as plain text.
        if (text != null && !text.isEmpty() && text.contains(".")) {
            Style existingStyle = node.getStyle();
            // Don't touch nodes already carrying a click event
            if (existingStyle.getClickEvent() == null) {
                Matcher m = URL_TOKEN.matcher(text);
                // The first find() only tests for a match; reset() makes the loop below start
                // again from index 0.
                if (m.find()) {
                    // The result stands in for the node, so its siblings still inherit the node's
                    // style.
                    MutableComponent result = Component.empty().setStyle(existingStyle);
                    int lastEnd = 0;
                    m.reset();
                    while (m.find()) {
                        String url = m.group(1);
                        // A rejected candidate does not advance lastEnd, so its text joins the
                        // next plain segment. If every match is rejected, the node is still
                        // rebuilt as plain segments plus siblings.
                        if (!isLikelyUrl(url)) continue;

                        // Append plain text segment before this URL
                        if (m.start() > lastEnd) {
                            result.append(Component.literal(text.substring(lastEnd, m.start()))
                                    .setStyle(existingStyle));
                        }
                        result.append(buildLinkComponent(url, existingStyle, cfg));
                        lastEnd = m.end();
                    }
                    // Append remainder
                    if (lastEnd < text.length()) {
                        result.append(Component.literal(text.substring(lastEnd)).setStyle(existingStyle));
                    }
                    // Attach processed siblings
                    for (Component s : processedSiblings) result.append(s);
                    return result;
                }
            }
        }

        if (!siblingsChanged) return node;
        // Rebuild with processed siblings
        MutableComponent copy = node.copy();
        // copy() also copies the old siblings; clear them before re-appending the processed ones.
        copy.getSiblings().clear();
        for (Component s : processedSiblings) copy.append(s);
        return copy;
    }

    /**
     * Builds a clickable + hoverable leaf component for the given URL.
     */
    private static Component buildLinkComponent(String rawUrl, Style inheritedStyle, MainConfigManager cfg) {
        // The label may be shortened, but the click target is always built from the full raw
        // match.
        String label    = cfg.linkShorten ? shortenUrl(rawUrl) : rawUrl;
        String clickUrl = ensureScheme(rawUrl);

        // Every %link% is replaced, including one inside the hover part. The last '{'…'}' pair
        // becomes hover text and is cut from the display. For example, "&9%link% {&7Open}" with
        // "example.com" gives display "&9example.com" and hover "&7Open".
        String formatStr  = cfg.linkFormat.replace("%link%", label);
        String hoverText  = null;
        String displayStr = formatStr;

        int hoverOpen  = formatStr.lastIndexOf('{');
        int hoverClose = formatStr.lastIndexOf('}');
        if (hoverOpen >= 0 && hoverClose > hoverOpen) {
            hoverText  = formatStr.substring(hoverOpen + 1, hoverClose);
            displayStr = formatStr.substring(0, hoverOpen) + formatStr.substring(hoverClose + 1);
        }

        // trim() drops the space left behind where the hover block was removed.
        Component displayComp = ChatBridge.format(displayStr.trim());
        MutableComponent link = displayComp.copy();

        try {
            // The style comes from the formatted display, not from inheritedStyle.
            Style linkStyle = link.getStyle()
                    .withClickEvent(new ClickEvent.OpenUrl(new URI(clickUrl)));
            if (hoverText != null && !hoverText.isBlank()) {
                Component hoverComp = ChatBridge.format(hoverText);
                linkStyle = linkStyle.withHoverEvent(new HoverEvent.ShowText(hoverComp));
            }
            link.setStyle(linkStyle);
            return link;
        } catch (URISyntaxException ignored) {
            return Component.literal(label).setStyle(inheritedStyle);
        }
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    private static boolean isLikelyUrl(String text) {
        // This is a second gate after the regex match. A bare domain must end in a listed TLD,
        // optionally followed by a two-letter suffix, and any path must start with '/', '?' or
        // '#'.
        if (text == null || text.isBlank()) return false;
        if (text.matches("(?i)^(https?|ftp)://.*")) return true;
        if (text.matches("(?i)^www\\..+\\..+"))     return true;
        return text.contains(".") && !text.contains(" ")
            && text.matches("(?i)^[a-z0-9.-]+\\.(?:com|org|net|gov|edu|io|gl|gg|me|dev|app|xyz|co|uk|de|ca|us|info|biz|ly|tv|eu|asia|mobi|name|pro|tel|ws)(?:\\.[a-z]{2})?([/?#].*)?$");
    }

    private static String shortenUrl(String url) {
        String s = url;
        s = s.replaceFirst("(?i)^https?://", "");
        s = s.replaceFirst("(?i)^ftp://",    "");
        s = s.replaceFirst("(?i)^www\\.",    "");
        if (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        return s;
    }

    private static String ensureScheme(String url) {
        if (url == null) return "";
        String t = url.trim();
        if (t.matches("(?i)^(https?|ftp)://.*")) return t;
        return "https://" + t;
    }

    /**
     * Returns the raw literal string if the component is a plain-text leaf,
     * {@code null} otherwise.
     */
    private static String tryGetLiteralText(Component component) {
        // Only plain-text contents count. Translatable and other contents return null and are
        // never scanned.
        ComponentContents contents = component.getContents();
        if (contents instanceof PlainTextContents ptc) {
            return ptc.text();
        }
        return null;
    }
}
