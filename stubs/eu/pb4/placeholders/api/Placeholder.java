// Stand-in for the placeholder API (not served by any reachable registry): the members the mod and the stand-in console use.
package eu.pb4.placeholders.api;

public interface Placeholder {
    /** Resolves one placeholder; argument is the text after the first space inside the %…%, or null. */
    @FunctionalInterface
    interface Handler<C, A> {
        PlaceholderResult resolve(C context, A argument);
    }
}
