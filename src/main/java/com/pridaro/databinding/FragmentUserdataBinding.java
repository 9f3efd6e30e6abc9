/*
 * Binds the views of the fragment_userdata layout to typed, non-null fields, so callers can reach
 * them without looking each one up again. Both inflate overloads build the view tree and hand its
 * root to bind. bind looks up the thirteen child views by id and creates an instance only when
 * every one is found. If any view is missing, bind throws a NullPointerException instead of
 * returning a partly filled binding. The root view must be a ConstraintLayout, because bind casts
 * it to one.
 */
package com.pridaro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridaro.R;

public final class FragmentUserdataBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, so callers get the root typed as a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button button2;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ProgressBar loadingUserdata;

  @NonNull
  public final TextView textViewUserdataCenter;

  @NonNull
  public final TextView textViewUserdataCenterTitle;

  @NonNull
  public final TextView textViewUserdataCompany;

  @NonNull
  public final TextView textViewUserdataCompanyTitle;

  @NonNull
  public final TextView textViewUserdataNif;

  @NonNull
  public final TextView textViewUserdataNifTitle;

  @NonNull
  public final TextView textViewUserdataNombre;

  @NonNull
  public final TextView textViewUserdataNombreTitle;

  @NonNull
  public final TextView textViewUserdataState;

  @NonNull
  public final TextView textViewUserdataStateTitle;

  /**
   * Private, so bind is the only place that creates an instance. That means every field below has
   * already passed its null check before it is stored.
   */
  private FragmentUserdataBinding(@NonNull ConstraintLayout rootView, @NonNull Button button2,
      @NonNull LinearLayout linearLayout, @NonNull ProgressBar loadingUserdata,
      @NonNull TextView textViewUserdataCenter, @NonNull TextView textViewUserdataCenterTitle,
      @NonNull TextView textViewUserdataCompany, @NonNull TextView textViewUserdataCompanyTitle,
      @NonNull TextView textViewUserdataNif, @NonNull TextView textViewUserdataNifTitle,
      @NonNull TextView textViewUserdataNombre, @NonNull TextView textViewUserdataNombreTitle,
      @NonNull TextView textViewUserdataState, @NonNull TextView textViewUserdataStateTitle) {
    this.rootView = rootView;
    this.button2 = button2;
    this.linearLayout = linearLayout;
    this.loadingUserdata = loadingUserdata;
    this.textViewUserdataCenter = textViewUserdataCenter;
    this.textViewUserdataCenterTitle = textViewUserdataCenterTitle;
    this.textViewUserdataCompany = textViewUserdataCompany;
    this.textViewUserdataCompanyTitle = textViewUserdataCompanyTitle;
    this.textViewUserdataNif = textViewUserdataNif;
    this.textViewUserdataNifTitle = textViewUserdataNifTitle;
    this.textViewUserdataNombre = textViewUserdataNombre;
    this.textViewUserdataNombreTitle = textViewUserdataNombreTitle;
    this.textViewUserdataState = textViewUserdataState;
    this.textViewUserdataStateTitle = textViewUserdataStateTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserdataBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the layout's root gets no layout params from a container, and
    // nothing is attached. The caller must add the returned root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserdataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false and attaches separately afterwards. This way the parent is still used to
    // build the root's layout params, but the value returned is the layout root rather than the
    // parent, which bind needs.
    View root = inflater.inflate(R.layout.fragment_userdata, parent, false);
    // When attachToParent is true, parent must be non-null, or the addView call below fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserdataBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first stores its id in id, and any break jumps past the return to the exception
    // code. So id always holds the first missing id in lookup order. For example, if button2 is
    // found but linearLayout is not, id ends as R.id.linearLayout and the later lookups never run.
    missingId: {
      id = R.id.button2;
      // This returns null when no view with that id is found under rootView. Each null sends
      // control out of the block.
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.loading_userdata;
      ProgressBar loadingUserdata = ViewBindings.findChildViewById(rootView, id);
      if (loadingUserdata == null) {
        break missingId;
      }

      id = R.id.textView_userdata_center;
      TextView textViewUserdataCenter = ViewBindings.findChildViewById(rootView, id);
      if (textViewUserdataCenter == null) {
        break missingId;
      }

      id = R.id.textView_userdata_center_title;
      TextView textViewUserdataCenterTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewUserdataCenterTitle == null) {
        break missingId;
      }

      id = R.id.textView_userdata_company;
      TextView textViewUserdataCompany = ViewBindings.findChildViewById(rootView, id);
      if (textViewUserdataCompany == null) {
        break missingId;
      }

      id = R.id.textView_userdata_company_title;
      TextView textViewUserdataCompanyTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewUserdataCompanyTitle == null) {
        break missingId;
      }

      id = R.id.textView_userdata_nif;
      TextView textViewUserdataNif = ViewBindings.findChildViewById(rootView, id);
      if (textViewUserdataNif == null) {
        break missingId;
      }

      id = R.id.textView_userdata_nif_title;
      TextView textViewUserdataNifTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewUserdataNifTitle == null) {
        break missingId;
      }

      id = R.id.textView_userdata_nombre;
      TextView textViewUserdataNombre = ViewBindings.findChildViewById(rootView, id);
      if (textViewUserdataNombre == null) {
        break missingId;
      }

      id = R.id.textView_userdata_nombre_title;
      TextView textViewUserdataNombreTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewUserdataNombreTitle == null) {
        break missingId;
      }

      id = R.id.textView_userdata_state;
      TextView textViewUserdataState = ViewBindings.findChildViewById(rootView, id);
      if (textViewUserdataState == null) {
        break missingId;
      }

      id = R.id.textView_userdata_state_title;
      TextView textViewUserdataStateTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewUserdataStateTitle == null) {
        break missingId;
      }

      // This is reached only after all thirteen lookups succeed. The cast throws a
      // ClassCastException if the inflated root is not a ConstraintLayout.
      return new FragmentUserdataBinding((ConstraintLayout) rootView, button2, linearLayout,
          loadingUserdata, textViewUserdataCenter, textViewUserdataCenterTitle,
          textViewUserdataCompany, textViewUserdataCompanyTitle, textViewUserdataNif,
          textViewUserdataNifTitle, textViewUserdataNombre, textViewUserdataNombreTitle,
          textViewUserdataState, textViewUserdataStateTitle);
    }
    // Turning the id into its resource name gives a readable message, for example
    // "com.pridaro:id/button2".
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins a fixed prefix with the resource name of the first missing view, so a
    // layout that lacks a required view fails at bind time rather than later, at first use of a
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
