// Stand-in for the game's DataFixTypes; there are no data fixes here.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
