/*
 * Step of a bind flow hosted by ScanActivity. It shows the scanned device name and reads a
 * ten-character code. The code is accepted only when its last character equals a check digit
 * computed from its first nine characters. An accepted code is stored in the activity's mAuthCode
 * and the activity is told to show step 2; back shows step 0 and cancel closes the flow. The
 * activity reference is set in onAttach and cleared in onDetach, so the click handlers rely on
 * running while the fragment is attached.
 */
package app.bind;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.mytag.cityp.R;

import com.aldaria.library.base.util.ToastUtil;
import com.norvelio.citytag.activity.ScanActivity;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import util.SnUtil;

public class AuthCodeFragment extends LazyLoadFragment {
    public ScanActivity activity;
    public EditText authCodeInput;
    public TextView deviceNameView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_auth_code;
    }

    @Override
    public void onInvisible() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than ScanActivity.
        this.activity = (ScanActivity) context;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initViews() {
        this.deviceNameView = findView(R.id.tv_item_name);
        this.deviceNameView.setText(this.activity.mDeviceName);
        this.authCodeInput = findView(R.id.et_auth_code);
        findView(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AuthCodeFragment.this.onBackClick(view);
            }
        });
        findView(R.id.img_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AuthCodeFragment.this.onCancelClick(view);
            }
        });
        findView(R.id.tv_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AuthCodeFragment.this.onContinueClick(view);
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

    public final void onBackClick(View v) {
        this.activity.show(0);
    }

    public final void onCancelClick(View v) {
        this.activity.close(v);
    }

    /**
     * Expects a code of at least nine characters. The digit is hashed from characters 0 to 8 and
     * compared with the final character, so for a ten-character code index 9 is never hashed.
     * Because computeCheckDigit yields one decimal digit, or an empty string when SHA-1 is
     * unavailable, only a code ending in a digit can pass.
     */
    public final boolean checkAuthCode(String authCode) {
        String s = computeCheckDigit(authCode);
        String data = authCode.substring(authCode.length() - 1);
        Log.d("LazyLoadFragment", "s =" + s + ",data=" + data);
        return TextUtils.equals(s, data);
    }

    public final void onContinueClick(View v) {
        String authCode = this.authCodeInput.getText().toString();
        // Length is checked before checkAuthCode, so the substrings there cannot go out of range.
        // Empty and wrong-length input get the same toast as a failed check digit.
        if (TextUtils.isEmpty(authCode) || authCode.length() != 10) {
            ToastUtil.show(this.activity, this.activity.getString(R.string.please_auth_code_tips));
        } else if (checkAuthCode(authCode)) {
            this.activity.mAuthCode = authCode;
            this.activity.show(2);
        } else {
            ToastUtil.show(this.activity, this.activity.getString(R.string.please_auth_code_tips));
        }
    }

    // Check digit: second-to-last byte of the SHA-1 hex digest of the first nine characters, modulo 10.
    public final String computeCheckDigit(String authCode) {
        Log.d("hash", "input1=" + authCode);
        String input = authCode.substring(0, 9);
        Log.d("hash", "input2=" + input);
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] messageDigest = md.digest(input.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as a positive number, so toString(16) has no minus sign;
            // leading zero bytes do not appear in that text.
            BigInteger no = new BigInteger(1, messageDigest);
            StringBuilder hexString = new StringBuilder(no.toString(16));
            Log.d("hash", "hexString=" + hexString.toString());
            byte[] bytes = SnUtil.fromHex(hexString.toString());
            // The mask turns the signed byte into 0 to 255 before the modulo. A byte 0xF3 is -13
            // in Java, masked to 243, and 243 % 10 gives 3; unmasked it would give -3, which no
            // single character could match.
            int ret = (bytes[bytes.length - 2] & 255) % 10;
            Log.d("hash", "hexString=" + ret);
            return String.valueOf(ret);
        } catch (NoSuchAlgorithmException e) {
            Log.d("hash", "error e=" + e.toString());
            // An empty result never equals a one-character string, so checkAuthCode rejects every
            // code in this case.
            return "";
        }
    }
}
