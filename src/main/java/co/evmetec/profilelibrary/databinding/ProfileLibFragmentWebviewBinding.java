/*
 * Binds the profile_lib_fragment_webview layout, whose root is itself a WebView, so there are no
 * child views to look up. bind only checks for null and casts, so the root and the webview field
 * end up as the same object.
 */
package co.evmetec.profilelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import co.evmetec.profilelibrary.R;

public final class ProfileLibFragmentWebviewBinding implements ViewBinding {
  @NonNull
  private final WebView rootView;

  @NonNull
  public final WebView webview;

  private ProfileLibFragmentWebviewBinding(@NonNull WebView rootView, @NonNull WebView webview) {
    this.rootView = rootView;
    this.webview = webview;
  }

  @Override
  @NonNull
  public WebView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileLibFragmentWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileLibFragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.profile_lib_fragment_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileLibFragmentWebviewBinding bind(@NonNull View rootView) {
    // Guards against a null root even though the parameter is annotated @NonNull; without this
    // check the cast would pass null into both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    WebView webview = (WebView) rootView;

    return new ProfileLibFragmentWebviewBinding((WebView) rootView, webview);
  }
}
