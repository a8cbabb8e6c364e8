// Stand-in for Minecraft 1.20.1: the vanilla blocks this world offers
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.MapColor;

public class Blocks {
    private static final Map<String, Block> BY_ID = new LinkedHashMap<>();
    /** Every vanilla block here by its id ("minecraft:chest" ...), for registering them in ForgeRegistries.BLOCKS. */
    public static final Map<String, Block> VANILLA = Collections.unmodifiableMap(BY_ID);

    public static final Block f_50016_ = vanilla("air", new Block(Properties.m_284310_()));
    public static final Block f_50087_ = vanilla("chest", new ChestBlock(Properties.m_284310_()
            .m_284180_(MapColor.f_283825_).m_60978_(2.5F).m_60918_(SoundType.f_56736_)));
    public static final Block f_50330_ = vanilla("redstone_block", new PoweredBlock(Properties.m_284310_()
            .m_60999_().m_60913_(5.0F, 6.0F).m_60918_(SoundType.f_56743_)));
    /** Unbreakable, hence the negative hardness. */
    public static final Block f_50752_ = vanilla("bedrock", new Block(Properties.m_284310_().m_60913_(-1.0F, 3600000.0F)));
    public static final Block f_50493_ = vanilla("dirt", new Block(Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_50652_ = vanilla("cobblestone", new Block(Properties.m_284310_().m_60999_().m_60913_(2.0F, 6.0F)));
    public static final Block f_49992_ = vanilla("sand", new Block(Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_49994_ = vanilla("gravel", new Block(Properties.m_284310_().m_60978_(0.6F)));
    public static final Block f_50134_ = vanilla("netherrack", new Block(Properties.m_284310_().m_60999_().m_60978_(0.4F)));
    public static final Block f_152551_ = vanilla("cobbled_deepslate", new Block(Properties.m_284310_().m_60999_().m_60913_(3.5F, 6.0F)));

    /**
     * The game's Blocks registers each block in the built-in block registry as the class loads.
     * This only records the block under its id, so loading this class registers nothing.
     */
    private static Block vanilla(String path, Block block) {
        BY_ID.put("minecraft:" + path, block);
        return block;
    }
}
