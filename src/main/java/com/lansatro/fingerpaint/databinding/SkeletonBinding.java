/*
 * Wraps the inflated skeleton layout, whose root is a DrawerLayout, and holds typed references to
 * its editor buttons, the EditView canvas and its info text. Callers either inflate the layout
 * with an inflate overload or pass an existing view to bind. Both routes end in bind, which looks
 * up each required child by id and only then calls the private constructor. If a child is absent,
 * the lookup stops at the first missing id and throws a NullPointerException naming it, so a
 * binding that is returned holds a non-null reference in every field.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

import ru.prinoto.stickman.editor2.skeleton.EditView;

public final class SkeletonBinding implements ViewBinding {
  /**
   * Same object as editorDrawerLayout, because bind fills both from the view passed in.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final Button editorChooseImg;

  @NonNull
  public final ImageButton editorDeleteNode;

  /**
   * Not looked up by id: bind casts the root view itself, so this field and getRoot return the
   * same DrawerLayout.
   */
  @NonNull
  public final DrawerLayout editorDrawerLayout;

  @NonNull
  public final Button editorEmbedAnimation;

  @NonNull
  public final Button editorHelp;

  @NonNull
  public final LinearLayout editorMainBtns;

  @NonNull
  public final ImageButton editorMoveDown;

  @NonNull
  public final ImageButton editorMoveUp;

  @NonNull
  public final ImageButton editorNodeProps;

  @NonNull
  public final Button editorPreview;

  @NonNull
  public final Button editorSave;

  @NonNull
  public final Button editorSaveAs;

  @NonNull
  public final Button editorSettings;

  @NonNull
  public final ImageButton editorUndo;

  /**
   * The view found at editor_view must be an EditView; any other type fails with a
   * ClassCastException at its assignment in bind, not with the missing-id exception.
   */
  @NonNull
  public final EditView editorView;

  @NonNull
  public final FrameLayout linearLayout3;

  @NonNull
  public final ImageButton openSidebar;

  @NonNull
  public final TextView skeletonInfo;

  @NonNull
  public final ImageButton skeletonShift;

  /**
   * Private, so instances come only from bind after every lookup has succeeded; it stores each
   * argument without further checks.
   */
  private SkeletonBinding(@NonNull DrawerLayout rootView, @NonNull Button editorChooseImg,
      @NonNull ImageButton editorDeleteNode, @NonNull DrawerLayout editorDrawerLayout,
      @NonNull Button editorEmbedAnimation, @NonNull Button editorHelp,
      @NonNull LinearLayout editorMainBtns, @NonNull ImageButton editorMoveDown,
      @NonNull ImageButton editorMoveUp, @NonNull ImageButton editorNodeProps,
      @NonNull Button editorPreview, @NonNull Button editorSave, @NonNull Button editorSaveAs,
      @NonNull Button editorSettings, @NonNull ImageButton editorUndo, @NonNull EditView editorView,
      @NonNull FrameLayout linearLayout3, @NonNull ImageButton openSidebar,
      @NonNull TextView skeletonInfo, @NonNull ImageButton skeletonShift) {
    this.rootView = rootView;
    this.editorChooseImg = editorChooseImg;
    this.editorDeleteNode = editorDeleteNode;
    this.editorDrawerLayout = editorDrawerLayout;
    this.editorEmbedAnimation = editorEmbedAnimation;
    this.editorHelp = editorHelp;
    this.editorMainBtns = editorMainBtns;
    this.editorMoveDown = editorMoveDown;
    this.editorMoveUp = editorMoveUp;
    this.editorNodeProps = editorNodeProps;
    this.editorPreview = editorPreview;
    this.editorSave = editorSave;
    this.editorSaveAs = editorSaveAs;
    this.editorSettings = editorSettings;
    this.editorUndo = editorUndo;
    this.editorView = editorView;
    this.linearLayout3 = linearLayout3;
    this.openSidebar = openSidebar;
    this.skeletonInfo = skeletonInfo;
    this.skeletonShift = skeletonShift;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, LayoutInflater has no container from which to build layout parameters, so
   * the returned root has none until it is added somewhere.
   */
  @NonNull
  public static SkeletonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told never to attach, so it returns the layout root rather than the parent;
    // a non-null parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.skeleton, parent, false);
    // If attachToParent is true and parent is null, this reaches parent.addView and throws a
    // NullPointerException, so attaching requires a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Walks the required ids in a fixed order inside the labeled block missingId. Each step stores
   * the id before its lookup, so a break leaves id on the view that was not found. For example, if
   * editor_help is absent, the first three lookups succeed, id holds R.id.editor_help, and the
   * message names that resource.
   */
  @NonNull
  public static SkeletonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.editor_choose_img;
      // findChildViewById searches the children of rootView, not rootView itself, so each id here
      // must belong to a descendant of the root.
      Button editorChooseImg = ViewBindings.findChildViewById(rootView, id);
      if (editorChooseImg == null) {
        break missingId;
      }

      id = R.id.editor_delete_node;
      ImageButton editorDeleteNode = ViewBindings.findChildViewById(rootView, id);
      if (editorDeleteNode == null) {
        break missingId;
      }

      // The root doubles as the drawer layout; if the view passed in is not a DrawerLayout, this
      // cast throws a ClassCastException before the remaining lookups run.
      DrawerLayout editorDrawerLayout = (DrawerLayout) rootView;

      id = R.id.editor_embed_animation;
      Button editorEmbedAnimation = ViewBindings.findChildViewById(rootView, id);
      if (editorEmbedAnimation == null) {
        break missingId;
      }

      id = R.id.editor_help;
      Button editorHelp = ViewBindings.findChildViewById(rootView, id);
      if (editorHelp == null) {
        break missingId;
      }

      id = R.id.editor_main_btns;
      LinearLayout editorMainBtns = ViewBindings.findChildViewById(rootView, id);
      if (editorMainBtns == null) {
        break missingId;
      }

      id = R.id.editor_move_down;
      ImageButton editorMoveDown = ViewBindings.findChildViewById(rootView, id);
      if (editorMoveDown == null) {
        break missingId;
      }

      id = R.id.editor_move_up;
      ImageButton editorMoveUp = ViewBindings.findChildViewById(rootView, id);
      if (editorMoveUp == null) {
        break missingId;
      }

      id = R.id.editor_node_props;
      ImageButton editorNodeProps = ViewBindings.findChildViewById(rootView, id);
      if (editorNodeProps == null) {
        break missingId;
      }

      id = R.id.editor_preview;
      Button editorPreview = ViewBindings.findChildViewById(rootView, id);
      if (editorPreview == null) {
        break missingId;
      }

      id = R.id.editor_save;
      Button editorSave = ViewBindings.findChildViewById(rootView, id);
      if (editorSave == null) {
        break missingId;
      }

      id = R.id.editor_save_as;
      Button editorSaveAs = ViewBindings.findChildViewById(rootView, id);
      if (editorSaveAs == null) {
        break missingId;
      }

      id = R.id.editor_settings;
      Button editorSettings = ViewBindings.findChildViewById(rootView, id);
      if (editorSettings == null) {
        break missingId;
      }

      id = R.id.editor_undo;
      ImageButton editorUndo = ViewBindings.findChildViewById(rootView, id);
      if (editorUndo == null) {
        break missingId;
      }

      id = R.id.editor_view;
      EditView editorView = ViewBindings.findChildViewById(rootView, id);
      if (editorView == null) {
        break missingId;
      }

      id = R.id.linearLayout3;
      FrameLayout linearLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout3 == null) {
        break missingId;
      }

      id = R.id.open_sidebar;
      ImageButton openSidebar = ViewBindings.findChildViewById(rootView, id);
      if (openSidebar == null) {
        break missingId;
      }

      id = R.id.skeleton_info;
      TextView skeletonInfo = ViewBindings.findChildViewById(rootView, id);
      if (skeletonInfo == null) {
        break missingId;
      }

      id = R.id.skeleton_shift;
      ImageButton skeletonShift = ViewBindings.findChildViewById(rootView, id);
      if (skeletonShift == null) {
        break missingId;
      }

      // Reached only when every lookup has returned a view.
      return new SkeletonBinding((DrawerLayout) rootView, editorChooseImg, editorDeleteNode,
          editorDrawerLayout, editorEmbedAnimation, editorHelp, editorMainBtns, editorMoveDown,
          editorMoveUp, editorNodeProps, editorPreview, editorSave, editorSaveAs, editorSettings,
          editorUndo, editorView, linearLayout3, openSidebar, skeletonInfo, skeletonShift);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message;
    // an id these resources do not know would throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
