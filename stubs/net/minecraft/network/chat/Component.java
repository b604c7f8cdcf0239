// Stand-in for the Minecraft server (the host, not rebuilt here): the members the mod and the stand-in console use.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.contents.PlainTextContents;

/** A chat text: its own contents and style, then its siblings in order. */
public interface Component {
    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text of this component and all its siblings. */
    default String getString() {
        StringBuilder text = new StringBuilder(getContents() instanceof PlainTextContents p ? p.text() : "");
        for (Component sibling : getSiblings()) text.append(sibling.getString());
        return text.toString();
    }

    /** A new component with the same contents and style and its own list of the same siblings. */
    default MutableComponent copy() {
        return new MutableComponent(getContents(), new ArrayList<>(getSiblings()), getStyle());
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(new PlainTextContents(text), new ArrayList<>(), Style.EMPTY);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
