/*
 * Runs the map screen. It requests location, Bluetooth and storage permissions, loads the saved
 * device list and switches between two map fragments in one container. When both the permission
 * grant and the device load have finished, in either order, every registered ClickBtnListener
 * receives onDataLoaded. Later actions (menu picks, refresh, history range, map type, route) are
 * also passed to those listeners. Scan results arriving through IscanDevice set matching beans in
 * mDevicesBeans to isAround 1, while BleStateEvent and the lose listener set them to 2. The open
 * menu dialog's adapter shares that list and is notified after each change.
 */
package com.norvelio.citytag.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment

import cc.mytag.cityp.R

import com.aldaria.library.base.log.L
import com.aldaria.library.base.util.SharedPreferenceUtils
import com.aldaria.library.base.util.ToastUtil
import com.aldaria.library.net.view.IView
import com.norvelio.citytag.base.BaseApplication
import com.norvelio.citytag.bean.GroupBean
import com.norvelio.citytag.db.DeviceListBean

import app.dialog.DeviceMenuDialog
import app.dialog.DialogUtils
import app.dialog.RssiPageDialog
import app.util2.AppInfoUtils.getVersionName
import app.util2.DbHelper
import app.util2.DensityUtil.dpToPx
import app.util2.LocationHelper
import app.util2.PermissionHelper
import app.util2.TimeUtils

import device.adapter.DeviceListAdapter

import java.util.UUID

import ble.BleStateEvent
import model.ScanDevice

import listener.DeviceScanListener

import databinding.ActivityMapBinding

import manager.DeviceManager

import listener.BeanChangeListener
import listener.ClickBtnListener
import listener.DataChangeListener

import app.ui.StatusBarUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Receives scan callbacks as a DeviceScanListener and GPS permission results as an OnGpsPermisson,
 * which onCreate registers through setOnGpsPermisson.
 */
class MapActivity : BaseActivity(), DeviceScanListener, BaseActivity.OnGpsPermisson {
    private lateinit var binding: ActivityMapBinding

    //地图类型 0高德地图 1谷歌地图
    @JvmField
    var mMapType = 0

    /**
     * Replaced wholesale in initData's callback on every resume. Entries are dereferenced with !!
     * throughout, so the list is expected to hold no nulls. isAround becomes 1 when a bean is
     * matched by a scan or is DeviceManager's current SN, and 2 when Bluetooth turns off or the
     * lose listener matches it.
     */
    private var mDevicesBeans = arrayListOf<DeviceListBean?>()
    /**
     * Each map fragment is created lazily by show and then kept, so switching back only toggles
     * visibility instead of rebuilding the map.
     */
    private var aMapFragment: AMapFragment? = null
    private var googleFragment: GoogleFragment? = null

    /**
     * Non-null only while a dialog opened by menu() is in use; the scan, group-name, Bluetooth and
     * update paths check it before refreshing its adapter.
     */
    var customDialogUtil: DeviceMenuDialog? = null
    var window: PopupWindow? = null
    /**
     * Index of the fragment currently shown; -1 means none yet, so the first show call hides
     * nothing.
     */
    private var currentIndex = -1

    var mAnimationRotate: Animation? = null
    /**
     * Guards beginRefresh so that repeated taps neither restart the animation nor notify listeners
     * again until stopRefresh clears it.
     */
    private var isBeginRefresh = false
    /**
     * These two flags gate onDataLoaded. Each completion path sets its own flag and fires only if
     * the other is already true, so the listeners hear of it once the later of the two finishes.
     */
    var initDataLoad = false
    var initPermission = false
    /**
     * History range code: 1 maps to rb6H, 2 to rb1D, 3 to rb2D and 4 to rb3D in showHistory. The
     * same value is passed to onReQuest, onClickRefresh and onClickHistory.
     */
    @JvmField
    var mTimePosition = 1
    var testString = ""

    companion object {
        const val TAG = "MapActivity"
    }

    /**
     * Read again on every access, so each loop walks the shared collection as it stands at that
     * moment; registerListener and unRegisterListener change the same collection.
     */
    private val onLiteners get() = MapActivityKt.getOnLiteners()

