/*
 * A text field that intercepts the Back key before the keyboard can consume it. When an input
 * method is active and a dialog was bound through init, Back hides the keyboard, dismisses that
 * dialog and notifies the Unity NativeManager object.
 */
package com.fenlavan.heroxhero;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

public class CustomEditText extends EditText
{

  private Context mContext;
  private AlertDialog mDialog;

  public CustomEditText(Context context) {
    super(context);
    mContext = context;
  }

  /**
   * Must be given the dialog hosting this field, or Back passes through untouched.
   */
  public void init(AlertDialog dialog)
  {
    mDialog = dialog;
  }

  @Override
  public boolean dispatchKeyEventPreIme(KeyEvent event) {
    if (mContext != null) {
      InputMethodManager imm = (InputMethodManager) mContext
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm.isActive())
      {
        switch (event.getKeyCode())
        {
        case KeyEvent.KEYCODE_BACK:
          if(mDialog != null)
          {
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            mDialog.dismiss();
            // Clearing the reference turns the matching key-up, and any repeat, into a no-op, so
            // Unity gets one Back message per dialog.
            mDialog = null;

            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
              @Override
              public void run() {
                // 유니티로 뒤로 가기 키가 눌렸다고 메시지를 보낸다.
                UnityPlayer.UnitySendMessage("NativeManager", "ReceiveEditTextDialogBackKey", "true");
              }
        });
          }
          break;
        default:
          break;
        }
      }
    }
    // The event is never consumed here, so normal Back handling still runs afterward.
    return super.dispatchKeyEventPreIme(event);
  }
}
