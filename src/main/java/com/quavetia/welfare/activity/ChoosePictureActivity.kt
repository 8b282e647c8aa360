/*
 * Lets the user pick an image from device storage, or take a new photo, crop it in
 * ClipImageActivity and return the cropped Uri to the caller. On creation it builds a four-column
 * grid and a folder list, then queries the media store in a coroutine, groups image paths by the
 * name of their parent directory and fills both lists on the main thread. Tapping the folder name
 * slides the folder list in or out, and picking a folder swaps the grid contents. Grid position 0
 * starts the camera, any other position opens the clipper, and the clipper's OK result becomes
 * this activity's result.
 */
package com.quavetia.welfare.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.ArrayMap
import android.view.View
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.welfare.adapter.FolderAdapter
import app.welfare.adapter.PicturesAdapter
import app.ui.adapter.OnTaskClickListener
import app.util.CommonUtil
import app.util.LogUtil
import com.quavetia.welfare.R
import com.quavetia.welfare.network.model.FolderModel
import kotlinx.android.synthetic.main.activity_choose_picture.*
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ChoosePictureActivity : BaseActivity(), OnTaskClickListener<String> {

    private var picAdapter: PicturesAdapter? = null
    private var folderAdapter: FolderAdapter? = null
    /**
     * File the camera writes into. It is kept so the request-code-2 result can locate the photo,
     * because the returned intent's data is only logged.
     */
    private var cameraSavePath: File? = null
    /**
     * Laid-out Y of the folder list, captured on its first expand. 0f means it has not been
     * captured yet. The list slides between this value and the bottom view's Y.
     */
    private var folderHiddenY: Float = 0f
    private var loadJob: Job? = null
    private val uiContext = Dispatchers.Main
    private val allImagePaths = arrayListOf<String>()
    /**
     * This same list object is handed to PicturesAdapter, so it is only cleared and refilled in
     * place, followed by a notify, and never reassigned. folders plays the same role for
     * FolderAdapter.
     */
    private val selectedPaths = arrayListOf<String>()
    private val folders = arrayListOf<FolderModel>()

    /**
     * Placeholder until initViews replaces it with 1.5dp converted to pixels.
     */
    private var itemMargin = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_choose_picture)
        initViews()
        getImages()
    }

    override fun onDestroy() {
        super.onDestroy()
        loadJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
    }

    private fun initViews() {
        setTitleRes(R.string.pic_title)
        itemMargin = CommonUtil.dpToPx(applicationContext, 1.5f)

        picRecycler.apply {
            layoutManager = GridLayoutManager(applicationContext, 4)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val index = parent.getChildAdapterPosition(view)
                    // The column is position mod 4. The first column gets no left inset and the
                    // last column no right inset, so the outer edges sit flush. Indexed assignment
                    // on Rect calls set(left, top, right, bottom).
                    if (index % 4 == 0) {
                        outRect[0, itemMargin, itemMargin] = itemMargin
                    } else if (index % 4 == 3) {
                        outRect[itemMargin, itemMargin, 0] = itemMargin
                    } else {
                        outRect[itemMargin, itemMargin, itemMargin] = itemMargin
                    }
                }
            })
        }
        // Outer columns carry one margin and inner columns two, so 1+2+2+1 = 6 margins are
        // subtracted. For example, a 1080 px screen with a 4 px margin gives (1080 - 24) / 4 = 264
        // px per cell.
        val itemWidth = (applicationContext.resources.displayMetrics.widthPixels - itemMargin * 6) / 4
        picAdapter = PicturesAdapter(selectedPaths, itemWidth)
        picRecycler.adapter = picAdapter
        picAdapter?.itemClickListener = this

        folderAdapter = FolderAdapter(folders, object : OnTaskClickListener<FolderModel> {
            override fun onTaskClick(position: Int, model: FolderModel) {
                //收起文件架
                animateFolderOut()
                //切换图片列表
                selectedPaths.clear()
                selectedPaths.addAll(model.pics)
                picAdapter?.notifyDataSetChanged()
                //显示当前文件夹名称
                folderName.text = model.name
            }
        })
        folderRecycler.apply {
            layoutManager = LinearLayoutManager(applicationContext)
            adapter = folderAdapter
        }
        // Clicks reach onClick below, which toggles the folder list based on its current
        // visibility.
        folderName.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v == folderName) {
            val recycler = folderRecycler
            if (recycler.visibility == View.VISIBLE) {
                animateFolderOut()
            } else {
                animateFolderIn()
            }
        }
    }

    private fun animateFolderIn(){
        //展开文件架
        if (folderHiddenY == 0f) {
            folderHiddenY = folderRecycler.y
        }
        // Slides up from the bottom view's Y. Visibility is switched on at animation start so the
        // list is seen while it moves.
        ObjectAnimator.ofFloat(folderRecycler, View.Y, bottom.y, folderHiddenY).apply {
            duration = 200
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    folderRecycler.visibility = View.VISIBLE
                }
            })
            start()
        }
    }

    private fun animateFolderOut(){
        //收起文件架
        ObjectAnimator.ofFloat(folderRecycler, View.Y, folderHiddenY, bottom.y).apply {
            duration = 200
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    folderRecycler.visibility = View.INVISIBLE
                }
            })
            start()
        }
    }

    private fun getImages() {
        // The media query and list building run off the main thread. The adapters' lists are
        // filled, and the adapters notified, only from the main dispatcher below.
        loadJob = GlobalScope.launch {
            // Queries every column of external images with no filter or sort. A null cursor or an
            // empty one ends the job without touching any list, so the grid stays empty.
            val cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)
                    ?: return@launch
            if (cursor.count == 0) {
                cursor.close()
                return@launch
            }
            cursor.moveToFirst()
            val foldersTemp = ArrayMap<String, ArrayList<String>>()
            try {
                do {
                    val pic = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                    allImagePaths.add(pic)
                    val file = File(pic)
                    // The key is only the directory's name, so /a/Camera/x.jpg and /b/Camera/y.jpg
                    // land in the same "Camera" folder.
                    var folderPic = foldersTemp[file.parentFile.name]
                    if (folderPic == null) {
                        folderPic = arrayListOf()
                    }
                    folderPic.add(pic)
                    foldersTemp[file.parentFile.name] = folderPic
                } while (cursor.moveToNext())
            } finally {
                cursor.close()
            }
            val newFolders = arrayListOf<FolderModel>()
            for (key in foldersTemp.keys) {
                val bean = FolderModel()
                bean.name = key
                bean.pics.addAll(foldersTemp[key]!!)
                newFolders.add(bean)
            }
            // The entry holding every image is inserted at index 0 so it heads the folder list,
            // ahead of the per-directory entries.
            val bean = FolderModel()
            bean.name = getString(R.string.all_pics)
            bean.pics.addAll(allImagePaths)
            newFolders.add(0, bean)
            launch(uiContext) {
                folders.addAll(newFolders)
                selectedPaths.addAll(allImagePaths)
                picAdapter?.notifyDataSetChanged()
                folderAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Position 0 opens the camera. Any other position parses the stored file path into a Uri for
     * the clipper.
     */
    override fun onTaskClick(position: Int, model: String) {
        if (position == 0) {
            openCamera()
            return
        }
        val uri = Uri.parse(model)
        openClipper(uri)
    }

    private fun openCamera() {
        try {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            //设置拍照后的图片保存地址
            cameraSavePath = File(externalCacheDir, "${UUID.randomUUID()}.jpg")
            // Below Android N a file Uri is passed directly. From N onward a FileProvider content
            // Uri is used, with authority equal to packageName, and a read grant is added.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                val outputUri = Uri.fromFile(cameraSavePath)
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
            } else {
                // A null path is turned into an exception so that it falls into the catch, which
                // logs the error and shows a toast.
                val outputUri = cameraSavePath?.let {
                    FileProvider.getUriForFile(this, packageName, it)
                } ?: throw NullPointerException()
                //添加标识
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
            }
            // Request code 2 marks a camera capture and code 1 marks a clipper result.
            // onActivityResult dispatches on these values.
            startActivityForResult(cameraIntent, 2)
        } catch (e: Exception) {
            LogUtil.error(TAG, "msg:${e.message}")
            showToastRes(R.string.unknown_error)
        }

    }

    private fun openClipper(uri: Uri) {
        val intent = Intent(this, ClipImageActivity::class.java).apply {
            data = uri
        }
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results from either screen are ignored, and the picker stays open.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            1 -> finishWithResult(data?.data)
            2 -> {
                //相机
                val savePath = cameraSavePath ?: return
                LogUtil.debug(TAG, "data:${data?.data}")
                val uri = Uri.fromFile(savePath)
                openClipper(uri)
            }
        }
    }

    /**
     * The result is RESULT_OK even when the clipper supplied no Uri, so the caller may receive
     * null data.
     */
    private fun finishWithResult(uri: Uri?){
        val data = Intent()
        data.data = uri
        setResult(Activity.RESULT_OK, data)
        finish()
    }

}
