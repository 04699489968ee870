/*
 * Drives the app end to end under Robolectric to check its chat features: the conversation list, a
 * chat's history and sending, templates, gifts, photos, stickers, blocking and notifications.
 * ChatUsers signs up the app's user and partners, opens partner clients and calls the backend.
 * AppRun starts the app's activity, follows its pending work, and reads the visible texts and top
 * fragment. Screens waits on and answers dialogs. Every test builds its own users, and the @After
 * method resets shared state before the next test. OneFileProvider stands in for the device's
 * media store in the photo-upload test.
 */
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
import com.alvevel.chat.client.Client
import com.alvevel.ui.screens.chat.passiveViews.ChatAlvevelFragment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import com.alvevel.ui.screens.memo.MemoAlvevelFragment
import com.alvevel.ui.screens.template.TemplateAlvevelFragment
import com.alvevel.ui.screens.send.gift.view.GiftAlvevelFragment
import com.alvevel.ui.screens.buypoint.view.BuyPointAlvevelDialog
import com.alvevel.chat.listeners.IGiftMessageListener
import android.widget.TextView
import com.alvevel.chat.message.messagetype.MessageType
import org.junit.After
import android.net.Uri
import android.provider.MediaStore
import com.alvevel.chat.listeners.IFileListener
import com.alvevel.ui.models.ImageRequestWithSize
import com.gui.mediapicker.MediaItem
import com.gui.mediapicker.activities.MediaPickerActivity
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.io.File
import android.app.Notification
import android.app.NotificationManager
import com.alvevel.ui.screens.detailpicture.view.DetailPictureAlvevelFragment
import java.net.URL
import org.robolectric.Shadows.shadowOf
import com.alvevel.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Date
import android.text.style.ImageSpan
import com.alvevel.database.AppDatabase
import com.alvevel.ui.models.ImageRequest
import com.alvevel.ui.screens.chat.ChatUtils
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.receive.StickerReceiverViewHolder
import com.base.views.pullrefreshview.AppPullRefreshLayout

