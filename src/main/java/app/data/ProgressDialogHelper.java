package app.data;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.quarolor.cedarc.R;

public class ProgressDialogHelper {
    public static ProgressDialog progressDialog;

    /**
     * requestDismiss posts through this handler, so it can be called from any thread. The dismiss runs
     * on the looper of the thread that first loaded this class.
     */
    public static Handler loadingHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message _msg) {
            switch (_msg.arg1) {
                case 0x01:
                    // Expects showProgress to have run first, because progressDialog is used without a
                    // null check.
                    progressDialog.dismiss();
                    break;
            }
        }
    };

    public static void showAlert(Context ctx, String title, String msg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(ctx);
        // The dialog cannot be cancelled, so the OK button, set as the negative button, is the
        // only way to close it.
        alert_confirm.setCancelable(false);
        alert_confirm.setTitle(title);
        alert_confirm.setMessage(msg);
        alert_confirm.setNegativeButton(ctx.getString(R.string.ok), listener);
        alert_confirm.show();
    }

    public static void requestDismiss() {
        Message msg = loadingHandler.obtainMessage();
        msg.arg1 = 0x01;
        loadingHandler.sendMessage(msg);
    }

    public static void showProgress(Context c, String message) {
        try {
            // Only one progress dialog is tracked, so a visible one is dismissed before it is
            // replaced.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            progressDialog = new ProgressDialog(c);
            progressDialog.setTitle(c.getString(R.string.please_wait));
            progressDialog.setMessage(message);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);

            progressDialog.show();
        } catch (Exception e) {
        }

    }
}
