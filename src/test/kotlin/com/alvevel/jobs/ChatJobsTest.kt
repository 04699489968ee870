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
import org.junit.After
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

    private fun tab(main: Activity, item: BottomBarTop.ItemBottomBar) {
        val bar = main.findViewById<BottomBarTop>(R.id.bottomBarMain)
        (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<BottomBarItem>().first { it.type == item }.performClick()
        AppRun.follow(main)
    }

    private fun texts(activity: Activity) = AppRun.texts(activity)

    private fun confirm(activity: Activity) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.follow(activity)
    }

    @Test
    fun conversationListShowsMessagesLiveAndMarksThemRead() {
        val (main, me, bob) = start()
        val bobClient = ChatUsers.signIn(bob)
        ChatUsers.send(bobClient, Message.makeGenericMessage(Date(), bob.id, me.id, "Hello Mika"))
        tab(main, BottomBarTop.ItemBottomBar.CONVERSATION)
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

    /** Opens the conversation with the partner from the CONVERSATION tab. */
    private fun openChat(main: Activity): ChatAlvevelFragment {
        tab(main, BottomBarTop.ItemBottomBar.CONVERSATION)
        main.findViewById<RecyclerView>(R.id.recyclerViewConversation).getChildAt(0).performClick()
        AppRun.follow(main)
        return AppRun.topFragment(main) as ChatAlvevelFragment
    }

    private fun mutualFavourites(me: ChatUsers.User, partner: ChatUsers.User) {
        ChatUsers.call(ChatUsers.appUser(), "add_fav", "req_user_id" to partner.id)
        ChatUsers.call(partner, "add_fav", "req_user_id" to me.id)
    }

    @Test
    fun chatShowsHistoryAndSendsTextThatThePartnerReads() {
        val (main, me, bob) = start()
        mutualFavourites(me, bob)
        val received = LinkedBlockingQueue<Message>()
        val bobClient = ChatUsers.signIn(bob, object : IChatListener {
            override fun handle(message: Message) {
                received += message
            }
        })
        ChatUsers.send(bobClient, Message.makeGenericMessage(Date(), bob.id, me.id, "Hello Mika"))
        val chat = openChat(main)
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
        val chat = openChat(main)
        chat.requireView().findViewById<EditText>(R.id.edtChat).setText("Hello")
        chat.requireView().findViewById<View>(R.id.btnSendChat).performClick()
        AppRun.follow(main)
        assertTrue(texts(main).toString(), main.getString(R.string.one_use_unfavorite) in texts(main))
        assertEquals("Hello", chat.requireView().findViewById<EditText>(R.id.edtChat).text.toString())
    }
}
