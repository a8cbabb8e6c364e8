/*
 * Registers four block entity types under the sqlmod namespace, each pairing a block entity
 * constructor with the one block from BlockInit that hosts it. The suppliers run only when Forge
 * fires block entity registration, which comes after block registration, so BlockInit's get()
 * calls work inside them but would fail at class load.
 */
package com.ralralix.sqlmod.init;

import com.ralralix.sqlmod.block.entity.PortableTerminalBlockEntity;
import com.ralralix.sqlmod.block.entity.RecicladorBlockEntity;
import com.ralralix.sqlmod.block.entity.SqlOutputBoxBlockEntity;
import com.ralralix.sqlmod.block.entity.SqlTerminalBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class BlockEntityInit {

    /**
     * Nothing here exists until this DeferredRegister is attached to the mod event bus; the ids
     * then take the form sqlmod:sql_terminal.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "sqlmod");

    /**
     * The path repeats the block's path, but block entity types have their own registry, so the
     * same name does not clash.
     */
    public static final RegistryObject<BlockEntityType<SqlTerminalBlockEntity>> SQL_TERMINAL =
            BLOCK_ENTITIES.register("sql_terminal",
                    () -> BlockEntityType.Builder.m_155273_(SqlTerminalBlockEntity::new,
                            BlockInit.SQL_TERMINAL.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<SqlOutputBoxBlockEntity>> SQL_OUTPUT_BOX =
            BLOCK_ENTITIES.register("sql_output_box",
                    () -> BlockEntityType.Builder.m_155273_(SqlOutputBoxBlockEntity::new,
                            BlockInit.SQL_OUTPUT_BOX.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<PortableTerminalBlockEntity>> PORTABLE_TERMINAL =
            BLOCK_ENTITIES.register("portable_terminal",
                    () -> BlockEntityType.Builder.m_155273_(PortableTerminalBlockEntity::new,
                            BlockInit.PORTABLE_TERMINAL.get()).m_58966_(null));

    /**
     * Each builder lists exactly one valid block, so letting another block host this entity means
     * adding that block to the same builder call.
     */
    public static final RegistryObject<BlockEntityType<RecicladorBlockEntity>> RECICLADOR =
            BLOCK_ENTITIES.register("reciclador",
                    () -> BlockEntityType.Builder.m_155273_(RecicladorBlockEntity::new,
                            BlockInit.RECICLADOR.get()).m_58966_(null));
}
