// Stand-in for Minecraft 1.20.1: sound categories the mod plays in
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS, PLAYERS
}
