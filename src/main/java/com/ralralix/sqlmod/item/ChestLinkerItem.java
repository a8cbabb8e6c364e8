/*
 * Carries block links in the held stack's tag from one right-click to the next and hands them to
 * terminals. A sneak-click on an output box records its position and dimension. A plain or
 * sneaking click on an SQL terminal delivers a stored output box and/or a stored named chest. A
 * portable terminal receives only the output box, together with its dimension. A sneak-click on
 * any other block entity opens the naming screen on the client. Branches are tested in order, and
 * delivered keys are removed, so each stored link reaches only one terminal.
 */
package com.ralralix.sqlmod.item;

import com.ralralix.sqlmod.block.PortableTerminalBlock;
import com.ralralix.sqlmod.block.SqlOutputBoxBlock;
import com.ralralix.sqlmod.block.SqlTerminalBlock;
import com.ralralix.sqlmod.block.entity.PortableTerminalBlockEntity;
import com.ralralix.sqlmod.block.entity.SqlTerminalBlockEntity;
import com.ralralix.sqlmod.client.ClientModEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The class has no fields, so all link state lives in the tag of the stack being used, and
 * separate linker stacks carry separate links.
 */
public class ChestLinkerItem extends Item {
    public ChestLinkerItem(Properties pProperties) {
        super(pProperties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext pContext) {
        Level level = pContext.m_43725_();
        Player player = pContext.m_43723_();
        BlockPos pos = pContext.m_8083_();
        BlockState state = level.m_8055_(pos);
        ItemStack stack = pContext.m_43722_();

        // Every branch below messages the player, so a use with no player passes the interaction
        // on without touching the stack.
        if (player == null)
            return InteractionResult.PASS;

        // SHIFT + Right Click on Output Box
        if (player.m_6144_() && state.m_60734_() instanceof SqlOutputBoxBlock) {
            // Only the server writes the tag, but both sides return SUCCESS so the click counts as
            // handled.
            if (!level.f_46443_) {
                // This creates the tag if it is absent. Writing the position again overwrites an
                // earlier undelivered output box, so only the last box clicked is kept.
                CompoundTag nbt = stack.m_41784_();
                nbt.m_128365_("OutputBoxPos", NbtUtils.m_129224_(pos));
                // The dimension is stored as its resource location string, and only the portable
                // terminal branch reads it back.
                nbt.m_128359_("OutputBoxDimension", level.m_46472_().m_135782_().toString());
                player.m_5661_(Component.m_237113_("§aOutput Box linked to item!"), true);
            }
            return InteractionResult.SUCCESS;
        }

        // RIGHT Click on SQL Terminal
        if (state.m_60734_() instanceof SqlTerminalBlock) {
            if (!level.f_46443_) {
                BlockEntity be = level.m_7702_(pos);
                if (be instanceof SqlTerminalBlockEntity terminal) {
                    // Unlike the output box branch, this reads the tag without creating it, so a
                    // fresh linker lands in the else branch below.
                    CompoundTag nbt = stack.m_41783_();
                    if (nbt != null) {
                        // An output box link and a chest link can both be present and are
                        // delivered in the same click, output box first; didSomething records
                        // whether either one happened.
                        boolean didSomething = false;

                        // Link Output Box
                        if (nbt.m_128441_("OutputBoxPos")) {
                            BlockPos outPos = NbtUtils
                                    .m_129239_(nbt.m_128469_("OutputBoxPos"));
                            terminal.linkOutputBox(outPos);
                            player.m_5661_(Component.m_237113_("§aOutput Box registered to Terminal!"), true);
                            nbt.m_128473_("OutputBoxPos");
                            // The dimension is dropped together with the position because this
                            // terminal takes only a position.
                            if (nbt.m_128441_("OutputBoxDimension"))
                                nbt.m_128473_("OutputBoxDimension");
                            didSomething = true;
                        }

                        // Link Chest
                        if (nbt.m_128441_("LinkedPos") && nbt.m_128441_("LinkedName")) {
                            // A chest link needs both its position and its name; a tag holding
                            // only one of them is left untouched and counts as empty.
                            BlockPos linkedPos = NbtUtils
                                    .m_129239_(nbt.m_128469_("LinkedPos"));
                            String name = nbt.m_128461_("LinkedName");
                            terminal.linkChest(name, linkedPos);
                            player.m_5661_(Component.m_237113_("§aChest '" + name + "' registered to Terminal!"),
                                    true);
                            // With both keys removed, the same chest cannot be registered to a
                            // second terminal without linking it again.
                            nbt.m_128473_("LinkedPos");
                            nbt.m_128473_("LinkedName");
                            didSomething = true;
                        }

                        if (!didSomething) {
                            player.m_5661_(
                                    Component
                                            .m_237113_(
                                                    "§cLinker item is empty. Shift-click a chest or Output Box first."),
                                    true);
                        }
                    } else {
                        player.m_5661_(Component
                                .m_237113_("§cLinker item is empty. Shift-click a chest or Output Box first."), true);
                    }
                }
            }
            return InteractionResult.SUCCESS;
        }

        // RIGHT Click on Portable Terminal
        if (state.m_60734_() instanceof PortableTerminalBlock) {
            if (!level.f_46443_) {
                BlockEntity be = level.m_7702_(pos);
                if (be instanceof PortableTerminalBlockEntity portableTerminal) {
                    CompoundTag nbt = stack.m_41783_();
                    // A stored chest link is ignored here and stays in the tag for a later SQL
                    // terminal click.
                    if (nbt != null && nbt.m_128441_("OutputBoxPos")) {
                        BlockPos outPos = NbtUtils
                                .m_129239_(nbt.m_128469_("OutputBoxPos"));
                        // The dimension is read without its own presence check, relying on it
                        // having been written together with the position.
                        String outDim = nbt.m_128461_("OutputBoxDimension");
                        portableTerminal.linkOutputBox(outPos, outDim);
                        player.m_5661_(Component
                                .m_237113_("§aOutput Box registered to Portable Terminal!"), true);
                        nbt.m_128473_("OutputBoxPos");
                        nbt.m_128473_("OutputBoxDimension");
                    } else {
                        player.m_5661_(
                                Component.m_237113_("§cLinker item is empty. Shift-click an Output Box first."), true);
                    }
                }
            }
            return InteractionResult.SUCCESS;
        }

        // SHIFT + Right Click on Block Entity (general handling like chests)
        if (player.m_6144_() && level.m_7702_(pos) != null) {
            // Only the client opens the naming screen, and the server returns SUCCESS without
            // changes. Output box and terminal blocks are matched earlier, so sneaking on them
            // never reaches this branch.
            if (level.f_46443_) {
                ClientModEvents.openChestNameScreen(pos);
            }
            return InteractionResult.SUCCESS;
        }

        // Plain clicks on other blocks, and sneak-clicks on blocks without a block entity, fall
        // through to PASS.
        return InteractionResult.PASS;
    }
}
