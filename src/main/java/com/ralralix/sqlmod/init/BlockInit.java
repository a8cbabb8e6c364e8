/*
 * Registers the mod's four blocks under sqlmod, each through a lazy supplier, so the block objects
 * are built during Forge's block registration and not when this class loads. Three blocks are
 * configured here from a fresh property chain, and the portable terminal sets up its own.
 */
package com.ralralix.sqlmod.init;

import com.ralralix.sqlmod.block.PortableTerminalBlock;
import com.ralralix.sqlmod.block.RecicladorBlock;
import com.ralralix.sqlmod.block.SqlOutputBoxBlock;
import com.ralralix.sqlmod.block.SqlTerminalBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class BlockInit {

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "sqlmod");

    /**
     * Apart from the map color, the float pair at the end is the only per-block difference:
     * 5.0/6.0 here, 2.5/2.5 for the output box and 3.0/6.0 for the recycler.
     */
    public static final RegistryObject<Block> SQL_TERMINAL = BLOCKS.register("sql_terminal",
            () -> new SqlTerminalBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60999_()
                    .m_60913_(5.0f, 6.0f)));

    public static final RegistryObject<Block> SQL_OUTPUT_BOX = BLOCKS.register("sql_output_box",
            () -> new SqlOutputBoxBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283825_)
                    .m_60999_()
                    .m_60913_(2.5f, 2.5f)));

    /**
     * PortableTerminalBlock::new serves as a no-argument supplier, so that block's properties are
     * chosen in its own class.
     */
    public static final RegistryObject<Block> PORTABLE_TERMINAL = BLOCKS.register("portable_terminal",
            PortableTerminalBlock::new);

    public static final RegistryObject<Block> RECICLADOR = BLOCKS.register("reciclador",
            () -> new RecicladorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60999_()
                    .m_60913_(3.0f, 6.0f)));
}
