package com.quavetia.welfare

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.CommonUtil
import app.util.JsonUtil
import app.util.Prefs
import com.quavetia.welfare.activity.ChoosePictureActivity
import com.quavetia.welfare.activity.ClipImageActivity
import com.quavetia.welfare.activity.EditNameActivity
import com.quavetia.welfare.activity.FriendActivity
import com.quavetia.welfare.activity.MainActivity
import com.quavetia.welfare.activity.UserInfoActivity
import com.quavetia.welfare.app.App
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.User
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest {

    /** The device's MediaStore images: the rows the test inserts, each with its file path. */
    class Images : ContentProvider() {
        /**
         * Paths are kept in insertion order; a row's _ID is its index plus one, matching the URI
         * that insert returned.
         */
        private val paths = ArrayList<String>()
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            paths.add(values!!.getAsString(MediaStore.Images.Media.DATA))
            // The first insert returns id 1 and the second returns id 2; query reports the same
            // numbers.
            return ContentUris.withAppendedId(uri, paths.size.toLong())
        }
        /**
         * Ignores projection, selection and sort order: every query returns all inserted rows with
         * just _ID and DATA.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA)).apply {
                paths.forEachIndexed { i, path -> addRow(arrayOf(i + 1, path)) }
            }
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Before
    fun setUp() {
        Net.start()
    }

    @After
    fun tearDown() {
        Net.closeAll()
    }

    /**
     * Advances the main looper by 50 ms, enough for a step of layout, animation or image
     * callbacks.
     */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))


    /**
     * As a member extension this takes precedence over Net's Activity.click everywhere in this
     * class, so each click costs about a second of real time.
     */
    private fun Activity.click(id: Int) {
        Thread.sleep(1001) // past the click throttle, which counts real time
        findViewById<View>(id)!!.performClick()
    }

    /** Opens Mine and, from its nickname, the own profile. */
    private fun ownProfile(): Pair<MainActivity, Intent> {
        val main = Net.launch(MainActivity::class.java)
        // Selects the Mine tab, which holds the nickName view clicked next.
        main.findViewById<View>(R.id.mine_view)!!.performClick()
        main.click(R.id.nickName)
        return main to Net.awaitStarted(main)
    }

    /** The avatar Glide has put into the view, once it has one of the view's own size. */
    private fun avatar(screen: Activity, id: Int = R.id.avatarIv): Bitmap? {
        frame()
        val view = screen.findViewById<ImageView>(id)!!
        // Returns null while the view has no width or holds a bitmap of a different width, so
        // callers keep polling until the image sized to the view arrives.
        return (view.drawable as? BitmapDrawable)?.bitmap?.takeIf { view.width > 0 && it.width == view.width }
    }

    /**
     * Accepts near-red values, so scaling and cropping need not keep exact pixels.
     */
    private fun isRed(pixel: Int) = Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60

    /**
     * The profile's nickname and number come from the session. With no avatar, the default icon is
     * drawn clipped to a circle: the top-left pixel is transparent and the centre is fully opaque.
     */
    @Test
    fun ownProfileShowsNameNumberAndCircleAvatar() {
        Net.newUser("13500000001")
        val (_, intent) = ownProfile()
        assertEquals(UserInfoActivity::class.java.name, intent.component!!.className)
        val info = Net.launch(UserInfoActivity::class.java, intent)
        assertEquals(info.getString(R.string.user_info), info.text(R.id.title_tv))
        assertEquals(UserSession.userName, info.text(R.id.nickName))
        assertEquals(UserSession.user!!.number, info.text(R.id.snowNum))
        // no avatar yet: snow_icon, cut into a circle (the corners are clear)
        Net.await("the circle avatar") { avatar(info)?.let { it.getPixel(0, 0) == Color.TRANSPARENT && Color.alpha(it.getPixel(it.width / 2, it.height / 2)) == 255 } == true }
    }

    @Test
    fun inviterShowsReadOnlyFromTheFriendsOption() {
        // Registers inline rather than through Net.newUser because the invite number 100001 has to
        // be passed. That account's name and number then appear as the inviter.
        RequestApi.sendRegisterVerifyCode("13500000002", {}, {}, "test")
        Net.await("a code") { StandInServer.codes["13500000002"] != null }
        var done = false
        RequestApi.register("13500000002", CommonUtil.md5Padded("secret1"), StandInServer.codes["13500000002"]!!, "100001", {
            UserSession.setToken(it.data!!.token!!)
            UserSession.setUser(it.data!!.user!!)
            done = true
        }, { fail(it.message) }, "test")
        Net.await("registration with an invite number") { done }

        val friends = Net.launch(FriendActivity::class.java)
        // On the friends screen the option opens the inviter's profile.
        friends.click(R.id.optionTv)
        val info = Net.launch(UserInfoActivity::class.java, Net.awaitStarted(friends))
        assertEquals(info.getString(R.string.invite_man), info.text(R.id.title_tv))
        assertEquals("福利官方", info.text(R.id.nickName))
        assertEquals("100001", info.text(R.id.snowNum))
        // For someone else's profile both rows are inert: neither click starts a screen.
        info.click(R.id.nameLayout)
        info.click(R.id.avatarLayout)
        assertNull(Net.nextStarted(info))
    }

    @Test
    fun withoutAnInviterTheOptionToasts() {
        // A user registered without an invite number gets a toast and no new screen.
        Net.newUser("13500000003")
        val friends = Net.launch(FriendActivity::class.java)
        friends.click(R.id.optionTv)
        assertEquals("您没有邀请人", Net.awaitToast())
        assertNull(Net.nextStarted(friends))
    }

    /**
     * The new name travels back as results: the edit screen hands it to the profile. Mine receives
     * only a CANCELED result with no data, yet must show the name too. The user JSON saved in
     * Prefs must carry the name as well.
     */
    @Test
    fun nicknameIsSavedAndShownInProfileAndMineAndKept() {
        Net.newUser("13500000004")
        val (main, infoIntent) = ownProfile()
        val info = Net.launch(UserInfoActivity::class.java, infoIntent)
        info.click(R.id.nameLayout)
        val editIntent = Net.awaitStarted(info)
        val edit = Net.launch(EditNameActivity::class.java, editIntent)
        edit.findViewById<EditText>(R.id.nickName)!!.setText("雪人")
        edit.click(R.id.optionTv)
        Net.await("the save") { edit.isFinishing }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())

        // Hands the edit screen's result to the profile the way the framework would, since
        // activities launched separately here are not linked.
        shadowOf(info).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        assertEquals("雪人", info.text(R.id.nickName))
        shadowOf(main).receiveResult(infoIntent, Activity.RESULT_CANCELED, null)
        assertEquals("雪人", main.text(R.id.nickName))
        // what a restart reads back
        assertEquals("雪人", (JsonUtil.fromJson(Prefs.getString("user", "")!!, User::class.java) as User).name)
    }

    /**
     * Saving with an untouched empty field keeps the screen open and leaves the session name
     * unchanged. The half second and one frame give a request time to arrive, had one been sent.
     */
    @Test
    fun anEmptyNicknameIsRefusedAndTheScreenStays() {
        Net.newUser("13500000005")
        val name = UserSession.userName
        val edit = Net.launch(EditNameActivity::class.java)
        edit.click(R.id.optionTv)
        Thread.sleep(500)
        frame()
        assertTrue(!edit.isFinishing)
        assertEquals(name, UserSession.userName)
    }

    @Test
    fun avatarIsChosenCroppedUploadedAndShown() {
        Net.newUser("13500000006")
        // a picture in the Camera folder: red on the left, blue on the right
        val file = File(App.instance!!.filesDir, "Camera/two.png").apply { parentFile!!.mkdirs() }
        val picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        Canvas(picture).apply { drawColor(Color.BLUE); clipRect(0, 0, 100, 100); drawColor(Color.RED) }
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Binds Images to the media authority, so the chooser's query sees the row inserted next.
        Robolectric.setupContentProvider(Images::class.java, MediaStore.AUTHORITY)
        App.instance!!.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.Images.Media.DATA, file.path) })

        val (main, infoIntent) = ownProfile()
        val info = Net.launch(UserInfoActivity::class.java, infoIntent)
        info.click(R.id.avatarLayout)
        val chooseIntent = Net.awaitStarted(info)
        val choose = Net.launch(ChoosePictureActivity::class.java, chooseIntent)
        val pics = choose.findViewById<RecyclerView>(R.id.picRecycler)!!
        // Two rows: the camera cell at position 0 and the single picture.
        Net.await("the pictures") { pics.adapter?.itemCount == 2 } // the camera cell and the picture
        choose.click(R.id.folderName)
        // Five frames let the folder list finish showing before its visibility is checked.
        frame(); frame(); frame(); frame(); frame()
        val folders = choose.findViewById<RecyclerView>(R.id.folderRecycler)!!
        assertEquals(View.VISIBLE, folders.visibility)
        frame()
        // Position 1 selects the Camera folder, whose name then appears in the header.
        folders.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("Camera", choose.text(R.id.folderName))
        frame()
        pics.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The camera cell asks for a capture instead of opening the crop screen.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, Net.nextStarted(choose)!!.action)
        pics.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val clipIntent = Net.nextStarted(choose)!!
        assertEquals(ClipImageActivity::class.java.name, clipIntent.component!!.className)

        // drag the picture right as far as it goes: the frame holds its left, red square
        val clip = Net.launch(ClipImageActivity::class.java, clipIntent)
        frame()
        val view = clip.findViewById<View>(R.id.clipViewLayout2)!!
        val t = SystemClock.uptimeMillis()
        // All three events share one timestamp. The 500 px drag to the right moves the picture, so
        // the crop frame lands on its left, red half.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f))
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 200f, 0))
        clip.click(R.id.optionTv)
        val clipped = shadowOf(clip).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(clip).resultCode)
        val bytes = File(clipped.data!!.path!!).readBytes()
        val square = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(square.width, square.height)
        // Even the rightmost pixel at mid-height is red, so the crop did not reach into the blue
        // half.
        assertTrue(isRed(square.getPixel(square.width - 1, square.height / 2)))

        // The chooser finishes once it gets the crop. Its own result carries the file to the
        // profile, which shows it and stores a file: URI as the session avatar. Mine, given only a
        // CANCELED result, must still show the same red avatar.
        shadowOf(choose).receiveResult(clipIntent, Activity.RESULT_OK, clipped)
        assertTrue(choose.isFinishing)
        shadowOf(info).receiveResult(chooseIntent, Activity.RESULT_OK, shadowOf(choose).resultIntent)
        Net.await("the avatar in the profile") { avatar(info)?.let { isRed(it.getPixel(it.width / 2, it.height / 2)) } == true }
        assertTrue(UserSession.avatar!!.startsWith("file:"))
        shadowOf(main).receiveResult(infoIntent, Activity.RESULT_CANCELED, null)
        Net.await("the avatar in Mine") { avatar(main)?.let { isRed(it.getPixel(it.width / 2, it.height / 2)) } == true }
    }
}
