// Stand-in for Minecraft 1.20.1: a DataFixerUpper data type (the game only passes it around)
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
