/*
 * Binds LoginActivity's annotated view fields and its onClick handler to the views in the given
 * layout, and releases them again. The constructor looks up each id, casts the view to the field's
 * type and stores it in the target. It attaches a debouncing listener to each of the seven
 * clickable views, and each listener forwards to target.onClick. Those views are also kept in
 * fields here so that unbind can detach their listeners. After unbind, the fields are null and
 * another unbind throws.
 */
package com.dorterex.androidclient.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorterex.androidclient.R;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  /**
   * The activity whose fields are filled in; unbind sets it to null.
   */
  protected T target;

  /**
   * Each of these holds one clickable view, so unbind can remove its listener even when the target
   * has no field for it.
   */
  private View view2131230822;

  private View view2131230926;

  private View view2131230758;

  private View view2131230929;

  private View view2131230934;

  private View view2131230827;

  private View view2131230825;

  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.etPhoneNum = Utils.findRequiredViewAsType(source, R.id.et_phone_num, "field 'etPhoneNum'", EditText.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    view2131230822 = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // dispatched, so a double tap on login starts one attempt.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvPhoneNum = Utils.findRequiredViewAsType(source, R.id.tv_phone_num, "field 'tvPhoneNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_change_account, "field 'tvChangeAccount' and method 'onClick'");
    target.tvChangeAccount = Utils.castView(view, R.id.tv_change_account, "field 'tvChangeAccount'", TextView.class);
    view2131230926 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivUserIcon = Utils.findRequiredViewAsType(source, R.id.iv_user_icon, "field 'ivUserIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_show_password, "field 'ivShowPassword' and method 'onClick'");
    target.ivShowPassword = Utils.castView(view, R.id.iv_show_password, "field 'ivShowPassword'", ImageView.class);
    view2131230758 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    // The close, forgot-password, register and WeChat views only get a listener and are not
    // assigned to any field.
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
    view2131230827 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forget_pwd, "method 'onClick'");
    view2131230929 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_register, "method 'onClick'");
    view2131230934 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_weixin_login, "method 'onClick'");
    view2131230825 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Calling this a second time throws IllegalStateException, because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etPhoneNum = null;
    target.etPwd = null;
    target.btnLogin = null;
    target.tvPhoneNum = null;
    target.tvChangeAccount = null;
    target.ivUserIcon = null;
    target.ivShowPassword = null;
    target.webView = null;

    // Removing the listeners means the views no longer point to the activity through the anonymous
    // listeners.
    view2131230822.setOnClickListener(null);
    view2131230822 = null;
    view2131230926.setOnClickListener(null);
    view2131230926 = null;
    view2131230758.setOnClickListener(null);
    view2131230758 = null;
    view2131230827.setOnClickListener(null);
    view2131230827 = null;
    view2131230929.setOnClickListener(null);
    view2131230929 = null;
    view2131230934.setOnClickListener(null);
    view2131230934 = null;
    view2131230825.setOnClickListener(null);
    view2131230825 = null;

    this.target = null;
  }
}
