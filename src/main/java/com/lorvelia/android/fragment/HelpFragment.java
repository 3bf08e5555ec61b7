/*
 * Shows a help overlay on top of the host activity. While the fragment's view exists, the action
 * bar's custom view is hidden, and onDestroyView shows it again. initView finds the MaskView
 * widgets in the activity's view tree. For each one it shows, it waits for the first layout pass
 * so the view's size is known, shifts the view up and right by a third of that size, draws its
 * mask against the activity and makes it visible. The refresh button, its mask and its text appear
 * only if setFunctionBtn(true) was called before onActivityCreated runs.
 */
package com.lorvelia.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import com.lorvelia.android.R;
import com.lorvelia.android.ui.MaskView;

public class HelpFragment extends Fragment {
  private MaskView mFacebookView;
  private MaskView mMenuMaskView;
  private MaskView mMoreAppsMarkView;
  private MaskView mRefreshMarkView;
  /**
   * Read only inside initView, so changing it after onActivityCreated does not change an overlay
   * already shown.
   */
  private boolean functionBtnOepn;
  /**
   * True from onCreateView until onDestroyView; setmHelpShowing can override it in between.
   */
  private boolean mHelpShowing;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mHelpShowing = true;
    View view = inflater.inflate(R.layout.fragment_help, container, false);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Needs a framework action bar with a custom view set on the activity; onDestroyView makes it
    // visible again.
    getActivity().getActionBar().getCustomView().setVisibility(View.INVISIBLE);

    initView();
  }

  /**
   * Every lookup goes through getActivity().findViewById, so each ID must resolve in the
   * activity's view tree or the later calls on the result throw NullPointerException.
   */
  private void initView() {
    // Facebook Mask View
    mFacebookView = (MaskView) getActivity().findViewById(R.id.facebook_menu_maskview);

    // Menu Mask View
    mMenuMaskView = (MaskView) getActivity().findViewById(R.id.help_menu_maskview);

    // More Apps Mask View
    mMoreAppsMarkView = (MaskView) getActivity().findViewById(R.id.help_more_apps_maskview);

    // Refresh Mask View
    mRefreshMarkView = (MaskView) getActivity().findViewById(R.id.help_refresh_maskview);

    // Before layout, getWidth and getHeight return 0, so the offsets wait for the first global
    // layout, and the listener removes itself first so they are applied once. For a 300 by 90
    // pixel view: translationY = (int)(-90 / 3f) = -30 and translationX = (int)(300 / 3f) = 100.
    mFacebookView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        mFacebookView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        mFacebookView.setTranslationY((int) (-mFacebookView.getHeight() / 3f));
        mFacebookView.setTranslationX((int) (mFacebookView.getWidth() / 3f));
        mFacebookView.drawMask(getActivity());
        mFacebookView.setVisibility(View.VISIBLE);
      }
    });

    mMenuMaskView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        mMenuMaskView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        mMenuMaskView.setTranslationY((int) (-mMenuMaskView.getHeight() / 3f));
        mMenuMaskView.setTranslationX((int) (mMenuMaskView.getWidth() / 3f));
        mMenuMaskView.drawMask(getActivity());
        mMenuMaskView.setVisibility(View.VISIBLE);
      }
    });

    mMoreAppsMarkView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        mMoreAppsMarkView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        mMoreAppsMarkView.setTranslationY((int) (-mMoreAppsMarkView.getHeight() / 3f));
        mMoreAppsMarkView.setTranslationX((int) (mMoreAppsMarkView.getWidth() / 3f));
        mMoreAppsMarkView.drawMask(getActivity());
        mMoreAppsMarkView.setVisibility(View.VISIBLE);
      }
    });
    // Applies the same layout-then-draw steps to the refresh mask, and also shows the button and
    // its text, only when the function button is on.
    if (functionBtnOepn) {
      getActivity().findViewById(R.id.help_action_bar_home_refresh_btn).setVisibility(View.VISIBLE);
      getActivity().findViewById(R.id.func_text).setVisibility(View.VISIBLE);
      mRefreshMarkView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          mRefreshMarkView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          mRefreshMarkView.setTranslationY((int) (-mRefreshMarkView.getHeight() / 3f));
          mRefreshMarkView.setTranslationX((int) (mRefreshMarkView.getWidth() / 3f));
          mRefreshMarkView.drawMask(getActivity());
          mRefreshMarkView.setVisibility(View.VISIBLE);
        }
      });
    } else {
      // Hide the refresh button, its mask and its text when the function button is off
      getActivity().findViewById(R.id.help_action_bar_home_refresh_btn).setVisibility(View.GONE);
      // GONE rather than INVISIBLE, so these items take no layout space; no layout listener is
      // added, so drawMask never runs for this mask here.
      mRefreshMarkView.setVisibility(View.GONE);
      getActivity().findViewById(R.id.func_text).setVisibility(View.GONE);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    mHelpShowing = false;
    getActivity().getActionBar().getCustomView().setVisibility(View.VISIBLE);
  }

  public void setFunctionBtn(boolean functionBtnOepn) {
    this.functionBtnOepn = functionBtnOepn;
  }

  public void setmHelpShowing(boolean mHelpShowing) {
    this.mHelpShowing = mHelpShowing;
  }

  public boolean getmHelpShowing() {
    return mHelpShowing;
  }

  public boolean getFunctionBtn() {
    return functionBtnOepn;
  }

}