    /**
     * Requested below Android 12 (API 31).
     */
    private val permissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Requested on API 31 and above, where Bluetooth scan, connect and advertise are runtime
     * permissions.
     */
    private val permissionsApi31 = arrayOf(
        Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.BLUETOOTH_CONNECT,
        Manifest.permission.BLUETOOTH_ADVERTISE,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.BLUETOOTH_ADMIN
    )

    /**
     * On success it marks permissions as granted and shows the stored map type. It fires
     * onDataLoaded if the device list has already loaded, then registers for scan results and
     * starts scanning only when Bluetooth is enabled. The application-wide running flag records
     * the outcome, and onResume reads it.
     */
    private val permissionListener: PermissionHelper.PermissionCallback = object : PermissionHelper.PermissionCallback {
        override fun onSuccess(context: Context, data: List<String>) {
            initPermission = true
            Log.d(TAG,"permission onSuccess initDataLoad=" + initDataLoad + ",initPermission=" + initPermission)
            L.d("MapActivity已获取权限=$data")
            initMap()
            if (initDataLoad && initPermission) {
                for (listener in onLiteners) {
                    listener.onDataLoaded()
                }
            }
            checkble()
            bleControl.addScanListener(this@MapActivity)
            if (bleControl.isBluetoothEnabled()) {
                bleControl.startScanLoop()
            }
            BaseApplication.getInstance().setRunning(true)
        }

        override fun onFailed(context: Context, data: List<String>) {
            L.d("MapActivityonFailed=$data")
            BaseApplication.getInstance().setRunning(false)

        }

        override fun onNotApply(context: Context, data: List<String>) {
            L.d("MapActivityonNotApply=$data")
            BaseApplication.getInstance().setRunning(false)
        }

    }

    /**
     * Opens a new DeviceMenuDialog over mDevicesBeans. Picking an item focuses that index, stores
     * its SN under "SN", selects it in DeviceManager and asks listeners to reload for
     * mTimePosition. The position indexes both the adapter's list and mDevicesBeans, so the two
     * must share order.
     */
    private fun menu(view: View?) {
        customDialogUtil = DeviceMenuDialog(this, mDevicesBeans)
        customDialogUtil!!.showMenu(this, object : DeviceListAdapter.OnItemClickListener {
            override fun onItemClick(
                position: Int,
                list: List<DeviceListBean>,
                devicesAdapter: DeviceListAdapter
            ) {
                Log.d(
                    TAG,
                    "OnItemClickListener position=" + position + ",sn=" + list[position].devSn
                )
                // Sets focus on the picked index and clears it everywhere else, so currDevice
                // (first focused bean) returns the pick; for example, position 2 in a list of four
                // leaves only index 2 focused.
                mDevicesBeans.let {
                    var i = 0
                    for (bean in it) {
                        bean?.isFocus = i == position
                        i++
                    }
                }
                if (customDialogUtil != null) {
                    customDialogUtil!!.dismissDialog()
                }
                // Cleared so that later scan and update callbacks stop notifying the dismissed
                // dialog's adapter.
                customDialogUtil = null
                SharedPreferenceUtils.putKey(BaseApplication.getInstance(), "SN", list[position].devSn)
                DeviceManager.getInstance().selectSn(list[position].devSn)
                for (listener in onLiteners) {
                    listener.onReQuest(mTimePosition)
                }
            }
        }, object : DataChangeListener {
            override fun onFocusChange(position: Int) {
                for (listener in onLiteners) {
                    listener.onFocusChange(position)
                }
            }

            override fun onRename(name: String) {
                for (listener in onLiteners) {
                    listener.onReName(name)
                }
            }
        })
    }

    /**
     * GPS permission callback; scanning starts only when the permission was granted.
     */
    override fun onSuccess(granted: Boolean) {
        if (granted) {
            bleControl.startScanLoop()
        }
    }

    /**
     * Null results are dropped before matching.
     */
    override fun IscanDevice(scanDevice: ScanDevice?, rssi: Int) {
        if (null != scanDevice) {
            order(scanDevice)
        }
    }

