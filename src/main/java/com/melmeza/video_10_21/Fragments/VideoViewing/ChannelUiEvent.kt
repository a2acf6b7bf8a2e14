/*
 * Carried in ListenUiData.channelUiEvent; ChannelNumberFragment acts on it once.
 */
package com.melmeza.video_10_21.Fragments.VideoViewing

/** What the channel dialog does next: ask for the passphrase, or close for the tune-in. */
enum class ChannelUiEvent {
    PasswordRequired,
    TuneIn
}
