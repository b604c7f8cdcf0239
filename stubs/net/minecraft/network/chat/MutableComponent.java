// Stand-in for the Minecraft server (the host, not rebuilt here): the members the mod and the stand-in console use.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.ChatFormatting;

/**
 * Equality here is identity, unlike Minecraft, whose MutableComponent compares contents, style and
 * siblings in equals.
 */
public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings;
    private Style style;

    public MutableComponent(ComponentContents contents, List<Component> siblings, Style style) {
        this.contents = contents;
        this.siblings = siblings;
        this.style = style;
    }

    @Override public ComponentContents getContents() { return contents; }
    @Override public Style getStyle()                { return style; }
    @Override public List<Component> getSiblings()   { return siblings; }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        this.style = style.withColor(format);
        return this;
    }
}
