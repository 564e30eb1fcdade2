// Stand-in for the game's player (net.minecraft.world.entity.player.Player): a name, an inventory and its open menu.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.NameAndId;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import standin.Host;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    public AbstractContainerMenu containerMenu = new AbstractContainerMenu();

    /** The UUID is the offline one for the name, so the same name is the same player after a restart. */
    protected Player(Level level, String name) {
        super(level, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public NameAndId nameAndId() {
        return new NameAndId(getUUID(), name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** Heard by the player's own client only: the client half records it when this is the player it plays as. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == this) client.getSoundManager().playAtListener(sound);
    }

    /** There are no item entities here; the drop is reported and the stack is gone from the player. */
    public void drop(ItemStack stack, boolean includeThrower) {
        Host.print("[dropped] " + stack + " at " + name + "'s feet");
    }
}
