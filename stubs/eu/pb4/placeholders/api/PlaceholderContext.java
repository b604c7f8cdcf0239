// Stand-in for the placeholder API (not served by any reachable registry): the members the mod and the stand-in console use.
package eu.pb4.placeholders.api;

/** Whom and where a placeholder is resolved for. */
public interface PlaceholderContext {}
