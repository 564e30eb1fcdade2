package com.example.marketboard.client.screen;

/**
 * Marker for every Market Board screen, base and Plus. HvClientSounds checks the open screen
 * against it to tell when the board UI is opened and left; moving between two screens that both
 * carry it counts as staying inside the board.
 */
public interface IMarketBoardScreen {
}
