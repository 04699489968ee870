package com.alvevel.jobs

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.alvevel.AppRun
import com.alvevel.R
import com.alvevel.chat.message.Message
import com.alvevel.customview.BottomBarItem
import com.alvevel.customview.BottomBarTop
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.alvevel.chat.listeners.IChatListener
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.chat.passiveViews.ChatAlvevelFragment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import com.alvevel.ui.screens.memo.MemoAlvevelFragment
import org.junit.After
import org.robolectric.Shadows.shadowOf
import com.alvevel.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    @After
    fun closeClients() = ChatUsers.closeAll()

    /** The app's user signed up and the app started on its main shell; the partner signed up beside it. */
    private fun start(partnerName: String = "Bob"): Triple<Activity, ChatUsers.User, ChatUsers.User> {
        val me = ChatUsers.signUpAppUser(1, "Mika")
        val partner = ChatUsers.signUpPartner(0, partnerName)
        return Triple(AppRun.start(), me, partner)
    }


    private fun texts(activity: Activity) = AppRun.texts(activity)


    @Test
    fun conversationListShowsMessagesLiveAndMarksThemRead() {
        val (main, me, bob) = start()
        val bobClient = ChatUsers.signIn(bob)
        ChatUsers.send(bobClient, Message.makeGenericMessage(Date(), bob.id, me.id, "Hello Mika"))
        ChatUsers.tab(main, BottomBarTop.ItemBottomBar.CONVERSATION)
        assertTrue(texts(main).toString(), texts(main).containsAll(listOf("Bob", "Hello Mika", "1")))

        // The app's own chat connection receives the next message and the list follows it.
        ChatUsers.send(bobClient, Message.makeGenericMessage(Date(), bob.id, me.id, "Still there?"))
        AppRun.follow(main)
        assertTrue(texts(main).toString(), texts(main).containsAll(listOf("Still there?", "2")))

        main.findViewById<View>(R.id.btnReadAll).performClick()
        AppRun.follow(main)
        assertEquals(0, ChatUsers.call(ChatUsers.appUser(), "total_unread")["unread_num"].asInt)
        assertTrue(texts(main).toString(), "2" !in texts(main))
    }



    @Test
    fun chatShowsHistoryAndSendsTextThatThePartnerReads() {
        val (main, me, bob) = start()
        ChatUsers.mutualFavourites(bob)
        val received = LinkedBlockingQueue<Message>()
        val bobClient = ChatUsers.signIn(bob, object : IChatListener {
            override fun handle(message: Message) {
                received += message
            }
        })
        ChatUsers.send(bobClient, Message.makeGenericMessage(Date(), bob.id, me.id, "Hello Mika"))
        val chat = ChatUsers.openChat(main)
        assertTrue(texts(main).toString(), texts(main).containsAll(listOf("Bob", "Hello Mika")))

        chat.requireView().findViewById<EditText>(R.id.edtChat).setText("Hi Bob")
        chat.requireView().findViewById<View>(R.id.btnSendChat).performClick()
        AppRun.follow(main)
        val got = received.poll(20, TimeUnit.SECONDS)
        assertEquals("Hi Bob", got?.value)
        assertEquals(me.id, got!!.from)
        val read = main.getString(R.string.chat_status_read)
        assertTrue(texts(main).toString(), "Hi Bob" in texts(main) && read !in texts(main))

        // The partner reads it: the status reply shows it read.
        bobClient.sendMessage(Message.makeReadMessage(bob.id, me.id, got.id))
        AppRun.follow(main)
        assertTrue(texts(main).toString(), read in texts(main))
    }

    @Test
    fun chatOfANonMutualFavouriteInReviewModeRefusesToSend() {
        val (main, _, _) = start()
        val chatOpened = ChatUsers.signUpPartner(0, "Ken")
        val (bobClient, bob) = ChatUsers.signIn(chatOpened) to chatOpened
        ChatUsers.send(bobClient, Message.makeGenericMessage(Date(), bob.id, UserPrefs.get().userId!!, "Hi"))
        val chat = ChatUsers.openChat(main)
        chat.requireView().findViewById<EditText>(R.id.edtChat).setText("Hello")
        chat.requireView().findViewById<View>(R.id.btnSendChat).performClick()
        AppRun.follow(main)
        assertTrue(texts(main).toString(), main.getString(R.string.one_use_unfavorite) in texts(main))
        assertEquals("Hello", chat.requireView().findViewById<EditText>(R.id.edtChat).text.toString())
    }

    /** The partner sends a first message, then the app's user opens the conversation. */
    private fun chatWith(main: Activity, me: ChatUsers.User, partner: ChatUsers.User): ChatAlvevelFragment {
        ChatUsers.send(ChatUsers.signIn(partner), Message.makeGenericMessage(Date(), partner.id, me.id, "Hi"))
        return ChatUsers.openChat(main)
    }

    @Test
    fun aMessageWithABannedWordIsNotSentAndTheWordIsShown() {
        val me = ChatUsers.signUpAppUser(1, "Mika")
        val bob = ChatUsers.signUpPartner(0, "Bob")
        ChatUsers.call(null, "standin_banned_words", "chat" to "Zorbax")
        val main = AppRun.start()
        ChatUsers.mutualFavourites(bob)
        val chat = chatWith(main, me, bob)
        chat.requireView().findViewById<EditText>(R.id.edtChat).setText("you zorbax!")
        chat.requireView().findViewById<View>(R.id.btnSendChat).performClick()
        AppRun.follow(main)
        val alert = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<android.widget.TextView>(android.R.id.message)!!
        assertEquals(main.getString(R.string.dirty_word_alert_content, "Zorbax"), alert.text.toString())
        assertEquals("you zorbax!", chat.requireView().findViewById<EditText>(R.id.edtChat).text.toString())
    }

    @Test
    fun memoAboutThePartnerIsSavedFromTheChat() {
        val (main, me, bob) = start()
        chatWith(main, me, bob)
        main.findViewById<View>(R.id.actionbarMemo).performClick()
        AppRun.follow(main)
        val memo = AppRun.topFragment(main) as MemoAlvevelFragment
        memo.requireView().findViewById<EditText>(R.id.edMemo).setText("  met at the party ")
        main.findViewById<View>(R.id.actionbarRight).performClick()
        AppRun.follow(main)
        assertTrue(AppRun.topFragment(main) is ChatAlvevelFragment)
        assertEquals("met at the party", ChatUsers.call(ChatUsers.appUser(), "get_basic_inf", "req_user_id" to bob.id)["memo"].asString)

        main.findViewById<View>(R.id.actionbarMemo).performClick()
        AppRun.follow(main)
        assertEquals("met at the party", (AppRun.topFragment(main) as MemoAlvevelFragment).requireView().findViewById<EditText>(R.id.edMemo).text.toString())
    }

    @Test
    fun blockingFromTheChatStopsThePartnersMessages() {
        val (main, me, bob) = start()
        chatWith(main, me, bob)
        main.findViewById<View>(R.id.actionbarRight).performClick()
        AppRun.follow(main)
        shadowOf(MyApplication.get()).latestPopupWindow.contentView.findViewById<View>(R.id.btnBlock).performClick()
        AppRun.follow(main)
        ChatUsers.confirm(main)
        assertTrue(AppRun.topFragment(main).toString(), AppRun.topFragment(main) !is ChatAlvevelFragment)

        val bobClient = ChatUsers.signIn(bob)
        bobClient.sendMessage(Message.makeGenericMessage(Date(), bob.id, me.id, "Are you there?"))
        ChatUsers.tab(main, BottomBarTop.ItemBottomBar.CONVERSATION)
        assertTrue(texts(main).toString(), "Are you there?" !in texts(main) && "Bob" !in texts(main))
    }
}
