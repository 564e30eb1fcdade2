// Stand-in host: the client half of the console: the client plays as the console's player, ticks with the server, and adds use, screen, click, type, close and render.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.BlockHitResult;

import org.joml.Vector3f;

public final class ClientConsole implements Console.Addon {
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final int NO_OVERLAY = 10 << 16;
    private static final int RENDER_RANGE = 32;

    private final Minecraft client = Minecraft.getInstance();
    private Console console;

    @Override
    public void attach(Console console) {
        this.console = console;
        client.disconnect();
        // The game's client goes on ticking between sessions, so what the last one left (a screen, loops) is let go.
        client.tick();
        Network.setClientSink(this::deliver);
        console.playerHooks.add(client::connect);
        console.tickHooks.add(client::tick);
        console.drainHooks.add(client::runTasks);
        console.verb("use", this::use);
        console.verb("screen", a -> {
            Screen s = open();
            if (s == null) return;
            List<String> lines = draw(s);
            console.print("screen " + s.getClass().getSimpleName());
            for (String line : lines) console.print("  " + line);
        });
        console.verb("click", this::click);
        console.verb("type", this::type);
        console.verb("close", a -> {
            Screen s = open();
            if (s != null) s.onClose();
        });
        console.verb("render", this::render);
    }

    /** Every payload is printed as it arrives; the client's player's payloads then reach the client receivers. */
    private void deliver(ServerPlayer player, CustomPacketPayload payload) {
        console.print("[packet to " + player.getName().getString() + "] " + payload);
        if (player == client.player && !ClientPlayNetworking.receive(client, payload)) {
            console.print("[error] no client receiver for " + payload.type().id());
        }
    }

