/*
 * Counts server ticks and, once every SAVE_INTERVAL_TICKS calls, asks the overworld data storage
 * to save if either market state is dirty. flushOnStop forces a blocking save instead. The counter
 * is static, so all calls share it.
 */
package com.example.marketboard.hv;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class MarketBoardAutoSave {
    /** 保存間隔（tick）：100 = 約5秒 */
    private static final int SAVE_INTERVAL_TICKS = 100;

    private static int tickCount = 0;

    private MarketBoardAutoSave() {}

    /** サーバーTickから呼ぶ（約5秒ごとにdirty保存） */
    public static void tick(MinecraftServer server) {
        // The counter resets before the null checks, so a check that is skipped waits a full
        // interval again.
        if (++tickCount < SAVE_INTERVAL_TICKS) return;
        tickCount = 0;

        if (server == null) return;
        ServerLevel world = server.overworld();
        if (world == null) return;

        boolean dirty = MarketBoardState.get(world).isDirty()
                || MarketBoardPlusState.get(world).isDirty();

        if (dirty) {
            world.getDataStorage().scheduleSave();
        }
    }

    /** サーバー停止時など、確実にflushしたい場合に呼ぶ */
    public static void flushOnStop(MinecraftServer server) {
        if (server == null) return;
        tickCount = 0;

        ServerLevel world = server.overworld();
        if (world == null) return;

        world.getDataStorage().saveAndJoin();
    }
}
