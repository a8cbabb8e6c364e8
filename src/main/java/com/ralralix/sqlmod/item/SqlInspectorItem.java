/*
 * Scans the inventory of a clicked block and prints a framed summary to the player's chat:
 * occupied slots out of total, the total item count, and per-category counts. The inventory comes
 * from InventoryHelper.getInventory, and most category tests are SqlEngine's own predicates, with
 * two checks made directly on the stack. Each category is labelled with the WHERE column name used
 * in the messages. Only categories with a non-zero count are listed.
 */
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
        // The client side returns at once, so every read below, including the inventory lookup and
        // the ServerLevel cast for particles, happens only on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        net.minecraft.core.BlockPos pos = pContext.m_8083_();
        BlockEntity be = level.m_7702_(pos);
        net.minecraft.world.entity.player.Player player = pContext.m_43723_();

        // With no player there is nothing to report to, so the use passes without scanning.
        if (player == null) return InteractionResult.PASS;

        // Obtener el inventario del bloque
        net.minecraftforge.common.util.LazyOptional<net.minecraftforge.items.IItemHandler> cap = 
            com.ralralix.sqlmod.util.InventoryHelper.getInventory(level, pos, be, (net.minecraft.server.level.ServerPlayer)player);

        // A block without a usable inventory is reported to the player and yields PASS rather than
        // SUCCESS.
        if (!cap.isPresent()) {
            player.m_5661_(Component.m_237113_("§c[Inspector SQL] Este bloque no tiene inventario compatible."), true);
            return InteractionResult.PASS;
        }

        // This cannot throw here, because isPresent was checked just above.
        net.minecraftforge.items.IItemHandler handler = cap.orElseThrow(IllegalStateException::new);
        int slots = handler.getSlots();
        int totalItems = 0;
        int totalSlotsUsed = 0;
        int mineralCount = 0;
        int weaponCount = 0;
        int armorCount = 0;
        int toolCount = 0;
        int bookCount = 0;
        int foodCount = 0;
        int blockCount = 0;
        int potionCount = 0;
        int enchantedCount = 0;

        // Empty slots are skipped, so totalSlotsUsed counts occupied slots only. The category
        // tests are independent ifs, not else-ifs: a stack of 3 that passes both SqlEngine.isTool
        // and m_41793_ adds 3 to toolCount and 3 to enchantedCount but only 3 to totalItems. The
        // category counts therefore need not sum to the total.
        for (int i = 0; i < slots; i++) {
            ItemStack stack = handler.getStackInSlot(i);
            if (!stack.m_41619_()) {
                totalSlotsUsed++;
                int count = stack.m_41613_();
                totalItems += count;

                if (SqlEngine.isMineral(stack)) mineralCount += count;
                if (SqlEngine.isWeapon(stack)) weaponCount += count;
                if (SqlEngine.isArmor(stack)) armorCount += count;
                if (SqlEngine.isTool(stack)) toolCount += count;
                if (SqlEngine.isBook(stack)) bookCount += count;
                if (stack.m_41720_().m_41472_()) foodCount += count;
                if (SqlEngine.isBlock(stack)) blockCount += count;
                if (SqlEngine.isPotion(stack)) potionCount += count;
                if (stack.m_41793_()) enchantedCount += count;
            }
        }

        // Reproducir sonido de inspección
        level.m_5594_(null, pos, net.minecraft.sounds.SoundEvents.f_11704_, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.7f);
        ((net.minecraft.server.level.ServerLevel)level).m_8767_(net.minecraft.core.particles.ParticleTypes.f_123796_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.1, pos.m_123343_() + 0.5, 20, 0.3, 0.3, 0.3, 0.05);

        // Imprimir esquema y estadísticas en el chat
        player.m_213846_(Component.m_237113_("§b╔══════ [DIAGNÓSTICO SQL: " + pos.m_123344_() + "] ══════"));
        // Example: a 27-slot container with four occupied slots holding 64, 64, 10 and 1 items
        // reports 4/27 slots and 139 items in total.
        player.m_213846_(Component.m_237113_("§b║ §7Capacidad: §f" + totalSlotsUsed + "/" + slots + " slots §7(§e" + totalItems + " ítems en total§7)"));
        player.m_213846_(Component.m_237113_("§b║ §eColumnas WHERE detectadas en este contenedor:"));
        
        // Each category line is printed only when its count is above zero, so an empty container
        // shows the frame and headings with no category lines at all.
        if (mineralCount > 0) player.m_213846_(Component.m_237113_("§b║   • §aes_mineral = true §7(" + mineralCount + " ítems)"));
        if (armorCount > 0) player.m_213846_(Component.m_237113_("§b║   • §aes_armadura = true §7(" + armorCount + " ítems)"));
        if (weaponCount > 0) player.m_213846_(Component.m_237113_("§b║   • §aes_arma = true §7(" + weaponCount + " ítems)"));
        if (toolCount > 0) player.m_213846_(Component.m_237113_("§b║   • §aes_herramienta = true §7(" + toolCount + " ítems)"));
        if (bookCount > 0) player.m_213846_(Component.m_237113_("§b║   • §aes_libro = true §7(" + bookCount + " ítems)"));
        if (foodCount > 0) player.m_213846_(Component.m_237113_("§b║   • §aes_comida = true §7(" + foodCount + " ítems)"));
        if (blockCount > 0) player.m_213846_(Component.m_237113_("§b║   • §aes_bloque = true §7(" + blockCount + " ítems)"));
        if (potionCount > 0) player.m_213846_(Component.m_237113_("§b║   • §aes_pocion = true §7(" + potionCount + " ítems)"));
        if (enchantedCount > 0) player.m_213846_(Component.m_237113_("§b║   • §aencantado = true §7(" + enchantedCount + " ítems)"));
        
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
