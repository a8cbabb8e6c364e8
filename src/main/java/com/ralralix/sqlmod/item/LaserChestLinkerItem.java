/*
 * Links a distant inventory block to an SQL terminal in two steps, using the stack's tag to hold
 * the target between them. Using the item in the air casts a ray up to RANGE blocks. If the ray
 * hits a block that InventoryHelper accepts, the server draws a particle beam, stores the block
 * position under LaserChestPos and copies the stack's custom name, if it has one, into
 * LaserChestName. Using the item on a SqlTerminalBlockEntity then passes that alias and position
 * to linkChest and removes both tags. Crouching on the client while aiming opens the naming screen
 * for the targeted block.
 */
package com.ralralix.sqlmod.item;

import com.ralralix.sqlmod.block.entity.SqlTerminalBlockEntity;
import com.ralralix.sqlmod.client.ClientModEvents;
import com.ralralix.sqlmod.util.InventoryHelper;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class LaserChestLinkerItem extends Item {

    /**
     * Ray length in blocks, measured from the eye. The tooltip text writes the 32 out separately,
     * so the two values must change together.
     */
    private static final double RANGE = 32.0;

    public LaserChestLinkerItem(Properties properties) {
        super(properties.m_41487_(1));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        BlockPos hitPos = context.m_8083_();
        BlockEntity be = level.m_7702_(hitPos);

        // Any other block, or a terminal clicked while the tag is incomplete, falls through to the
        // superclass handling.
        if (be instanceof SqlTerminalBlockEntity terminal) {
            ItemStack stack = context.m_43722_();
            CompoundTag tag = stack.m_41783_();
            // Both keys are required. If the position was stored while the stack had no custom
            // name, LaserChestName was removed, so a click on the terminal falls through until a
            // name exists.
            if (tag != null && tag.m_128441_("LaserChestPos") && tag.m_128441_("LaserChestName")) {
                // Only the server side links the chest and edits the tag; the client goes straight
                // to the shared return.
                if (!level.f_46443_) {
                    BlockPos linkedPos = NbtUtils.m_129239_(tag.m_128469_("LaserChestPos"));
                    String alias = tag.m_128461_("LaserChestName");

                    // Vincular el cofre en la terminal
                    terminal.linkChest(alias, linkedPos);

                    // Feedback sonoro de la vinculación
                    level.m_5594_(null, hitPos, SoundEvents.f_11704_, SoundSource.PLAYERS, 1.0F, 1.4F);
                    if (player != null) {
                        player.m_5661_(Component.m_237113_("§a[Láser Linker] Cofre '" + alias + "' (" + linkedPos.m_123344_() + ") registrado en la Terminal SQL!"), true);
                    }

                    // Limpiar NBT tras la vinculación
                    tag.m_128473_("LaserChestPos");
                    tag.m_128473_("LaserChestName");
                }
                return InteractionResult.m_19078_(level.f_46443_);
            }
        }

        return super.m_6225_(context);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        Vec3 eye = player.m_20299_(1.0F);
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(RANGE));

        // Lanzar rayo ignorando líquidos para encontrar el inventario apuntado
        ClipContext clipCtx = new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player);
        // Fluid.NONE lets the ray pass through fluids, so the first block outline within RANGE
        // decides the target.
        BlockHitResult hitResult = level.m_45547_(clipCtx);

        if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos pos = hitResult.m_82425_();
            BlockEntity be = level.m_7702_(pos);
            if (InventoryHelper.hasInventory(level, pos, be)) {
                // The client returns early, so the particles, the sound and the tag writes below
                // happen only on the server, where the level is cast to ServerLevel.
                if (level.f_46443_) {
                    // Si se agacha (crouch) al hacer clic remotamente en el aire, abrir interfaz de renombrado
                    if (player.m_6144_()) {
                        ClientModEvents.openChestNameScreen(pos);
                    }
                    return InteractionResultHolder.m_19098_(stack);
                }

                ServerLevel serverLevel = (ServerLevel) level;

                // Dibujar un trazado de partículas de láser directo entre los ojos del jugador y el bloque
                Vec3 targetVec = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
                Vec3 laserDir = targetVec.m_82546_(eye);
                double distance = eye.m_82554_(targetVec);
                // One particle step per half block, with at least 5 steps. At 10.3 blocks,
                // ceil(20.6) gives 21 steps; at 1.2 blocks, ceil(2.4) gives 3, which is raised to
                // 5. The floor also keeps the divisor in the loop from being zero.
                int particlesCount = (int) Math.max(5, Math.ceil(distance * 2));

                // The loop bound is inclusive, so 21 steps give 22 particles, running from the eye
                // (i=0) to the block centre (i=particlesCount).
                for (int i = 0; i <= particlesCount; i++) {
                    Vec3 p = eye.m_82549_(laserDir.m_82490_((double) i / particlesCount));
                    serverLevel.m_8767_(ParticleTypes.f_123796_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
                }

                // Partículas de impacto sobre el cofre
                serverLevel.m_8767_(ParticleTypes.f_123749_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 10, 0.2, 0.2, 0.2, 0.05);
                serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_11704_, SoundSource.PLAYERS, 0.8F, 2.0F);

                // Guardar en NBT del item
                CompoundTag tag = stack.m_41784_();
                tag.m_128365_("LaserChestPos", NbtUtils.m_129224_(pos));

                // Usar el nombre personalizado del item como alias si lo tiene
                if (stack.m_41788_()) {
                    tag.m_128359_("LaserChestName", stack.m_41786_().getString());
                } else {
                    tag.m_128473_("LaserChestName");
                }

                // The distance shown is measured to the block centre and rounded to one decimal.
                player.m_5661_(Component.m_237113_("§b[Láser Linker] Cofre fijado en " + pos.m_123344_() + " (a " + String.format("%.1f", eye.m_82554_(targetVec)) + "m). Shift+Clic para nombrar."), true);
                return InteractionResultHolder.m_19090_(stack);
            }
        }

        return super.m_7203_(level, player, hand);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> list, TooltipFlag flag) {
        list.add(Component.m_237113_("§7Vinculación remota por rayo láser (hasta 32m)."));
        CompoundTag tag = stack.m_41783_();
        // Only LaserChestPos decides which branch is shown. When the alias string is empty, the
        // alias part is left off the line.
        if (tag != null && tag.m_128441_("LaserChestPos")) {
            BlockPos pos = NbtUtils.m_129239_(tag.m_128469_("LaserChestPos"));
            String alias = tag.m_128461_("LaserChestName");
            list.add(Component.m_237113_("§bFijado: §f" + pos.m_123344_() + (!alias.isEmpty() ? " §7(Alias: §e" + alias + "§7)" : "")));
            list.add(Component.m_237113_("§eClic en Terminal SQL: Registrar cofre fijado"));
        } else {
            list.add(Component.m_237113_("§7Apunta a un cofre lejano y haz Clic Derecho para fijarlo."));
            list.add(Component.m_237113_("§8Shift+Clic Derecho para asignarle alias por pantalla."));
        }
        super.m_7373_(stack, level, list, flag);
    }
}