@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    /**
     * Runs after every test. It closes what ChatUsers opened and turns review mode back on, so a
     * test that called reviewMode(false) for gifts doesn't carry that mode into the next test.
     */
    @After
    fun closeClients() {
        // Closing clients first keeps a partner client from an earlier test from delivering frames
        // into the next test's app.
        ChatUsers.closeAll()
        ChatUsers.reviewMode(true)
    }

    /** The app's user signed up and the app started on its main shell; the partner signed up beside it. */
    private fun start(partnerName: String = "Bob"): Triple<Activity, ChatUsers.User, ChatUsers.User> {
        val me = ChatUsers.signUpAppUser(1, "Mika")
        val partner = ChatUsers.signUpPartner(0, partnerName)
        // AppRun.start() runs only after both sign-ups, so the app starts with its user already
        // signed up.
        return Triple(AppRun.start(), me, partner)
    }


    /**
     * Returns the visible texts as a list. The tests use it with containsAll, in and indexOf, and
     * pass its toString() as the assertion message so a failure prints what was on screen.
     */
    private fun texts(activity: Activity) = AppRun.texts(activity)


    @Test
    fun conversationListShowsMessagesLiveAndMarksThemRead() {
        val (main, me, bob) = start()
        val bobClient = ChatUsers.signIn(bob)
        // Bob's message is sent before the conversation tab is opened, so the first check shows
        // history loaded when the list opens rather than a live update.
        ChatUsers.send(bobClient, Message.makeGenericMessage(Date(), bob.id, me.id, "Hello Mika"))
        ChatUsers.tab(main, BottomBarTop.ItemBottomBar.CONVERSATION)
        // The "1" is the unread count next to Bob's row after one message.
        assertTrue(texts(main).toString(), texts(main).containsAll(listOf("Bob", "Hello Mika", "1")))

        // The app's own chat connection receives the next message and the list follows it.
        ChatUsers.send(bobClient, Message.makeGenericMessage(Date(), bob.id, me.id, "Still there?"))
        AppRun.follow(main)
        // The second message raises the unread count to "2", which shows the list updates without
        // switching tabs.
        assertTrue(texts(main).toString(), texts(main).containsAll(listOf("Still there?", "2")))

        main.findViewById<View>(R.id.btnReadAll).performClick()
        AppRun.follow(main)
        // The server's total_unread must fall to 0, not only the badge on screen, so "Read all"
        // has to reach the backend.
        assertEquals(0, ChatUsers.call(ChatUsers.appUser(), "total_unread")["unread_num"].asInt)
        // Checks that "2" has left the screen, because the badge disappears rather than turning
        // into "0".
        assertTrue(texts(main).toString(), "2" !in texts(main))
    }

    @Test
    fun aConversationDeletedFromTheListStaysGoneUntilANewerMessage() {
        val (main, me, bob) = start()
        val bobClient = ChatUsers.signIn(bob)
        ChatUsers.send(bobClient, Message.makeGenericMessage(Date(), bob.id, me.id, "Hello Mika"))
        ChatUsers.tab(main, BottomBarTop.ItemBottomBar.CONVERSATION)
        // A long click on the first laid-out row opens the delete confirmation. ChatUsers.confirm
        // accepts it after the follow step has let the dialog appear.
        main.findViewById<RecyclerView>(R.id.recyclerViewConversation).getChildAt(0).performLongClick()
        AppRun.follow(main)
        ChatUsers.confirm(main)
        assertTrue(texts(main).toString(), "Bob" !in texts(main) && main.getString(R.string.list_conversation_empty) in texts(main))

        // Switching away and back reloads the list, which proves the deletion holds after a fresh
        // load and not only in the adapter.
        ChatUsers.tab(main, BottomBarTop.ItemBottomBar.MY_PAGE)
        ChatUsers.tab(main, BottomBarTop.ItemBottomBar.CONVERSATION)
        assertTrue(texts(main).toString(), "Bob" !in texts(main) && "Hello Mika" !in texts(main))

        ChatUsers.send(bobClient, Message.makeGenericMessage(Date(), bob.id, me.id, "Still there?"))
        AppRun.follow(main)
        // A newer message brings Bob's row back with count "1", and only the new message shows.
        // The deleted "Hello Mika" stays hidden.
        assertTrue(texts(main).toString(), texts(main).containsAll(listOf("Bob", "Still there?", "1")) && "Hello Mika" !in texts(main))
    }



    /**
     * Bob, a mutual favourite, signs in (the chat messages he receives go to the queue) and writes the text to the app's
     * user, who opens his chat. Returns Bob's client and the chat.
     */
    private fun chatWithBob(main: Activity, me: ChatUsers.User, bob: ChatUsers.User, text: String, received: LinkedBlockingQueue<Message>): Pair<Client, ChatAlvevelFragment> {
        // Making Bob a mutual favourite is what lets the app's user send to him. The review-mode
        // test leaves this out on purpose.
        ChatUsers.mutualFavourites(bob)
        // Every chat message Bob receives goes onto the caller's queue, where tests poll it with a
        // timeout.
        val bobClient = ChatUsers.signIn(bob, object : IChatListener {
            override fun handle(message: Message) {
                received += message
            }
        })
        ChatUsers.send(bobClient, Message.makeGenericMessage(Date(), bob.id, me.id, text))
        // The chat is opened only after Bob's message has gone out, so it opens on an existing
        // conversation.
        return bobClient to ChatUsers.openChat(main)
    }

    @Test
    fun chatShowsHistoryAndSendsTextThatThePartnerReads() {
        val (main, me, bob) = start()
        val received = LinkedBlockingQueue<Message>()
        val (bobClient, chat) = chatWithBob(main, me, bob, "Hello Mika", received)
        assertTrue(texts(main).toString(), texts(main).containsAll(listOf("Bob", "Hello Mika")))

        chat.requireView().findViewById<EditText>(R.id.edtChat).setText("Hi Bob")
        chat.requireView().findViewById<View>(R.id.btnSendChat).performClick()
        AppRun.follow(main)
        // Waits up to 20 seconds for Bob to receive a message. On a timeout got is null, and the
        // next assertion fails with the value null.
        val got = received.poll(20, TimeUnit.SECONDS)
        assertEquals("Hi Bob", got?.value)
        assertEquals(me.id, got!!.from)
        // Before Bob answers, the read label must be missing; it only shows after the read message
        // below.
        val read = main.getString(R.string.chat_status_read)
        assertTrue(texts(main).toString(), "Hi Bob" in texts(main) && read !in texts(main))

        // The partner reads it: the status reply shows it read.
        bobClient.sendMessage(Message.makeReadMessage(bob.id, me.id, got.id))
        // The read message refers to got.id, the id Bob received, so the app has to match a read
        // receipt to its own sent message by that id.
        AppRun.follow(main)
        assertTrue(texts(main).toString(), read in texts(main))
    }

    @Test
    fun aChatOpenedOnEarlierMessagesShowsThemOldestFirstAndReadsThem() {
        val (main, me, bob) = start()
        ChatUsers.mutualFavourites(bob)
        val bobClient = ChatUsers.signIn(bob)
        ChatUsers.send(bobClient, Message.makeGenericMessage(Date(), bob.id, me.id, "First line"))
        ChatUsers.send(bobClient, Message.makeGenericMessage(Date(), bob.id, me.id, "Second line"))
        // Two messages are already waiting when the chat opens, so both come from history and not
        // from the live connection.
        ChatUsers.openChat(main)
        val shown = texts(main)
        // Checks order and presence at once. If "First line" is missing, indexOf gives -1, which
        // is outside the range. If "Second line" is missing, the range is 0 until -1, which is
        // empty, so the check fails as well.
        assertTrue(shown.toString(), shown.indexOf("First line") in 0 until shown.indexOf("Second line"))
        // Opening the chat marks the earlier messages read on the server, so unread_num drops to
        // 0.
        assertEquals(0, ChatUsers.call(ChatUsers.appUser(), "total_unread")["unread_num"].asInt)
    }

    @Test
    fun chatOfANonMutualFavouriteInReviewModeRefusesToSend() {
        val (main, _, _) = start()
        // Ken is never made a mutual favourite, and this is the case the refusal depends on.
        val chatOpened = ChatUsers.signUpPartner(0, "Ken")
        val (bobClient, bob) = ChatUsers.signIn(chatOpened) to chatOpened
        // The receiver id is read from UserPrefs because start()'s own user was discarded in the
        // destructuring above.
        ChatUsers.send(bobClient, Message.makeGenericMessage(Date(), bob.id, UserPrefs.get().userId!!, "Hi"))
        val chat = ChatUsers.openChat(main)
        chat.requireView().findViewById<EditText>(R.id.edtChat).setText("Hello")
        chat.requireView().findViewById<View>(R.id.btnSendChat).performClick()
        AppRun.follow(main)
        assertTrue(texts(main).toString(), main.getString(R.string.one_use_unfavorite) in texts(main))
        // The refused text stays in the box, so the user doesn't lose what they typed.
        assertEquals("Hello", chat.requireView().findViewById<EditText>(R.id.edtChat).text.toString())
    }

    /** The partner sends a first message, then the app's user opens the conversation. */
    private fun chatWith(main: Activity, me: ChatUsers.User, partner: ChatUsers.User): ChatAlvevelFragment {
        // The partner's client is opened only to send this first message; the result isn't kept.
        ChatUsers.send(ChatUsers.signIn(partner), Message.makeGenericMessage(Date(), partner.id, me.id, "Hi"))
        return ChatUsers.openChat(main)
    }

    @Test
    fun aMessageWithABannedWordIsNotSentAndTheWordIsShown() {
        val me = ChatUsers.signUpAppUser(1, "Mika")
        val bob = ChatUsers.signUpPartner(0, "Bob")
        // The banned word is registered before AppRun.start(). The text typed later is in lower
        // case while the expected alert uses "Zorbax", so the match must ignore case and the alert
        // names the word as it was registered.
        ChatUsers.call(null, "standin_banned_words", "chat" to "Zorbax")
        val main = AppRun.start()
        ChatUsers.mutualFavourites(bob)
        val chat = chatWith(main, me, bob)
        chat.requireView().findViewById<EditText>(R.id.edtChat).setText("you zorbax!")
        chat.requireView().findViewById<View>(R.id.btnSendChat).performClick()
        AppRun.follow(main)
        // The dialog is cast to the androidx AlertDialog, unlike the report test, which casts to
        // android.app.AlertDialog. The cast has to match the class the screen really shows.
        val alert = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<android.widget.TextView>(android.R.id.message)!!
        assertEquals(main.getString(R.string.dirty_word_alert_content, "Zorbax"), alert.text.toString())
        // The message stays in the box and is not sent.
        assertEquals("you zorbax!", chat.requireView().findViewById<EditText>(R.id.edtChat).text.toString())
    }

    @Test
    fun memoAboutThePartnerIsSavedFromTheChat() {
        val (main, me, bob) = start()
        chatWith(main, me, bob)
        main.findViewById<View>(R.id.actionbarMemo).performClick()
        AppRun.follow(main)
        val memo = AppRun.topFragment(main) as MemoAlvevelFragment
        // The spaces before and after the memo test trimming. Both the server check and the
        // reopened memo expect the trimmed text.
        memo.requireView().findViewById<EditText>(R.id.edMemo).setText("  met at the party ")
        // On the memo screen actionbarRight saves. In a chat the same id opens the more menu.
        main.findViewById<View>(R.id.actionbarRight).performClick()
        AppRun.follow(main)
        assertTrue(AppRun.topFragment(main) is ChatAlvevelFragment)
        // get_basic_inf, asked by the app's user about Bob, returns the memo that was saved.
        assertEquals("met at the party", ChatUsers.call(ChatUsers.appUser(), "get_basic_inf", "req_user_id" to bob.id)["memo"].asString)

        main.findViewById<View>(R.id.actionbarMemo).performClick()
        AppRun.follow(main)
        // Opening the memo screen again loads the saved memo from the server, trimmed.
        assertEquals("met at the party", (AppRun.topFragment(main) as MemoAlvevelFragment).requireView().findViewById<EditText>(R.id.edMemo).text.toString())
    }

    @Test
    fun blockingFromTheChatStopsThePartnersMessages() {
        val (main, me, bob) = start()
        chatWith(main, me, bob)
        main.findViewById<View>(R.id.actionbarRight).performClick()
        AppRun.follow(main)
        // The block button sits in the popup that actionbarRight opened, which is reached as
        // Robolectric's latest popup window.
        shadowOf(MyApplication.get()).latestPopupWindow.contentView.findViewById<View>(R.id.btnBlock).performClick()
        AppRun.follow(main)
        ChatUsers.confirm(main)
        // After the block is confirmed, the chat closes.
        assertTrue(AppRun.topFragment(main).toString(), AppRun.topFragment(main) !is ChatAlvevelFragment)

        // Bob signs in again and sends after the block. Neither his row nor his message may show
        // up in the conversation list.
        val bobClient = ChatUsers.signIn(bob)
        bobClient.sendMessage(Message.makeGenericMessage(Date(), bob.id, me.id, "Are you there?"))
        ChatUsers.tab(main, BottomBarTop.ItemBottomBar.CONVERSATION)
        assertTrue(texts(main).toString(), "Are you there?" !in texts(main) && "Bob" !in texts(main))
    }

    @Test
    fun theStickerPackIsUnpackedThePartnersStickerShowsAndAnEmoticonTypedIsSent() {
        // a new install has no sticker category stored; the database here outlives an earlier test's run of the app
        Thread { AppDatabase.getInstance().stickerDao().deleteByCatId("cat1") }.apply { start() }.join()
        // The deletion above runs on its own thread and is joined, so it has finished before
        // start() launches the app.
        val (main, me, bob) = start()
        val received = LinkedBlockingQueue<Message>()
        val (bobClient, chat) = chatWithBob(main, me, bob, "Hi", received)
        // the stand-in's pack, unpacked where the chat reads its stickers
        val served = URL(ImageRequest(bob.token, ImageRequest.STICKER, "stk2").toString()).readBytes()
        // The sticker is looked up where the chat reads its sticker files, under the file name
        // "stk2.png".
        val unpacked = File(ChatUtils.getPathStickerByPackageAndId(main, "stk2.png"))
        // Waits until the unpacked file exists and has the same bytes the server gives for "stk2".
        // The block returns null until then.
        Screens.await(main) { unpacked.takeIf { it.exists() && it.readBytes().contentEquals(served) } }

        ChatUsers.send(bobClient, Message.makeStickerMessage(bob.id, me.id, "stk2.png"))
        val list = chat.requireView().findViewById<AppPullRefreshLayout>(R.id.listMessage).recyclerView
        // Only laid-out rows are searched, and the wait lasts until a StickerReceiverViewHolder is
        // among them.
        val row = Screens.await(main) {
            (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }.firstOrNull { it is StickerReceiverViewHolder }
        }
        // The sticker row shows its image.
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(R.id.image).visibility)

        val box = chat.requireView().findViewById<EditText>(R.id.edtChat)
        box.setText("Nice :p")
        AppRun.follow(main)
        // The typed ":p" is shown as exactly one ImageSpan in the box, but the text Bob receives
        // below is still the plain "Nice :p".
        assertEquals(1, box.text.getSpans(0, box.length(), ImageSpan::class.java).size)
        chat.requireView().findViewById<View>(R.id.btnSendChat).performClick()
        AppRun.follow(main)
        assertEquals("Nice :p", received.poll(20, TimeUnit.SECONDS)?.value)
    }

    /** Taps a button of the "+" panel under the chat box. */
    private fun panelButton(main: Activity, id: Int): Activity {
        // The "+" button opens a popup, and panelButton taps a button inside that popup.
        main.findViewById<View>(R.id.btnChatAdd).performClick()
        AppRun.follow(main)
        val panel = shadowOf(MyApplication.get()).latestPopupWindow.contentView
        panel.findViewById<View>(id).performClick()
        // Returns the activity that AppRun.follow gives back. The photo test uses it as the
        // MediaPickerActivity that the button started.
        return AppRun.follow(main)
    }

    /** The row of the template list whose title is the text. */
    private fun templateRow(main: Activity, title: String): View {
        val list = main.findViewById<RecyclerView>(R.id.recyclerViewTemplate)
        // Searches only the rows laid out at the moment. first() throws NoSuchElementException
        // when no row has the title.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(R.id.tv_title).text.toString() == title }
    }

    private fun writeTemplate(main: Activity, title: String, content: String) {
        main.findViewById<EditText>(R.id.edtTemplateTitle).setText(title)
        main.findViewById<EditText>(R.id.edtTemplateContent).setText(content)
        // On the template editor actionbarRight saves, and an empty field makes it show an alert
        // instead.
        main.findViewById<View>(R.id.actionbarRight).performClick()
        AppRun.follow(main)
    }

    @Test
    fun aTemplateWrittenEditedAndMadeDefaultInTheChatIsSentToThePartner() {
        val (main, me, bob) = start()
        val received = LinkedBlockingQueue<Message>()
        chatWithBob(main, me, bob, "Hi", received)
        panelButton(main, R.id.chatBottomTemplate)
        assertTrue(AppRun.topFragment(main) is TemplateAlvevelFragment)

        main.findViewById<View>(R.id.btn_create).performClick()
        AppRun.follow(main)
        writeTemplate(main, "Greeting", "Nice to meet you")
        assertTrue(texts(main).toString(), "Greeting" in texts(main))
        // A tap on the title comes before each use of the row's edit, fill, insert or delete
        // buttons.
        templateRow(main, "Greeting").findViewById<View>(R.id.tv_title).performClick()
        AppRun.follow(main)
        templateRow(main, "Greeting").findViewById<View>(R.id.btn_edit).performClick()
        AppRun.follow(main)
        writeTemplate(main, "Greeting", "Nice to meet you, Bob")
        templateRow(main, "Greeting").findViewById<View>(R.id.tv_title).performClick()
        AppRun.follow(main)
        assertTrue(texts(main).toString(), "Nice to meet you, Bob" in texts(main))

        templateRow(main, "Greeting").findViewById<View>(R.id.btn_fill).performClick()
        AppRun.follow(main)
        // single() checks that the server holds exactly one template, so the edit replaced the
        // first template instead of adding a second.
        val stored = Screens.backend("list_template", "token" to UserPrefs.get().token)!!.asJsonArray.single().asJsonObject
        // After btn_fill the stored template has default_template set to true.
        assertTrue(stored.toString(), stored["default_template"].asBoolean)
        templateRow(main, "Greeting").findViewById<View>(R.id.btn_insert).performClick()
        AppRun.follow(main)
        val chat = AppRun.topFragment(main) as ChatAlvevelFragment
        // Insert returns to the chat with the edited content in the box.
        assertEquals("Nice to meet you, Bob", chat.requireView().findViewById<EditText>(R.id.edtChat).text.toString())
        chat.requireView().findViewById<View>(R.id.btnSendChat).performClick()
        AppRun.follow(main)
        val got = received.poll(20, TimeUnit.SECONDS)!!
        assertEquals(MessageType.TEMPLATE, got.msgType)
        // A template is sent as MessageType.TEMPLATE. Its value ends with "/" and the content,
        // with something before the slash that this test doesn't check.
        assertTrue(got.value, got.value!!.endsWith("/Nice to meet you, Bob"))
    }

    @Test
    fun aTemplateNeedsATitleAndAMessageAndIsDeletedAfterConfirming() {
        val (main, me, bob) = start()
        ChatUsers.mutualFavourites(bob)
        chatWith(main, me, bob)
        panelButton(main, R.id.chatBottomTemplate)
        main.findViewById<View>(R.id.btn_create).performClick()
        AppRun.follow(main)
        // A title made only of spaces counts as missing. The content made only of spaces in the
        // next call counts as missing in the same way.
        writeTemplate(main, " ", "Nice to meet you")
        assertEquals(main.getString(R.string.template_notify_input_title), Screens.alert())
        writeTemplate(main, "Greeting", " ")
        assertEquals(main.getString(R.string.template_notify_input_content), Screens.alert())
        // The third call has both fields filled, so it saves.
        writeTemplate(main, "Greeting", "Nice to meet you")

        templateRow(main, "Greeting").findViewById<View>(R.id.tv_title).performClick()
        AppRun.follow(main)
        templateRow(main, "Greeting").findViewById<View>(R.id.btn_delete).performClick()
        AppRun.follow(main)
        ChatUsers.confirm(main)
        // After the delete is confirmed, list_template returns an empty array.
        assertEquals(0, Screens.backend("list_template", "token" to UserPrefs.get().token)!!.asJsonArray.size())
        assertTrue(texts(main).toString(), "Greeting" !in texts(main))
    }

    /** Taps an entry of the chat's "more" menu. */
    private fun more(main: Activity, id: Int) {
        // In a chat actionbarRight opens the more menu. The entry is tapped in Robolectric's
        // latest popup window.
        main.findViewById<View>(R.id.actionbarRight).performClick()
        AppRun.follow(main)
        shadowOf(MyApplication.get()).latestPopupWindow.contentView.findViewById<View>(id).performClick()
        AppRun.follow(main)
    }

    /** Picks the gift of the name on the gift screen. */
    private fun pickGift(main: Activity, name: String) {
        // As in templateRow, only laid-out rows are searched, and first() throws if the name isn't
        // among them.
        val list = main.findViewById<RecyclerView>(R.id.listGift)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.giftName).text.toString() == name }.performClick()
        AppRun.follow(main)
    }

    @Test
    fun aGiftSentFromTheChatSpendsPointsAndReachesThePartner() {
        // Gifts are tried with review mode off. The @After method turns it back on.
        ChatUsers.reviewMode(false)
        val (main, me, bob) = start()
        val received = LinkedBlockingQueue<Message>()
        // Bob's client listens for gift messages only, so only those go onto the queue.
        ChatUsers.send(ChatUsers.signIn(bob, object : IGiftMessageListener {
            override fun handle(message: Message) {
                received += message
            }
        }), Message.makeGenericMessage(Date(), bob.id, me.id, "Hi"))
        ChatUsers.openChat(main)
        more(main, R.id.btnSendGift)
        assertTrue(AppRun.topFragment(main) is GiftAlvevelFragment)
        assertTrue(texts(main).toString(), texts(main).containsAll(listOf("Rose", "Teddy bear", "Diamond ring")))
        pickGift(main, "Teddy bear")
        // The gift needs two confirmations before the app returns to the chat.
        ChatUsers.confirm(main)
        ChatUsers.confirm(main)
        assertTrue(AppRun.topFragment(main) is ChatAlvevelFragment)
        // The app's user is left with 50 points, the same amount that closes the gift message
        // below.
        assertEquals(50, ChatUsers.call(ChatUsers.appUser(), "get_user_inf", "req_user_id" to me.id)["point"].asInt)
        // The gift frame's value joins the gift id, the sender's name, the receiver's name and 50
        // with "|".
        assertEquals("gift2|Mika|Bob|50", received.poll(20, TimeUnit.SECONDS)?.value)
    }

    @Test
    fun aGiftDearerThanAMansPointsOpensTheBuyPointsPopup() {
        ChatUsers.reviewMode(false)
        val me = ChatUsers.signUpAppUser(0, "Ken")
        val ann = ChatUsers.signUpPartner(1, "Ann")
        val main = AppRun.start()
        chatWith(main, me, ann)
        more(main, R.id.btnSendGift)
        pickGift(main, "Diamond ring")
        // After one confirmation the gift costs more than Ken's points, so the gift screen opens
        // BuyPointAlvevelDialog in its child fragments.
        ChatUsers.confirm(main)
        val gifts = AppRun.topFragment(main) as GiftAlvevelFragment
        assertTrue(gifts.childFragmentManager.fragments.toString(), gifts.childFragmentManager.fragments.any { it is BuyPointAlvevelDialog })
        // Ken still has 100 points, because nothing was spent.
        assertEquals(100, ChatUsers.call(ChatUsers.appUser(), "get_user_inf", "req_user_id" to me.id)["point"].asInt)
    }

    @Test
    fun thePartnerIsFavouritedUnfavouritedAndReportedFromTheChatsMoreMenu() {
        val (main, me, bob) = start()
        chatWith(main, me, bob)
        // Reads is_fav again on every call, so each check sees the server's current state.
        fun favourite() = ChatUsers.call(ChatUsers.appUser(), "get_basic_inf", "req_user_id" to bob.id)["is_fav"].asInt
        more(main, R.id.btnFavorite)
        assertEquals(1, favourite())
        more(main, R.id.btnFavorite)
        assertEquals(0, favourite())
        // The second tap sets is_fav to 0 and leaves a confirmation naming Bob, which the next
        // line dismisses with the positive button.
        assertEquals(main.getString(R.string.profile_remove_from_favorites_message, "Bob"), Screens.alert())
        Screens.answer(main, DialogInterface.BUTTON_POSITIVE)

        more(main, R.id.btnReport)
        // the first row is the list's heading: nothing is sent
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView.performItemClick(null, 0, 0)
        // Position 0 is the list's heading, so the report confirmation must not appear.
        AppRun.follow(main)
        assertTrue(Screens.alert() != main.getString(R.string.dialog_confirm_report_user_content))
        more(main, R.id.btnReport)
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView.performItemClick(null, 2, 2)
        // Position 2 is a reason row, and picking it brings up the report confirmation.
        AppRun.follow(main)
        assertEquals(main.getString(R.string.dialog_confirm_report_user_content), Screens.alert())
    }

    @Test
    fun aMessageWhileTheAppIsInTheBackgroundPostsANotification() {
        val me = ChatUsers.signUpAppUser(0, "Ken")
        val ann = ChatUsers.signUpPartner(1, "Ann")
        val main = AppRun.start()
        // The app is told it has gone to the background. The finally block brings it back to the
        // foreground so later tests don't start from the background state.
        MyApplication.get().onAppBackgrounded()
        try {
            ChatUsers.send(ChatUsers.signIn(ann), Message.makeGenericMessage(Date(), ann.id, me.id, "Hello Ken"))
            val notifications = shadowOf(main.getSystemService(NotificationManager::class.java))
            // Waits until the shadowed NotificationManager holds a notification. Its text names
            // the sender and doesn't include the message itself.
            val shown = Screens.await(main) { notifications.allNotifications.firstOrNull() }
            assertEquals("Ann sent you a message.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        } finally {
            MyApplication.get().onAppForegrounded()
        }
    }

    /** The partner sends a photo as the app does: the file's start frame, its upload to the file server, the finished frame. */
    private fun sendPhoto(partner: ChatUsers.User, to: String) =
        ChatUsers.sendFile(partner, to, "p", byteArrayOf(1, 2, 3), "photo.jpg")

    /**
     * Asks the server for the user's points, calling as the app's user.
     */
    private fun points(user: ChatUsers.User) = ChatUsers.call(ChatUsers.appUser(), "get_user_inf", "req_user_id" to user.id)["point"].asInt

    @Test
    fun aReceivedPhotoIsUnlockedWithPointsAndOpens() {
        val (main, me, bob) = start()
        ChatUsers.mutualFavourites(bob)
        chatWith(main, me, bob)
        sendPhoto(bob, me.id)
        // The wait lasts until the received photo's view exists in the chat.
        Screens.await(main) { main.findViewById<View?>(R.id.imageReceiver) }.performClick()
        AppRun.follow(main)
        // Unlocking costs 50 points, shown as "-50" in the alert. Accepting opens the picture and
        // leaves 50 points.
        assertEquals(main.getString(R.string.dialog_unlock_view_image, "-50"), Screens.alert())
        Screens.answer(main, DialogInterface.BUTTON_POSITIVE)
        assertTrue(AppRun.describe(main), AppRun.topFragment(main) is DetailPictureAlvevelFragment)
        assertEquals(50, points(me))
    }

    @Test
    fun unlockingWithTooFewPointsOffersAManToBuyPoints() {
        val me = ChatUsers.signUpAppUser(0, "Ken")
        val ann = ChatUsers.signUpPartner(1, "Ann")
        // Sends gift2 twice as Ken. This leaves his balance at 0, as the alert's "0" and the final
        // points(me) check show.
        repeat(2) { ChatUsers.call(ChatUsers.appUser(), "send_gift", "gift_id" to "gift2", "rcv_id" to ann.id) }
        val main = AppRun.start()
        ChatUsers.mutualFavourites(ann)
        chatWith(main, me, ann)
        sendPhoto(ann, me.id)
        Screens.await(main) { main.findViewById<View?>(R.id.imageReceiver) }.performClick()
        AppRun.follow(main)
        Screens.answer(main, DialogInterface.BUTTON_POSITIVE)
        // The first alert asks to unlock for "-50". After it is accepted, a second alert gives the
        // cost and the balance of 0.
        assertEquals(main.getString(R.string.not_enough_point_msg_unlock_image, "-50", "0"), Screens.alert())
        Screens.answer(main, DialogInterface.BUTTON_POSITIVE)
        val chat = AppRun.topFragment(main) as ChatAlvevelFragment
        // Accepting the second alert opens BuyPointAlvevelDialog inside the chat, and the points
        // stay at 0.
        assertTrue(chat.childFragmentManager.fragments.any { it is BuyPointAlvevelDialog })
        assertEquals(0, points(me))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the photo is decoded and re-encoded before its upload
    fun aPhotoSentFromTheChatIsUploadedAndThePartnerLoadsIt() {
        val (main, me, bob) = start()
        ChatUsers.mutualFavourites(bob)
        val received = LinkedBlockingQueue<Message>()
        // Bob's client listens for file frames, and the queue collects the start frame and the
        // finished frame.
        ChatUsers.send(ChatUsers.signIn(bob, object : IFileListener {
            override fun handle(message: Message) {
                received += message
            }
        }), Message.makeGenericMessage(Date(), bob.id, me.id, "Hi"))
        ChatUsers.openChat(main)
        // The storage permission is granted before the picker opens, so the app goes on to the
        // picker.
        shadowOf(MyApplication.get()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The provider's file and type are set before setupContentProvider. Reading either
        // lateinit field first would throw UninitializedPropertyAccessException.
        OneFileProvider.file = File(main.cacheDir, "sea.png")
        OneFileProvider.type = "image/png"
        // Writes a real 16×16 PNG, which the native graphics mode can decode and encode again.
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", OneFileProvider.file)
        // Registers the provider under MediaStore.AUTHORITY, so the picker's and the upload's
        // media queries and file opens reach it.
        Robolectric.setupContentProvider(OneFileProvider::class.java, MediaStore.AUTHORITY)
        val picker = panelButton(main, R.id.chatBottomChooseImage)
        assertTrue(picker is MediaPickerActivity)
        // The id 1 in this URI matches the _ID that the provider reports for its only row.
        val uri = android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)
        val result = android.content.Intent().putParcelableArrayListExtra(MediaPickerActivity.EXTRA_MEDIA_SELECTED,
            arrayListOf(MediaItem(MediaItem.TYPE_PHOTO, uri)))
        // Gives main the picker's result as though the picker had finished with RESULT_OK and this
        // one photo selected.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, result)
        AppRun.follow(main)
        ChatUsers.confirm(main)

        // the file's start frame, then, once uploaded, the finished one: "<start id>|p|<file id>|<name>"
        val start = Screens.await(main) { received.poll() }
        // The start frame's value is only the file type "p".
        assertEquals("p", start.value)
        // The finished frame is split on "|" into the start frame's id, "p", the file id and the
        // name. The first two must match the start frame.
        val finished = Screens.await(main) { received.poll() }.value!!.split("|")
        assertEquals(listOf(start.id, "p"), finished.take(2))
        // Fetches the uploaded file through the image URL at size 100, using Bob's token.
        val bytes = URL(ImageRequestWithSize(bob.token, finished[2], 100).toString()).readBytes()
        // Checks the first two bytes of the served file against the expected two bytes, so the
        // file was stored after being encoded again and not as the PNG written above.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), bytes.take(2))
    }

    /** The device's media (MediaStore) as the picker and the upload read them: one file, of the given MIME type. */
    class OneFileProvider : android.content.ContentProvider() {
        /**
         * Returning true tells the platform the provider loaded.
         */
        override fun onCreate() = true

        /**
         * Every query returns the same one row, whatever the URI or selection.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): android.database.Cursor {
            // DATE_MODIFIED is in seconds while File.lastModified() is in milliseconds. For
            // example, 12_345 ms becomes 12.
            val values = mapOf(MediaStore.MediaColumns._ID to 1L, MediaStore.Images.Media.BUCKET_DISPLAY_NAME to "Camera",
                android.provider.OpenableColumns.SIZE to file.length(), android.provider.OpenableColumns.DISPLAY_NAME to file.name,
                MediaStore.MediaColumns.DATE_MODIFIED to file.lastModified() / 1000)
            // With no projection every column in the map is returned. A column that is asked for
            // but missing from the map gets null in the row.
            val columns = projection ?: values.keys.toTypedArray()
            return android.database.MatrixCursor(columns).apply { addRow(columns.map { values[it] }) }
        }

        /**
         * Ignores the URI and the mode and always opens the same file read-only.
         */
        override fun openFile(uri: Uri, mode: String): android.os.ParcelFileDescriptor =
            android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.MODE_READ_ONLY)

        override fun getType(uri: Uri): String = type
        /**
         * insert, delete and update change nothing, so the provider can only be read.
         */
        override fun insert(uri: Uri, values: android.content.ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: android.content.ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

        /**
         * Static fields shared by the test and the instance Robolectric creates. Each test that
         * uses them sets them again.
         */
        companion object {
            lateinit var file: File
            lateinit var type: String
        }
    }
}
