/*
 * One-shot listen-screen events, carried in ListenUiData.listenUiEvent and cleared once acted on.
 */
package com.melmeza.video_10_21.Fragments.VideoViewing

enum class ListenUiEvent {
    PermissionsDenied,
    PermissionsGranted,
    Finish,
    Cancelled,
    Share,
    ChannelNumber,
    ConnectError,
    DisconnectError,
    PictureInPictureUpgrade,
    PictureInPictureStart,
    GoLiveAfterDisconnecting
}
