/*
 * Shows a single shared dialog that tracks how close one tag is, drawing signal strength as an arc
 * on a MyCirCle2 and letting the user send a voice request over BLE. setRssi must run first: it
 * stores the target address and serial number, binds the views and registers three listeners. The
 * dismiss handler removes those listeners and disconnects. Readings from both scan results and the
 * connected GATT link go to updateProgress once the caller has matched the address. isAround
 * switches the voice icon and decides whether toggleConnect connects or reuses a GATT link before
 * it sends the request.
 */
package app.dialog

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import bluetooth.connect.BleGattManager
import cc.mytag.cityp.R
import com.aldaria.library.base.log.L
import com.aldaria.library.base.util.ToastUtil
import com.norvelio.citytag.base.BaseApplication
import com.norvelio.citytag.db.DeviceListBean
import com.norvelio.citytag.weiget.MyCirCle2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.ScanDevice
import listener.BleCallback
import listener.RssiListener
import listener.DeviceScanListener
import listener.BundleCallback as WriteCallback
import manager.DeviceManager
import listener.BeanChangeListener
import utils.RssiUtils

object RssiPageDialog {
    /**
     * Set by setRssi or setCircle; because the field is lateinit, getCircle and updateProgress
     * throw if they run before either has set it.
     */
    private lateinit var circle: MyCirCle2
    /**
     * address and sn name the one target device; every setRssi call overwrites them, so the
     * callbacks only match the most recent dialog's device.
     */
    private var address = ""
    private var sn = ""
    /**
     * Whether the tag counts as nearby; setRssi observes it to swap the voice icon, and
     * toggleConnect reads it to decide whether to connect at all.
     */
    private val isAround = MutableLiveData(false)


    /**
     * RSSI reported over the connected GATT link; readings from any other device address are
     * dropped.
     */
    private val gattCallback: RssiListener = RssiListener { gatt, rssi, status -> onGattRssiChanged(gatt, rssi, status) }

    private fun onGattRssiChanged(gatt: BluetoothGatt, rssi: Int, status: Int) {
        val addr = gatt.device.address
        if (addr == address) {
            updateProgress(rssi)
        }
    }


    /**
     * A matching change from DeviceManager marks the tag as not nearby and empties the arc.
     */
    private val bleCallback: BeanChangeListener = BeanChangeListener { bean -> onDeviceScanned(bean) }
    private val rssiCallback: DeviceScanListener = DeviceScanListener { device, rssi -> onRssiChanged(device, rssi) }

    private fun onRssiChanged(device: ScanDevice, rssi: Int) {
        val deviceAddress = device.address
        if (deviceAddress == address) {
            updateProgress(rssi)
        }
    }

    private fun onDeviceScanned(bean: DeviceListBean?) {
        val devAddr = bean?.devAddress
        // Matches on either address or serial number, so an entry whose address differs can still
        // match by sn. A null bean makes both comparisons false, so nothing changes.
        if (devAddr.equals(address) || bean?.devSn.equals(sn)) {
            isAround.value = false
            circle.setProgress(0f)
        }
    }

    private fun onCancelClick(dialog: CommonDialog, v: View) {
        dialog.dismiss()
    }

    private fun onVoiceClick(context: Context, address: String, v: View) {
        toggleConnect(context, address)
    }

    /**
     * Removes the listeners that setRssi added and always disconnects GATT, whether or not a voice
     * request had opened a connection.
     */
    private fun onDismiss(context: Context, di: DialogInterface?) {
        BleGattManager.getInstance(context).removeScanListener(rssiCallback)
        BleGattManager.getInstance(context).disconnect()
        DeviceManager.getInstance().removeListener(bleCallback)
        BleGattManager.getInstance(context).removeRssiListener(gattCallback)
    }

    fun getAddress(): String {
        return address
    }


    fun getIsAround(): MutableLiveData<Boolean> {
        return isAround
    }

    fun getCircle(): MyCirCle2 {
        return circle
    }


    /**
     * Both RSSI callbacks land here. Example of the clamp: a distance of 12 gives 270 - 324 = -54,
     * which becomes 10, so a far but detected tag still shows a small arc.
     */
    private fun updateProgress(rssi: Int) {
        MainScope().launch(Dispatchers.Default) { // 切换至计算线程
            // A reading below zero maps distance to an arc out of 270, e.g. a distance of 5 gives
            // 270 - 135 = 135. A zero or positive rssi is treated as no reading and gives 10 or 0
            // depending on isAround, as in setRssi, and leaves isAround as it is.
            val pr = if (rssi < 0) {
                var progress: Int =
                    (270 - RssiUtils.toDistance(rssi) * 27).toInt()
                if (progress < 0) {
                    progress = 10
                }
                progress
            } else {
                if (isAround.value == true) 10 else 0
            }
            // The LiveData value and the view are changed on the main thread. Setting isAround
            // here marks the tag nearby as soon as a real reading arrives.
            withContext(Dispatchers.Main) {
                // 切换回主线程
                if (rssi < 0) isAround.value = true
                getCircle().setProgress(pr.toFloat())
            }
        }
    }

