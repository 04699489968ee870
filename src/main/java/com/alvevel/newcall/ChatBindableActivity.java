package com.alvevel.newcall;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import com.alvevel.services.ChatService;

/**
 * Base of the call screens. It keeps the chat service bound from onStart, because the call's
 * signals travel over the chat connection, and lets go of it in onStop, or only in onDestroy when
 * setUnbindChatOnStop(false) was called. setCalling marks whether the screen belongs to a call in
 * progress.
 */
public abstract class ChatBindableActivity extends AppCompatActivity implements ServiceConnection {

    private boolean unbindChatOnStop = true;
    private boolean isBound = false;
    private boolean isCalling = false;
    private ChatService chatService;

    public void setUnbindChatOnStop(boolean unbindChatOnStop) {
        this.unbindChatOnStop = unbindChatOnStop;
    }

    public void setCalling(boolean calling) {
        isCalling = calling;
    }

    public boolean isCalling() {
        return isCalling;
    }

    /** The bound chat service, or null until the binding is made. */
    public ChatService getChatService() {
        return chatService;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isBound) {
            isBound = bindService(new Intent(this, ChatService.class), this, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (unbindChatOnStop) {
            unbindChat();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindChat();
    }

    private void unbindChat() {
        if (isBound) {
            isBound = false;
            chatService = null;
            unbindService(this);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service instanceof ChatService.LocalBinder) {
            chatService = ((ChatService.LocalBinder) service).getChatService();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        chatService = null;
    }
}
