// Stand-in for the game's placement context (BlockPlaceContext): who places what where, and where they look.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class BlockPlaceContext {
    private final Player player;
    private final ItemStack stack;
    private final BlockPos pos;

    public BlockPlaceContext(Player player, ItemStack stack, BlockPos pos) {
        this.player = player;
        this.stack = stack;
        this.pos = pos;
    }

    /**
     * The game uses the neighbour across the clicked face when the clicked block is not
     * replaceable.
     */
    public BlockPos getClickedPos() {
        return pos;
    }

    public Level getLevel() {
        return player.level();
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getItemInHand() {
        return stack;
    }

    public Direction getHorizontalDirection() {
        return player.getDirection();
    }
}