    /**
     * rssi defaults to 0, which takes the no-reading branch and draws an arc of 10 or 0 according
     * to isAroundDevice.
     */
    fun setRssi(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        address: String,
        sn: String,
        tagName: String,
        tagType: Int,
        tagIcon: String,
        isAroundDevice: Boolean,
        rssi: Int = 0
    ) {
        this.address = address
        this.sn = sn
        isAround.value = isAroundDevice
        BleGattManager.getInstance(context).addScanListener(rssiCallback)
        DeviceManager.getInstance().addListener(bleCallback)
        val dialog = CommonDialog.createAndShow(context, R.layout.dialog_rssi)
        val imgVoice: ImageView = dialog.findView<ImageView>(R.id.iv_voice)
        circle = dialog.findView<MyCirCle2>(R.id.mycircle)
        val imgCancel: ImageView = dialog.findView<ImageView>(R.id.img_cancel)
        val type: ImageView = dialog.findView<ImageView>(R.id.iv_type)
        val tvName: TextView = dialog.findView<TextView>(R.id.tv_name)
        tvName.setText(tagName)
        DialogUtils.setTagIcon(context, tagType, tagIcon, type)
        imgCancel.setOnClickListener { v: View -> onCancelClick(dialog, v) }
        imgVoice.setOnClickListener { v: View -> onVoiceClick(context, address, v) }
        dialog.setOnDismissListener(DialogInterface.OnDismissListener { di: DialogInterface? ->
            onDismiss(
                context,
                di
            )
        }
        )
        // Uses the same mapping as updateProgress but runs synchronously, and unlike it does not
        // set isAround to true.
        if (rssi < 0) {
            var progress: Int =
                (270 - RssiUtils.toDistance(rssi) * 27).toInt()
            if (progress < 0) {
                progress = 10
            }
            circle.setProgress(progress.toFloat())
        } else {
            L.d("mIsAround=" + isAround.value)
            val pr: Float = if (isAround.value == true) 10f else 0f
            circle.setProgress(pr)
        }
        // Bound to lifecycleOwner, so icon updates stop when that owner is destroyed; an earlier
        // dialog's observer on the same owner is dropped first.
        isAround.removeObservers(lifecycleOwner)
        isAround.observe(
            lifecycleOwner
        ) { around: Boolean ->
            imgVoice.setImageResource(if (around) R.mipmap.ic_voice_yes else R.mipmap.ic_voice_no)
        }
        BleGattManager.getInstance(context).addRssiListener(gattCallback)

    }

    fun setCircle(circle: MyCirCle2) {
        this.circle = circle
    }

    /**
     * Handles the connection started by toggleConnect. On success it starts GATT RSSI updates and
     * sends the request; every failure path hides the loading indicator that toggleConnect showed.
     */
    private class ConnectCallback(private val context: Context) : BleCallback {
        override fun onConnectResult(device: BluetoothDevice, success: Boolean) {
            BaseApplication.getInstance().setOnline(success)
            if (success) {
                BleGattManager.getInstance(context).addRssiListener(gattCallback)
                BleGattManager.getInstance(context)
                    .requestWithSetupCallback(VoiceCallback(context))
            } else {
                DialogUtils.dismissLoading()
            }
        }

        override fun onDisconnectResult(device: BluetoothDevice, success: Boolean) {
            DialogUtils.dismissLoading()
        }

        /**
         * Ends the request: success shows the dev_voice message, and either outcome hides the
         * loading indicator.
         */
        private class VoiceCallback(private val context: Context) : WriteCallback {
            override fun onSuccess() {
                DialogUtils.dismissLoading()
                ToastUtil.show(context, context.getString(R.string.dev_voice))
            }

            override fun onFailure() {
                DialogUtils.dismissLoading()
            }
        }
    }

    /**
     * Handles the outcome the same way as VoiceCallback; used when a link to this address already
     * exists and no new connection is needed.
     */
    private class ReconnectCallback(private val context: Context) : WriteCallback {
        override fun onSuccess() {
            DialogUtils.dismissLoading()
            ToastUtil.show(context, context.getString(R.string.dev_voice))
        }

        override fun onFailure() {
            DialogUtils.dismissLoading()
        }
    }

    private fun connect(context: Context, address: String) {
        BleGattManager.getInstance(context).connectDevice(address, ConnectCallback(context))
    }

    /**
     * When the tag is nearby there are three cases: already connected to this address sends the
     * request at once; connected to another device disconnects that one first; not connected just
     * connects. When the tag is not nearby, only the nonearby toast is shown and no loading
     * indicator appears.
     */
    private fun toggleConnect(context: Context, address: String) {
        if (isAround.value == true) {
            DialogUtils.showLoading(context, "")
            if (BleGattManager.getInstance(context).isConnected) {
                if (TextUtils.equals(
                        address,
                        BleGattManager.getInstance(context).connectedAddress
                    )
                ) {
                    BleGattManager.getInstance(context)
                        .requestWithSetupCallback(ReconnectCallback(context))
                    return
                } else {
                    BleGattManager.getInstance(context).disconnect()
                }
            }
            connect(context, address)
        } else {
            ToastUtil.show(context, context.getString(R.string.nonearby))
        }
    }
}
