// Stand-in for Brigadier (not served by any reachable registry): the members the mod and the stand-in console use.
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

/** A literal node (type null), an argument node, or the root (name null). */
public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Command<S> command;
    private final Predicate<S> requirement;
    private final CommandNode<S> redirect;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Command<S> command,
                       Predicate<S> requirement, CommandNode<S> redirect) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
        this.redirect = redirect;
    }

    public String getName()              { return name; }
    public ArgumentType<?> getType()     { return type; }
    public Command<S> getCommand()       { return command; }
    public CommandNode<S> getRedirect()  { return redirect; }
    public boolean canUse(S source)      { return requirement.test(source); }
    public boolean isLiteral()           { return type == null; }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    /**
     * A second node with the same name replaces the first in this stub, whereas Brigadier merges
     * its command and children into the existing node.
     */
    public void addChild(CommandNode<S> node) {
        children.put(node.getName(), node);
    }
}
