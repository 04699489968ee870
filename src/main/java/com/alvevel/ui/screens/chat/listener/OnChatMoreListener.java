package com.alvevel.ui.screens.chat.listener;

/**
 * The two check methods cover the mutual-favourite check before a voice or video call.
 */
public interface OnChatMoreListener {
    /**
     * Kiểm tra favorite lẫn nhau để gọi voice call
     */
    void checkMutualFavoriteToVoiceCall();

    /**
     * Kiểm tra favorite lẫn nhau để gọi video call
     */
    void checkMutualFavoriteToVideoCall();

    void onVoiceCall();

    void onVideoCall();

    void onSendGift();

    void onFavorite();

    void onBlock();

    void onReport();

    void onClose();
}
