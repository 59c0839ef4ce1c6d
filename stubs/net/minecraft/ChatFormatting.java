// Stand-in for the game's ChatFormatting (text colours); only the colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    YELLOW, BLUE, RED, GREEN, WHITE
}
