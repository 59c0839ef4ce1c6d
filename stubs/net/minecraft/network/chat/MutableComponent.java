// Stand-in for the game's MutableComponent: a literal or a translation key with arguments, and a style.
package net.minecraft.network.chat;

import java.util.IllegalFormatException;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public Style getStyle() {
        return style;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting color) {
        return withStyle(s -> s.withColor(color));
    }

    /** A translatable text is filled in from the loaded mods' language table; a missing key stays as it is. */
    @Override
    public String getString() {
        if (key == null) return text;
        String pattern = Language.getInstance().getOrDefault(key);
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        }
        try {
            return String.format(pattern, values);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}
