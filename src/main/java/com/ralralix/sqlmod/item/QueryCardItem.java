/*
 * Lets a card item record the last query of an SQL terminal block and later replay it against a
 * terminal. onItemUseFirst first checks that the clicked block entity is one of the two terminal
 * types. While the player sneaks, it copies that terminal's last query into the card's StoredQuery
 * tag; otherwise it hands the stored text to SqlEngine.executeQuery. getStoredQuery is the single
 * read path shared by use and the tooltip, so both see the same text.
 */
package com.ralralix.sqlmod.item;

import com.ralralix.sqlmod.block.entity.PortableTerminalBlockEntity;
import com.ralralix.sqlmod.block.entity.SqlTerminalBlockEntity;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class QueryCardItem extends Item {
    public QueryCardItem(Properties properties) {
        super(properties.m_41487_(16)); // Apilable hasta 16
    }

    /**
     * Returns the StoredQuery tag when present, otherwise the stack's custom name if m_41788_
     * holds, otherwise an empty string. A recorded tag therefore wins over a rename, and callers
     * test isBlank rather than null.
     */
    public static String getStoredQuery(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_("StoredQuery")) {
            return tag.m_128461_("StoredQuery");
        }
        // Soporte para nombrar la tarjeta en el Yunque (si el usuario la renombra con la query)
        if (stack.m_41788_()) {
            return stack.m_41786_().getString();
        }
        return "";
    }

    @Override
    public net.minecraft.world.InteractionResult onItemUseFirst(ItemStack heldStack, net.minecraft.world.item.context.UseOnContext pContext) {
        Level level = pContext.m_43725_();
        net.minecraft.world.entity.player.Player player = pContext.m_43723_();
        net.minecraft.core.BlockPos pos = pContext.m_8083_();
        BlockEntity be = level.m_7702_(pos);
        ItemStack stack = pContext.m_43722_();

        // A missing block entity fails both instanceof tests too, so clicks on ordinary blocks
        // return PASS here.
        if (!(be instanceof SqlTerminalBlockEntity) && !(be instanceof PortableTerminalBlockEntity)) {
            return InteractionResult.PASS;
        }

        // When f_46443_ is set the click is claimed without any effect; the ServerLevel cast below
        // relies on this early return.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        net.minecraft.server.level.ServerLevel serverLevel = (net.minecraft.server.level.ServerLevel) level;

        // --- MODO ESCRITURA (Shift + Clic Derecho) ---
        if (player != null && player.m_6144_()) {
            String lastQuery = null;
            if (be instanceof SqlTerminalBlockEntity sqlTerminal) {
                lastQuery = sqlTerminal.getLastQuery();
            }
            if (be instanceof PortableTerminalBlockEntity portableTerminal) {
                lastQuery = portableTerminal.getLastQuery();
            }

            // A null query, when neither terminal type supplied one, and a blank one both leave
            // the card untouched; SUCCESS is still returned in both cases, so the click is
            // consumed either way.
            if (lastQuery != null && !lastQuery.isBlank()) {
                stack.m_41784_().m_128359_("StoredQuery", lastQuery);
                
                // Sonido de grabación
                serverLevel.m_5594_(null, pos, net.minecraft.sounds.SoundEvents.f_11704_, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.4f);
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123796_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.1, pos.m_123343_() + 0.5, 15, 0.2, 0.2, 0.2, 0.05);
                
                player.m_5661_(Component.m_237113_("§a[Tarjeta SQL] ¡Consulta grabada en la tarjeta!"), true);
                return InteractionResult.SUCCESS;
            } else {
                player.m_5661_(Component.m_237113_("§c[Tarjeta SQL] La terminal no tiene ninguna consulta previa ejecutada."), true);
                return InteractionResult.SUCCESS;
            }
        }

        // --- MODO LECTURA/EJECUCIÓN (Clic Derecho) ---
        String storedQuery = getStoredQuery(stack);
        // With a null player the sneak check above fails, so such a use always reads the card;
        // only the hint message needs a null guard here.
        if (storedQuery.isBlank()) {
            if (player != null) {
                player.m_5661_(Component.m_237113_("§e[Tarjeta SQL] La tarjeta está vacía. Haz Shift+Clic Derecho en una terminal con una consulta para grabarla (o renómbrala en un yunque)."), true);
            }
            return InteractionResult.SUCCESS;
        }

        // Ejecutar la consulta con un sonido limpio
        serverLevel.m_5594_(null, pos, net.minecraft.sounds.SoundEvents.f_12480_, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.2f);
        serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123749_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.1, pos.m_123343_() + 0.5, 10, 0.2, 0.2, 0.2, 0.05);

        // Sound and particles play even for a null or non-server player, but the query only runs,
        // with its confirmation, when a ServerPlayer is available to pass to
        // SqlEngine.executeQuery.
        if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
            com.ralralix.sqlmod.sql.SqlEngine.executeQuery(level, pos, storedQuery, serverPlayer);
            player.m_5661_(Component.m_237113_("§a[Tarjeta SQL] Ejecutada consulta grabada."), true);
        }

        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        String query = getStoredQuery(stack);
        tooltip.add(Component.m_237113_("§7Tarjeta de Script SQL / Procedimiento Almacenado."));
        if (!query.isBlank()) {
            // Long queries are clipped to 40 visible characters: a 50-character query shows its
            // first 37 characters plus "...", while one of exactly 40 is shown whole.
            tooltip.add(Component.m_237113_("§eScript: §f" + (query.length() > 40 ? query.substring(0, 37) + "..." : query)));
            tooltip.add(Component.m_237113_("§aClic Derecho en Terminal: Ejecutar script"));
        } else {
            tooltip.add(Component.m_237113_("§8(Vacía - Shift+Clic Derecho en Terminal para grabar)"));
        }
        super.m_7373_(stack, level, tooltip, flag);
    }
}
