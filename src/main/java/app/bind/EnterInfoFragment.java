/*
 * Contact-and-type step of the bind flow. The user picks a tag type from a catalogue fetched from
 * /O/Gicon and enters a phone number or email, and both are written into fields of ScanActivity.
 * Tapping the type field requests the catalogue, keeps the reply in tagTypes and shows it in a
 * dialog whose rows groupTagTypes orders by group. The dialog's adapter reports a row position to
 * onTagTypeSelected, which regroups the same reply to map that position back to an entry. Continue
 * checks that a type is shown and a contact is entered, then shows step 3 for a new tag or step 5
 * otherwise.
 */
package app.bind;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.mytag.cityp.R;

import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.ToastUtil;
import com.aldaria.library.net.view.IView;
import com.norvelio.citytag.activity.ScanActivity;
import com.norvelio.citytag.bean.TagTypeBean;

import app.dialog.DialogUtils;

import app.util2.AppInfoUtils;
import app.util2.ClickFilter;
import app.util2.TimeUtils;

import device.adapter.TagTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EnterInfoFragment extends LazyLoadFragment implements TagTypeAdapter.OnTagTypeSelectedListener {
    public ScanActivity activity;
    public EditText phoneInput;
    public Dialog tagDialog;
    /**
     * Holds the last catalogue received. onTagTypeSelected rebuilds the dialog's rows from it, so
     * it must be the same reply the open dialog was built from.
     */
    public TagTypeBean tagTypes;
    public TextView typeView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_enter_info;
    }

    @Override
    public void onInvisible() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (ScanActivity) context;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initViews() {
        this.phoneInput = findView(R.id.et_phoneoremail);
        this.activity.setPhoneTxt(this.phoneInput);
        this.typeView = findView(R.id.tv_type);
        findView(R.id.tv_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EnterInfoFragment.this.onTypeClick(view);
            }
        });
        findView(R.id.img_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EnterInfoFragment.this.onCancelClick(view);
            }
        });
        findView(R.id.tv_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EnterInfoFragment.this.onContinueClick(view);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    public final void onCancelClick(View v) {
        this.activity.close(v);
    }

    public final void onContinueClick(View v) {
        // In this class typeView text is set only by a selection or a custom name, so empty text
        // means no type was chosen. The type is checked before the contact, so when both are
        // missing only this toast appears.
        if (TextUtils.isEmpty(this.typeView.getText().toString())) {
            ToastUtil.show(this.activity, this.activity.getString(R.string.please_device_use));
            return;
        }
        final String userInfo = this.phoneInput.getText().toString();
        if (!TextUtils.isEmpty(userInfo)) {
            // mUserInfo is stored before the branch, so whichever step comes next can read it.
            this.activity.mUserInfo = userInfo;
            if (this.activity.isNewTag()) {
                this.activity.show(3);
            } else {
                this.activity.show(5);
            }
        } else {
            ToastUtil.show(this.activity, getString(R.string.enter_contact));
        }
    }

    public final void onTypeClick(View view) {
        // A tap that ClickFilter reports as rapid is dropped, so quick repeated taps do not start
        // several requests and dialogs.
        if (ClickFilter.isRapidClick()) {
            return;
        }
        L.d("LazyLoadFragment,showList");
        DialogUtils.showLoading(this.activity, "");
        HashMap<String, String> params = new HashMap<>();
        params.put("time", TimeUtils.currentDateTime());
        params.put("type", "1");
        params.put("cver", AppInfoUtils.getVersionName(this.activity));
        params.put("sver", "1.0");
        // Each tap fetches the catalogue again with a new guid; nothing is reused from an earlier
        // reply.
        params.put("guid", String.valueOf(UUID.randomUUID()).replace("-", ""));
        this.activity.presenter.postFrom("/O/Gicon", params, TagTypeBean.class, new IView<TagTypeBean>() {
            @Override
            public void onSuccess(TagTypeBean bean) {
                DialogUtils.dismissLoading();
                // The reply is stored before the detach check, so the newest reply is kept even
                // when no dialog is shown.
                EnterInfoFragment.this.tagTypes = bean;
                // The screen was left while the request ran: onDetach cleared activity.
                if (EnterInfoFragment.this.activity == null) {
                    return;
                }
                EnterInfoFragment.this.showTagTypeDialog(EnterInfoFragment.this.activity, bean);
            }

            @Override
            public void onError(String code) {
                // Errors only close the loading dialog; tagTypes keeps any earlier reply.
                DialogUtils.dismissLoading();
            }

            @Override
            public void onFail(String errorMsg) {
                ToastUtil.show(EnterInfoFragment.this.activity, errorMsg);
                DialogUtils.dismissLoading();
            }
        });
    }

    /**
     * Used for the custom entries: the typed text becomes mTagName and is shown with the same "
     * >" suffix as listed types. Cancelling changes nothing here. The group, type and icon that
     * onTagTypeSelected already wrote are kept.
     */
    public final void showCustomNameDialog() {
        DialogUtils.showCustom(this.activity, new DialogUtils.TextInputListener() {
            @Override
            public void onConfirm(String textInput) {
                EnterInfoFragment.this.activity.mTagName = textInput;
                EnterInfoFragment.this.typeView.setText(textInput + "  >");
            }

            @Override
            public void cancel() {
            }
        });
    }

    public void showTagTypeDialog(Activity activity, TagTypeBean bean) {
        // A new dialog is built on every call and replaces the previous reference, which is the
        // one onTagTypeSelected dismisses.
        this.tagDialog = new Dialog(activity);
        this.tagDialog.setContentView(R.layout.dialog_tag_type);
        List<TagTypeBean.DataBean> list = groupTagTypes(bean);
        L.d("LazyLoadFragment,DataBean=" + list.toString());
        RecyclerView reclyview = this.tagDialog.findViewById(R.id.reclyview);
        TagTypeAdapter tagTypeAdapter = new TagTypeAdapter(this.activity, list);
        // The adapter reports the tapped row's position in this grouped list, not in the server's
        // order.
        tagTypeAdapter.setOnTagTypeSelectedListener(this);
        reclyview.setLayoutManager(new LinearLayoutManager(this.activity));
        reclyview.setAdapter(tagTypeAdapter);
        Window dialogWindow = this.tagDialog.getWindow();
        // The window is sized to wrap its content, centred, and given a transparent background so
        // that only the layout's own drawing shows. The back key and taps outside the window
        // cancel it.
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        this.tagDialog.setCancelable(true);
        this.tagDialog.setCanceledOnTouchOutside(true);
        this.tagDialog.show();
    }

    // Orders the entries by group, marks each group's first entry and appends three custom entries.
    public List<TagTypeBean.DataBean> groupTagTypes(TagTypeBean bean) {
        // Returns a new list; the reply's own entries are read but not changed.
        List<TagTypeBean.DataBean> list = bean.getData();
        List<String> groupLists = new ArrayList<>();
        // First pass: collects the distinct group ids in order of first appearance. A null id
        // counts as one group, since ArrayList.contains and TextUtils.equals both accept null.
        for (int i = 0; i < list.size(); i++) {
            if (!groupLists.contains(list.get(i).getGroupid())) {
                groupLists.add(list.get(i).getGroupid());
            }
        }
        List<TagTypeBean.DataBean> lists = new ArrayList<>();
        // Second pass: once per group, copies that group's entries in their original order into
        // fresh beans. For groups A, B, A the rows come out A (first), A, B (first), then the
        // three custom rows. The result always has three more rows than the reply.
        for (int i = 0; i < groupLists.size(); i++) {
            boolean isFirstData = true;
            for (int m = 0; m < list.size(); m++) {
                // DataBean is an inner class, so each copy needs an enclosing TagTypeBean
                // instance.
                TagTypeBean.DataBean dataBean = new TagTypeBean().new DataBean();
                if (TextUtils.equals(list.get(m).getGroupid(), groupLists.get(i))) {
                    TagTypeBean.DataBean data = list.get(m);
                    // This flag is true only for the first copy in each group.
                    dataBean.setFirst(isFirstData);
                    dataBean.setGroupid(groupLists.get(i));
                    dataBean.setGroupname(data.getGroupname());
                    dataBean.setGroupicon(data.getGroupicon());
                    dataBean.setTagicon(data.getTagicon());
                    dataBean.setTagname(data.getTagname());
                    dataBean.setTagtype(data.getTagtype());
                    lists.add(dataBean);
                    isFirstData = false;
                }
            }
        }
        // Custom rows carry only a tagtype of -1, -2 or -3, and their other fields stay unset.
        // onTagTypeSelected identifies them by position rather than by these values.
        TagTypeBean.DataBean dataBean2 = new TagTypeBean().new DataBean();
        dataBean2.setTagtype("-1");
        lists.add(dataBean2);
        TagTypeBean.DataBean dataBean3 = new TagTypeBean().new DataBean();
        dataBean3.setTagtype("-2");
        lists.add(dataBean3);
        TagTypeBean.DataBean dataBean4 = new TagTypeBean().new DataBean();
        dataBean4.setTagtype("-3");
        lists.add(dataBean4);
        return lists;
    }

    @Override
    public void onTagTypeSelected(int position) {
        // The dialog is closed first, whatever the position.
        this.tagDialog.dismiss();
        TagTypeBean types = this.tagTypes;
        // With no stored reply, or an empty one, nothing is written and the tap only closes the
        // dialog.
        if (types != null && !types.getData().isEmpty()) {
            // The adapter position counts rows of the dialog's list, which groupTagTypes orders by group.
            List<TagTypeBean.DataBean> rows = groupTagTypes(types);
            // Positions past the data are the custom entries appended by groupTagTypes.
            if (position >= this.tagTypes.getData().size()) {
                // Custom entries take the group of the last listed data entry; with 4 entries,
                // position 4 gives -1, 5 gives -2, higher gives -3.
                this.activity.mGroupId = rows.get(this.tagTypes.getData().size() - 1).getGroupid();
                this.activity.mGroupName = rows.get(this.tagTypes.getData().size() - 1).getGroupname();
                if (position == this.tagTypes.getData().size()) {
                    this.activity.mTagType = -1;
                } else if (position == this.tagTypes.getData().size() + 1) {
                    this.activity.mTagType = -2;
                } else {
                    this.activity.mTagType = -3;
                }
                // Custom types have no icon. Their name comes later from the name dialog, so
                // typeView is not updated here.
                this.activity.mTagIcon = "";
                showCustomNameDialog();
                return;
            }
            // Because the rows are regrouped, the position refers to grouped order: with a reply
            // A1, B1, A2, position 1 is A2.
            this.activity.mGroupId = rows.get(position).getGroupid();
            this.activity.mGroupName = rows.get(position).getGroupname();
            this.activity.mTagIcon = rows.get(position).getTagicon();
            // parseInt throws NumberFormatException if the reply's tagtype is not an integer.
            this.activity.mTagType = Integer.parseInt(rows.get(position).getTagtype());
            this.activity.mTagName = rows.get(position).getTagname();
            // After this line typeView is non-empty, which onContinueClick requires.
            this.typeView.setText(rows.get(position).getTagname() + "  >");
        }
    }
}