    /**
     * Matches the scanned device against every bean whose SN or address equals it, ignoring case.
     * The loop does not stop at the first hit, so duplicates are all updated. Each match gets the
     * new address and a scan_time stamp. Listeners and the adapter are notified only when isAround
     * changes to 1. For example, a bean at 2 is set to 1 and triggers onChangeAround(true, i) if
     * focused, while a bean already at 1 only gets a new timestamp.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun order(device: ScanDevice) {
        val size = mDevicesBeans.size
        for (i in 0 until size) {
            if (mDevicesBeans[i]!!.devSn.equals(
                    device.getSn(), true
                ) || mDevicesBeans[i]!!.devAddress.equals(
                    device.getAddress(), true
                )
            ) {
                Log.d(TAG,"order updateSn isAround=" + mDevicesBeans[i]!!.isAround)
                mDevicesBeans[i]!!.devAddress = device.getAddress()
                if (mDevicesBeans[i]!!.isAround != 1) {
                    mDevicesBeans[i]!!.isAround = 1
                    //循环所有关注者 修改状态
                    if (mDevicesBeans[i]!!.isFocus) {
                        // Only the focused device's change is forwarded, with its index in
                        // mDevicesBeans.
                        for (listener in onLiteners) {
                            listener.onChangeAround(true, i)
                        }
                    }
                    if (customDialogUtil != null) {
                        val devicesAdapter = customDialogUtil!!.getDeviceAdapter()
                        devicesAdapter?.notifyItemChanged(i)
                    }
                }
                mDevicesBeans[i]!!.scan_time = System.currentTimeMillis()
            }
        }
    }


    /**
     * Runs on every onResume, so onDataLoaded can fire again each time the screen returns once
     * permissions are granted. The lose listener is added here, outside the callback, and removed
     * in onPause, so the two calls pair up for each visible period.
     */
    private fun initData() {
        DeviceManager.getInstance().loadDevices(false) { devicesBeans ->
            initDataLoad = true
            mDevicesBeans = devicesBeans as ArrayList<DeviceListBean?>
            Log.d(
                TAG,"device size=" + devicesBeans.size + ",initDataLoad initPermission" +
                        initPermission + "，“sn=" + DeviceManager.getInstance().getCurrentSn()
            )
            for (bean in mDevicesBeans) {
                // The bean matching DeviceManager's current SN is marked nearby, and the current
                // SN is then reset to empty, so the mark applies on one load only.
                if (DeviceManager.getInstance().getCurrentSn() == bean!!.devSn) {
                    bean.isAround = 1
                    DeviceManager.getInstance().setCurrentSn("")
                }
                Log.d(
                    TAG,"initData updateSn isAround=" + bean.isAround + ",isbin=" + bean.binding + ",sn="
                            + bean.devSn
                )
            }
            // Called after the list is assigned because its response handler writes group names
            // into mDevicesBeans.
            getGroupName()

            if (initDataLoad && initPermission) {
                for (listener in onLiteners) {
                    listener.onDataLoaded()
                }
            }
        }
        DeviceManager.getInstance().addLoseListener(mLoseListener)
    }

    /**
     * Posts a group lookup carrying a per-install id and a per-request guid, then copies group
     * names onto beans whose groupId matches a returned group.
     */
    private fun getGroupName() {
        //获取唯一识别码
        var uuids = SharedPreferenceUtils.getValue(this, "UUIDS", "")
        if (TextUtils.isEmpty(uuids)) {
            //获取唯一识别码
            uuids = UUID.randomUUID().toString().replace("-", "")
            SharedPreferenceUtils.putKey(BaseApplication.getInstance(), "UUIDS", uuids)
        }
        val guid = UUID.randomUUID().toString().replace("-", "")
        val params: HashMap<String, String> = HashMap<String, String>()
        params["did"] = uuids
        params["guid"] = guid
        params["time"] = TimeUtils.currentDateTime()
        params["type"] = "1"
        params.put("cver", getVersionName(this))
        params["sver"] = "1.0"
        presenter.postFrom(
            "/O/Gg", params, GroupBean::class.java, object : IView<GroupBean> {
                override fun onSuccess(result: GroupBean?) {
                    // A null result or null data list leaves names unchanged, but the adapter is
                    // still refreshed. TextUtils.equals treats two null ids as equal.
                    val dataBeans = result?.getDatas()
                    for (deviceListBean in mDevicesBeans) {
                        if (dataBeans != null) {
                            for (dataBean in dataBeans) {
                                if (TextUtils.equals(
                                        deviceListBean?.groupId,
                                        dataBean.getGroupid()
                                    )
                                ) {
                                    deviceListBean?.groupName = dataBean.getGroupname()
                                }
                            }
                        }
                    }
                    if (customDialogUtil != null) {
                        val devicesAdapter = customDialogUtil!!.getDeviceAdapter()
                        devicesAdapter?.notifyDataSetChanged()
                    }
                }

                // The failure paths only report the problem and close any loading dialog; existing
                // names stay as they were.
                override fun onFail(message: String) {
                    ToastUtil.show(mContext, message)
                    DialogUtils.dismissLoading()
                }

                override fun onError(result: String) {
                    L.d(TAG, "onError=$result")
                    DialogUtils.dismissLoading()
                }
            })
    }


