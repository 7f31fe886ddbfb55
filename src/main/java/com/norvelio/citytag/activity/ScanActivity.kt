/*
 * Runs a tag-binding flow in one activity: six fragments share one container, and show switches
 * between them by index, keeping every fragment that has been created alive and only hidden. The
 * public fields hold the device and tag data collected along the way. onBindSuccess turns those
 * fields into a DeviceListBean row, records the serial in preferences and DeviceManager, then
 * closes the activity. onCreate starts the flow at index 0.
 */
package com.norvelio.citytag.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.databinding.DataBindingUtil
import app.bind.AuthCodeFragment
import app.bind.AuthCodeInfoFragment
import app.bind.BindFragment
import app.bind.EnterInfoFragment
import app.bind.FindDeviceFragment
import app.bind.LazyLoadFragment
import app.bind.ScanFragment
import app.databinding.ActivityMainBinding
import manager.DeviceManager
import app.dialog.DialogUtils
import app.util2.DbHelper
import app.util2.ListCallback
import app.util2.TimeUtils
import cc.mytag.cityp.R
import com.aldaria.library.base.util.SharedPreferenceUtils
import com.aldaria.library.base.util.ToastUtil
import com.norvelio.citytag.base.BaseApplication
import com.norvelio.citytag.db.DeviceListBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ScanActivity : BaseActivity() {
    private var bindFragment: BindFragment? = null

    private var scanFragment: ScanFragment? = null
    private var authCodeFragment: AuthCodeFragment? = null
    private var enterInfoFragment: EnterInfoFragment? = null
    private var findFragment: FindDeviceFragment? = null
    private var authCodeInfoFragment: AuthCodeInfoFragment? = null
    /**
     * -1 means nothing is shown yet, so the first show call hides no fragment.
     */
    private var currentIndex = -1   //当前显示
    @JvmField var mDeviceAddrss: String = ""
    @JvmField var mDeviceSn: String = ""
    @JvmField var mDeviceName: String = ""
    @JvmField var mTagName: String = ""
    @JvmField var mAuthCode: String = ""
    @JvmField var mUserInfo: String = ""
    @JvmField var mGroupId: String = ""
    @JvmField var mGroupName: String = ""
    @JvmField var mTagType: Int = 0
    @JvmField var mTagIcon: String = ""

    lateinit var binding: ActivityMainBinding

    /**
     * Finish界面
     */
    fun close(vies: View) {
        finish()
    }

    private fun empty(vies: View) {
    }

    fun isNewTag(): Boolean {
        // An exact, case-sensitive match against the literal "myTag".
        return TextUtils.equals("myTag", mDeviceName)
    }

    /**
     * 绑定成功
     */
    fun onBindSuccess(unique: String = "", isShare: Int = 0) {
        // All the work happens in the callback, once the saved device list has been handed back.
        DbHelper.findAll(DeviceListBean::class.java, object : ListCallback {
            override fun <T> onFinish(objects: List<T>) {
                DialogUtils.dismissLoading()//取消进度
                SharedPreferenceUtils.putKey(BaseApplication.getInstance(), "SN", mDeviceSn)
                DeviceManager.getInstance().setDeviceSn(mDeviceSn)   //设置DeviceSn
                SharedPreferenceUtils.putKey(BaseApplication.getInstance(), "UNIQUE", unique)
                var isExist = false
                //判读设备是否已存在列表当中
                if (!objects.isEmpty()) {
                    // Addresses are compared ignoring case. The loop does not stop at a match, so
                    // several matches still only set the flag.
                    for (`object` in objects) {
                        val item = `object` as DeviceListBean
                        if (item.devAddress.equals(mDeviceAddrss, true)) {
                            isExist = true
                        }
                    }
                }
                // A new bean is built in both cases, from the activity fields plus fixed binding
                // and isAround values and the current formatted time.
                val tag = DeviceListBean()
                tag.devAddress = mDeviceAddrss
                tag.devName = mDeviceName
                tag.devSn = mDeviceSn
                tag.unque = unique
                tag.phone = mUserInfo
                tag.tagName = mTagName
                tag.isShare = isShare
                tag.type = mTagType
                tag.groupId = mGroupId
                tag.groupName = mGroupName
                tag.tagIcon = mTagIcon
                tag.authCode = mAuthCode
                tag.bindTime = TimeUtils.formatTime(System.currentTimeMillis())
                tag.binding = "3"
                tag.isAround = 2
                // A known address goes through updateDeviceSn; an unknown one is inserted as a new
                // row with save.
                if (isExist) {
                    DbHelper.updateDeviceSn(tag)//编辑设备SN
                } else {
                    tag.save() //保存设备
                }
                // Makes the new serial the selected device and clears the init-load and synced
                // flags in DeviceManager.
                DeviceManager.getInstance().setSelectedDevice(mDeviceSn) //设置当前选择连接设备
                DeviceManager.getInstance().setInitLoad(false)
                DeviceManager.getInstance().setSynced(false)
                ToastUtil.show(mContext, getString(R.string.bin_success))
                // The activity finishes 1000 ms after the success toast. MainScope creates a fresh
                // scope that nothing in this class cancels.
                MainScope().launch(Dispatchers.Main) {
                    delay(1000)
                    finish()
                }
            }
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        binding = DataBindingUtil.setContentView<ActivityMainBinding>(
            this,
            R.layout.activity_main
        )
        // close takes a View, so it fits OnClickListener as a function reference.
        binding.closeButton.setOnClickListener(::close)
        // Giving the blocker a listener that does nothing makes it consume taps meant for the
        // views beneath it.
        binding.touchBlocker.setOnClickListener { empty(it) }
        // A missing extra becomes "", which setPhoneTxt treats as nothing to prefill.
        mUserInfo = intent.getStringExtra("userInfo") ?: ""
        show(0)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The field is left as it is when no user info was passed in.
     */
    fun setPhoneTxt(view: EditText) {
        if (!TextUtils.isEmpty(mUserInfo)) {
            view.setText(mUserInfo)
        }
    }

    /**
     * No transaction is built when the activity is finishing or destroyed, or when the requested
     * position is already the one shown.
     */
    fun show(position: Int) {
        if (isFinishing) return
        if (isDestroyed) return
        if (currentIndex == position) {
            return
        }
        // Each position creates its fragment on the first visit and adds it to fl_contain; later
        // visits only show it. For example, show(0) then show(2) adds and shows enterInfoFragment,
        // hides scanFragment, and leaves currentIndex at 2.
        val transaction = supportFragmentManager.beginTransaction()
        var fragment: LazyLoadFragment? = null
        // A position outside 0 to 5 shows nothing, yet the current fragment is still hidden and
        // currentIndex takes the new value.
        when (position) {
            0 -> {
                if (scanFragment == null) {
                    scanFragment = ScanFragment()
                    transaction.add(R.id.fl_contain, scanFragment!!)
                }
                fragment = scanFragment
                transaction.show(fragment!!)
            }

            1 -> {
                if (authCodeFragment == null) {
                    authCodeFragment = AuthCodeFragment()
                    transaction.add(R.id.fl_contain, authCodeFragment!!)
                }
                fragment = authCodeFragment
                transaction.show(fragment!!)
            }

            2 -> {
                if (enterInfoFragment == null) {
                    enterInfoFragment = EnterInfoFragment()
                    transaction.add(R.id.fl_contain, enterInfoFragment!!)
                }
                fragment = enterInfoFragment
                transaction.show(fragment!!)
            }

            3 -> {
                if (authCodeInfoFragment == null) {
                    authCodeInfoFragment = AuthCodeInfoFragment()
                    transaction.add(R.id.fl_contain, authCodeInfoFragment!!)
                }
                fragment = authCodeInfoFragment
                transaction.show(fragment!!)
            }

            4 -> {
                if (findFragment == null) {
                    findFragment = FindDeviceFragment()
                    transaction.add(R.id.fl_contain, findFragment!!)
                }
                fragment = findFragment
                transaction.show(fragment!!)
            }

            5 -> {
                if (bindFragment == null) {
                    bindFragment = BindFragment()
                    transaction.add(R.id.fl_contain, bindFragment!!)
                }
                fragment = bindFragment
                transaction.show(fragment!!)
            }
        }

        // 隐藏当前Fragment

        when (currentIndex) {
            0 -> {
                fragment = scanFragment
                transaction.hide(fragment!!)
            }

            1 -> {
                fragment = authCodeFragment
                transaction.hide(fragment!!)
            }

            2 -> {
                fragment = enterInfoFragment
                transaction.hide(fragment!!)
            }

            3 -> {
                fragment = authCodeInfoFragment
                transaction.hide(fragment!!)
            }

            4 -> {
                fragment = findFragment
                transaction.hide(fragment!!)
            }

            5 -> {
                fragment = bindFragment
                transaction.hide(fragment!!)
            }
        }

        //提交事务
        transaction.commit()
        // Updated after the commit, so the next call hides this fragment.
        currentIndex = position
    }

    fun typeToUrl(type: String): String {
        // The type string is inserted into the path verbatim, with no encoding.
        return "http://assets.example/icon/${type}.png"
    }

}
