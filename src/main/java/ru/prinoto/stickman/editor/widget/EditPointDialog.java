/*
 * A dialog that edits one EditPoint's fixed flag and its attach mode, chosen with none, master and
 * slave radio buttons. The constructor shows the current state: mAttachable 1 on the point means
 * master, and 2 on its unit's base point means slave. OK writes the fixed flag and then applies
 * the chosen mode through one of three helpers. Cancel discards all changes.
 */
package ru.prinoto.stickman.editor.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.lansatro.animation.R;

import ru.prinoto.stickman.editor.EditPoint;
import ru.prinoto.stickman.editor.EditUnit;

public class EditPointDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	
	private EditPoint mEditPoint;
	private RadioButton mNone;
	private RadioButton mMaster;
	private RadioButton mSlave;
	private CheckBox mFixed;
	private Button mOk;
	private Button mCancel;
	
	public EditPointDialog(Context context, EditPoint editPoint) {
		super(context);
		mEditPoint = editPoint;
		
		setContentView(R.layout.edit_point_dialog);
		mNone = (RadioButton) findViewById(R.id.attach_type_none);
		mMaster = (RadioButton) findViewById(R.id.attach_type_master);
		mSlave = (RadioButton) findViewById(R.id.attach_type_slave);
		mFixed = (CheckBox) findViewById(R.id.fixed_type);
		mOk = (Button) findViewById(R.id.edit_point_ok);
		mCancel = (Button) findViewById(R.id.edit_point_cancel);
		
		mNone.setOnCheckedChangeListener(this);
		mMaster.setOnCheckedChangeListener(this);
		mSlave.setOnCheckedChangeListener(this);
		mFixed.setOnCheckedChangeListener(this);
		
		// The fixed box can be changed only on non-base points, and slave can be chosen only on
		// the base point.
		mFixed.setEnabled(!editPoint.isBase());
		mSlave.setEnabled(editPoint.isBase());
		
		mFixed.setChecked(editPoint.isFixed());
		
		// Master wins when both marks are present, and none is the fallback.
		if (editPoint.mAttachable == 1) {
			mMaster.setChecked(true);
		} else if (editPoint.getOwnUnit().getBasePoint().mAttachable == 2) {
			mSlave.setChecked(true);
		} else {
			mNone.setChecked(true);
		}
				
		mOk.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		
		setTitle(R.string.point_settings);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A newly checked radio unchecks all three and then checks itself again, so only that one
		// stays checked.
		if (buttonView != mFixed) {
			if (isChecked) {
				mNone.setChecked(false);
				mMaster.setChecked(false);
				mSlave.setChecked(false);
				
				switch (buttonView.getId()) {
				case R.id.attach_type_none:
					mNone.setChecked(true);
					break;
				case R.id.attach_type_master:
					mMaster.setChecked(true);
					break;
				case R.id.attach_type_slave:
					mSlave.setChecked(true);
					break;
				}
			} 
		}
	}
	
	/**
	 * Clearing a point also clears a slave mark, the value 2, on its unit's base point.
	 */
	private void setNonAttachable(EditPoint ep) {
		EditPoint base = ep.getOwnUnit().getBasePoint();
		if (base.mAttachable == 2) {
			base.mAttachable = 0;
		}
		ep.mAttachable = 0;
	}
	
	/**
	 * Becoming master likewise drops a slave mark from the base before setting 1 on this point.
	 */
	private void setMaster(EditPoint ep) {
		EditPoint base = ep.getOwnUnit().getBasePoint();
		if (base.mAttachable == 2) {
			base.mAttachable = 0;
		}
		ep.mAttachable = 1;
	}
	
	/**
	 * Zeroes every point in the unit and then marks the base with 2; the parameter is used only to
	 * find the unit.
	 */
	private void setSlave(EditPoint base) {
		EditUnit eu = base.getOwnUnit();
		for (EditPoint ep : eu.mPoints) {
			ep.mAttachable = 0;
		}		
		eu.getBasePoint().mAttachable = 2;		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_point_cancel:
			dismiss();
			break;
		case R.id.edit_point_ok:
			// The fixed flag is written first, whichever radio is checked.
			mEditPoint.setFixed(mFixed.isChecked());
			
			if (mNone.isChecked()) {
				setNonAttachable(mEditPoint);
			} else if (mMaster.isChecked()) {
				setMaster(mEditPoint);
			} else {
				setSlave(mEditPoint);
			}
			dismiss();
			break;
		}
		
	}
}