    /**
     * Builds one full turn about the view's centre every 2000 ms, repeating without end. It must
     * exist before beginRefresh calls startAnimation, and onCreate runs it before any tap can
     * arrive.
     */
    fun initRefreshAnim() {
        val type = Animation.RELATIVE_TO_SELF
        mAnimationRotate =
            RotateAnimation(
                0f, 360f,
                type, 0.5f, type, 0.5f
            )
        // 设置重复次数
        mAnimationRotate!!.setRepeatCount(Animation.INFINITE)
        mAnimationRotate!!.setDuration(2000)

    }

    /**
     * Passes getUserInfo's value, the phone of the last loaded bean, to ScanActivity under
     * "userInfo".
     */
    private fun add(view: View?) {
        val intent = Intent(this, ScanActivity::class.java)
        intent.putExtra("userInfo", getUserInfo())
        startActivity(intent)
    }

    private fun changeMap(view: View?) {

        DialogUtils.showMapChoose(
            this@MapActivity,
            mMapType
        ) { currMap ->
            Log.d(TAG, "changeMap currMap=$currMap")
            // Any value other than 1 becomes 0, so only two map types are possible. The choice is
            // shown, stored under CURR_MAP and then sent to the listeners.
            mMapType = if (currMap == 1) currMap else 0
            show(mMapType)
            //切换地图
            SharedPreferenceUtils.putKey(
                this@MapActivity,
                SharedPreferenceUtils.CURR_MAP,
                mMapType
            )
            for (listener in onLiteners) {
                listener.onMapChange(mMapType)
            }
        }
    }

    /**
     * Wires each button to its private handler; of these handlers, only showHistory uses the view,
     * to position its popup.
     */
    private fun initView() {
        //菜单
        binding.btnMenu.setOnClickListener { view ->
            menu(
                view
            )
        }
        //添加
        binding.btnAdd.setOnClickListener { view ->
            add(
                view
            )
        }
        //设置
        binding.btnSetting.setOnClickListener { view ->
            goSet(
                view
            )
        }

        //切换图层
        binding.btnChangeMap.setOnClickListener { view ->
            changeMap(
                view
            )
        }

        //声音定位
        binding.btnVoice.setOnClickListener { view ->
            goVoice(
                view
            )
        }

        //足迹
        binding.btnHistory.setOnClickListener { view ->
            showHistory(
                view
            )
        }
        //刷新
        binding.btnRefresh.setOnClickListener { view ->
            beginRefresh(
                view
            )
        }
        //导航
        binding.btnRoute.setOnClickListener { view ->
            route(
                view
            )
        }
    }

    /**
     * Leaves navigation entirely to the listeners by calling onRoute(true).
     */
    private fun route(view: View?) {
        for (listener in onLiteners) {
            listener.onRoute(true)
        }
    }

    /**
     * Opens the signal page for the focused device, passing whether its isAround is 1. With no
     * focused device it shows the please_choose toast instead.
     */
    private fun goVoice(view: View?) {
        val currentDevice = currDevice
        if (null != currentDevice) RssiPageDialog.setRssi(
            this,
            this,
            currentDevice.devAddress,
            currentDevice.devSn,
            currentDevice.tagName,
            currentDevice.type,
            currentDevice.tagIcon,
            currentDevice.isAround == 1
        ) else ToastUtil.show(this, R.string.please_choose)
    }

