/*
 * Shows a non-cancelable, full-width plain-text input dialog, pinned top-left in landscape over a
 * dimmed Unity view, and sends the typed string to the Unity NativeManager object. onCreateDialog
 * builds the AlertDialog and a CustomEditText bound to it. When the field gains focus, the window
 * is made focusable for the IME and the keyboard is forced open. Done or Enter posts the text to
 * Unity and then calls closeDialog, while Back is handled inside CustomEditText. setText works
 * only after onCreateDialog has created the field.
 */
package com.fenlavan.heroxhero;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class CustomEditTextDialogKor extends DialogFragment
{
  /**
   * Holds the submitted string for the posted Runnable, which runs after the listener has
   * returned.
   */
  String text = null;
  AlertDialog dialog = null;
  CustomEditText editText = null;
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Activity activity = getActivity();
    Point outSize = new Point();
    activity.getWindowManager().getDefaultDisplay().getSize(outSize);
    // Uses the default dialog theme, unlike the English dialog's custom theme.
    AlertDialog.Builder ab = new AlertDialog.Builder(activity);
    // Cancellation is disabled on both the builder and the dialog, so the dialog ends only through
    // Done, Enter or CustomEditText's Back handling.
    ab.setCancelable(false);
    LinearLayout linearLayout = new LinearLayout(activity);
    LayoutParams params = new LayoutParams();
    params.x = 0;
    params.y = 0;
    params.width = LayoutParams.MATCH_PARENT;
    params.height = LayoutParams.MATCH_PARENT;
    params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    params.gravity = Gravity.START | Gravity.TOP;
    linearLayout.setLayoutParams(params);
    linearLayout.setMinimumWidth(outSize.x);

    editText = new CustomEditText(activity);
    editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
    // Plain text with auto-complete and no visible-password variation, so the keyboard is not put
    // into password mode.
    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
    editText.setSingleLine();
    editText.setWidth(outSize.x);

    linearLayout.addView(editText);
    ab.setView(linearLayout);
    dialog = ab.create();
    // The shared params object is refilled from the created window's attributes, then forced back
    // to full size, top-left and landscape.
    params.copyFrom( dialog.getWindow().getAttributes());
    params.x = 0;
    params.y = 0;
    params.width = LayoutParams.MATCH_PARENT;
    params.height = LayoutParams.MATCH_PARENT;
    params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    params.gravity = Gravity.START | Gravity.TOP;
    dialog.getWindow().setAttributes(params);
    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Dims the Unity view behind to 35% while the window background stays transparent.
    dialog.getWindow().setDimAmount(0.35f);
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);

    // Binds the dialog so Back in CustomEditText can dismiss it.
    editText.init(dialog);
    editText.setOnFocusChangeListener(new OnFocusChangeListener()
    {
      @Override
      public void onFocusChange(View v, boolean hasFocus)
      {
        if(hasFocus)
        {
          // Clearing these flags lets the window take focus and interact with the input method
          // before the keyboard is forced visible.
          dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
          dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
      }
    });
    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts a hardware Enter key event or the IME Done action; any other action is ignored.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE))
        {
          text = v.getText().toString();

          // The Unity message and the close are deferred to the main looper until this callback
          // returns.
          Handler mHandler = new Handler(Looper.getMainLooper());
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              // 유니티로 완료되었다고 메시지를 보낸다.
              UnityPlayer.UnitySendMessage("NativeManager", "ReceiveEditTextDialog", text);
              closeDialog();
            }
          });
        }
        // The action is left unconsumed so default editor handling continues.
        return false;
      }
    });
    return dialog;
  }

  private void closeDialog()
  {
    if(dialog != null)
    {
      // The keyboard is hidden first, then the dialog is dismissed, and the null reference makes
      // repeat calls harmless.
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      dialog.dismiss();
      dialog = null;
    }
  }

  /**
   * Replaces the field text and puts the cursor after it, e.g. "hi" gives selection 2. A null
   * _text would fail at length(). If the field does not exist yet, this only logs a warning.
   */
  public void setText(String _text)
  {
    if(editText != null)
    {
      editText.setText(_text);
      editText.setSelection(_text.length());

    }
    else
    {
      Log.w("hxh", "edit null");
    }
  }
}