    /**
     * The client's hooks first; unless one refuses, the click goes to the server as the loader sends
     * it, where the same hooks run again and, when all pass, the block itself.
     */
    private void use(String args) {
        Player player = me();
        BlockPos pos = Console.pos(args);
        BlockHitResult hit = new BlockHitResult(pos);
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, client.level, InteractionHand.MAIN_HAND, hit);
        if (result != InteractionResult.FAIL) {
            ServerLevel level = ((ServerPlayer) player).level();
            result = UseBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, hit);
            // Only the block's own use runs after the hooks. The game first offers the held item
            // to the block, skips the block when the player sneaks holding something, and then
            // lets the item's useOn act.
            if (result == InteractionResult.PASS) result = level.getBlockState(pos).useWithoutItem(level, player, hit);
        }
        console.print("used " + pos + ": " + result);
    }

    /** The exact label first, then the first label containing it, ignoring case. */
    private void click(String label) {
        Screen s = open();
        if (s == null) return;
        draw(s);
        Button found = null;
        for (Button b : widgets(s, Button.class)) {
            if (b.getMessage().getString().equals(label)) {
                found = b;
                break;
            }
        }
        for (Button b : widgets(s, Button.class)) {
            if (found == null && b.getMessage().getString().toLowerCase(Locale.ROOT).contains(label.toLowerCase(Locale.ROOT))) found = b;
        }
        if (found == null) {
            console.print("no button " + label);
            return;
        }
        console.print("clicked [" + found.getMessage().getString() + "]");
        found.onPress();
    }

    /** type N TEXT: the Nth text field, counted from 1 in the order the screen added them. */
    private void type(String args) {
        Screen s = open();
        if (s == null) return;
        draw(s);
        int sp = args.indexOf(' ');
        int n = Integer.parseInt(sp < 0 ? args : args.substring(0, sp));
        List<EditBox> fields = widgets(s, EditBox.class);
        if (n < 1 || n > fields.size()) {
            console.print("no field " + n);
            return;
        }
        fields.get(n - 1).setValue(sp < 0 ? "" : args.substring(sp + 1));
        console.print("[field " + n + ": " + fields.get(n - 1).getValue() + "]");
    }

    /**
     * Draws the screen and lays what was drawn out as text: rows top to bottom (draws less than 8
     * pixels below a row's top join it), each row left to right.
     */
    private List<String> draw(Screen s) {
        GuiGraphics g = new GuiGraphics();
        s.render(g, -1, -1, 0F);
        List<EditBox> fields = widgets(s, EditBox.class);
        List<GuiGraphics.Drawn> drawn = new ArrayList<>(g.drawn());
        drawn.sort(Comparator.comparingInt(GuiGraphics.Drawn::y).thenComparingInt(GuiGraphics.Drawn::x));
        List<String> lines = new ArrayList<>();
        List<GuiGraphics.Drawn> row = new ArrayList<>();
        for (int i = 0; i <= drawn.size(); i++) {
            if (!row.isEmpty() && (i == drawn.size() || drawn.get(i).y() - row.get(0).y() >= 8)) {
                row.sort(Comparator.comparingInt(GuiGraphics.Drawn::x));
                List<String> parts = new ArrayList<>();
                for (GuiGraphics.Drawn d : row) {
                    AbstractWidget w = d.widget();
                    parts.add(w instanceof EditBox f ? "[field " + (fields.indexOf(f) + 1) + ": " + d.text() + "]"
                            : w != null ? "[" + d.text() + "]" : d.text());
                }
                lines.add(String.join(" ", parts));
                row.clear();
            }
            if (i < drawn.size()) row.add(drawn.get(i));
        }
        return lines;
    }

    private static <T> List<T> widgets(Screen s, Class<T> kind) {
        List<T> out = new ArrayList<>();
        for (AbstractWidget w : s.children()) {
            if (kind.isInstance(w)) out.add(kind.cast(w));
        }
        return out;
    }

    /**
     * Every block entity within 32 blocks of the player, drawn by its renderer at its place in the
     * world; one line per texture: how many vertices, their box and their centre.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void render(String args) {
        Player player = me();
        Level level = client.level;
        Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context());
        BlockPos c = player.blockPosition();
        int drawn = 0;
        for (int x = c.getX() - RENDER_RANGE; x <= c.getX() + RENDER_RANGE; x++) {
            for (int y = Math.max(Level.MIN_Y, c.getY() - RENDER_RANGE); y <= Math.min(Level.MAX_Y, c.getY() + RENDER_RANGE); y++) {
                for (int z = c.getZ() - RENDER_RANGE; z <= c.getZ() + RENDER_RANGE; z++) {
                    double dx = x + 0.5 - player.getX(), dy = y + 0.5 - player.getY(), dz = z + 0.5 - player.getZ();
                    // This is a fixed 32-block sphere around the player, whereas the game asks
                    // each renderer through shouldRender, which by default allows 64 blocks from
                    // the camera.
                    if (dx * dx + dy * dy + dz * dz > RENDER_RANGE * RENDER_RANGE) continue;
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockEntity be = level.getBlockEntity(pos);
                    BlockEntityRenderer renderer = be == null ? null : renderers.get(be.getType());
                    if (renderer == null) continue;
                    Buffers buffers = new Buffers();
                    PoseStack poses = new PoseStack();
                    // The pose is moved to world coordinates, whereas the game translates by the
                    // block's offset from the camera, so the printed boxes are in world space.
                    poses.translate(x, y, z);
                    // The block entity is drawn at full light with partial tick 0, whereas the
                    // game passes the light at the block and the frame's partial tick.
                    renderer.render(be, 0F, poses, buffers, FULL_BRIGHT, NO_OVERLAY);
                    String id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType()) + " at " + pos;
                    for (Map.Entry<RenderType, Vertices> e : buffers.byType.entrySet()) {
                        console.print("[render] " + id + ": " + e.getKey() + ", " + e.getValue().describe());
                        drawn++;
                    }
                }
            }
        }
        if (drawn == 0) console.print("nothing to render");
    }

    private Screen open() {
        if (client.screen == null) console.print("no screen");
        return client.screen;
    }

    private Player me() {
        if (client.player == null) throw new IllegalStateException("the client plays as nobody; join NAME or as NAME first");
        return client.player;
    }

    /** Records the vertices sent for each render type. */
    private static final class Buffers implements MultiBufferSource {
        final Map<RenderType, Vertices> byType = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return byType.computeIfAbsent(type, t -> new Vertices());
        }
    }

    /** Positions in world coordinates; the other attributes are taken and not kept. */
    private static final class Vertices implements VertexConsumer {
        final List<Vector3f> points = new ArrayList<>();

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            points.add(new Vector3f(x, y, z));
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }

        /** "48 vertices, min X Y Z, max X Y Z, center X Y Z" with 3 decimals. */
        String describe() {
            Vector3f min = new Vector3f(Float.MAX_VALUE), max = new Vector3f(-Float.MAX_VALUE), sum = new Vector3f();
            for (Vector3f p : points) {
                min.min(p);
                max.max(p);
                sum.add(p);
            }
            return points.size() + " vertices, min " + xyz(min) + ", max " + xyz(max) + ", center " + xyz(sum.div(Math.max(1, points.size())));
        }

        private static String xyz(Vector3f v) {
            return num(v.x) + " " + num(v.y) + " " + num(v.z);
        }

        private static String num(float f) {
            String s = String.format(Locale.ROOT, "%.3f", f);
            return s.equals("-0.000") ? "0.000" : s;
        }
    }
}