    /**
     * Chooses the permission set by SDK level; permissionListener handles the outcome.
     */
    private fun isPermission() {
        val sdkInt = Build.VERSION.SDK_INT
        L.d(TAG + "Build.VERSION.SDK_INT=" + sdkInt)

        if (sdkInt >= Build.VERSION_CODES.S) {
            PermissionHelper.getInstance(this).requestPermissions(permissionsApi31, permissionListener)
        } else {
            PermissionHelper.getInstance(this).requestPermissions(permissions, permissionListener)
        }
        PermissionHelper.getInstance(this).release()
    }

    /**
     * Order matters here. The binding must exist before hiddenView and initView use it, and
     * initRefreshAnim runs before any refresh tap. Registering with EventBus delivers a sticky
     * BleStateEvent at once, so bleOpenState may run before onResume loads any devices.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_map)

        binding.hiddenView.visibility = View.GONE

        StatusBarUtils.setTransparent(this)

        setOnGpsPermisson(this)

        isPermission()

        initRefreshAnim()

        initView()
        EventBus.getDefault().register(this)

        initPrivate()
    }


    /**
     * Shows the privacy dialog while "ISPRIVATE" is "0", which is also the default when unset.
     * Declining finishes the activity; accepting stores "1" so the dialog does not appear again.
     */
    private fun initPrivate() {
        if (SharedPreferenceUtils.getValue(
                BaseApplication.getInstance(),
                "ISPRIVATE",
                "0"
            ).equals("0")
        ) {
            DialogUtils.showPrivacy(this@MapActivity,
                object : DialogUtils.RetryCancelListener {
                    override fun cancel(view: View) {
                        finish()
                    }

                    override fun reset(view: View) {
                        SharedPreferenceUtils.putKey(
                            BaseApplication.getInstance(),
                            "ISPRIVATE",
                            "1"
                        )
                    }
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the registration made in onCreate.
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        // Removed here and added again by initData on the next resume.
        DeviceManager.getInstance().removeLoseListener(mLoseListener)
    }

    /**
     * Resets the presenter's base address and reloads devices each time the screen returns.
     * Removing the scan listener before adding it means a resume does not stack a second
     * registration on top of an earlier one.
     */
    override fun onResume() {
        super.onResume()
        presenter.setIp("http://apitest.example/")


        initData()
        L.d("MapActivityonResume ispermiss=${BaseApplication.getInstance().isRunning()}")
        if (BaseApplication.getInstance().isRunning())
            checkble()
        bleControl.removeScanListener(this)
        bleControl.addScanListener(this)
    }


    /**
     * Sticky subscriber on the main thread. Bluetooth turning on restarts scanning. Turning it off
     * sets every bean to 2, refreshes the open dialog, asks listeners to reload for mTimePosition
     * and stops scanning.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun bleOpenState(eventBleState: BleStateEvent) {
        L.d("蓝牙开关状态广播:${eventBleState.isOpen()}")
        if (eventBleState.isOpen()) {
            bleControl.startScanLoop()
        } else {
            for (bean in mDevicesBeans) {
                bean!!.isAround = 2
            }
            if (customDialogUtil != null) {
                val devicesAdapter = customDialogUtil!!.getDeviceAdapter()
                if (devicesAdapter != null) devicesAdapter.notifyDataSetChanged()
            }
            for (listener in onLiteners) {
                listener.onReQuest(mTimePosition)
            }
            bleControl.stopLeScanDevice()
        }
    }

    /**
     * openId is overwritten on each pass, so the result is the last bean's phone, or empty for an
     * empty list.
     */
    private fun getUserInfo(): String {
        var openId = ""
        for (mDevicesBean in mDevicesBeans) {
            openId = mDevicesBean!!.phone
        }
        return openId
    }


    /**
     * Returns the first bean with isFocus set, or null when none is focused; after a pick in
     * menu() exactly one is focused.
     */
    val currDevice: DeviceListBean?
        get() {
            val size = mDevicesBeans.size
            for (i in 0 until size) {
                if (mDevicesBeans[i]!!.isFocus) {
                    Log.d(
                        TAG,"OnItemClickListener getCurrDevice=" + i + ",updateSn isAround=" + mDevicesBeans[i]!!.isAround
                    )
                    return mDevicesBeans[i]
                }
            }
            return null
        }

    /**
     * True only when a bean is focused and its isAround is 1; the getter evaluates currDevice
     * twice.
     */
    val isCurrDeviceAround: Boolean
        get() = currDevice != null && currDevice!!.isAround == 1
    /**
     * Reads the stored map type from LocationHelper and shows that fragment. It is called from the
     * permission success path, so the map is built only after the grant.
     */
    private fun initMap(): Int {
        //设置地图类型
        mMapType = LocationHelper.getInstance().mapType
        show(mMapType)
        return mMapType
    }

    /**
     * A listener already present is ignored, so each registered listener receives each callback
     * once.
     */
    fun registerListener(stateListener: ClickBtnListener) {
        if (!onLiteners.contains(stateListener)) {
            onLiteners.add(stateListener)
        }
    }

    fun unRegisterListener(stateListener: ClickBtnListener) {
        if (onLiteners.contains(stateListener)) {
            onLiteners.remove(stateListener)
        }
    }

    /**
     * Skips work on a finishing or destroyed activity and when the index is already shown.
     * Fragments are added once and afterwards only shown or hidden. For example, with currentIndex
     * 0 and index 1, googleFragment is added if new and shown, aMapFragment is hidden, the
     * transaction commits and currentIndex becomes 1.
     */
    fun show(index: Int) {
        if (isFinishing) {
            return
        }
        if (isDestroyed) {
            return
        }
        if (currentIndex == index) {
            return
        }
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        var fragment: Fragment? = null
        if (index != 0) {
            if (index == 1) {
                if (googleFragment == null) {
                    googleFragment = GoogleFragment()
                    fragmentTransaction.add(R.id.fl_map_contain, googleFragment!!)
                }
                fragment = googleFragment
                fragmentTransaction.show(fragment!!)
            }
        } else {
            if (aMapFragment == null) {
                aMapFragment = AMapFragment()
                fragmentTransaction.add(R.id.fl_map_contain, aMapFragment!!)
            }
            fragment = aMapFragment
            fragmentTransaction.show(fragment!!)
        }
        if (currentIndex != 0) {
            if (currentIndex == 1) {
                fragmentTransaction.hide(googleFragment!!)
            }
        } else {
            fragmentTransaction.hide(aMapFragment!!)
        }
        fragmentTransaction.commit()
        currentIndex = index
    }

    /**
     * Starts the spinning icon and asks listeners to refresh for mTimePosition. The icon keeps
     * turning and further taps are ignored until stopRefresh is called.
     */
    fun beginRefresh() {
        if (!isBeginRefresh) {
            isBeginRefresh = true
            binding.btnRefresh.startAnimation(mAnimationRotate)
            for (listener in onLiteners) {
                listener.onClickRefresh(mTimePosition)
            }
        }
    }


    /**
     * Overload for the click handler; the view is ignored.
     */
    fun beginRefresh(view: View) {
        beginRefresh()
    }

    /**
     * Does nothing when no refresh is running.
     */
    fun stopRefresh() {
        if (isBeginRefresh) {
            isBeginRefresh = false
            binding.btnRefresh.clearAnimation()
        }
    }

    /**
     * Anchors the history popup to btnHistory for callers outside the click handler.
     */
    fun showHistoryView() {
        showHistory(binding.btnHistory)
    }

    private fun goSet(view: View?) {
        startActivity(Intent(this, SettingsActivity::class.java))
    }

    /**
     * Reuses one PopupWindow and dismisses it if it is open before rebuilding its content. The
     * saved range is checked before the change listener is attached, so restoring it does not fire
     * onClickHistory. The popup is placed half its width left of the anchor's screen x and 257 dp
     * above its screen y.
     */
    private fun showHistory(view: View?) {
        L.d("MapActivity,showHistory")
        if (window == null) {
            window = PopupWindow(mContext)
        }
        val popupWindow = window
        if (popupWindow != null) {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
            val location = IntArray(2)
            if (view != null) {
                view.getLocationOnScreen(location)
            }

            val contentView = (mContext as Activity).layoutInflater
                .inflate(R.layout.popupwindow_time, null)

            val radioGroup = contentView.findViewById<RadioGroup>(R.id.radioGroup)
            val rb3D = contentView.findViewById<RadioButton>(R.id.rb3D)
            val rb2D = contentView.findViewById<RadioButton>(R.id.rb2D)
            val rb1D = contentView.findViewById<RadioButton>(R.id.rb1D)
            val rb6H = contentView.findViewById<RadioButton>(R.id.rb6H)

            // Unknown codes fall back to rb1D, which matches the reverse mapping below, where an
            // unknown id yields 2.
            when (mTimePosition) {
                2 -> rb1D.isChecked = true
                1 -> rb6H.isChecked = true
                3 -> rb2D.isChecked = true
                4 -> rb3D.isChecked = true
                else -> rb1D.isChecked = true
            }
            popupWindow.contentView = contentView
            popupWindow.setBackgroundDrawable(drawable)

            radioGroup.setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
                popupWindow.dismiss()
                // Maps the checked id back to codes 1 to 4, then notifies listeners of the new
                // range.
                mTimePosition = when (checkedId) {
                    R.id.rb6H -> 1
                    R.id.rb1D -> 2
                    R.id.rb2D -> 3
                    R.id.rb3D -> 4
                    else -> 2
                }
                for (listener in onLiteners) {
                    listener.onClickHistory(mTimePosition)
                }
            }
            popupWindow.isFocusable = true
            popupWindow.isOutsideTouchable = true

            //刷新状态
            popupWindow.update()
            popupWindow.animationStyle = R.style.PopWindowAnim
            popupWindow.showAtLocation(
                view, Gravity.NO_GRAVITY,
                location[0] - popupWindow.width / 2, location[1] - dpToPx(mContext, 257f)
            )
        }
    }

    /**
     * Builds a new transparent oval on each access; it serves only as the popup background.
     */
    private val drawable: Drawable
        get() {
            val sd = ShapeDrawable(OvalShape())
            sd.paint.color = mContext.resources.getColor(android.R.color.transparent)
            return sd
        }

    /**
     * Posts its work with runOnUiThread, so callers on other threads can use it. Only the focused
     * device is updated, and only when its SN equals the incoming one. Its location and binding
     * fields are copied, the dialog is refreshed and the bean is written back through DbHelper. An
     * empty list returns before any logging.
     */
    fun updataDev(deviceListBean: DeviceListBean) {
        runOnUiThread {
            if (mDevicesBeans.isEmpty()) return@runOnUiThread
            L.d("updataDev updateSn binding=" + deviceListBean.binding)
            L.d(
                "updataDev =" + deviceListBean.devSn + ",deviceListBean add=" + deviceListBean.devAddress
            )
            val currDevice = this.currDevice
            if (null != currDevice && currDevice.devSn == deviceListBean.devSn) {
                currDevice.locationName = deviceListBean.locationName
                currDevice.lat = deviceListBean.lat
                currDevice.isGdPos = deviceListBean.isGdPos
                currDevice.lon = deviceListBean.lon
                currDevice.locationTime = deviceListBean.locationTime
                currDevice.binding = deviceListBean.binding
                currDevice.locationUnixTime = deviceListBean.locationUnixTime

                if (customDialogUtil != null) {
                    val devicesAdapter = customDialogUtil!!.getDeviceAdapter()
                    devicesAdapter?.notifyDataSetChanged()
                }
                DbHelper.updateDeviceSn(this.currDevice)
                L.d(
                    "updataDev =" + deviceListBean.locationName + ",sn=" + deviceListBean.devName
                )
            }
        }
    }


    /**
     * Ignores the bean it receives; every device whose address contains getAddress(),
     * case-sensitively, is marked 2.
     */
    private val mLoseListener: BeanChangeListener = BeanChangeListener { bean ->
        for (listBean in mDevicesBeans) {
            // Beans without an address are skipped, and RssiPageDialog.getAddress() is read again
            // for each bean.
            val lost = listBean?.devAddress
            val address = RssiPageDialog.getAddress()
            if (null != lost && lost.contains(address, false)) {
                listBean?.isAround = 2
            }
        }
    }
}
