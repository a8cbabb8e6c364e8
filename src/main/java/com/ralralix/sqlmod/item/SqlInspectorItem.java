package com.ralralix.sqlmod.item;

import com.ralralix.sqlmod.sql.SqlEngine;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class SqlInspectorItem extends Item {
    public SqlInspectorItem(Properties properties) {
        super(properties.m_41487_(1));
    }

    @Override
    public net.minecraft.world.InteractionResult m_6225_(net.minecraft.world.item.context.UseOnContext pContext) {
        Level level = pContext.m_43725_();
        // Returning here is what lets the ServerLevel casts further down hold.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        net.minecraft.core.BlockPos pos = pContext.m_8083_();
        BlockEntity be = level.m_7702_(pos);
        net.minecraft.world.entity.player.Player player = pContext.m_43723_();

        // Without a player there is nobody to send the chat lines to, so nothing is reported.
        if (player == null) return InteractionResult.PASS;

        // Obtener el inventario del bloque
        net.minecraftforge.common.util.LazyOptional<net.minecraftforge.items.IItemHandler> cap = 
            com.ralralix.sqlmod.util.InventoryHelper.getInventory(level, pos, be, (net.minecraft.server.level.ServerPlayer)player);

        // A block with no compatible inventory ends with PASS, after the player is told.
        if (!cap.isPresent()) {
            player.m_5661_(Component.m_237113_("§c[Inspector SQL] Este bloque no tiene inventario compatible."), true);
            return InteractionResult.PASS;
        }

        // This cannot throw, because presence was checked just above.
        net.minecraftforge.items.IItemHandler handler = cap.orElseThrow(IllegalStateException::new);
        int slots = handler.getSlots();
        int totalItems = 0;
        int totalSlotsUsed = 0;
        int hasMineral = 0;
        int hasWeapon = 0;
        int hasArmor = 0;
        int hasTool = 0;
        int hasBook = 0;
        int hasFood = 0;
        int hasBlock = 0;
        int hasPotion = 0;
        int hasEnchanted = 0;

        java.util.Map<String, Integer> itemCounts = new java.util.HashMap<>();

        // Empty slots add to neither counter. totalSlotsUsed counts occupied slots and totalItems
        // sums stack sizes, so stacks of 64 and 1 give 2 slots and 65 items.
        for (int i = 0; i < slots; i++) {
            ItemStack stack = handler.getStackInSlot(i);
            if (!stack.m_41619_()) {
                totalSlotsUsed++;
                int count = stack.m_41613_();
                totalItems += count;
                
                String id = stack.m_41786_().getString();
                itemCounts.put(id, itemCounts.getOrDefault(id, 0) + count);

                // These checks are not exclusive. A stack matching two of them adds its count to
                // both, so a stack of 5 matching two checks adds 10 across the categories. The
                // category figures can therefore total more than totalItems.
                if (SqlEngine.isMineral(stack)) hasMineral += count;
                if (SqlEngine.isWeapon(stack)) hasWeapon += count;
                if (SqlEngine.isArmor(stack)) hasArmor += count;
                if (SqlEngine.isTool(stack)) hasTool += count;
                if (SqlEngine.isBook(stack)) hasBook += count;
                if (stack.m_41720_().m_41472_()) hasFood += count;
                if (SqlEngine.isBlock(stack)) hasBlock += count;
                if (SqlEngine.isPotion(stack)) hasPotion += count;
                if (stack.m_41793_()) hasEnchanted += count;
            }
        }

        // Reproducir sonido de inspección
        ((net.minecraft.server.level.ServerLevel)level).m_5594_(null, pos, net.minecraft.sounds.SoundEvents.f_11704_, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.7f);
        ((net.minecraft.server.level.ServerLevel)level).m_8767_(net.minecraft.core.particles.ParticleTypes.f_123796_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.1, pos.m_123343_() + 0.5, 20, 0.3, 0.3, 0.3, 0.05);

        // Imprimir esquema y estadísticas en el chat
        player.m_213846_(Component.m_237113_("§b╔══════ [DIAGNÓSTICO SQL: " + pos.m_123344_() + "] ══════"));
        // Shows occupied slots over total slots, e.g. "3/27" for a 27-slot inventory with three
        // filled slots.
        player.m_213846_(Component.m_237113_("§b║ §7Capacidad: §f" + totalSlotsUsed + "/" + slots + " slots §7(§e" + totalItems + " ítems en total§7)"));
        player.m_213846_(Component.m_237113_("§b║ §eColumnas WHERE detectadas en este contenedor:"));
        
        // Only categories with a non-zero count are listed. An empty inventory prints just the
        // header, the capacity line and the closing line.
        if (hasMineral > 0) player.m_213846_(Component.m_237113_("§b║   • §aes_mineral = true §7(" + hasMineral + " ítems)"));
        if (hasArmor > 0) player.m_213846_(Component.m_237113_("§b║   • §aes_armadura = true §7(" + hasArmor + " ítems)"));
        if (hasWeapon > 0) player.m_213846_(Component.m_237113_("§b║   • §aes_arma = true §7(" + hasWeapon + " ítems)"));
        if (hasTool > 0) player.m_213846_(Component.m_237113_("§b║   • §aes_herramienta = true §7(" + hasTool + " ítems)"));
        if (hasBook > 0) player.m_213846_(Component.m_237113_("§b║   • §aes_libro = true §7(" + hasBook + " ítems)"));
        if (hasFood > 0) player.m_213846_(Component.m_237113_("§b║   • §aes_comida = true §7(" + hasFood + " ítems)"));
        if (hasBlock > 0) player.m_213846_(Component.m_237113_("§b║   • §aes_bloque = true §7(" + hasBlock + " ítems)"));
        if (hasPotion > 0) player.m_213846_(Component.m_237113_("§b║   • §aes_pocion = true §7(" + hasPotion + " ítems)"));
        if (hasEnchanted > 0) player.m_213846_(Component.m_237113_("§b║   • §aencantado = true §7(" + hasEnchanted + " ítems)"));
        
        player.m_213846_(Component.m_237113_("\u00a7b\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
        
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
        tooltip.add(Component.m_237113_("§7Escáner de columnas y propiedades SQL."));
        tooltip.add(Component.m_237113_("§eClic Derecho en un cofre para ver sus variables WHERE."));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
